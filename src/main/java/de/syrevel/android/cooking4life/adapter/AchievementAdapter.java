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
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Achievement;
import de.syrevel.android.cooking4life.vo.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows achievements as image tiles and dims those the current user has not earned. The shown list
 * stays empty until setFilter is called.
 */
public class AchievementAdapter extends BaseAdapter {

	/** Orginal Achievement list */
	private List<Achievement> achievementsOrginal = new ArrayList<Achievement>();

	/** Current achievement list */
	private List<Achievement> achievements = new ArrayList<Achievement>();

	/**
	 * Constructor
	 * 
	 * @param achievements
	 *            New achievement list
	 */
	public AchievementAdapter(List<Achievement> achievements) {
		// The list is kept by reference and only read. The shown list is not filled here, so
		// getCount returns 0 until setFilter runs.
		this.achievementsOrginal = achievements;
	}

	/**
	 * Selects all achievements or only the achievements of the user.
	 * 
	 * @param value
	 *            True = User achivements<br />
	 *            False = All achievements
	 */
	public void setFilter(boolean value) {

		// Clearing first means repeated calls never add an entry twice.
		this.achievements.clear();

		if (!value) {
			this.achievements.addAll(this.achievementsOrginal);
		} else {

			for (Achievement achievement : this.achievementsOrginal) {
				// Ownership is asked of the UserManager singleton for each entry, so the result
				// reflects the user state at the time of this call.
				if (UserManager.getInstance().hasAchievement(achievement)) {
					this.achievements.add(achievement);
				}
			}

		}

		// update UI
		this.notifyDataSetChanged();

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
		// The position doubles as the ID, so the ID of an achievement changes when the filter
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// get current achievement
		Achievement achievement = this.achievements.get(position);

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
		ImageView imageViewNew = (ImageView) linearLayout.findViewById(R.id.imageViewNew);

		// try to read an existing image
		Image image = ImageFactory.createAchievementImage(achievement.getPk());
		// A null bitmap means no image is stored yet for this key. A BIG download is started and
		// the gallery placeholder is shown meanwhile.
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
			imageViewAchievement.setImageResource(R.drawable.ic_menu_gallery);
		}

		// is this achievement for this user?
		boolean result = UserManager.getInstance().hasAchievement(achievement);

		// dim achievements the user doesn't have
		if (!result) {
			// Unearned achievements are drawn at 40 % opacity. Earned ones are set back to full
			// opacity.
			UIUtils.setAlphaForView(imageViewAchievement, 0.4f);
		} else {
			UIUtils.setAlphaForView(imageViewAchievement, 1.0f);
		}

		// is this achievement new?
		if (achievement.isNew()) {
			imageViewNew.setVisibility(View.VISIBLE);
		}

		// update ui
		linearLayout.requestLayout();

		return linearLayout;
	}
}
