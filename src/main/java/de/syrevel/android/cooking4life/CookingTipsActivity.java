/*
 * Lists cooking tips from one fixed REST URL in a ListView, with CookingTipStore holding the
 * downloaded list under that URL. initUI binds the list and starts a download, onResume starts
 * another only when the store has no list for the URL, and refresh drops the cached list before
 * downloading again. Filtering is passed to the list's adapter once one is set.
 */
package de.syrevel.android.cooking4life;

import android.widget.ListView;

import de.syrevel.android.cooking4life.adapter.CookingTipAdapter;
import de.syrevel.android.cooking4life.downloader.cookingtip.CookingTipDownloaderThread;
import de.syrevel.android.cooking4life.downloader.cookingtip.CookingTipStore;
import de.syrevel.android.cooking4life.vo.CookingTip;

import java.util.List;

public class CookingTipsActivity extends BaseActivity {
	public static final String ACTION = "de.syrevel.android.cooking4life.cookingtips.activity";

	private ListView listViewResultsCookingTips;
	
	@Override
	protected void onCommandRefresh() {
		CookingTipStore cookingTipStore = CookingTipStore.getInstance();
		// The cached list is dropped under the same URL that executeListUpdate downloads and
		// onResume looks up.
		cookingTipStore.flushList("http://www.recipe-portal.example/rest_3.0.php?menu=getCookingTips");
		executeListUpdate();
	}
	
	protected void executeListUpdate() {
		// This URL must match the one flushed in onCommandRefresh and read in onResume, because
		// the store keys its lists by it.
		CookingTipDownloaderThread cookingTipDownloaderThread = new CookingTipDownloaderThread("http://www.recipe-portal.example/rest_3.0.php?menu=getCookingTips", R.id.listViewResultsCookingTips, true);
		cookingTipDownloaderThread.run();
	}

	@Override
	protected void filterListExt(String filterString) {
		CookingTipAdapter adapter = (CookingTipAdapter) listViewResultsCookingTips.getAdapter();
		
		// No adapter is set before the list is filled, and filtering is then skipped.
		if (adapter != null) {
			adapter.setFilter(filterString);
		}
	}
	
	@Override
	protected void initUI() {
		/* Inflate our UI from its XML layout description. */
		setContentView(R.layout.cookingtips);
		listViewResultsCookingTips = (ListView) findViewById(R.id.listViewResultsCookingTips);
		listViewResultsCookingTips.setOnItemClickListener(new ListViewOnItemClickListenerCookingTipItem());

		executeListUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		CookingTipStore cookingTipStore = CookingTipStore.getInstance();
		List<CookingTip> list = cookingTipStore.getList("http://www.recipe-portal.example/rest_3.0.php?menu=getCookingTips");
		// A null list means nothing is cached for the URL, for example after a refresh or a delete
		// has flushed it.
		if (list == null) {
			executeListUpdate();
		}
		
	}

	@Override
	public void onCreateOptionsMenuEnd() {
		setActivityTitle(R.string.cookingtip);
	}
}
