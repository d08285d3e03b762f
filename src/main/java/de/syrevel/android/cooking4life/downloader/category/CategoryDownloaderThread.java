/*
 * Loads the category list for a URI off the UI thread and binds it to the view with the given id.
 * doInBackground serves the list from CategoryStore's per-URI cache when one is present and
 * downloads it otherwise. onPostExecute hides the progress bar, then either shows a network error
 * toast or sets a CategoryAdapter and caches the list.
 */
package de.syrevel.android.cooking4life.downloader.category;

import android.os.AsyncTask;
import android.widget.AdapterView;

import de.syrevel.android.cooking4life.BaseActivity;
import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.adapter.CategoryAdapter;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Category;
import de.syrevel.android.cooking4life.vo.result.CategoryResult;

import java.util.ArrayList;

public class CategoryDownloaderThread extends AsyncTask<String, Object, CategoryResult> 
{

	private int id;
	private String uri;

	public CategoryDownloaderThread(String uri, int id) 
	{
		this.uri = uri;
		this.id = id;
	}

	/**
	 * The progress bar shown here is hidden in onPostExecute, so each run shows and hides it once.
	 */
	public void run() 
	{
		BaseActivity activity = UIUtils.getCurrentBaseActivity();
		activity.showProgressBar();
		execute(uri);
	}

	protected void onPostExecute(CategoryResult result) 
	{
		BaseActivity activity = UIUtils.getCurrentBaseActivity();
		activity.hideProgressBar();
		if (!result.isSuccessful()) 
		{
			UIUtils.createToastMessage(R.string.networkError);
		}

		if (result.isSuccessful()) 
		{
			// The view may be absent from the current activity; in that case only the cache is
			// filled.
			AdapterView lv = (AdapterView) activity.findViewById(id);
			if (lv != null)
				lv.setAdapter(new CategoryAdapter(result.getCategories()));
			// setList keeps the first list stored for a URI, so a result that came from the cache
			// leaves the stored list and its time unchanged.
			CategoryStore.getInstance().setList(uri, result.getCategories());
		}
	}

	@Override
	protected CategoryResult doInBackground(String... value) 
	{
		String uri = value[0].toString();
		CategoryResult result;
		CategoryStore store = CategoryStore.getInstance();
		ArrayList<Category> cached = store.getList(uri);
		// A cache hit is marked successful without any network call.
		if (cached != null) 
		{
			result = new CategoryResult();
			result.setSuccessful();
			result.store(cached);
		} else 
		{
			CategoryDownloader downloader = new CategoryDownloader();
			result = (CategoryResult) downloader.execute(uri);
		}

		return result;
	}
}
