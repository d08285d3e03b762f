/*
 * Runs the user-statistics download through AsyncTask: run shows the current activity's progress
 * bar and starts the task, doInBackground parses the reply with UserStatsDownloader off the UI
 * thread, and onPostExecute back on the UI thread hides the bar, shows a toast on failure and
 * refreshes notifications on the main screen.
 */
package de.syrevel.android.cooking4life.downloader.userstats;

import android.os.AsyncTask;

import de.syrevel.android.cooking4life.BaseActivity;
import de.syrevel.android.cooking4life.MainActivity;
import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.result.BaseResult;

public class UserStatsDownloaderThread extends AsyncTask<String, Object, BaseResult> {
	private String uri = "";
	
	public UserStatsDownloaderThread(String uri) {
		this.uri = uri;
    }

	public void run() {
		BaseActivity baseActivity = UIUtils.getCurrentBaseActivity();
		baseActivity.showProgressBar();
		
		// AsyncTask allows one execute per instance and expects it on the UI thread, so run may be
		// called only once per object.
		this.execute(uri);
	}

	@Override
	protected void onPostExecute(BaseResult result) {
		BaseActivity activity = UIUtils.getCurrentBaseActivity();

		activity.hideProgressBar();

		if (result.isSuccessful() == false) {
			UIUtils.createToastMessage(R.string.userInfoUpdatedError);
		}
		
		// Only MainActivity is told to update its notifications; other activities just lose the
		// progress bar.
		if (activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) activity;

			mainActivity.updateNotifications();
		}
	}

	@Override
	protected BaseResult doInBackground(String... arg0) {
		UserStatsDownloader downloader = new UserStatsDownloader();
		return downloader.execute(arg0[0].toString());
	}
}
