package de.syrevel.android.cooking4life.downloader.passwordreminder;

import android.os.AsyncTask;

import de.syrevel.android.cooking4life.BaseActivity;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.result.BaseResult;

/**
 * Passwordregeneration thread
 * 
 */
public class PasswordReminderDownloaderThread extends AsyncTask<String, Object, BaseResult>{
  /**
   * Url which should be download
   */
  private String uri;

  /**
   * Constructor
   * 
   * @param uri
   */
  public PasswordReminderDownloaderThread(String uri) {
    this.uri = uri;
  }

  /**
   * run password reminder
   */
  public void run (){
    // The progress bar is shown on the calling thread before the request starts. AsyncTask.execute
    // expects the UI thread.
    BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
    currentBaseActivity.showProgressBar();
    execute(uri);
  }

  /**
   * Show the result to the current activity and close it on success
   */
  @Override
  protected void onPostExecute(BaseResult requestResult) {
    // The current activity is looked up again, since it may differ from the one that started the
    // request.
    BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
    currentBaseActivity.hideProgressBar();

    UIUtils.createToastMessage(requestResult.getMessage());
    
    // Only success closes the screen. On failure it stays open with the message shown.
    if(requestResult.isSuccessful())
      currentBaseActivity.finish();
  }

  /**
   * Download asynch
   */
  @Override
  protected BaseResult doInBackground(String... uri) {
    final PasswordReminderDownloader passwordReminderDownloader = new PasswordReminderDownloader();
    // This is BaseDownloader's execute, which returns its BaseResult directly on the background
    // thread.
    return passwordReminderDownloader.execute(uri[0].toString());    
  }

}
