/*
 * Shows one cooking tip, chosen by the numeric host of the launching intent's URI and looked up in
 * CookingTipStore, and fills its text views, author image and image gallery. Menu commands for
 * share, print, edit, delete, comments and the web page are handled through intents or dialogs.
 * initUI loads the tip first, and the options-menu callbacks and onResume then read the same
 * cookingTip field; each helper checks it and the menu for null because the menu may be created
 * before or after the data. The index of an open image dialog is kept in a static field so
 * onResume can reopen it. The author gets an extra upload tile at gallery position 0, which shifts
 * every image position by one, and a confirmed delete comes back through downloadFinished, which
 * flushes both stores and closes the screen.
 */
package de.syrevel.android.cooking4life;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import de.syrevel.android.cooking4life.adapter.ImageAdapterCookingTip;
import de.syrevel.android.cooking4life.dialog.ImageDialog;
import de.syrevel.android.cooking4life.dialog.PrintDialog;
import de.syrevel.android.cooking4life.downloader.cookingtip.CookingTipStore;
import de.syrevel.android.cooking4life.downloader.image.ImageDownloaderPool;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeStore;
import de.syrevel.android.cooking4life.downloader.setter.SetterDownloaderThread;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.helper.PrintHelper;
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.CookingTip;
import de.syrevel.android.cooking4life.vo.Image;

import java.util.ArrayList;

public class CookingTipActivity extends BaseActivity implements SetterDownloadFeedback {
	public static final String ACTION = "de.syrevel.android.cooking4life.cookingtip.activity";
	
	private CookingTip cookingTip;
	private Menu menu = null;
	
	private TextView textViewAuthor;
	private TextView textViewDescription;
	private TextView textViewSummary;
	private ImageView imageViewUserImage;
	private Gallery gallery;
	private TextView textViewGalleryLabel;
	/**
	 * Index into the tip's image list of the image dialog currently open, or -1 for none; static
	 * so it outlives a recreated activity instance, and reset to -1 by the dialog's cancel and
	 * dismiss listeners.
	 */
	private static int showDialogImageSelected = -1;

/* ******************************************************************** */
	/**
	 * creates the option menu
	 */
	@Override
	public void onCreateOptionsMenuExt(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.cookingtip_menu, menu);
		// Kept so updateCommentCount and updateEditButton can change item titles and visibility
		// later, for example from onResume.
		this.menu = menu;
		
		// Without a loaded tip the dynamic items keep the state they have in the menu resource.
		if (cookingTip != null) {
			updateCommentCount();
			updateEditButton();
			
			// quick check for deactivating the print feature
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				menu.findItem(R.id.menuPrint).setVisible(false);
			}
			
			
		}
	}

	private void updateCommentCount() {
		if ((menu != null) && (cookingTip != null)) {
			MenuItem menuItemComments = menu.findItem(R.id.menuComments);
			// The title becomes the localized label plus the count; if the label is "Comments" and
			// the count is 3, it reads "Comments (3)".
			String tempString = UIUtils.getLocal(R.string.comments) + " (" + cookingTip.getCommentCount() + ")";
			menuItemComments.setTitle(tempString);
		}
	}
	
	@Override
	public void onCreateOptionsMenuEnd() {
		if (cookingTip != null) {
			setActivityTitle(cookingTip.getSummary());
		}
	}

	/**
	 * handles clicks on the option menu items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items report true; unknown ids go to the base class, and its result is returned.
		boolean result = true;
		switch (item.getItemId()) {
		  case R.id.menuComments:
			onCommandOpenComments();
			break;
		  case R.id.menuShare:
			onCommandShare();
			break;
		  case R.id.menuPrint:
			onCommandPrint();
			break;
		  case R.id.menuEditCookingtip:
			onCommandCookingtipEdit();
			break;
		  case R.id.menuDeleteCookingTip:
			onCommandCookingTipDelete();
			break;
		  case R.id.openHomepage:
			onCommandOpenHomepage();
			break;
		  default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	
	private void onCommandPrint() {
		PrintDialog dialog = new PrintDialog(UIUtils.getCurrentBaseActivity()) {
			
			@Override
			public void onSelected() {
				PrintHelper printHelper = new PrintHelper();
				// The print URL is built from the tip's pk and the two options the user set in the
				// dialog, which are read inside onSelected after the choice is made.
				String url = PrintHelper.getCookingtipPrintURL(cookingTip.getPk(), isPrintImages(), isPrintComments());
				printHelper.doWebViewPrint(url);
			}
		};
		dialog.show();
	}
	
	private void onCommandCookingtipEdit() {
		Intent intent = new Intent("de.syrevel.android.cooking4life.createcookingtip.activity");
		// The edit screen receives the tip's pk as the cookingtipID query parameter of a
		// custom-scheme URI.
		intent.setData(Uri.parse("cooking4life.createcookingtip://1?cookingtipID=" + cookingTip.getPk()));
		startActivity(intent);
	}
	
	private void onCommandCookingTipDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 
		builder.setTitle(UIUtils.getLocal(R.string.deleteCookingTip));
		builder.setMessage(UIUtils.getLocal(R.string.deleteCookingTipQuestion));
		 
		builder.setPositiveButton(UIUtils.getLocal(R.string.yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request carries the tip's pk plus the user credentials appended by
				// NetworkHelper, and the DELETE_COOKINGTIP tag is what downloadFinished and
				// downloadFailed match on.
				String url = "http://www.recipe-portal.example/rest_3.0.php?menu=deleteCookingTip&id=" + cookingTip.getPk() + NetworkHelper.addUserIdPassword();
				SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(url, MESSAGE.DELETE_COOKINGTIP);
				setterDownloaderThread.run();
				
				dialog.dismiss();
			}
		});
		 
		builder.setNegativeButton(UIUtils.getLocal(R.string.no), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/** 
	 * checks if this cooking-tip is from the logged in user and if so, shows the 'edit-cooking-tip' button
	 */
	private void updateEditButton() {
		if ((menu != null) && (cookingTip != null)) {
			MenuItem menuEditCookingtip = menu.findItem(R.id.menuEditCookingtip);
			MenuItem menuDeleteCookingTip = menu.findItem(R.id.menuDeleteCookingTip);
			
			UserManager userManager = UserManager.getInstance();
			
			// Edit and delete share one visibility: the owner sees both, other users see neither.
			if (userManager.isCookingTipFromUser(cookingTip)) {
				menuEditCookingtip.setVisible(true);
				menuDeleteCookingTip.setVisible(true);
			} else {
				menuEditCookingtip.setVisible(false);
				menuDeleteCookingTip.setVisible(false);
			}
		}
	}
	
