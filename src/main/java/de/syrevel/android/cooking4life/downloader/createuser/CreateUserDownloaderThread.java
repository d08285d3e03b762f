/*
 * Sends a create-user request off the UI thread while the progress bar is shown, then reports the
 * outcome on the UI thread. On success it closes the current activity and toasts the result's
 * message. On failure it lists the server's messages as HTML bullets in the error views of the
 * current layout, or toasts the single message when there are none.
 */
package de.syrevel.android.cooking4life.downloader.createuser;

import android.os.AsyncTask;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.syrevel.android.cooking4life.BaseActivity;
import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.result.CreateUserResult;

import java.util.ArrayList;

public class CreateUserDownloaderThread extends AsyncTask<String, Object, CreateUserResult> 
{
	private String uri = null;
	
	public CreateUserDownloaderThread(String uri) {
		super();
		this.uri = uri;
	}
	
	/**
	 * Shows the progress bar and then starts the task; as an AsyncTask it can run only once per
	 * instance.
	 */
	public void run() 
	{		
		BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
		
		currentBaseActivity.showProgressBar();
		
		this.execute(uri);

	}	

	@Override
	protected void onPostExecute(CreateUserResult result) 
	{
		BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
		
		currentBaseActivity.hideProgressBar();
		
		if ( result.isSuccessful() ) {
			currentBaseActivity.finish();
			UIUtils.createToastMessage(result.getMessage());
		} else {
			ArrayList<String> messages = result.getMessages(); 
			// A null or empty list falls back to the single message, such as the wrong-answer or
			// no-answer text set by the downloader.
			if ( messages == null || messages.size() == 0 ) {
				UIUtils.createToastMessage(result.getMessage());				
			} else {
				try {
					StringBuilder sb = new StringBuilder();
					for ( String s : messages ) {
						if ( sb.length() > 0 ) sb.append("<br>");
						// Messages are joined as HTML bullets: ["a","b"] gives "&#8226;
						// a<br>&#8226; b".
						sb.append("&#8226; "+s);
					}
					// Both error views must exist in the current layout; if either is missing, the
					// exception is swallowed and nothing is shown, not even the toast.
					TextView textViewError = (TextView) currentBaseActivity.findViewById(R.id.textViewError);
					// Html.fromHtml turns the entity into a bullet and each <br> into a line
					// break; the message text itself is also read as HTML.
					textViewError.setText(Html.fromHtml(sb.toString()));
					textViewError.setVisibility(TextView.VISIBLE);
					LinearLayout linearLayoutError = (LinearLayout) currentBaseActivity.findViewById(R.id.linearLayoutError);
					linearLayoutError.setVisibility(LinearLayout.VISIBLE);
					UIUtils.createToastMessage(UIUtils.getLocal(R.string.createUserError));
				} catch (Exception e) {
					// nothing
				}
			}
		}
	}

	@Override
	protected CreateUserResult doInBackground(String... params) 
	{
		CreateUserDownloader createUserDownloader = new CreateUserDownloader();
		// The downloader's execute runs here on the background thread; the cast relies on
		// CreateUserDownloader producing a CreateUserResult.
		return (CreateUserResult) createUserDownloader.execute(params[0].toString());
	}
	
}
