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
import de.syrevel.android.cooking4life.vo.Image;
import de.syrevel.android.cooking4life.vo.Recipe;

import java.util.ArrayList;

/**
 * This adapter is used to display all images of a recipe with <br/>
 * an image gallery.
 */
public class ImageAdapterRecipe extends BaseAdapter {

	/** Recipe for the image gallery. */
	private Recipe recipe;

	/**
	 * Constructor
	 * 
	 * @param recipe
	 *            Recipe for the image gallery.
	 */
	public ImageAdapterRecipe(Recipe recipe) {
		this.recipe = recipe;
	}

	/**
	 * One tile per image, plus a leading add tile for any logged-in user. For example, 5 images
	 * give 6 tiles when logged in and 5 otherwise.
	 */
	public int getCount() {

		// get images
		int size = recipe.getImages().size();

		// get user manager
		UserManager um = UserManager.getInstance();

		// is the user logged in?
		if (um.isLoggedIn()) {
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
		// Converts dp to pixels and truncates. At density 1.5, 125x100 dp becomes 187x150 px.
		heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightPx, UIUtils.getCurrentBaseActivity().getResources()
				.getDisplayMetrics());

		// get user manager
		UserManager um = UserManager.getInstance();

		// Login state is asked again here. It must match getCount, or every image index is off by
		// one.
		if (um.isLoggedIn() && position == 0) {

			// create link to add images
			imageViewRecipe.setImageResource(R.drawable.ic_menu_gallery_add);
			imageViewRecipe.setLayoutParams(new Gallery.LayoutParams(widthPx, heightPx));
			imageViewRecipe.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		} else {

			// if the user is logged in, fix the position
			if (um.isLoggedIn()) {
				// Skips the add tile. When logged in, position 1 shows images.get(0).
				position--;
			}

			// get images
			ArrayList<Image> images = recipe.getImages();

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
