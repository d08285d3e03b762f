/*
 * Shows the comments of a recipe or cooking tip and lets a logged-in user post a new one. The
 * intent's data URI selects the item: its host is parsed as an integer index and looked up first
 * in RecipeStore, then in CookingTipStore, and a fragment of lastComment scrolls to the end.
 * Posting escapes and URL-encodes the input and sends it with a SET_COMMENT tag. When
 * downloadFinished reports success, the comment is built locally from the still-filled input field
 * and appended to the item's own comment list, so the view refreshes without a new download.
 */
package de.syrevel.android.cooking4life;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import de.syrevel.android.cooking4life.adapter.CommentAdapter;
import de.syrevel.android.cooking4life.downloader.cookingtip.CookingTipStore;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeStore;
import de.syrevel.android.cooking4life.downloader.setter.SetterDownloaderThread;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Comment;
import de.syrevel.android.cooking4life.vo.CookingTip;
import de.syrevel.android.cooking4life.vo.Recipe;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;

public class CommentsActivity extends BaseActivity implements SetterDownloadFeedback {

   public static final String ACTION = "de.syrevel.android.cooking4life.comments.activity";

   private ListView           listViewResultsComments;
   private ImageButton        buttonSend;
   private LinearLayout       linearLayoutAddComment;
   private EditText           editTextCommentInput;

   /**
    * At most one of recipe and cookingTip is set by fillActivityWithData; the recipe wins when
    * both stores hold the index.
    */
   private Recipe             recipe    = null;
   private CookingTip         cookingTip = null;

   @Override
   protected void initUI() {
      setContentView(R.layout.comments);

      listViewResultsComments = (ListView) findViewById(R.id.listViewResultsComments);

      linearLayoutAddComment = (LinearLayout) findViewById(R.id.linearLayoutAddComment);
      editTextCommentInput = (EditText) findViewById(R.id.editTextCommentInput);
      editTextCommentInput.setOnEditorActionListener(new OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean processed = false;
            // Ignore key up
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
               // Only process the send action
               if (actionId == EditorInfo.IME_ACTION_SEND) {
                  onCommandPostComment();
                  processed = true;
               }
            }
            // Returning false for other actions lets the default editor handling run.
            return processed;
         }
      });

      buttonSend = (ImageButton) findViewById(R.id.buttonSend);
      buttonSend.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            onCommandPostComment();
         }
      });

      /* Fill whole Activity with data */
      fillActivityWithData();
   }

   /**
    * Post a single comment.
    */
   private void onCommandPostComment() {
      String comment = editTextCommentInput.getText().toString();

      // An empty field gives a toast and no request; text made only of spaces still passes.
      if (comment.length() == 0) {
         UIUtils.createToastMessage(R.string.emtpyComment);
      } else {

         // The same recipeID parameter carries a cooking tip's pk when the screen shows a tip.
         String pk = "";
         if (recipe != null) {
            pk = recipe.getPk();
         } else if (cookingTip != null) {
            pk = cookingTip.getPk();
         }
         // HTML escaping comes before URL encoding, so input like <b> is sent as &lt;b&gt; and
         // then percent-encoded for the form body.
         comment = StringEscapeUtils.escapeHtml(comment);

         String url = "https://www.recipe-service.example/rest_3.0.php?menu=setComment&recipeID=" + pk + NetworkHelper.addUserIdPassword();
         String postContent = "comment=" + URLEncoder.encode(comment);
         SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(url, postContent, MESSAGE.SET_COMMENT);
         setterDownloaderThread.run();

         // The keyboard is hidden right after sending; the text stays in the field because
         // downloadFinished reads it back to build the local comment.
         InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.hideSoftInputFromWindow(editTextCommentInput.getWindowToken(), 0);
      }
   }

   @Override
   public void onCreateOptionsMenuExt(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.no_menu, menu);
   }

   @Override
   public void onCreateOptionsMenuEnd() {
      // The title is the summary of whichever item fillActivityWithData found; with neither, the
      // title is left as it was.
      if (recipe != null) {
         setActivityTitle(recipe.getSummary());
      } else if (cookingTip != null) {
         setActivityTitle(cookingTip.getSummary());
      }
   }

   private void fillActivityWithData() {
      Uri data = getIntent().getData();
      String host = data.getHost();
      String anchor = data.getFragment();
      // The URI host is the store index: a host of 5 loads entry 5. A host that is not a number
      // makes parseInt throw NumberFormatException.
      int counter = Integer.parseInt(host);
      recipe = RecipeStore.getInstance().get(counter);
      ArrayList<Comment> commentList = null;
      if (recipe == null) {
         cookingTip = CookingTipStore.getInstance().get(counter);
      }
      if (recipe != null) {
         commentList = recipe.getCommentList();
      } else if (cookingTip != null) {
         commentList = cookingTip.getCommentList();
      }
      // Without a matching item or comment list there is nothing to show, so the activity closes;
      // the return keeps the rest of the method from using a null list.
      if (commentList == null) {
         finish();
         return;
      }
      listViewResultsComments.setAdapter(new CommentAdapter(commentList));
      String text = UIUtils.getLocal(R.string.commentsFound);
      UIUtils.createToastMessage(commentList.size() + " " + text);

      UserManager userManager = UserManager.getInstance();
      // The input row is shown only to logged-in users; others get a read-only list.
      if (userManager.isLoggedIn()) {
         linearLayoutAddComment.setVisibility(View.VISIBLE);
      } else {
         linearLayoutAddComment.setVisibility(View.GONE);
      }

      // getCount minus one selects the last row, so the newest comment is in view.
      if (anchor != null && anchor.equals("lastComment")) {
         listViewResultsComments.setSelection(listViewResultsComments.getCount() - 1);
      }
   }

   @Override
   @SuppressLint("SimpleDateFormat")
   public void downloadFinished(MESSAGE what, String result) {
      UserManager userManager = UserManager.getInstance();

      switch (what) {
      case SET_COMMENT:
         // The text is read before the field is cleared; it is the raw input, not the escaped form
         // that was sent.
         String commentString = editTextCommentInput.getText().toString();
         DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
         editTextCommentInput.setText("");
         Comment comment = new Comment();
         comment.setAuthor(userManager.getUsername());
         comment.setDate(formatter.format(new Date()));
         comment.setText(commentString);
         comment.setAuthorPk(userManager.getUserId());
         ArrayList<Comment> commentList = null;
         if (recipe != null) {
            commentList = recipe.getCommentList();
         } else if (cookingTip != null) {
            commentList = cookingTip.getCommentList();
         }
         // The item's own list gets the new entry, and invalidateViews redraws the rows to show
         // it.
         commentList.add(comment);
         listViewResultsComments.invalidateViews();
         UIUtils.createToastMessage(R.string.commentAdded);
         // The activity stream list is flushed so that its next load is downloaded again with the
         // new comment.
         RecipeStore.getInstance().flushList("http://www.recipe-app.example/rest_3.0.php?menu=getActivityStream_3");
         if (recipe != null) {
            // The count is stored as a string: a list of 3 comments becomes "3".
            recipe.setCommentCount("" + commentList.size());
         } else if (cookingTip != null) {
            cookingTip.setCommentCount("" + commentList.size());
         }
         break;
      }
   }

   @Override
   public void downloadFailed(MESSAGE message, String response) {
      // A failed post is ignored; the input keeps its text, so the user can send again.
      switch (message) {
      case SET_COMMENT:
         break;
      }
   }
}
