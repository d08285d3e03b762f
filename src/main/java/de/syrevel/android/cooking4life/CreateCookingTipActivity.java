/*
 * A three-page wizard for creating or editing a cooking tip, where the host of the intent's data
 * URI picks the page to show and each page moves on by starting an activity for ACTION with the
 * next page's URI. Page 1 checks the name and description and starts the form body in postContent.
 * Page 2 appends the checked category keys. Page 3 adds an optional image and sends everything
 * through a SetterDownloaderThread. postContent and bitmapFile are static, so they outlive the
 * instance that filled them; page 1 must therefore run before pages 2 and 3 use postContent. A
 * cookingTipID query parameter switches every page into editing that stored tip, and
 * downloadFinished flushes cached lists and returns to MainActivity.
 */
package de.syrevel.android.cooking4life;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import de.syrevel.android.cooking4life.downloader.category.CategoryDownloaderThread;
import de.syrevel.android.cooking4life.downloader.category.CategoryStore;
import de.syrevel.android.cooking4life.downloader.cookingtip.CookingTipDownloaderThread;
import de.syrevel.android.cooking4life.downloader.cookingtip.CookingTipStore;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeStore;
import de.syrevel.android.cooking4life.downloader.setter.SetterDownloaderThread;
import de.syrevel.android.cooking4life.helper.ImageHelper;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Category;
import de.syrevel.android.cooking4life.vo.CookingTip;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

