package de.syrevel.android.cooking4life.adapter;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.makeramen.RoundedImageView;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.downloader.image.ImageDownloaderPool;
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.CookingTip;
import de.syrevel.android.cooking4life.vo.Image;

import java.util.ArrayList;

/**
 * This adapter is used to display all images of a cooking tip with <br/>
 * an image gallery.
 */
public class ImageAdapterCookingTip extends BaseAdapter {

	/** Cooking tip for the image gallery. */
	private CookingTip cookingTip;

	/**
	 * Constructor
	 * 
	 * @param cookingTip
	 *            Cooking tip for the image gallery.
	 */
	public ImageAdapterCookingTip(CookingTip cookingTip) {
		this.cookingTip = cookingTip;
	}

	/**
	 * One tile per image, plus a leading add tile when the current user wrote the tip. For
	 * example, 3 images by the author give 4 tiles.
	 */
	public int getCount() {

		// get images
		int size = cookingTip.getImages().size();

		// get user manager
		UserManager um = UserManager.getInstance();

		// is the user the author of the cooking tip?
		if (um.isCookingTipFromUser(cookingTip)) {
			size++;
		}

		return size;
	}

	public Object getItem(int position) {
		// Returns the position itself, not an image.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// create new ImageView
		RoundedImageView imageViewRecipe = new RoundedImageView(UIUtils.getCurrentContext());

		// set height and width
		int widthPx = 125;
		int heightPx = 100;

		// get layout size of handy
		if (((String) parent.getTag()).equals("layout-large")) {
			// Larger tiles are used when the parent tag is "layout-large". The tag must be a
			// non-null String or this line throws.
			widthPx = 200;
			heightPx = 160;
		}

		// apply values
		widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthPx, UIUtils.getCurrentBaseActivity().getResources()
				.getDisplayMetrics());
		// Converts dp to pixels and truncates. At density 2.0, 125x100 dp becomes 250x200 px.
		heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightPx, UIUtils.getCurrentBaseActivity().getResources()
				.getDisplayMetrics());

		// get user manager
		UserManager um = UserManager.getInstance();

		// Author status is asked again here. It must match getCount, or every image index is off
		// by one.
		if (um.isCookingTipFromUser(cookingTip) && position == 0) {

			// create link to add images
			imageViewRecipe.setImageResource(R.drawable.ic_menu_gallery_add);
			imageViewRecipe.setLayoutParams(new Gallery.LayoutParams(widthPx, heightPx));
			imageViewRecipe.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		} else {

			// if the user is author, fix the position
			if (um.isCookingTipFromUser(cookingTip)) {
				// Skips the add tile. For the author, position 1 shows images.get(0).
				position--;
			}

			// get images
			ArrayList<Image> images = cookingTip.getImages();

			// try to read an existing image
			Image image = images.get(position);
			// Null means nothing is stored yet, so a MEDIUM download starts and the placeholder
			// shows.
			Bitmap bitmap = image.getMediumBitmap();

			// is there an existing image?
			if (bitmap == null) {

				// load new image via downloader
				ImageDownloaderPool imageDownloaderPool = ImageDownloaderPool.getInstance();
				imageDownloaderPool.startImageDownloader(image, Image.ImageSize.MEDIUM, imageViewRecipe);

			}

			// set image if exists
			if (bitmap != null) {
				imageViewRecipe.setImageBitmap(bitmap);
			} else {
				imageViewRecipe.setImageResource(R.drawable.ic_menu_gallery);
			}

			imageViewRecipe.setLayoutParams(new Gallery.LayoutParams(widthPx, heightPx));
			imageViewRecipe.setScaleType(ImageView.ScaleType.FIT_CENTER);

		}

		return imageViewRecipe;
	}
}
