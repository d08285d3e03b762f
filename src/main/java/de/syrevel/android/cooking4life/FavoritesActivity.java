package de.syrevel.android.cooking4life;

import android.widget.AdapterView;

import de.syrevel.android.cooking4life.adapter.RecipeAdapter;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeDownloaderThread;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeStore;
import de.syrevel.android.cooking4life.helper.NetworkHelper;

/**
 * Activity to display the favorite recipes of the user.
 * 
 */
public class FavoritesActivity extends BaseActivity {

	/**
	 * Start this activity.
	 */
	public static final String ACTION = "de.syrevel.android.cooking4life.favorites.activity";

	/** ListView object to hold the list of all recipes. */
	private AdapterView listViewResultsFavorites;

	/**
	 * Is executed if refresh command is called by user. Clears the list and start refresh.
	 */
	@Override
	protected void onCommandRefresh() {
		// clear the list store
		RecipeStore recipeStore = RecipeStore.getInstance();
		recipeStore.flushList("https://www.recipe-service.example/rest_3.0.php?menu=getFavorites" + NetworkHelper.addUserIdPassword());

		// trigger complete refresh
		executeListUpdate();
	}

	/**
	 * Download list of all favorite recipes.
	 */
	protected void executeListUpdate() {
		String url = "https://www.recipe-service.example/rest_3.0.php?menu=getFavorites" + NetworkHelper.addUserIdPassword();
		RecipeDownloaderThread recipeDownloaderThread = new RecipeDownloaderThread(url, R.id.listViewResultsFavorites, true, R.layout.listview_recipe,
				true);
		recipeDownloaderThread.run();
	}

	/**
	 * Will be executed if the list is filtered by a given string.
	 * 
	 * @param filter
	 */
	@Override
	protected void filterListExt(String filter) {
		RecipeAdapter ra = (RecipeAdapter) listViewResultsFavorites.getAdapter();
		if (ra != null) {
			ra.setFilter(filter);
		}
	}

	/**
	 * Initialize the UI of this Activity.
	 */
	@Override
	protected void initUI() {
		setContentView(R.layout.favorites);

		listViewResultsFavorites = (AdapterView) findViewById(R.id.listViewResultsFavorites);
		listViewResultsFavorites.setOnItemClickListener(new ListViewOnItemClickListenerRecipeItem());
	}

	/**
	 * onResume-method for start refresh of list if empty.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// check whether list data is already set
		RecipeStore recipeStore = RecipeStore.getInstance();
		if (null == recipeStore.getList("https://www.recipe-service.example/rest_3.0.php?menu=getFavorites" + NetworkHelper.addUserIdPassword())
				|| null == listViewResultsFavorites.getAdapter()) {
			// start refresh
			executeListUpdate();
		}

	}

	/**
	 * Is executed after onCreateOptionsMenu in base-class.
	 */
	@Override
	public void onCreateOptionsMenuEnd() {
		setActivityTitle(R.string.favorites);
	}
}
