package de.syrevel.android.cooking4life;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.syrevel.android.cooking4life.adapter.CategoryAdapter;
import de.syrevel.android.cooking4life.downloader.category.CategoryDownloaderThread;
import de.syrevel.android.cooking4life.downloader.category.CategoryStore;
import de.syrevel.android.cooking4life.vo.Category;

/**
 * Activity to display the categories of both cook books
 * 
 */
public class CategoriesActivity extends BaseActivity {

	/**
	 * Start this activity.
	 */
	public static final String ACTION = "de.syrevel.android.cooking4life.categories.activity";

	/** The categories are shared with the start screen, which loads them under the same url. */
	private static final String URL = "http://www.recipe-app.example/rest_3.0.php?menu=getCategories";

	/** ListView object to hold the list of categories. */
	private ListView listViewResults;

	/**
	 * Is executed if refresh command is called by user. Clears the list and start refresh.
	 */
	@Override
	protected void onCommandRefresh() {
		CategoryStore.getInstance().flushList(URL);
		executeListUpdate();
	}

	/**
	 * Execute update of list.
	 */
	protected void executeListUpdate() {
		CategoryDownloaderThread downloaderThread = new CategoryDownloaderThread(URL, R.id.listViewResultsCategories);
		downloaderThread.run();
	}

	/**
	 * Will be executed if the list is filtered by a given string.
	 * 
	 * @param filter
	 */
	@Override
	protected void filterListExt(String filter) {
		CategoryAdapter adapter = (CategoryAdapter) listViewResults.getAdapter();
		if (adapter != null) {
			adapter.setFilter(filter);
		}
	}

	/**
	 * Initialize the UI of this Activity.
	 */
	@Override
	protected void initUI() {
		setContentView(R.layout.categories);
		listViewResults = (ListView) findViewById(R.id.listViewResultsCategories);
		listViewResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Category category = (Category) parent.getItemAtPosition(position);
				Intent intent = new Intent(CategoryActivity.ACTION);
				intent.setData(Uri.parse("cooking4life.category://" + category.getCounter()));
				startActivity(intent);
			}
		});
		executeListUpdate();
	}

	/**
	 * Is executed after onCreateOptionsMenu in base-class.
	 */
	@Override
	public void onCreateOptionsMenuEnd() {
		setActivityTitle(R.string.categories);
	}
}
