package de.syrevel.android.cooking4life;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import de.syrevel.android.cooking4life.downloader.recipe.RecipeDownloaderThread;
import de.syrevel.android.cooking4life.helper.manager.RandomManager;
import de.syrevel.android.cooking4life.utils.ProgressBarDialog;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.CookingTip;
import de.syrevel.android.cooking4life.vo.ListEntry;
import de.syrevel.android.cooking4life.vo.Topic;

/**
 * Base of all activities: action bar, menu, progress bar, search and filter box, shake detection
 * and the item click listeners of the lists.
 * 
 */
public class BaseActivity extends Activity implements SensorEventListener {

	/** Acceleration (in g) above which a movement counts as a shake. */
	private static final float SHAKE_THRESHOLD = 2.5f;

	/** Minimum time between two shakes in milliseconds. */
	private static final long SHAKE_INTERVAL = 1000;

	protected ActionBar actionBar;

	/** The search or filter box of the screen, if it has one. */
	protected EditText editTextSearch;

	protected ImageButton buttonSearch;

	private ProgressBarDialog progressBarDialog;

	private SensorManager sensorManager;

	private boolean disableShake = false;

	private long lastShake = 0;

	// ------------------------------------------------------------------
	// --- lifecycle
	// ------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtils.setup(this, this);

		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		progressBarDialog = new ProgressBarDialog();

		initUI();

		// the filter box of the list screens, if the screen did not bind the box itself
		if (editTextSearch == null && findViewById(R.id.editTextSearch) != null) {
			editTextSearch = (EditText) findViewById(R.id.editTextSearch);
			editTextSearch.setOnEditorActionListener(new OnEditorActionListenerImplementation());
			buttonSearch = (ImageButton) findViewById(R.id.buttonSearch);
			buttonSearch.setOnClickListener(new OnClickListenerImplementation());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIUtils.setup(this, this);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		if (progressBarDialog.isDialogShowing()) {
			showProgressBar();
		}
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(this);
		// the window goes with this activity; a load still running shows it again on resume
		progressBarDialog.dismissDialog();
		super.onPause();
	}

	// ------------------------------------------------------------------
	// --- hooks for the activities
	// ------------------------------------------------------------------

	/**
	 * Sets up the user interface of the activity.
	 */
	protected void initUI() {
	}

	/**
	 * Reloads the content of the activity.
	 */
	protected void onCommandRefresh() {
	}

	/**
	 * Filters the list of the activity.
	 * 
	 * @param filter
	 *            the text typed into the filter box
	 */
	protected void filterListExt(String filter) {
	}

	/**
	 * Is called after the progress bar has been dismissed.
	 */
	public void onCommandLoadingFinished() {
	}

	// ------------------------------------------------------------------
	// --- menu and title
	// ------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		onCreateOptionsMenuExt(menu);
		onCreateOptionsMenuEnd();
		return true;
	}

	public void onCreateOptionsMenuExt(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
	}

	public void onCreateOptionsMenuEnd() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			onCommandRefresh();
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void setActivityTitle(int resId) {
		actionBar.setTitle(getString(resId));
	}

	public void setActivityTitle(String title) {
		actionBar.setTitle(title);
	}

	// ------------------------------------------------------------------
	// --- progress bar
	// ------------------------------------------------------------------

	public void showProgressBar() {
		progressBarDialog.setUpDialog();
		progressBarDialog.showDialog();
	}

	public void hideProgressBar() {
		progressBarDialog.killDialog();
		progressBarDialog.dismissDialog();
	}

	// ------------------------------------------------------------------
	// --- search
	// ------------------------------------------------------------------

	/**
	 * Opens the search with the text of the search box.
	 * 
	 * @return true, the command has been handled
	 */
	protected boolean onCommandSearch() {
		String query = "";
		if (editTextSearch != null) {
			query = editTextSearch.getText().toString().trim();
		}
		Intent intent = new Intent(SearchActivity.ACTION);
		intent.setData(Uri.parse("cooking4life.search://" + Uri.encode(query)));
		startActivity(intent);
		return true;
	}

	/**
	 * Hides the keyboard and filters the list by the text of the filter box.
	 */
	private void filterList() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
		filterListExt(editTextSearch.getText().toString());
	}

	class OnEditorActionListenerImplementation implements TextView.OnEditorActionListener {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// a hardware Enter sends a down and an up event; only the down one filters
			if ((event != null) && (event.getAction() != KeyEvent.ACTION_DOWN)) {
				return false;
			}
			filterList();
			return true;
		}
	}

	class OnClickListenerImplementation implements View.OnClickListener {
		public void onClick(View v) {
			filterList();
		}
	}

	// ------------------------------------------------------------------
	// --- shake for a random recipe
	// ------------------------------------------------------------------

	public void setDisableShake(boolean disableShake) {
		this.disableShake = disableShake;
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		if (gForce > SHAKE_THRESHOLD && !disableShake && !progressBarDialog.isDialogShowing()
				&& now - lastShake > SHAKE_INTERVAL) {
			lastShake = now;
			onCommandShake();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Loads a random recipe of the cook book and category chosen on the start screen and opens it.
	 */
	protected void onCommandShake() {
		RandomManager randomManager = RandomManager.getInstance();
		String url = "http://www.recipes-app.example/rest_3.0.php?menu=getRandom";
		if (randomManager.getCookBook().length() > 0) {
			url += "&RecipeSearchReferenceTypeID=" + randomManager.getCookBook();
		}
		if (randomManager.getCategory().length() > 0) {
			url += "&RecipeSearchCategoryID=" + randomManager.getCategory();
		}
		RecipeDownloaderThread recipeDownloaderThread = new RecipeDownloaderThread(url, 0, true, R.layout.listview_recipe, false);
		recipeDownloaderThread.run();
	}

	// ------------------------------------------------------------------
	// --- list item clicks
	// ------------------------------------------------------------------

	class ListViewOnItemClickListenerRecipeItem implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListEntry listEntry = (ListEntry) parent.getItemAtPosition(position);
			if (listEntry.getRecipe() != null) {
				Intent intent = new Intent(RecipeActivity.ACTION);
				intent.setData(Uri.parse("cooking4life.recipe://" + listEntry.getRecipe().getCounter()));
				startActivity(intent);
			}
		}
	}

	class ListViewOnItemClickListenerCookingTipItem implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CookingTip cookingTip = (CookingTip) parent.getItemAtPosition(position);
			Intent intent = new Intent(CookingTipActivity.ACTION);
			intent.setData(Uri.parse("cooking4life.cookingtip://" + cookingTip.getCounter()));
			startActivity(intent);
		}
	}

	class ListViewOnItemClickListenerTopicItem implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Topic topic = (Topic) parent.getItemAtPosition(position);
			Intent intent = new Intent(TopicActivity.ACTION);
			intent.setData(Uri.parse("cooking4life.topic://" + topic.getCounter()));
			startActivity(intent);
		}
	}
}
