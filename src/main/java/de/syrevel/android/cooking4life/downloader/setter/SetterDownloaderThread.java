/*
 * Sends a write request in the background and reports the outcome to a feedback handler on the UI
 * thread. run optionally shows the progress bar and starts the task; doInBackground appends any
 * bitmaps to the post body and sends it through SetterDownloader; onPostExecute hides the bar,
 * announces new achievements and calls the handler. A null message makes the request silent: no
 * progress bar, handler call, achievement toast or error toast follows.
 */
package de.syrevel.android.cooking4life.downloader.setter;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import de.syrevel.android.cooking4life.BaseActivity;
import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.SetterDownloadFeedback;
import de.syrevel.android.cooking4life.helper.ImageHelper;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.result.SetterResult;

import java.net.URLEncoder;
import java.util.ArrayList;

public class SetterDownloaderThread  extends AsyncTask<String, Object, SetterResult> {
	private ArrayList<Bitmap> bitmapList;
	
	private String url;
	private String postContent;
	private boolean showLoading = true;
	
	private SetterDownloadFeedback.MESSAGE message;
	/**
	 * When null, the current activity is used as the handler and must implement
	 * SetterDownloadFeedback for the cast in onPostExecute.
	 */
	private SetterDownloadFeedback resultHandler;
	
	public SetterDownloaderThread(final String url) {
		this.url = url;
		this.postContent = "";
		this.message = null;
		this.resultHandler = null;
		this.bitmapList = null;
		this.showLoading = true;
	}
	
	public SetterDownloaderThread(final String url, final SetterDownloadFeedback.MESSAGE message, final boolean showLoading) {
		this.url = url;
		this.postContent = "";
		this.message = message;
		this.resultHandler = null;
		this.bitmapList = null;
		this.showLoading = showLoading;
	}
	
	public SetterDownloaderThread(final String url, final SetterDownloadFeedback.MESSAGE message) {
		this.url = url;
		this.postContent = "";
		this.message = message;
		this.resultHandler = null;
		this.bitmapList = null;
		this.showLoading = true;
	}
	
	public SetterDownloaderThread(final String url, final SetterDownloadFeedback.MESSAGE message, final SetterDownloadFeedback resultHandler) {
		this.url = url;
		this.postContent = "";
		this.message = message;
		this.resultHandler = resultHandler;
		this.bitmapList = null;
		this.showLoading = true;
	}
	
	public SetterDownloaderThread(final String url, final String postContent, final SetterDownloadFeedback.MESSAGE message) {
		this.url = url;
		this.postContent = postContent;
		this.message = message;
		this.resultHandler = null;
		this.bitmapList = null;
		this.showLoading = true;
	}
	
	public SetterDownloaderThread(final String url, final String postContent, ArrayList<Bitmap> bitmapList, final SetterDownloadFeedback.MESSAGE message) {
		this.url = url;
		this.postContent = postContent;
		this.message = message;
		this.resultHandler = null;
		this.bitmapList = bitmapList;
		this.showLoading = true;
	}
	
	public void run() {
		// The bar is shown only when onPostExecute will get far enough to hide it, which needs a
		// non-null message.
		if(message != null && showLoading) {
			BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
			currentBaseActivity.showProgressBar();
		}

		this.execute(url);
	}
	
	@Override
	protected void onPostExecute(SetterResult result) {
		if(message == null) { 
			return;
		}
		
		BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
		if(showLoading) {
			currentBaseActivity.hideProgressBar();
		}

		SetterDownloadFeedback resultHandlerHelper;
		
		if(resultHandler == null) {
			resultHandlerHelper = (SetterDownloadFeedback) currentBaseActivity;
		}else{
			resultHandlerHelper = resultHandler;
		}
		
		processAchievements(result.getNewAchievements());
		
		// The handler receives the message given at construction together with the response text;
		// on failure the result's message is toasted as well.
		if(result.isSuccessful()) {
			resultHandlerHelper.downloadFinished(message, result.getResponse());

		}else{
			resultHandlerHelper.downloadFailed(message, result.getResponse());
			
			UIUtils.createToastMessage(result.getMessage());
		}
	}

	private void processAchievements(int newAchievements) {
		if(newAchievements == 0) {
			return;
		}
		
		try{
			String message = UIUtils.getLocal(R.string.newAchievements);
			// With a count of 3 every "!id!" in the localized text becomes "3"; user stats are
			// then refreshed, and any exception here is ignored so the handler still runs.
			UIUtils.createToastMessage(message.replace("!id!", "" + newAchievements), R.drawable.ic_menu_achievement);
			NetworkHelper.updateUserStats();
		} catch(Exception ex) {
		}
	}
	
	@Override
	protected SetterResult doInBackground(String... params) {
		SetterDownloader setterDownloader = new SetterDownloader();
		
		StringBuilder helper = new StringBuilder(postContent);
		if(bitmapList != null) {
			// Images are numbered from 1 and URL-encoded, so two bitmaps add
			// "&image1=...&image2=..."; with an empty postContent the body then starts with an
			// ampersand.
			int i = 1;
			
			for (Bitmap bitmap : bitmapList) {
				final String bitmapStream = ImageHelper.getBitmapStream(bitmap);
				helper.append("&image" + i + "=" + URLEncoder.encode(bitmapStream));
				i++;
			}
		}
		
		final String fullPost = helper.toString();
		
		// An empty body selects the one-argument execute; any content is passed as the second
		// argument.
		if(fullPost.length() > 0) {
			return (SetterResult) setterDownloader.execute(url, fullPost);
		} else {
			return (SetterResult) setterDownloader.execute(url);
		}
	}

}
