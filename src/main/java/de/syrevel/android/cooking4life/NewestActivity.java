package de.syrevel.android.cooking4life;

import android.widget.AdapterView;

import de.syrevel.android.cooking4life.adapter.RecipeAdapter;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeDownloaderThread;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeStore;

/**
 * Activity to display the newest recipes
 * 
 */
public class NewestActivity extends BaseActivity {

	/**
	 * Start this activity.
	 */
	public static final String ACTION = "de.syrevel.android.cooking4life.newest.activity";

	/** ListView object to hold the list of newest recipes. */
	private AdapterView listViewResultsNewest;

	/**
	 * Is executed if refresh command is called by user. Clears the list and start refresh.
	 */
	@Override
	protected void onCommandRefresh() {
		// clear the list store
		RecipeStore.getInstance().flushList("http://www.recipe-service.example/rest_3.0.php?menu=getNewestRecipes");

		// trigger complete refresh
		executeListUpdate();
	}

	/**
	 * Execute update of list.
	 */
	protected void executeListUpdate() {
		RecipeDownloaderThread recipeDownloaderThread = new RecipeDownloaderThread("http://www.recipe-service.example/rest_3.0.php?menu=getNewestRecipes",
				R.id.listViewResultsNewest, true, R.layout.listview_recipe, true);
		recipeDownloaderThread.run();
	}

	/**
	 * Will be executed if the list is filtered by a given string.
	 * 
	 * @param filter
	 */
	@Override
	protected void filterListExt(String filter) {
		RecipeAdapter ra = (RecipeAdapter) listViewResultsNewest.getAdapter();
		if (ra != null) {
			ra.setFilter(filter);
		}
	}

	/**
	 * Initialize the UI of this Activity.
	 */
	@Override
	protected void initUI() {
		setContentView(R.layout.newest);

		listViewResultsNewest = (AdapterView) findViewById(R.id.listViewResultsNewest);
		listViewResultsNewest.setOnItemClickListener(new ListViewOnItemClickListenerRecipeItem());
	}

	/**
	 * onResume-method for start refresh of list if empty.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// check whether list data is already set
		RecipeStore recipeStore = RecipeStore.getInstance();
		if (null == recipeStore.getList("http://www.recipe-service.example/rest_3.0.php?menu=getNewestRecipes") || null == listViewResultsNewest.getAdapter()) {
			// start refresh
			executeListUpdate();
		}

	}

	/**
	 * Is executed after onCreateOptionsMenu in base-class.
	 */
	@Override
	public void onCreateOptionsMenuEnd() {
		setActivityTitle(R.string.newest);
	}
}
