package de.syrevel.android.cooking4life.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.downloader.image.ImageDownloaderPool;
import de.syrevel.android.cooking4life.factory.ImageFactory;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Display achievements in the user profile
 */
public class AchievementProfileAdapter extends BaseAdapter {

	/** List of users achievements */
	private List<String> achievements = new ArrayList<String>();

	/**
	 * Constructor
	 * 
	 * @param achievements
	 *            List of users achievements.
	 */
	public AchievementProfileAdapter(List<String> achievements) {
		// The list is kept by reference. Each string is used directly as the achievement key for
		// the image lookup.
		this.achievements = achievements;
	}

	@Override
	public int getCount() {
		return this.achievements.size();
	}

	@Override
	public Object getItem(int position) {
		return this.achievements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// get current achievement
		String achievement = this.achievements.get(position);

		LinearLayout linearLayout;

		if (parent != null) {

			// create new linearlayout
			linearLayout = (LinearLayout) LayoutInflater.from(UIUtils.getCurrentContext()).inflate(R.layout.listview_achievement, parent, false);

		} else {

			// use existing linearlayout
			linearLayout = (LinearLayout) convertView;

		}

		// get ui elements
		ImageView imageViewAchievement = (ImageView) linearLayout.findViewById(R.id.imageViewAchievement);

		// try to read an existing image
		Image image = ImageFactory.createAchievementImage(achievement);
		// A null bitmap means no image is stored yet. A BIG download is started and the gallery
		// placeholder is shown until then.
		Bitmap bitmap = image.getBigBitmap();

		// is there an existing image?
		if (bitmap == null) {

			// load new image via downloader
			ImageDownloaderPool imageDownloaderPool = ImageDownloaderPool.getInstance();
			imageDownloaderPool.startImageDownloader(image, Image.ImageSize.BIG, imageViewAchievement);

		}

		// set image if exists
		if (bitmap != null) {
			imageViewAchievement.setImageBitmap(bitmap);
		} else {
			// Unlike AchievementAdapter, no dimming or new marker is applied here.
			imageViewAchievement.setImageResource(R.drawable.ic_menu_gallery);
		}

		// update ui
		linearLayout.requestLayout();

		return linearLayout;
	}
}
