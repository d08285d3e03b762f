/*
 * Lets the user pick an image and upload it for the recipe or cooking tip named by the numeric
 * host of the launching intent's URI. fillActivityWithData resolves that item during initUI, and
 * onResume or a click on the preview opens the selection dialog. onActivityResult stores the
 * chosen bitmap in a static field that every instance shares. The save button posts it with the
 * item's key, and downloadFinished then appends an Image built from the server's file name to the
 * item's image list and closes the screen.
 */
package de.syrevel.android.cooking4life;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.syrevel.android.cooking4life.downloader.cookingtip.CookingTipStore;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeStore;
import de.syrevel.android.cooking4life.downloader.setter.SetterDownloaderThread;
import de.syrevel.android.cooking4life.helper.ImageHelper;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.CookingTip;
import de.syrevel.android.cooking4life.vo.Image;
import de.syrevel.android.cooking4life.vo.Recipe;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UploadImageActivity extends BaseActivity implements SetterDownloadFeedback {

	/**
	 * Intent action other screens use to open this activity.
	 */
	public static final String ACTION = "de.syrevel.android.cooking4life.uploadimage.activity";

	private ImageView imageViewSelectedImage;
	private Button buttonChangeSave;
	/**
	 * Static, so the selected bitmap outlives this activity instance; recycleImage must clear it,
	 * or the next visit would start with the old image.
	 */
	private static Bitmap bitmapFile = null;

	private TextView header;

	private Recipe recipe = null;
	private CookingTip cookingTip = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Freeing the shared bitmap on back means the next visit finds no image and onResume opens
		// the selection dialog again.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			this.recycleImage();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A kept bitmap is shown again; with none, the user is asked to pick one right away.
		if( bitmapFile != null ) {
			this.imageViewSelectedImage.setImageBitmap(bitmapFile);
		}
		else {
			ImageHelper.selectImageDialog();
		}
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.upload_image);

		this.header = (TextView) findViewById(R.id.header);
		// Buttons
		this.buttonChangeSave = (Button) findViewById(R.id.buttonChangeSave);
		buttonChangeSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// upload image
				if (bitmapFile == null) {
					UIUtils.createToastMessage(R.string.uploadImageInfoError);
					return;
				}

				String url = "https://www.recipe-service.example/rest_3.0.php?menu=createImage"
						+ NetworkHelper.addUserIdPassword();

				StringBuilder postContent = new StringBuilder();

				// The same "recipeID" key is sent whether the target is a recipe or a cooking tip;
				// only the pk value differs.
				postContent.append("&recipeID=");

				// the image belongs either to a recipe or to a cooking tip
				if (recipe != null) {
					postContent.append(recipe.getPk());
				} else {
					postContent.append(cookingTip.getPk());
				}

				ArrayList<Bitmap> arrayList = new ArrayList<Bitmap>();

				if (bitmapFile != null) {
					arrayList.add(bitmapFile);
				}

				// The bitmap list goes with the request, and MESSAGE.UPLOAD_IMAGE is the tag
				// downloadFinished switches on.
				SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(
						url, postContent.toString(), arrayList,
						MESSAGE.UPLOAD_IMAGE);
				setterDownloaderThread.run();
			}
		});

		this.imageViewSelectedImage = (ImageView) findViewById(R.id.imageViewSelectedImage);
		this.imageViewSelectedImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageHelper.selectImageDialog();
			}
		});

		fillActivityWithData();
	}

	private void fillActivityWithData() {
		// The host must be a decimal number: for a URI whose host is "12", counter becomes 12, and
		// a non-numeric host makes Integer.parseInt throw NumberFormatException.
		Uri data = getIntent().getData();
		String host = data.getHost();
		int counter = Integer.parseInt(host);
		this.recipe = RecipeStore.getInstance().get(counter);
		// The recipe store is checked first, and the cooking tip store only when it has no entry;
		// exactly one of recipe and cookingTip ends up set, and the upload and result code branch
		// on which.
		if (recipe != null) {
			this.header.setText(recipe.getSummary());
		} else {
			this.cookingTip = CookingTipStore.getInstance().get(counter);
			this.header.setText(cookingTip.getSummary());
		}
	}

	@Override
	public void onCreateOptionsMenuExt(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.no_menu, menu);
	}

	@Override
	public void onCreateOptionsMenuEnd() {
		setActivityTitle(R.string.uploadImage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled selection leaves the current image in place.
		if (resultCode == Activity.RESULT_OK) {
			// The old bitmap is recycled before its reference is replaced, so its pixel memory is
			// released rather than left to the collector.
			this.recycleImage();
			bitmapFile = ImageHelper.imageSelected(requestCode, resultCode, data);
			if( bitmapFile != null ) {
				this.imageViewSelectedImage.setImageBitmap(bitmapFile);	
			}
			else {
				// When no bitmap could be read from the result, the placeholder icon is shown and
				// bitmapFile stays null, so saving is refused.
				this.imageViewSelectedImage.setImageResource(R.drawable.ic_menu_gallery_add);
			}
		}
	}
	
	private void recycleImage() {
		if( bitmapFile != null ) {
			bitmapFile.recycle();
			bitmapFile = null;
			// Only requests a collection; the recycled bitmap is already unusable, and nulling the
			// field keeps any later code from drawing it.
			System.gc();
		}
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void downloadFinished(MESSAGE message, String response) {
		switch (message) {
		case UPLOAD_IMAGE:
			ArrayList<Image> images = null;
			// update recipe
			if (recipe != null) {
				images = recipe.getImages();
			} else {
				images = cookingTip.getImages();
			}

			DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
			UserManager userManager = UserManager.getInstance();

			Image image = new Image();
			// The response is taken as the stored file name: "abc.jpg" gives pk "abc" and the
			// three URLs end in "abc.jpg".
			image.setPk(response.replace(".jpg", ""));
			image.setBigImageUrl("http://files.recipe-service.example/bigImages/"
					+ response);
			image
					.setMediumImageUrl("http://files.recipe-service.example/mediumImages/"
							+ response);
			image
					.setSmallImageUrl("http://files.recipe-service.example/smallImages/"
							+ response);
			image.setUsername(userManager.getUsername());
			// Uses day.month.four-digit year, each part zero-padded to two digits except the year.
			image.setDate(formatter.format(new Date()));

			// The list is changed in place and then set back on the owning item.
			images.add(image);
			
			if (recipe != null) {
				recipe.setImages(images);
			} else {
				cookingTip.setImages(images);
			}

			UIUtils.createToastMessage(R.string.createImageSuccesfull);
			// Frees the uploaded bitmap so the next visit starts empty.
			this.recycleImage();
			finish();
			break;
		}
	}

	@Override
	public void downloadFailed(MESSAGE message, String response) {
		switch (message) {

		}
	}
}
