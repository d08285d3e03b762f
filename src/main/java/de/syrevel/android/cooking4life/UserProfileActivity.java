/*
 * Shows another user's public profile, whose key is the host of the launching intent's URI. initUI
 * starts a profile download for that key, shows the cached big user image or requests it from the
 * download pool with a placeholder in the meantime, and links to a search for the author's
 * recipes.
 */
package de.syrevel.android.cooking4life;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.syrevel.android.cooking4life.downloader.image.ImageDownloaderPool;
import de.syrevel.android.cooking4life.downloader.userprofile.UserProfileDownloaderThread;
import de.syrevel.android.cooking4life.factory.ImageFactory;
import de.syrevel.android.cooking4life.vo.Image;

public class UserProfileActivity extends BaseActivity {

	public static final String ACTION = "de.syrevel.android.cooking4life.userprofile.activity";

	private ImageView imageViewUserImage;
	private TextView textViewShowAllRecipes;

	/**
	 * Author key from the intent URI host, used for both the profile request and the user image.
	 */
	private String authorPk;
	private TextView textViewUsername;

	@Override
	protected void initUI() {
		setContentView(R.layout.user_profile);

		Uri data = this.getIntent().getData();
		// The host is used as a string, not parsed, so any non-empty host is accepted here.
		this.authorPk = data.getHost();

		this.imageViewUserImage = (ImageView) findViewById(R.id.imageViewUserImage);
		this.textViewUsername = (TextView) findViewById(R.id.textViewUsername);

		this.textViewShowAllRecipes = (TextView) findViewById(R.id.textViewShowAllRecipes);
		this.textViewShowAllRecipes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String uri = "cooking4life.search://author-";
				uri += textViewUsername.getText();

				Intent intent = new Intent("de.syrevel.android.cooking4life.search.activity");
				intent.setData(Uri.parse(uri));
				startActivity(intent);
			}
		});

		// load data from profile
		UserProfileDownloaderThread userProfileDownloaderThread = new UserProfileDownloaderThread(
				"http://www.recipe-service.example/rest_3.0.php?menu=getUserProfile&id="
						+ this.authorPk);
		// The profile request runs once in initUI for the author key read above.
		userProfileDownloaderThread.run();

		Image image = ImageFactory.createUserImage(this.authorPk);
		Bitmap bitmap = image.getBigBitmap();

		// Only a missing bitmap starts a download; the placeholder is then set in its place.
		if (bitmap == null) {
			ImageDownloaderPool imageDownloaderPool = ImageDownloaderPool
					.getInstance();
			imageDownloaderPool.startImageDownloader(image, Image.ImageSize.BIG,
					this.imageViewUserImage);
		}
		if (bitmap != null) {
			this.imageViewUserImage.setImageBitmap(bitmap);
		}
		else {
			this.imageViewUserImage.setImageResource(R.drawable.user_big);
		}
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
}
