package de.syrevel.android.cooking4life;

import android.widget.AdapterView;

import de.syrevel.android.cooking4life.adapter.RecipeAdapter;
import de.syrevel.android.cooking4life.downloader.category.CategoryStore;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeDownloaderThread;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeStore;
import de.syrevel.android.cooking4life.helper.Constants;
import de.syrevel.android.cooking4life.vo.Category;

/**
 * Activity to display the recipes of one category
 * 
 */
public class CategoryActivity extends BaseActivity {

	/**
	 * Start this activity.
	 */
	public static final String ACTION = "de.syrevel.android.cooking4life.category.activity";

	/** ListView object to hold the list of recipes. */
	private AdapterView listViewResultsCategory;

	/** The category shown, from the counter in the data of the intent. */
	private Category category;

	/**
	 * Is executed if refresh command is called by user. Clears the list and start refresh.
	 */
	@Override
	protected void onCommandRefresh() {
		RecipeStore.getInstance().flushList(getUrl());
		executeListUpdate();
	}

	/**
	 * Execute update of list.
	 */
	protected void executeListUpdate() {
		RecipeDownloaderThread recipeDownloaderThread = new RecipeDownloaderThread(getUrl(),
				R.id.listViewResultsCategory, true, R.layout.listview_recipe, true);
		recipeDownloaderThread.run();
	}

	private String getUrl() {
		return Constants.REST_URI.getCategoryURI + category.getPk();
	}

	/**
	 * Will be executed if the list is filtered by a given string.
	 * 
	 * @param filter
	 */
	@Override
	protected void filterListExt(String filter) {
		RecipeAdapter ra = (RecipeAdapter) listViewResultsCategory.getAdapter();
		if (ra != null) {
			ra.setFilter(filter);
		}
	}

	/**
	 * Initialize the UI of this Activity.
	 */
	@Override
	protected void initUI() {
		setContentView(R.layout.category);
		try {
			category = CategoryStore.getInstance().get(Integer.parseInt(getIntent().getData().getHost()));
		} catch (Exception e) {
			// no such category -> finish below
		}
		if (category == null) {
			finish();
			return;
		}

		listViewResultsCategory = (AdapterView) findViewById(R.id.listViewResultsCategory);
		listViewResultsCategory.setOnItemClickListener(new ListViewOnItemClickListenerRecipeItem());
	}

	/**
	 * onResume-method for start refresh of list if empty.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (category != null && (null == RecipeStore.getInstance().getList(getUrl()) || null == listViewResultsCategory.getAdapter())) {
			executeListUpdate();
		}
	}

	/**
	 * Is executed after onCreateOptionsMenu in base-class.
	 */
	@Override
	public void onCreateOptionsMenuEnd() {
		if (category != null) {
			setActivityTitle(category.getName());
		}
	}
}
