package de.syrevel.android.cooking4life.downloader.login;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import de.syrevel.android.cooking4life.BaseActivity;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.result.BaseResult;

/**
 * Login thread
 * 
 */
public class LoginDownloaderThread extends AsyncTask<String, Object, BaseResult>{
  /**
   * Url which should be download
   */
  private String uri;

  /**
   * Constructor
   * 
   * @param uri
   */
  public LoginDownloaderThread(String uri) {
    this.uri = uri;
  }

  /**
   * run login
   */
  public void run (){
    // This runs on the calling thread, so the progress bar is shown before the request starts.
    // AsyncTask.execute expects the UI thread.
    BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
    currentBaseActivity.showProgressBar();
    execute(uri);
  }

  /**
   * Show the result to the current activity and open the user info on success
   */
  @Override
  protected void onPostExecute(BaseResult requestResult) {
    // The current activity is looked up again, since it may differ from the one that started the
    // request.
    BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
    currentBaseActivity.hideProgressBar();
    
    UIUtils.createToastMessage(requestResult.getMessage());
    
    // On failure only the toast is shown, and the activity stays open.
    if(requestResult.isSuccessful())
    {
      // update user stats
      NetworkHelper.updateUserStats();
      
      // call the next screen
      currentBaseActivity.finish();
      Intent i = new Intent("de.syrevel.android.cooking4life.userinfo.activity");
      i.setData(Uri.parse("cooking4life.userinfo://"));
      currentBaseActivity.startActivity(i);
    }
  }

  /**
   * Download asynch
   */
  @Override
  protected BaseResult doInBackground(String... uri) {
    final LoginDownloader loginDownloader = new LoginDownloader();
    // This is BaseDownloader's execute, which returns its BaseResult directly on the background
    // thread. It is not AsyncTask.execute.
    return loginDownloader.execute(uri[0].toString());    
  }

}
