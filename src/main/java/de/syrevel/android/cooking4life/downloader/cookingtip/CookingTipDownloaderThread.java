/*
 * Loads the cooking tips for one URI off the UI thread and then shows them on it. The background
 * step reuses the list held in the shared CookingTipStore if it has not expired, and otherwise
 * downloads and parses a fresh one. Back on the UI thread, a successful result goes into the
 * store. It is then either bound to the ListView with the given id or, when the current activity
 * has no such view and a tip id was given, used to open that tip's screen. Callers start the task
 * with run(), which shows the progress bar that onPostExecute later hides.
 */
package de.syrevel.android.cooking4life.downloader.cookingtip;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ListView;

import de.syrevel.android.cooking4life.BaseActivity;
import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.adapter.CookingTipAdapter;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.CookingTip;
import de.syrevel.android.cooking4life.vo.result.CookingTipResult;

import java.util.ArrayList;

public class CookingTipDownloaderThread extends AsyncTask<String, Object, CookingTipResult> {

	/**
	 * Set only by the five-argument constructor, and read only when no ListView with the given id
	 * is found.
	 */
	private String cookingTipID = null;
	private String anchor = null;
	private String uri = null;
	/**
	 * View id looked up in whichever BaseActivity is current when the task finishes.
	 */
	private int id = 0;
	private boolean showProgressBar = false;

	public CookingTipDownloaderThread(String uri, int id, boolean showProgressBar) 
	{
		this.uri = uri;
		this.id = id;
		this.showProgressBar = showProgressBar;
	}
	
	public CookingTipDownloaderThread(String uri, int id, boolean showProgressBar, String cookingTipID, String anchor) 
	{
		this.uri = uri;
		this.id = id;
		this.showProgressBar = showProgressBar;
		this.cookingTipID = cookingTipID;
		this.anchor = anchor;
	}
	
	/**
	 * Starts the task and must be used instead of execute() so the progress bar is shown first; an
	 * AsyncTask instance can be executed only once, so each instance runs once.
	 */
	public void run() 
	{		
		if ( this.showProgressBar ) {
			BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
			currentBaseActivity.showProgressBar();

		}
		this.execute(uri);
	}	

	@Override
	protected void onPostExecute(CookingTipResult result) 
	{
		BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
		if ( this.showProgressBar ) {
			currentBaseActivity.hideProgressBar();
		}
		// A failed result only produces the toast; the store and the UI are left untouched.
		if ( ! result.isSuccessful() ) {
			UIUtils.createToastMessage(R.string.networkError);
		}
		if ( result.isSuccessful() ) {
			// setList keeps an existing entry, so a list served from the cache keeps its original
			// timestamp; the list shows the tips the store keeps, which later screens are handed.
			CookingTipStore.getInstance().setList(uri, result.getCookingTips());
			// findViewById returns null when the current layout has no such view, which sends
			// control to the branch that opens a single tip.
			ListView listView = (ListView) currentBaseActivity.findViewById(id);
			if (listView != null) {
				listView.setAdapter(new CookingTipAdapter(CookingTipStore.getInstance().getList(uri)));				
			} else {
				if ( this.cookingTipID != null ) {
					CookingTip cookingTip = CookingTipStore.getInstance().getByID(cookingTipID);
					if ( cookingTip == null ) {
						UIUtils.createToastMessage(R.string.errorCookingTipNotFound);
					} else {
						Intent intent = new Intent("de.syrevel.android.cooking4life.cookingtip.activity");		
						String uri = "cooking4life.cookingtip://"+cookingTip.getCounter()+"/"; 
						if (anchor != null) {
							uri += "#"+anchor.replace("#", "");
						}
						intent.setData(Uri.parse(uri));
						UIUtils.getCurrentContext().startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	protected CookingTipResult doInBackground(String... params) 
	{
		String uri = params[0].toString();
		CookingTipStore cookingTipStore = CookingTipStore.getInstance();
		CookingTipResult result;
		// A cache hit is wrapped in a successful result, so onPostExecute handles it exactly like
		// a download.
		ArrayList<CookingTip> list = cookingTipStore.getList(uri);
		if (list != null) {
			result = new CookingTipResult();
			result.setSuccessful();
			result.store(list);
		} else {
			CookingTipsDownloader cookingTipDownloader = new CookingTipsDownloader();
			// This is the downloader's own execute, which runs here on the background thread; the
			// cast relies on CookingTipsDownloader producing a CookingTipResult.
			result = (CookingTipResult) cookingTipDownloader.execute(uri);
		}		
		return result;
	}
}
