/*
 * Builds the app's home screen: it wires every button to an intent for another screen and fills
 * four recipe lists plus categories and topics through downloader objects that target list view
 * ids. initUI must run first, because every later method touches the view fields it assigns.
 * onResume then refreshes the login-dependent widgets and the notification badge, and re-requests
 * only the lists that are missing. Two spinners pick a cook book and a category, and each choice
 * is written into RandomManager, which is shared with the rest of the app. A static flag remembers
 * an open notification dialog so onResume can show it again.
 */
package de.syrevel.android.cooking4life;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.syrevel.android.cooking4life.adapter.RecipeAdapter;
import de.syrevel.android.cooking4life.dialog.NotificationDialog;
import de.syrevel.android.cooking4life.downloader.category.CategoryDownloaderThread;
import de.syrevel.android.cooking4life.downloader.category.CategoryStore;
import de.syrevel.android.cooking4life.downloader.cookingtip.CookingTipDownloaderThread;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeDownloaderThread;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeStore;
import de.syrevel.android.cooking4life.downloader.topic.TopicDownloaderThread;
import de.syrevel.android.cooking4life.downloader.topic.TopicStore;
import de.syrevel.android.cooking4life.helper.CookBookHelper;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.helper.SettingsStore;
import de.syrevel.android.cooking4life.helper.manager.NotifyManager;
import de.syrevel.android.cooking4life.helper.manager.RandomManager;
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Category;
import de.syrevel.android.cooking4life.vo.ListEntry;

import java.util.ArrayList;

