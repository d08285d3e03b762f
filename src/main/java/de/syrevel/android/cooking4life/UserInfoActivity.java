/*
 * Shows the logged-in user's profile: e-mail and username from UserManager, a large profile image
 * and buttons that open password change, profile image change and achievements or log out. initUI
 * fills the text and wires the buttons once, while the image is reloaded on every onResume, so
 * coming back from another screen reads the current image again. Logout clears the user and the
 * per-user favorites, ratings, last-cooked and notification data before closing the screen.
 */
package de.syrevel.android.cooking4life;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.syrevel.android.cooking4life.downloader.image.ImageDownloaderPool;
import de.syrevel.android.cooking4life.factory.ImageFactory;
import de.syrevel.android.cooking4life.helper.manager.FavoriteManager;
import de.syrevel.android.cooking4life.helper.manager.LastCookedManager;
import de.syrevel.android.cooking4life.helper.manager.NotifyManager;
import de.syrevel.android.cooking4life.helper.manager.RatingManager;
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.vo.Image;

public class UserInfoActivity extends BaseActivity {

	/**
	 * Intent action other screens use to open this activity.
	 */
	public static final String ACTION = "de.syrevel.android.cooking4life.userinfo.activity";

	private ImageView imageViewSelectedImage;
	private TextView textViewEMail;
	private TextView textViewUsername;

	private Button buttonLogout;
	private Button buttonChangePassword;
	private Button buttonChangeProfileImage;
	private Button buttonShowAchievements;

	@Override
	protected void initUI() {
		setContentView(R.layout.profile_info);

		UserManager userManager = UserManager.getInstance();
		this.textViewEMail = (TextView) findViewById(R.id.textViewEMail);
		this.textViewUsername = (TextView) findViewById(R.id.textViewUsername);

		this.imageViewSelectedImage = (ImageView) findViewById(R.id.imageViewSelectedImage);

		this.textViewEMail.setText(userManager.getEmail());
		this.textViewUsername.setText(userManager.getUsername());

		// Buttons
		this.buttonChangeProfileImage = (Button) findViewById(R.id.buttonChangeProfileImage);
		this.buttonChangeProfileImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCommandChangeProfileImage();
			}
		});

		this.buttonChangePassword = (Button) findViewById(R.id.buttonChangePassword);
		this.buttonChangePassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCommandChangePassword();
			}
		});

		this.buttonLogout = (Button) findViewById(R.id.buttonLogout);
		this.buttonLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCommandLogout();
			}
		});

		this.buttonShowAchievements = (Button) findViewById(R.id.buttonShowAchievements);
		this.buttonShowAchievements.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCommandShowAchievements();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, not only on creation, so a changed profile image is picked up.
		this.setupUserImage();
	}

	@Override
	public void onCreateOptionsMenuExt(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.no_menu, menu);
	}

	@Override
	public void onCreateOptionsMenuEnd() {
		setActivityTitle(R.string.userInfoTitle);
	}

	private void setupUserImage() {

		UserManager userManager = UserManager.getInstance();
		// Builds the Image for the current user's id; a null bigBitmap means it has not yet been
		// loaded.
		Image image = ImageFactory.createUserImage(userManager.getUserId());
		Bitmap bitmap = image.getBigBitmap();
		if (bitmap == null) {
			// Hands the image, the BIG size and the view to the download pool.
			ImageDownloaderPool imageDownloaderPool = ImageDownloaderPool
					.getInstance();
			imageDownloaderPool.startImageDownloader(image, Image.ImageSize.BIG,
					imageViewSelectedImage);
		}
		if (bitmap != null) {
			this.imageViewSelectedImage.setImageBitmap(bitmap);
		} else {
			// The default user picture stands in while no bitmap is available.
			this.imageViewSelectedImage.setImageResource(R.drawable.user_big);
		}
	}


	private void onCommandLogout() {
		UserManager userManager = UserManager.getInstance();
		// Logs the user out before the other managers are cleared.
		userManager.logout();

		FavoriteManager favoriteManager = FavoriteManager.getInstance();
		// Favorites, ratings, last-cooked entries and notifications are cleared one after another
		// so no data from this user stays behind for the next login.
		favoriteManager.clearFavorites();

		RatingManager ratingManager = RatingManager.getInstance();
		ratingManager.clearRatings();

		LastCookedManager lastCookedManager = LastCookedManager.getInstance();
		lastCookedManager.clearLastCooked();

		NotifyManager notifyManager = NotifyManager.getInstance();
		notifyManager.clearNotify();

		// Closes the profile screen once all user data is gone.
		finish();
	}

	private void onCommandChangePassword() {
		// Opened by action string with a scheme-only URI; the receiving activity must match both.
		Intent intent = new Intent("de.syrevel.android.cooking4life.changepw.activity");
		intent.setData(Uri.parse("cooking4life.changepw://"));
		startActivity(intent);
	}

	private void onCommandChangeProfileImage() {
		Intent intent = new Intent("de.syrevel.android.cooking4life.changeprofileimage.activity");
		intent.setData(Uri.parse("cooking4life.changeprofileimage://"));
		startActivity(intent);
	}

	private void onCommandShowAchievements() {
		// Uses the achievement screen's ACTION constant rather than a literal, so the two stay in
		// step.
		Intent intent = new Intent(UserInfoAchievementActivity.ACTION);
		intent.setData(Uri.parse("cooking4life.userinfoachievement://"));
		startActivity(intent);
	}
}
