/*
 * Loads a recipe list off the UI thread and then either opens the first recipe or fills a list
 * view with it. run shows the optional progress bar and starts the task; doInBackground answers
 * from the shared RecipeStore when it holds an unexpired list for the URL and downloads through
 * RecipeDownloader otherwise; onPostExecute updates the UI and offers the list back to the store.
 * As an AsyncTask, each instance can be run only once.
 */
package de.syrevel.android.cooking4life.downloader.recipe;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import de.syrevel.android.cooking4life.BaseActivity;
import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.adapter.RecipeAdapter;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.ListEntry;
import de.syrevel.android.cooking4life.vo.Recipe;
import de.syrevel.android.cooking4life.vo.result.RecipeResult;

import java.util.ArrayList;

public class RecipeDownloaderThread extends AsyncTask<String, Object, RecipeResult> {
	private String uri;
	/**
	 * Zero means open the first recipe; any other value is the id of an AdapterView in the current
	 * activity.
	 */
	private int id;
	private boolean showProgressBar;
	private int layout;
	private boolean foundShowCount;
	private String anchor = null;
	
	public RecipeDownloaderThread(String uri, int id, boolean showProgressBar, int layout, boolean foundShowCount) {
		this.uri = uri;
		this.id = id;
		this.showProgressBar = showProgressBar;
		this.layout = layout;
		this.foundShowCount = foundShowCount;
	}
	
	public RecipeDownloaderThread(String uri, int id, boolean showProgressBar, int layout, boolean foundShowCount, String anchor) {
		this.uri = uri;
		this.id = id;
		this.showProgressBar = showProgressBar;
		this.layout = layout;
		this.foundShowCount = foundShowCount;
		this.anchor = anchor;
	}
	
	public void run() {
		if(showProgressBar) {
			BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
			currentBaseActivity.showProgressBar();
		}
		this.execute(uri);
	}

	@Override
	protected void onPostExecute(RecipeResult result) {
		BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
		if(showProgressBar) {
			currentBaseActivity.hideProgressBar();
		}

		// On failure only the message is shown; navigation, the view and the cache are left
		// untouched.
		if(!result.isSuccessful()) {
			UIUtils.createToastMessage(result.getMessage());
		}else{
			ArrayList<ListEntry> recipes = result.getRecipes();
			if(foundShowCount) {
				String text = UIUtils.getLocal(R.string.recipesFound);
				UIUtils.createToastMessage(recipes.size() + " " + text);
			}
			
			//if id == 0 go to recipe
			if(id == 0) {
				if(recipes.size() > 0) {
					Recipe recipe = recipes.get(0).getRecipe();
					Intent intent = new Intent("de.syrevel.android.cooking4life.recipe.activity");
					String url = "cooking4life.recipe://" + recipe.getCounter() + "/";
					
					if(this.anchor != null) {
						url += "#" + anchor.replace("#", "");
					}
					
					intent.setData(Uri.parse(url));
					UIUtils.getCurrentContext().startActivity(intent);
				}
			}else{
				AdapterView<ListAdapter> view = (AdapterView<ListAdapter>) currentBaseActivity.findViewById(id);

				if(view != null) {
					Adapter adapter = view.getAdapter();

					// The first load installs a RecipeAdapter with the given layout; later loads
					// reuse the existing adapter, which must be a RecipeAdapter for the cast to
					// hold.
					if(adapter == null) {
						view.setAdapter(new RecipeAdapter(recipes, layout));
					}else{
						RecipeAdapter recipeAdapter = (RecipeAdapter) adapter;
						recipeAdapter.updateDataSet(recipes);
						recipeAdapter.notifyDataSetChanged();
					}
				}
			}
			// The store keeps only the first list per URL, so putting back a list that came from
			// the cache changes nothing.
			RecipeStore.getInstance().setList(uri, recipes);
		}
	}

	@Override
	protected RecipeResult doInBackground(String... params) {
		String url = params[0].toString();
		
		RecipeStore recipeStore = RecipeStore.getInstance();
		ArrayList<ListEntry> list = recipeStore.getList(url);
		
		RecipeResult result;
		
		// A cache hit builds a successful result directly, so no network request is made.
		if(list != null) {
			result = new RecipeResult();
			result.setSuccessful();
			result.store(list);
		} else {
			RecipeDownloader recipeDownloader = new RecipeDownloader();
			result = (RecipeResult) recipeDownloader.execute(url);
		}
		
		return result;
	}

}