// ----------------------------------------------------------------------
// --- Home
// ----------------------------------------------------------------------

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity {

	public static final String ACTION = Intent.ACTION_MAIN;
	/**
	 * Holds 1 while the notification dialog is open and -1 otherwise; being static, it outlives a
	 * recreated instance of this activity, which lets onResume reopen the dialog.
	 */
	private static int showDialogMessages = -1;

	// UI

	private TextView textViewMessages;
	/**
	 * Filled by the downloader objects through their view ids; an adapter that is still null tells
	 * onResume that the list was never loaded.
	 */
	private AdapterView<ListAdapter> listViewResultsFeatured;
	private AdapterView<ListAdapter> listViewResultsBestOff;
	private AdapterView<ListAdapter> listViewActivityStream;
	private AdapterView<ListAdapter> listViewNewRecipes;

	/**
	 * Only one of these two menus is visible at a time; userLoggedInOut toggles them from the
	 * login state.
	 */
	private LinearLayout menuLoggedIn;
	private LinearLayout menuNotLoggedIn;

	private TextView buttonUserInfo;
	private Button buttonLogin;

	private ImageButton buttonSearch;
	private ImageButton buttonSearchAdvanced;

	private Button buttonTopics;
	private Button buttonFavorites;
	private Button buttonCookedRecipes;
	private Button buttonOwnRecipes;
	private Button buttonCookingTips;
	private Button buttonCategories;

	private ImageButton buttonNew;
	private ImageButton buttonNewCookingTip;
	private TextView textViewShake;

	private TextView textViewNotLoggedIn;
	private TextView textViewLoggedIn;

	private TextView textViewNotLoggedInAchievements;
	private TextView textViewLoggedInAchievements;

	private RelativeLayout menuTopic;

	private Spinner spinnerCookBook;
	private Spinner spinnerCategory;

	// ------------------------------------------------------------------
	// --- callback stuff
	// ------------------------------------------------------------------

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; anything else returns what the base class decides.
		boolean returnValue = true;
		Intent i = null;
		switch (item.getItemId()) {
		// The same profile item leads to the profile screen for a logged-in user and to the login
		// screen for everyone else.
		case R.id.profile:
			UserManager um = UserManager.getInstance();
			if (um.isLoggedIn()) {
				onCommandProfile();
			} else {
				onCommandLogin();
			}
			break;
		// Both web items hand a fixed address to whichever browser answers ACTION_VIEW.
		case R.id.openHomepage:
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.recipe-app.example/"));
			startActivity(i);
			break;
		case R.id.openFacebook:
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sample.community/"));
			startActivity(i);
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	@Override
	public void onCreateOptionsMenuExt(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		// Up navigation is turned off because this is the root screen.
		inflater.inflate(R.menu.home_menu, menu);
		actionBar.setDisplayHomeAsUpEnabled(false);

	}

	// ------------------------------------------------------------------
	// --- business stuff
	// ------------------------------------------------------------------

	@Override
	protected void onCommandRefresh() {
		// Drops the cached lists stored under each request address so the following update fetches
		// them again; the category list is not flushed here.
		RecipeStore rs = RecipeStore.getInstance();
		rs.flushList("http://www.recipe-app.example/rest_3.0.php?menu=getFeatured");
		rs.flushList("http://www.recipe-app.example/rest_3.0.php?menu=getActivityStream_3");
		rs.flushList("http://www.recipe-app.example/rest_3.0.php?menu=getBestOff");
		rs.flushList("http://www.recipe-app.example/rest_3.0.php?menu=getNewestRecipes");
		TopicStore.getInstance().flushList("http://www.recipe-app.example/rest_3.0.php?menu=getTopics");
		executeListUpdate();

		// User statistics are refreshed along with the lists so the badge and profile data match
		// the new content.
		NetworkHelper.updateUserStats();
	}

	protected void executeListUpdate() {
		// Loads categories first with target -1, meaning no list view is bound, so the cook book
		// and category spinners can later read them from CategoryStore.
		CategoryDownloaderThread cdt = new CategoryDownloaderThread(
				"http://www.recipe-app.example/rest_3.0.php?menu=getCategories", -1);
		cdt.run();

		// The topics list is requested under the same address that onCommandRefresh flushes from
		// TopicStore.
		TopicDownloaderThread tdt = new TopicDownloaderThread(
				"http://www.recipe-app.example/rest_3.0.php?menu=getTopics", R.id.listViewResultsTopics, false);
		tdt.run();

		// The three recipe lists below share one row layout; only the address and the target view
		// id differ.
		RecipeDownloaderThread fdt = new RecipeDownloaderThread(
				"http://www.recipe-app.example/rest_3.0.php?menu=getFeatured", R.id.listViewResultsFeatured, false,
				R.layout.listview_simple_recipe_main_view, false);
		fdt.run();

		RecipeDownloaderThread bdt = new RecipeDownloaderThread(
				"http://www.recipe-app.example/rest_3.0.php?menu=getBestOff", R.id.listViewResultsBestOff, false,
				R.layout.listview_simple_recipe_main_view, false);
		bdt.run();

		RecipeDownloaderThread ndt = new RecipeDownloaderThread(
				"http://www.recipe-app.example/rest_3.0.php?menu=getNewestRecipes", R.id.listViewNewRecipes, false,
				R.layout.listview_simple_recipe_main_view, false);
		ndt.run();

		// The activity stream uses its own row layout, which adds a user part that the click
		// handler in initUI reacts to.
		RecipeDownloaderThread adt = new RecipeDownloaderThread(
				"http://www.recipe-app.example/rest_3.0.php?menu=getActivityStream_3", R.id.listViewActivityStream, false,
				R.layout.listview_simple_recipe_activity, false);
		adt.run();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge and the login widgets are refreshed on every resume, because login, logout or
		// reading messages may have happened in another screen.
		updateNotifications();
		userLoggedInOut();
		RecipeStore rs = RecipeStore.getInstance();

		// If any of the four lists has no adapter yet, every list is requested again; otherwise
		// only the lists whose cached entry in RecipeStore is null are fetched.
		if ((listViewActivityStream.getAdapter() == null) || (listViewResultsFeatured.getAdapter() == null)
				|| (listViewResultsBestOff.getAdapter() == null) || (listViewNewRecipes.getAdapter() == null)) {
			executeListUpdate();
		} else {
			if (rs.getList("http://www.recipe-app.example/rest_3.0.php?menu=getFeatured") == null) {
				RecipeDownloaderThread fdt = new RecipeDownloaderThread(
						"http://www.recipe-app.example/rest_3.0.php?menu=getFeatured", R.id.listViewResultsFeatured, false,
						R.layout.listview_simple_recipe_main_view, false);
				fdt.run();
			}
			if (rs.getList("http://www.recipe-app.example/rest_3.0.php?menu=getBestOff") == null) {
				RecipeDownloaderThread bdt = new RecipeDownloaderThread(
						"http://www.recipe-app.example/rest_3.0.php?menu=getBestOff", R.id.listViewResultsBestOff, false,
						R.layout.listview_simple_recipe_main_view, false);
				bdt.run();
			}
			if (rs.getList("http://www.recipe-app.example/rest_3.0.php?menu=getNewestRecipes") == null) {
				RecipeDownloaderThread ndt = new RecipeDownloaderThread(
						"http://www.recipe-app.example/rest_3.0.php?menu=getNewestRecipes", R.id.listViewNewRecipes, false,
						R.layout.listview_simple_recipe_main_view, false);
				ndt.run();
			}
			if (rs.getList("http://www.recipe-app.example/rest_3.0.php?menu=getActivityStream_3") == null) {
				RecipeDownloaderThread adt = new RecipeDownloaderThread(
						"http://www.recipe-app.example/rest_3.0.php?menu=getActivityStream_3",
						R.id.listViewActivityStream, false, R.layout.listview_simple_recipe_activity, false);
				adt.run();
			}
		}

		// A value other than -1 means the dialog was open when the activity went away, so it is
		// shown again.
		if (showDialogMessages != -1) {

			onCommandMessages();
		}
	}

	@Override
	public void onDestroy() {
		// The dialog is closed before the base class tears the activity down.
		NotificationDialog.killDialog();
		super.onDestroy();
	}

	private void userLoggedInOut() {
		UserManager um = UserManager.getInstance();
		if (um.isLoggedIn()) {
			menuLoggedIn.setVisibility(View.VISIBLE);
			menuNotLoggedIn.setVisibility(View.GONE);
			// The greeting joins the localized text and the user name with a single space.
			String text = UIUtils.getLocal(R.string.userGreedings) + " " + um.getUsername();
			buttonUserInfo.setText(text);
			buttonFavorites.setVisibility(View.VISIBLE);
			buttonCookedRecipes.setVisibility(View.VISIBLE);
			buttonOwnRecipes.setVisibility(View.VISIBLE);
			textViewNotLoggedIn.setVisibility(View.GONE);
			textViewLoggedIn.setVisibility(View.VISIBLE);
			textViewNotLoggedInAchievements.setVisibility(View.GONE);
			textViewLoggedInAchievements.setVisibility(View.VISIBLE);
		} else {
			menuLoggedIn.setVisibility(View.GONE);
			menuNotLoggedIn.setVisibility(View.VISIBLE);
			buttonFavorites.setVisibility(View.GONE);
			buttonCookedRecipes.setVisibility(View.GONE);
			buttonOwnRecipes.setVisibility(View.GONE);
			textViewNotLoggedIn.setVisibility(View.VISIBLE);
			textViewLoggedIn.setVisibility(View.GONE);
			textViewNotLoggedInAchievements.setVisibility(View.VISIBLE);
			textViewLoggedInAchievements.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initUI() {
		// The layout has to be set before any findViewById call below.
		setContentView(R.layout.main);
		// == prepare Helpers ==
		UserManager.getInstance();
		// == prepare user interface ==
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event comes from an editor action key and goes through; for a hardware
				// key only ACTION_DOWN searches, so one key press does not search twice.
				if ((event != null) && (event.getAction() != KeyEvent.ACTION_DOWN)) {
					return false;
				}
				return MainActivity.this.onCommandSearch();
			}
		});
		textViewMessages = (TextView) findViewById(R.id.textViewMessages);
		textViewMessages.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				MainActivity.this.onCommandMessages();
			}
		});
		buttonSearch = (ImageButton) findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				MainActivity.this.onCommandSearch();
			}
		});
		buttonSearchAdvanced = (ImageButton) findViewById(R.id.buttonSearchAdvanced);
		buttonSearchAdvanced.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				MainActivity.this.onCommandSearchAdvanced();
			}
		});
		// Three of the recipe lists share one click listener class; the activity stream gets its
		// own because its rows have two clickable parts.
		listViewResultsFeatured = (AdapterView<ListAdapter>) findViewById(R.id.listViewResultsFeatured);
		listViewResultsFeatured.setOnItemClickListener(new ListViewOnItemClickListenerRecipeItem());

		listViewActivityStream = (AdapterView<ListAdapter>) findViewById(R.id.listViewActivityStream);
		listViewActivityStream.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				RecipeStore rs = RecipeStore.getInstance();
				// The clicked position is used as an index into the cached activity stream list,
				// so the adapter must show that list in the same order.
				ArrayList<ListEntry> list = rs
						.getList("http://www.recipe-app.example/rest_3.0.php?menu=getActivityStream_3");
				ListEntry clickedItem = list.get(position);
				RecipeAdapter adapterRecipe = ((RecipeAdapter) listViewActivityStream.getAdapter());
				// The adapter remembers which part of the row was pressed; 1 means the user part
				// and every other value means the content.
				switch (adapterRecipe.getButtonClicked()) {
				case 1:
					// the user info part of the entry was clicked
					String userID = clickedItem.getInfoUserId();
					String s = "cooking4life.userprofile://";
					s += userID;
					Intent i = new Intent("de.syrevel.android.cooking4life.userprofile.activity");
					i.setData(Uri.parse(s));
					UIUtils.getCurrentBaseActivity().startActivity(i);
					break;
				default:
					if (clickedItem.getRecipe() != null) {
						s = "cooking4life.recipe://" + clickedItem.getRecipe().getCounter();
						if (clickedItem.getInfoIcon().equals("comment")) {
							s += "#lastComment";
						}
						Intent intent = new Intent("de.syrevel.android.cooking4life.recipe.activity");
						intent.setData(Uri.parse(s));
						startActivity(intent);
					} else {
						// Entries without a recipe are treated as cooking tips and are opened by
						// their primary key, with the same comment anchor rule as recipes.
						String anchor = null;
						if (clickedItem.getInfoIcon().equals("comment")) {
							anchor = "#lastComment";
						}
						CookingTipDownloaderThread ctdt = new CookingTipDownloaderThread(
								"http://www.recipe-app.example/rest_3.0.php?menu=getCookingTips",
								R.id.listViewResultsCookingTips, true, clickedItem.getCookingTipActivityEntry()
										.getPk(), anchor);
						ctdt.run();
					}
					break;
				}
			}
		});

		listViewResultsBestOff = (AdapterView<ListAdapter>) findViewById(R.id.listViewResultsBestOff);
		listViewResultsBestOff.setOnItemClickListener(new ListViewOnItemClickListenerRecipeItem());

		listViewNewRecipes = (AdapterView<ListAdapter>) findViewById(R.id.listViewNewRecipes);
		listViewNewRecipes.setOnItemClickListener(new ListViewOnItemClickListenerRecipeItem());
		// Tapping the header of the newest recipes opens the full list of newest recipes.
		findViewById(R.id.menuNewRecipes).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(NewestActivity.ACTION);
				intent.setData(Uri.parse("cooking4life.newest://"));
				startActivity(intent);
			}
		});

		menuLoggedIn = (LinearLayout) findViewById(R.id.menuLoggedIn);
		menuNotLoggedIn = (LinearLayout) findViewById(R.id.menuNotLoggedIn);

		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonLogin.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				MainActivity.this.onCommandLogin();
			}
		});
		buttonUserInfo = (TextView) findViewById(R.id.buttonUserInfo);
		buttonUserInfo.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				MainActivity.this.onCommandMessages();
			}
		});
		buttonTopics = (Button) findViewById(R.id.buttonTopics);
		buttonTopics.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent("de.syrevel.android.cooking4life.topics.activity");
				intent.setData(Uri.parse("cooking4life.topics://"));
				startActivity(intent);
			}
		});

		buttonFavorites = (Button) findViewById(R.id.buttonFavorites);
		buttonFavorites.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent("de.syrevel.android.cooking4life.favorites.activity");
				intent.setData(Uri.parse("cooking4life.favorites://"));
				startActivity(intent);
			}
		});
		buttonCookedRecipes = (Button) findViewById(R.id.buttonCookedRecipes);
		buttonCookedRecipes.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent("de.syrevel.android.cooking4life.cookedrecipes.activity");
				intent.setData(Uri.parse("cooking4life.cookedrecipes://"));
				startActivity(intent);
			}
		});
		buttonOwnRecipes = (Button) findViewById(R.id.buttonOwnRecipes);
		buttonOwnRecipes.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent("de.syrevel.android.cooking4life.ownrecipes.activity");
				intent.setData(Uri.parse("cooking4life.ownrecipes://"));
				startActivity(intent);
			}
		});
		buttonCookingTips = (Button) findViewById(R.id.buttonCookingTips);
		buttonCookingTips.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent("de.syrevel.android.cooking4life.cookingtips.activity");
				intent.setData(Uri.parse("cooking4life.cookingtips://"));
				startActivity(intent);
			}
		});
		buttonCategories = (Button) findViewById(R.id.buttonCategories);
		buttonCategories.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent("de.syrevel.android.cooking4life.categories.activity");
				intent.setData(Uri.parse("cooking4life.categories://"));
				startActivity(intent);
			}
		});

		// The trailing 1 in this data URI and in the recipe one below is part of what the creation
		// screens receive.
		buttonNewCookingTip = (ImageButton) findViewById(R.id.buttonNewCookingTip);
		buttonNewCookingTip.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent("de.syrevel.android.cooking4life.createcookingtip.activity");
				intent.setData(Uri.parse("cooking4life.createcookingtip://1"));
				startActivity(intent);
			}
		});
		buttonNew = (ImageButton) findViewById(R.id.buttonNewRecipe);
		buttonNew.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent("de.syrevel.android.cooking4life.createrecipe.activity");
				intent.setData(Uri.parse("cooking4life.createrecipe://1"));
				startActivity(intent);
			}
		});
		textViewShake = (TextView) findViewById(R.id.textViewShake);
		textViewShake.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				MainActivity.this.onCommandShake();
			}
		});
		textViewNotLoggedIn = (TextView) findViewById(R.id.textViewNotLoggedIn);
		textViewNotLoggedIn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				MainActivity.this.onCommandLogin();
			}
		});
		textViewLoggedIn = (TextView) findViewById(R.id.textViewLoggedIn);
		textViewLoggedIn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				MainActivity.this.onCommandProfile();
			}
		});

		textViewNotLoggedInAchievements = (TextView) findViewById(R.id.textViewNotLoggedInAchievements);
		textViewNotLoggedInAchievements.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				MainActivity.this.onCommandLogin();
			}
		});
		textViewLoggedInAchievements = (TextView) findViewById(R.id.textViewLoggedInAchievements);
		textViewLoggedInAchievements.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				MainActivity.this.onCommandUserAchievement();
			}
		});
		menuTopic = (RelativeLayout) findViewById(R.id.menuTopic);
		menuTopic.setOnClickListener(new RelativeLayout.OnClickListener() {
			public void onClick(View arg0) {
				// The featured topic is stored as an id in SettingsStore; nothing happens until it
				// has been set.
				String topicID = SettingsStore.getInstance().get("featuredTopicID");
				if (topicID != null) {
					TopicStore ts = TopicStore.getInstance();
					int i = ts.getPosition(topicID);
					Intent intent = new Intent("de.syrevel.android.cooking4life.topic.activity");
					intent.setData(Uri.parse("cooking4life.topic://" + i));
					startActivity(intent);
				}
			}
		});

		spinnerCookBook = (Spinner) findViewById(R.id.spinnerCookBook);
		// Any selection change, including the first one the spinner reports, recomputes the
		// category list and the cook book stored in RandomManager.
		spinnerCookBook.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				cookbookSelected();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spinnerCategory = (Spinner) findViewById(R.id.spinnerCategory);
		spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				categorySelected();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// The cook book spinner is filled after its listener is attached, so the initial selection
		// already runs through cookbookSelected.
		fillCookBook();
		// == open a shared recipe or cooking tip ==
		onCommandDirectOpenRecipe();
	}

	/**
	 * Spinner position i lines up with CookBookHelper position i, because index 0 of the helper is
	 * replaced by the "all cook books" label; a helper count of 4 gives four entries, the label
	 * and the names at positions 1 to 3.
	 */
	private void fillCookBook() {
		CookBookHelper cbh = CookBookHelper.getInstance();
		ArrayList<String> c = new ArrayList<String>();
		c.add(UIUtils.getLocal(R.string.allCookBooks));
		for (int i = 1; i < cbh.getCount(); i++) {
			c.add(cbh.getNameByPosition(i));
		}
		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, //
				android.R.layout.simple_spinner_item, //
				c);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinnerCookBook.setAdapter(adapter);
	}

	/**
	 * Rebuilds the category spinner from categories of the given cook book; with restore set, it
	 * keeps the category RandomManager held before, otherwise it resets it to an empty key.
	 */
	private void fillCategories(String cookbookPk, boolean restore) {
		// Read before the adapter is replaced, since the selection listener may overwrite the
		// category in RandomManager.
		String categoryOld = RandomManager.getInstance().getCategory();
		try {
			// Counting starts at 1 because position 0 is the "all categories" label; with
			// categories A (pk 5) and B (pk 7) and a previous pk of 7, B lands at position 2 and
			// positionSelect becomes 2.
			int i = 1;
			int positionSelect = 0;
			ArrayList<Category> list = CategoryStore.getInstance().getList(
					"http://www.recipe-app.example/rest_3.0.php?menu=getCategories");
			ArrayList<String> c = new ArrayList<String>();
			c.add(UIUtils.getLocal(R.string.allCategories));

			// With no downloaded categories, only the "all categories" entry is offered.
			if (list != null) {
				for (Category category : list) {
					if (category.getCookbookPk().equals(cookbookPk)) {
						if (category.getPk().equals(categoryOld)) {
							positionSelect = i;
						}
						c.add(category.getName());
						i++;
					}
				}
			}
			// Create an ArrayAdapter using the string array and a default
			// spinner layout
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, //
					android.R.layout.simple_spinner_item, //
					c);
			// Specify the layout to use when the list of choices appears
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			spinnerCategory.setAdapter(adapter);
			// If the previous category is not part of this cook book, positionSelect stays 0 and
			// "all categories" is selected.
			if (restore) {
				spinnerCategory.setSelection(positionSelect);
				RandomManager.getInstance().setCategory(categoryOld);
			} else {
				RandomManager.getInstance().setCategory("");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the cook book RandomManager held before and overwrites it at the end, so
	 * fillCategories can tell whether the cook book actually changed.
	 */
	private void cookbookSelected() {
		CookBookHelper cbh = CookBookHelper.getInstance();
		String cookBookOld = RandomManager.getInstance().getCookBook();
		try {

			// ArrayAdapter uses the position as the item id, so id 0 is the "all cook books"
			// entry.
			if (spinnerCookBook.getSelectedItemId() != 0) {
				String cookbookPk = cbh.getPk(spinnerCookBook.getSelectedItemPosition());
				// Choosing the same cook book again keeps the category, and switching to another
				// cook book clears it.
				if (cookBookOld.equals(cookbookPk)) {
					fillCategories(cookbookPk, true);
				} else {
					fillCategories(cookbookPk, false);
				}
				RandomManager.getInstance().setCookBook(cookbookPk);
			} else {
				// "All cook books" clears both the cook book and the category in RandomManager.
				fillCategories("", false);
				RandomManager.getInstance().setCookBook("");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Maps the selected category name back to its key by matching both name and cook book key,
	 * because the spinner holds only names.
	 */
	private void categorySelected() {
		CookBookHelper cbh = CookBookHelper.getInstance();
		try {
			String cookbookPk = "";
			if (spinnerCookBook.getSelectedItemId() != 0) {
				cookbookPk = cbh.getPk(spinnerCookBook.getSelectedItemPosition());
			}
			String temp = (String) spinnerCategory.getSelectedItem();
			ArrayList<Category> list = CategoryStore.getInstance().getList(
					"http://www.recipe-app.example/rest_3.0.php?menu=getCategories");

			if (list != null) {
				for (Category category : list) {
					// The first match wins, so two categories with the same name in one cook book
					// resolve to the earlier one.
					if ((category.getCookbookPk().equals(cookbookPk)) && (category.getName().equals(temp))) {
						RandomManager.getInstance().setCategory(category.getPk());
						return;
					}
				}
			}
		} catch (Exception e) {
		}

		// Reached when "all categories" is selected, no category matches, the list is null or an
		// exception was thrown; each of these clears the category.
		RandomManager.getInstance().setCategory("");
	}

	protected void onCommandMessages() {
		NotifyManager nm = NotifyManager.getInstance();
		// With no notifications at all, a toast is shown and the flag stays unchanged.
		if (nm.getList().size() == 0) {
			UIUtils.createToastMessage(R.string.noNotifications);
		} else {
			// The flag is set before the dialog is shown so that onResume can bring it back after
			// a recreation.
			showDialogMessages = 1;
			NotificationDialog md = new NotificationDialog(UIUtils.getCurrentContext());
			md.showDialog();
			// Cancel and dismiss do the same work: clear the flag, refresh the badge count that
			// the dialog may have changed, and release the static dialog.
			md.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface v) {
					showDialogMessages = -1;
					MainActivity.this.updateNotifications();
					NotificationDialog.killDialog();
				}
			});
			md.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface v) {
					showDialogMessages = -1;
					MainActivity.this.updateNotifications();
					NotificationDialog.killDialog();
				}
			});
		}
	}

	private void onCommandUserAchievement() {
		Intent intent = new Intent("de.syrevel.android.cooking4life.userinfoachievement.activity");
		intent.setData(Uri.parse("cooking4life.userinfoachievement://"));
		startActivity(intent);
	}

	private void onCommandLogin() {
		Intent intent = new Intent("de.syrevel.android.cooking4life.login.activity");
		intent.setData(Uri.parse("cooking4life.login://"));
		startActivity(intent);
	}

	private void onCommandProfile() {
		Intent intent = new Intent("de.syrevel.android.cooking4life.userinfo.activity");
		intent.setData(Uri.parse("cooking4life.userinfo://"));
		startActivity(intent);
	}

	private void onCommandSearchAdvanced() {
		Intent intent = new Intent("de.syrevel.android.cooking4life.search.activity");
		intent.setData(Uri.parse("cooking4life.search://xxx"));
		startActivity(intent);
	}

	/**
	 * Opens a shared recipe or cooking tip when the activity was started with a data URI; a normal
	 * launch without data makes uri null, the exception is caught and nothing opens.
	 */
	private void onCommandDirectOpenRecipe() {
		Intent activityThatCalled = this.getIntent();
		try {
			Uri uri = activityThatCalled.getData();
			String s = uri.getHost();
			String anchor = uri.getFragment();
			// share links carry a recipeID or a cookingTipID query parameter
			if ("http://share.recipe-portal.example/".contains(s)) {
				// recipeID takes priority; cookingTipID is read only when recipeID is absent, and
				// with neither parameter nothing happens.
				String recipeID = uri.getQueryParameter("recipeID");
				if (recipeID != null) {
					RecipeDownloaderThread fdt = new RecipeDownloaderThread(
							"http://www.recipe-app.example/rest_3.0.php?menu=getRecipe&recipeID=" + Uri.encode(recipeID), 0, true,
							R.layout.listview_recipe, true, anchor);
					fdt.run();
				} else {
					String cookingTipID = uri.getQueryParameter("cookingTipID");
					if (cookingTipID != null) {
						CookingTipDownloaderThread ctdt = new CookingTipDownloaderThread(
								"http://www.recipe-app.example/rest_3.0.php?menu=getCookingTips",
								R.id.listViewResultsCookingTips, true, cookingTipID, anchor);
						ctdt.run();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The badge shows the number of unread notifications; zero switches it to the empty mail icon
	 * and shows "0".
	 */
	public void updateNotifications() {
		NotifyManager nm = NotifyManager.getInstance();
		if (nm.getNewCount() == 0) {
			textViewMessages.setBackgroundResource(R.drawable.mail_off);
			textViewMessages.setText("0");
		} else {
			textViewMessages.setBackgroundResource(R.drawable.mail_on);
			textViewMessages.setText("" + nm.getNewCount());
		}
	}

}