/* ******************************************************************** */
	
	@Override
	protected void onResume() {
		super.onResume();
		// The gallery adapter is rebuilt from cookingTip on every resume, and the comment count is
		// refreshed, so both reflect the tip's state after returning from other screens.
		setupGallery();
		updateCommentCount();
		
		// Reopens the image dialog that was showing when the activity was left or recreated.
		if (showDialogImageSelected != -1) {
			showImage(showDialogImageSelected);
		}
	}

	@Override
	protected void initUI() {
		/* Inflate our UI from its XML layout description. */
		setContentView(R.layout.cookingtip);
		textViewSummary = (TextView) findViewById(R.id.textViewSummary);
		textViewDescription = (TextView) findViewById(R.id.textViewDescription);
		imageViewUserImage = (ImageView) findViewById(R.id.imageViewUserImage);
		imageViewUserImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCommandShowUserProfile();
			}
		});
		
		textViewAuthor = (TextView) findViewById(R.id.textViewAuthor);
		textViewAuthor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCommandShowUserProfile();				
			}
		});
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setOnItemClickListener(new OnItemClickListenerImplementation());
		textViewGalleryLabel = (TextView) findViewById(R.id.textViewGalleryLabel);
		
		// Data loading comes last in initUI, after every view field is bound, because
		// fillActivityWithData writes to those views.
		fillActivityWithData();
	}

	/** fill all UI elements with data */
	private boolean fillActivityWithData() {
		boolean result = false;
		int counter = -1;
		
		Intent intent = getIntent();
		Uri data = intent.getData(); // cooking4life.cookingtip://1
		String host = data.getHost(); // string representation of the cookingtip-id
		String anchor = data.getFragment(); // lastComment

		// get the cookingtip from the store
		try {
			// A missing or non-numeric host, or a miss in the store, leaves cookingTip null, and
			// the check below then closes the activity.
			counter = Integer.parseInt(host);
			cookingTip = CookingTipStore.getInstance().get(counter);
		} catch (Exception e) {
			// error -> do nothing
		}
		
		if (cookingTip == null) {
			super.finish();
		} else {
			textViewSummary.setText(cookingTip.getSummary());

			textViewAuthor.setText(cookingTip.getAuthor());
			
			textViewDescription.setText(cookingTip.getDescription());
			
			UserManager userManager = UserManager.getInstance();
			// The gallery label is hidden only when the viewer is not the author and there are no
			// images; the author always sees it because the gallery starts with the upload tile.
			if ((!userManager.isCookingTipFromUser(cookingTip)) && (cookingTip.getImages().size() == 0)) {
				textViewGalleryLabel.setVisibility(View.GONE);
			} else {
				textViewGalleryLabel.setVisibility(View.VISIBLE);
			}
			
			setupUserImage();
			
			// A "lastComment" fragment forwards straight to the comments screen and returns true
			// before result is set.
			if (anchor != null) {
				if (anchor.equals("lastComment")) {
					onCommandOpenComments("lastComment");
					return true;
				}
			}
			
			result = true;
		}
		return result;
	}
	
	private void setupGallery() {
		if ((cookingTip != null) && (gallery != null)) {
			gallery.setAdapter(new ImageAdapterCookingTip(cookingTip));
			
		    UserManager um = UserManager.getInstance();
		    // only the author has the add tile in front of the images
			if (um.isCookingTipFromUser(cookingTip)) {
				// With at least one image, the selection skips the upload tile at position 0 so
				// the first real image is selected.
				if (cookingTip.getImages().size() >= 1) {
					gallery.setSelection(1);
				}
			}
		}
	}
    
    private void onCommandShare() {
		// The shared text is the localized message, a newline, then the public page URL carrying
		// the tip's pk.
		StringBuilder message = new StringBuilder(UIUtils.getLocal(R.string.share_message_cookingtip));
		String url = "http://share.recipe-portal.example/index.php?menu=cookingTipShow&cookingTipID=" + cookingTip.getPk();
		message.append("\n");
		message.append(url);
		
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, message.toString());
		
		startActivity(Intent.createChooser(share, UIUtils.getLocal(R.string.share)));    	    	
    }
    
    private void onCommandOpenHomepage() {
		String url = "http://www.recipe-portal.example/index.php?menu=cookingTipShow&cookingTipID=" + cookingTip.getPk();
		
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(i);
    }
    
    private void onCommandOpenComments() {
    	onCommandOpenComments(null);
    }
    
    private void onCommandOpenComments(String anchor) {
		String url = "cooking4life.comments://" + cookingTip.getCounter();
		if (anchor != null)
			url += "#" + anchor;
		
		Intent intent = new Intent("de.syrevel.android.cooking4life.comments.activity");
		intent.setData(Uri.parse(url));
		startActivity(intent);
    }
    
    private void setupUserImage() {
		if (cookingTip != null) {
			Image image = cookingTip.getAuthorImage();
				
			// start the download if the image isn't loaded yet
			Bitmap medium = image.getMediumBitmap();
			if (medium == null) {
				ImageDownloaderPool imageDownloaderPool = ImageDownloaderPool.getInstance();
				imageDownloaderPool.startImageDownloader(image, Image.ImageSize.MEDIUM, imageViewUserImage);
			}
			
			if (medium != null) {
				imageViewUserImage.setImageBitmap(medium);
			} else {
				imageViewUserImage.setImageResource(R.drawable.user_medium);
			}
		}
    }
    
    private void onCommandShowUserProfile() {
		String url = "cooking4life.userprofile://";
		// The profile URI's host is the author's pk.
		url += cookingTip.getAuthorPk();

		Intent intent = new Intent("de.syrevel.android.cooking4life.userprofile.activity");
		intent.setData(Uri.parse(url));
		startActivity(intent);
    }
    
    private void showImage(int position) {
		// Stored before the dialog is shown, so a resume while it is open can restore it.
		showDialogImageSelected = position;
		
		ArrayList<Image> images = cookingTip.getImages();

		ImageDialog imageDialog = new ImageDialog(UIUtils.getCurrentContext());
		
		imageDialog.setImages(cookingTip, images, position);
		// Cancel and dismiss do the same cleanup: they clear the saved index so onResume does not
		// reopen the dialog, release it through killDialog and rebuild the gallery adapter from
		// cookingTip.
		imageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				showDialogImageSelected = -1;
				ImageDialog.killDialog();
				setupGallery();
			}
		});
		imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				showDialogImageSelected = -1;
				ImageDialog.killDialog();
				setupGallery();
			}
		});
		imageDialog.showDialog();
	}
    
    private void onCommandUploadImage() {
		Intent intent = new Intent("de.syrevel.android.cooking4life.uploadimage.activity");
		intent.setData(Uri.parse("cooking4life.uploadimage://" + cookingTip.getCounter()));

		startActivity(intent);
    }

/* ******************************************************************** */
	
	private final class OnItemClickListenerImplementation implements
			AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			UserManager userManager = UserManager.getInstance();
			
			// first entry is the 'upload image' option
			if ((userManager.isCookingTipFromUser(cookingTip)) && (position == 0)) {
				onCommandUploadImage();
			} else {
				// subtract 1 for the 'upload image' option
				int imagePosition = position;
				if (userManager.isCookingTipFromUser(cookingTip)) {
					imagePosition--;
				}
				showImage(imagePosition);
			}
		}
	}

	@Override
	public void downloadFinished(MESSAGE message, String response) {
		CookingTipStore cookingTipStore = CookingTipStore.getInstance();
		RecipeStore recipeStore = RecipeStore.getInstance();
		switch (message) {
		case DELETE_COOKINGTIP:
			// Every cached list in both stores is dropped before closing, so later screens reload
			// their lists instead of showing cached entries.
			recipeStore.flushAllLists();
			cookingTipStore.flushAllLists();
			super.finish();
			break;
		}
		
	}

	@Override
	public void downloadFailed(MESSAGE message, String response) {
		switch (message) {
		case DELETE_COOKINGTIP:
			break;
		}

	}
}