public class CreateCookingTipActivity extends BaseActivity implements
		SetterDownloadFeedback {

	/**
	 * Intent action that opens a wizard page; the page number goes in the host of the data URI.
	 */
	public static final String ACTION = "de.syrevel.android.cooking4life.createcookingtip.activity";

	/**
	 * Static so the picked image is still there when page 3 is built again; recycleImage frees it
	 * before it is replaced, on back and after a successful upload.
	 */
	private static Bitmap bitmapFile = null;

	private EditText editTextName;

	private EditText editTextDescription;
	private Button buttonChangeNext1;
	private Button buttonChangeNext2;
	private ListView listViewResultsCategories;

	/**
	 * Holds the same order as the list rows, so a checked row position indexes straight into it in
	 * createPostURLCategory.
	 */
	private ArrayList<Category> categoryList;
	private CookingTip cookingtip;
	private ArrayList<Category> selectedCategories;

	/**
	 * Form body in which each pair starts with "&". It is built by createPostURL on page 1 and
	 * extended by createPostURLCategory, and it stays null until page 1's next button has been
	 * pressed.
	 */
	private static StringBuilder postContent;
	private ImageView imageViewSelectedImage;
	private Button buttonDeleteImage;
	private Button buttonChangeSave;
	private Button buttonUpdate;

	/**
	 * Frees the bitmap when the wizard is left with back, but still passes the key to the
	 * superclass so normal back handling happens.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			recycleImage();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initUI() {
		// the URI host selects the page of the wizard
		Uri uri = getIntent().getData();
		String whichPage = uri.getHost();
		if (whichPage != null && whichPage.length() > 0) {
			if (whichPage.equals("1")) {
				initPage1();
			} else if (whichPage.equals("2")) {
				initPage2();
			} else if (whichPage.equals("3")) {
				initPage3();
			}
		}
	}

	@Override
	public void onCreateOptionsMenuExt(Menu menu) {
		getMenuInflater().inflate(R.menu.no_menu, menu);
	}

	@Override
	public void onCreateOptionsMenuEnd() {
		setActivityTitle(R.string.newTip);
	}

	private void initPage1() {
		setContentView(R.layout.create_cookingtip_1);
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextDescription = (EditText) findViewById(R.id.editTextDescription);

		buttonChangeNext1 = (Button) findViewById(R.id.buttonChangeNext1);
		buttonChangeNext1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				String name = editTextName.getText().toString();
				String description = editTextDescription.getText().toString();

				// Both fields are required; on empty input a toast is shown, the keyboard is
				// hidden and the page stays open.
				if (name.length() == 0 || description.length() == 0) {
					UIUtils.createToastMessage(R.string.emptyValuesCreateCookingTip);
					
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editTextName.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(editTextDescription.getWindowToken(), 0);
					
					return;
				}

				// The body must exist before page 2, because that page only appends to it.
				createPostURL();

				Intent i = new Intent(ACTION);
				// In edit mode the tip's key is passed on, so the next page can load it again
				// through getCookingtip.
				if (cookingtip == null) {
					i.setData(Uri.parse("cooking4life.createcookingtip://2"));
				} else {
					i.setData(Uri
							.parse("cooking4life.createcookingtip://2?cookingtipID="
									+ cookingtip.getPk()));
				}
				startActivity(i);
			}
		});

		// Requests the categories from the same URL that fillCategories later reads from
		// CategoryStore on page 2.
		CategoryDownloaderThread cdl = new CategoryDownloaderThread(
				"http://www.recipe-service.example/rest_3.0.php?menu=getCategories",
				R.id.listViewResultsCategories);
		cdl.run();

		cookingtip = getCookingtip();
		if (cookingtip != null) {
			fillActivity1();
		}
	}

	private void initPage2() {
		setContentView(R.layout.create_cookingtip_2);
		listViewResultsCategories = (ListView) findViewById(R.id.listViewResultsCategories);

		buttonChangeNext2 = (Button) findViewById(R.id.buttonChangeNext2);
		buttonChangeNext2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				createPostURLCategory();

				Intent i = new Intent(ACTION);
				if (cookingtip == null) {
					i.setData(Uri.parse("cooking4life.createcookingtip://3"));
				} else {
					i.setData(Uri
							.parse("cooking4life.createcookingtip://3?cookingtipID="
									+ cookingtip.getPk()));
				}
				startActivity(i);
			}
		});

		buttonUpdate = (Button) findViewById(R.id.buttonUpdate);
		buttonUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				createPostURLCategory();
				createOrUpdateCookingtip(null);
			}
		});

		// Without a category list the page cannot be used, so it closes with a network error
		// toast.
		boolean ok = fillCategories();
		if (!ok) {
			UIUtils.createToastMessage(R.string.networkErrorPleaseTryAgain);
			finish();
		} else {

			// In edit mode Update replaces Next and sends the tip at once with a null image list,
			// skipping page 3.
			cookingtip = getCookingtip();
			if (cookingtip != null) {
				fillActivity2();
				buttonChangeNext2.setVisibility(View.GONE);
				buttonUpdate.setVisibility(View.VISIBLE);
			} else {
				buttonChangeNext2.setVisibility(View.VISIBLE);
				buttonUpdate.setVisibility(View.GONE);
			}
		}

	}

	private void initPage3() {
		setContentView(R.layout.create_cookingtip_3);

		buttonDeleteImage = (Button) findViewById(R.id.buttonDeleteImage);
		buttonDeleteImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recycleImage();
				imageViewSelectedImage
						.setImageResource(R.drawable.ic_menu_gallery_add);
				buttonDeleteImage.setVisibility(View.GONE);
			}
		});

		buttonChangeSave = (Button) findViewById(R.id.buttonChangeSave);
		buttonChangeSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				ArrayList<Bitmap> imageList = new ArrayList<Bitmap>();
				// The image list is empty rather than null when no image was chosen.
				if (bitmapFile != null) {
					imageList.add(bitmapFile);
				}
				createOrUpdateCookingtip(imageList);
			}
		});

		imageViewSelectedImage = (ImageView) findViewById(R.id.imageViewSelectedImage);
		imageViewSelectedImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The picked image comes back through onActivityResult.
				ImageHelper.selectImageDialog();
			}
		});

		// Shows an image chosen on an earlier visit, since bitmapFile is static.
		if (bitmapFile != null) {
			imageViewSelectedImage.setImageBitmap(bitmapFile);
			buttonDeleteImage.setVisibility(View.VISIBLE);
		}

	}

	private void fillActivity1() {
		editTextName.setText(cookingtip.getSummary());
		editTextDescription.setText(cookingtip.getDescription());
	}

	private void fillActivity2() {
		CategoryStore categoryStore = CategoryStore.getInstance();
		// Checks the tip's categories by looking up the row whose label equals categoryName's
		// output; IDs that the store does not return a category for are skipped.
		for (String categoryID : cookingtip.getCategoryIDs()) {
			Category category = categoryStore.getByID(categoryID);
			if (category == null) {
				continue;
			}
			String cName = categoryName(category);
			int i = UIUtils.getIndexFromElement(
					listViewResultsCategories.getAdapter(), cName);
			listViewResultsCategories.setItemChecked(i, true);
		}

	}

	/**
	 * Label such as "Soup (Basics)"; fillCategories and fillActivity2 both rely on this exact
	 * format to match rows.
	 */
	private String categoryName(Category c) {
		return c.getName() + " (" + c.getCookbookName() + ")";
	}

	/**
	 * Returns null, meaning create mode, when the URI has no cookingTipID or an empty one;
	 * otherwise it returns what the store gives for that ID.
	 */
	private CookingTip getCookingtip() {
		Uri data = getIntent().getData();
		String cookingtipID = data.getQueryParameter("cookingtipID");
		CookingTip cookingtip = null;

		if (cookingtipID != null && cookingtipID.length() != 0) {
			CookingTipStore cts = CookingTipStore.getInstance();
			cookingtip = cts.getByID(cookingtipID);
		}

		return cookingtip;
	}

	/**
	 * Creating and updating use the same call; an update is told apart only by the cookingTipID
	 * pair in postContent. The result arrives in downloadFinished under CREATE_COOKINGTIP.
	 */
	private void createOrUpdateCookingtip(ArrayList<Bitmap> imageList) {
		String url = "https://www.recipe-service.example/rest_3.0.php?menu=createCookingTip"
				+ NetworkHelper.addUserIdPassword();
		SetterDownloaderThread sdl = new SetterDownloaderThread(url,
				postContent.toString(), imageList,
				MESSAGE.CREATE_COOKINGTIP);
		sdl.run();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The old bitmap is recycled before the new one is read. If ImageHelper yields null, the
		// placeholder comes back and the delete button is hidden.
		if (resultCode == RESULT_OK) {

			recycleImage();

			bitmapFile = ImageHelper.imageSelected(requestCode, resultCode,
					data);

			if (bitmapFile != null) {
				imageViewSelectedImage.setImageBitmap(bitmapFile);
				buttonDeleteImage.setVisibility(View.VISIBLE);
			} else {
				imageViewSelectedImage
						.setImageResource(R.drawable.ic_menu_gallery_add);
				buttonDeleteImage.setVisibility(View.GONE);
			}

			RecipeStore.getInstance().flushList(
					"http://www.recipe-app.example/rest_3.0.php?menu=getActivityStream_3");
		}

	}

	/**
	 * The field is set to null after recycling, so a recycled bitmap is never shown or uploaded
	 * again.
	 */
	private void recycleImage() {
		if (bitmapFile != null) {
			bitmapFile.recycle();
			bitmapFile = null;
			System.gc();
		}
	}

	private void createPostURL() {

		// Values are HTML-escaped and then URL-encoded, so "Salt & pepper" becomes "Salt &amp;
		// pepper" and then "Salt+%26amp%3B+pepper".
		String cookingTipName = StringEscapeUtils.escapeHtml(editTextName.getText()
				.toString());
		String cookingTipDescription = StringEscapeUtils.escapeHtml(editTextDescription
				.getText().toString());

		// A fresh builder is used, so pressing next on page 1 again also drops any categories
		// added before.
		postContent = new StringBuilder();
		postContent.append("&CookingTipName=" + URLEncoder.encode(cookingTipName));
		postContent.append("&CookingTipDescription="
				+ URLEncoder.encode(cookingTipDescription));
		if (cookingtip != null) {
			postContent.append("&cookingTipID=" + cookingtip.getPk());
		}
	}

	private void createPostURLCategory() {

		// categories chosen on an earlier visit of this page are replaced, not added to
		int categoriesStart = postContent.indexOf("&Categories[]=");
		if (categoriesStart > -1) {
			postContent.setLength(categoriesStart);
		}
		selectedCategories = new ArrayList<Category>();
		SparseBooleanArray checked = listViewResultsCategories
				.getCheckedItemPositions();
		// The sparse array can hold unchecked rows with the value false, so the value is tested;
		// the key is the row position, which matches the index in categoryList.
		for (int i = 0; i < checked.size(); i++) {
			boolean b = checked.valueAt(i);
			int id = checked.keyAt(i);
			if (b == true && id > -1) {
				Category c = categoryList.get(checked.keyAt(i));
				selectedCategories.add(c);
			}
		}

		for (Category c : selectedCategories) {
			postContent.append("&Categories[]=" + c.getPk());
		}
	}

	/**
	 * Fills categoryList and the adapter labels in the same order. Any exception, for example a
	 * list that is not loaded yet, starts another download and returns false.
	 */
	private boolean fillCategories() {
		boolean gotContent = true;
		try {
			CategoryStore cs = CategoryStore.getInstance();

			ArrayList<Category> list = cs.getList("http://www.recipe-service.example/rest_3.0.php?menu=getCategories");

			categoryList = new ArrayList<Category>();
			ArrayList<String> categoryNames = new ArrayList<String>();
			for (Category c : list) {
				categoryNames.add(categoryName(c));
				categoryList.add(c);
			}

			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_multiple_choice,
					categoryNames.toArray(new String[categoryNames.size()]));
			listViewResultsCategories.setAdapter(aa);
		} catch (Exception e) {
			CategoryDownloaderThread cdl = new CategoryDownloaderThread(
					"http://www.recipe-service.example/rest_3.0.php?menu=getCategories",
					R.id.listViewResultsCategories);
			cdl.run();
			gotContent = false;
		}

		return gotContent;
	}

	@Override
	public void downloadFinished(MESSAGE message, String response) {
		// After a successful save, the activity stream and cooking tip lists are flushed so they
		// load again. In edit mode all cooking tip lists are flushed and the edited tip is
		// downloaded again.
		switch (message) {
		case CREATE_COOKINGTIP:
			RecipeStore.getInstance()
					.flushList("http://www.recipe-app.example/rest_3.0.php?menu=getActivityStream_3");

			CookingTipStore cts = CookingTipStore.getInstance();
			cts.flushList("http://www.recipe-portal.example/rest_3.0.php?menu=getCookingTips");

			if (cookingtip == null) {
				UIUtils.createToastMessage(R.string.createTippSuccesfull);
			} else {
				UIUtils.createToastMessage(R.string.updateTippSuccesfull);

				cts.flushAllLists();

				CookingTipDownloaderThread ctdt = new CookingTipDownloaderThread(
						"http://www.recipe-service.example/rest_3.0.php?menu=getCookingTips",
						R.id.listViewResultsCookingTips, true,
						cookingtip.getPk(), null);
				ctdt.run();
			}
			// open the MainActivity again
			recycleImage();

			// CLEAR_TOP removes the wizard pages that sit above an existing MainActivity.
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			break;
		default:
			break;
		}

	}

	@Override
	public void downloadFailed(MESSAGE message, String response) {
		switch (message) {
		}

	}

}
