/*
 * Sends a password-change request in the background through ChangePWDownloader and shows the
 * progress bar meanwhile. On success it passes the server's response to
 * UserManager.changePassword, shows a success toast and finishes the current activity. On failure
 * it shows the result's message as a toast.
 */
package de.syrevel.android.cooking4life.downloader.changepw;

import android.os.AsyncTask;

import de.syrevel.android.cooking4life.BaseActivity;
import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.result.BaseResult;
import de.syrevel.android.cooking4life.vo.result.SetterResult;

public class ChangePWDownloaderThread extends AsyncTask<String, Object, BaseResult> 
{

	private String uri;

	public ChangePWDownloaderThread(String uri) 
	{
		this.uri = uri;
	}

	public void run() 
	{		
		BaseActivity activity = UIUtils.getCurrentBaseActivity();
		activity.showProgressBar();
		
		execute(uri);
	}

	protected void onPostExecute(BaseResult result) 
	{
		// The activity is fetched again here rather than kept from run, so the activity current at
		// completion is the one that is updated and finished.
		BaseActivity activity = UIUtils.getCurrentBaseActivity();
		activity.hideProgressBar();
		if (result.isSuccessful()) 
		{
			// The cast holds because doInBackground returns ChangePWDownloader's result, which is
			// always a SetterResult.
			SetterResult setterResult = (SetterResult) result;
			UserManager.getInstance().changePassword(setterResult.getResponse());
			UIUtils.createToastMessage(R.string.changePWSuccess);
			activity.finish();
		} else 
		{
			UIUtils.createToastMessage(result.getMessage());
		}
	}

	@Override
	protected BaseResult doInBackground(String... url) 
	{
		// A new downloader is created for each request; it holds no fields.
		ChangePWDownloader downloader = new ChangePWDownloader();
		return downloader.execute(url[0].toString());
	}
}
