/*
 * Drives the browsing screens through the real activities against the backend AppTestBase
 * provides: the home strips and stream, quick and advanced search with its filters, the list
 * screens with filter box and refresh, user profiles, the shake for a random recipe, shared links
 * and the home menu. The helpers at the top tap rows or parts of rows, change the backend as
 * another device would, feed accelerometer events and open links; most call settle so downloads
 * end before the assertions. Screens are reached by tapping and then openNext, which consumes the
 * intent the app started last, so stray intents from login are drained first.
 */
package de.syrevel.android.cooking4life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import de.syrevel.android.cooking4life.vo.ListEntry;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class BrowseTest extends AppTestBase {

	// --- helpers

	private static AdapterView<?> list(Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	/** The shown row with the text (the list laid out tall enough to show all its rows). */
	private static View row(Activity a, int id, String text) {
		// populateItems lays out the adapter's rows as views; without it findItemContainingText
		// finds nothing in a list that was never measured.
		shadowOf(list(a, id)).populateItems();
		View row = shadowOf(list(a, id)).findItemContainingText(text);
		assertTrue("no row " + text, row != null);
		return row;
	}

	/** Taps the row showing the text, as a user would. */
	private static void tapRow(Activity a, int id, String text) {
		AdapterView<?> lv = list(a, id);
		View row = row(a, id, text);
		// Passes the row's own position and id so the activity's item listener receives what a
		// real tap gives.
		int pos = lv.getPositionForView(row);
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
		settle();
	}

	/** Taps a part of the row showing the text. */
	private static void tapPart(Activity a, int id, String text, int part) {
		// Clicks a child view of the row, reaching listeners set on that part rather than the
		// list's item listener.
		row(a, id, text).findViewById(part).performClick();
		settle();
	}

	/** Another device of the user changes the backend. */
	private static void backend(String query) throws Exception {
		// The request goes straight through URL, so it takes the proxy to the backend; reading
		// every byte makes sure the server has handled it before the test continues.
		try (InputStream in = new URL("http://www.recipe-app.example/rest_3.0.php?" + query).openStream()) {
			in.readAllBytes();
		}
	}

	private static void loginAs(String email, String password) {
		login(email, password);
		// Drains every intent the login started (such as user info) so later nextIntent and
		// assertNothingOpened see only the test's own starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	private static void check(Activity a, int id, boolean checked) {
		((CheckBox) a.findViewById(id)).setChecked(checked);
	}

	private static void assertNothingOpened() {
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// A new selection can start loads, such as a new category list, so the test waits for
		// them.
		settle();
	}

	/** The accelerometer reports as Android delivers it to the registered listeners. */
	private static void accelerate(Sensor accelerometer, float x) {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
		// z carries gravity and x the shake: the shake test expects 5 to open nothing and 30 to
		// open a recipe.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, 0f, SensorManager.GRAVITY_EARTH }).setTimestamp(System.nanoTime()).build());
		settle();
	}

	private static void openSharedLink(String query) {
		// A link in the shared format resolves through the manifest to the activity that handles
		// it.
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.recipe-portal.example/index.php?menu=" + query)));
	}

	private static String data(Intent intent) {
		return intent.getData().toString();
	}

	/** Filter box narrows and clearing shows all; refresh shows the backend's change. */
	private static void filterAndRefresh(Activity a, int id, String filter, int narrowed, String change, int refreshed)
			throws Exception {
		// Taken before filtering so clearing the box can be checked against the full count.
		int all = count(a, id);
		type(a, R.id.editTextSearch, filter);
		click(a, R.id.buttonSearch);
		assertEquals(narrowed, count(a, id));
		type(a, R.id.editTextSearch, "");
		((EditText) a.findViewById(R.id.editTextSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(all, count(a, id));
		backend(change);
		menu(a, R.id.refresh);
		// The refreshed count shows the change made by another user, which the filtered and
		// cleared lists did not yet contain.
		assertEquals(refreshed, count(a, id));
	}

	private static <T extends Activity> T openFromHome(int button) {
		// Every call starts a fresh home screen, so a second visit really opens the list screen
		// again.
		click(launchHome(), button);
		return openNext();
	}

	// --- home

	@Test
	public void homeShowsStripsAndFeaturedTopic() {
		MainActivity home = launchHome();
		assertEquals(3, count(home, R.id.listViewResultsFeatured));
		assertEquals(5, count(home, R.id.listViewResultsBestOff));
		assertEquals(6, count(home, R.id.listViewNewRecipes));
		assertEquals(18, count(home, R.id.listViewActivityStream));
		assertEquals("Summer classics", text(home, R.id.textViewTopicName));
		assertEquals("Light soups and fresh drinks for warm days.", text(home, R.id.textViewTopicDescription));
		ImageView topic = (ImageView) home.findViewById(R.id.imageViewTopic);
		// The topic image is the downloaded bitmap; a width of 96 shows it arrived.
		assertEquals(96, ((BitmapDrawable) topic.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void refreshReloadsHome() throws Exception {
		MainActivity home = launchHome();
		backend("menu=setComment&recipeID=r3&comment=Yummy&u=u2&p=ben123");
		menu(home, R.id.refresh);
		// One comment from another user adds one stream entry, 18 becoming 19.
		assertEquals(19, count(home, R.id.listViewActivityStream));
	}

	@Test
	public void stripItemOpensItsRecipe() {
		tapRow(launchHome(), R.id.listViewResultsBestOff, "Apple strudel");
		assertEquals("Apple strudel", text(openNext(), R.id.textViewSummary));
	}

	@Test
	public void streamUserAreaOpensProfile() {
		// The user area of a stream row opens that user's profile, here u3, instead of the row's
		// item.
		tapPart(launchHome(), R.id.listViewActivityStream, "Beef Wellington", R.id.linearLayoutUser);
		assertEquals("cooking4life.userprofile://u3", data(nextIntent()));
	}

	@Test
	public void streamEntryOpensRecipeAtCommentsOrTip() {
		MainActivity home = launchHome();
		tapPart(home, R.id.listViewActivityStream, "Virgin colada", R.id.imageViewRecipe);
		// The recipe image of a comment entry opens the recipe anchored at its last comment, while
		// tapping a tip entry's row opens the tip.
		assertTrue(data(nextIntent()).endsWith("#lastComment"));
		tapRow(home, R.id.listViewActivityStream, "Crushed ice");
		CookingTipActivity tip = openNext();
		assertEquals("Crushed ice at home", text(tip, R.id.textViewSummary));
	}

	// --- search

	@Test
	public void quickSearchOpensResults() {
		MainActivity home = launchHome();
		type(home, R.id.editTextSearch, "tomato");
		click(home, R.id.buttonSearch);
		SearchActivity search = openNext();
		assertEquals("tomato", text(search, R.id.editTextSearch));
		assertEquals(1, count(search, R.id.listViewResultsSearch));
		// The toast reports the number of hits.
		assertEquals("1 recipes found", toast());
		type(home, R.id.editTextSearch, "egg");
		((EditText) home.findViewById(R.id.editTextSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(2, count(openNext(), R.id.listViewResultsSearch));
	}

	@Test
	public void advancedSearchOpensFilterPanelAndSearchesNothing() {
		MainActivity home = launchHome();
		click(home, R.id.buttonSearchAdvanced);
		SearchActivity search = openNext();
		assertEquals(View.VISIBLE, search.findViewById(R.id.menuSearchExtented).getVisibility());
		// No adapter means no search ran: an advanced search opens the panel only, and an empty
		// search does nothing.
		assertNull(list(search, R.id.listViewResultsSearch).getAdapter());
		click(search, R.id.buttonSearch);
		assertNull(list(search, R.id.listViewResultsSearch).getAdapter());
		// The own-recipes box is hidden while logged out.
		assertEquals(View.GONE, search.findViewById(R.id.checkBoxOnwOnly).getVisibility());
	}

	@Test
	public void searchHonoursTextFilters() {
		SearchActivity search = launch(SearchActivity.ACTION, "cooking4life.search://xxx");
		type(search, R.id.editTextExclude, "raisins");
		type(search, R.id.editTextAuthor, "ann");
		// Sort position 1 is expected to put Tomato soup first among the two hits.
		select(search, R.id.spinnerSort, 1);
		click(search, R.id.buttonSearch);
		assertEquals("2 recipes found", toast());
		// Running a search collapses the filter panel.
		assertEquals(View.GONE, search.findViewById(R.id.menuSearchExtented).getVisibility());
		assertEquals("Tomato soup", ((ListEntry) list(search, R.id.listViewResultsSearch).getItemAtPosition(0)).getSummary());
	}

	@Test
	public void searchHonoursBookCategoryDifficultyAndTime() {
		SearchActivity search = launch(SearchActivity.ACTION, "cooking4life.search://xxx");
		// The category row stays hidden until a cook book is chosen; book 2 hides the cook time
		// row and book 1 shows it.
		assertEquals(View.GONE, ((View) search.findViewById(R.id.spinnerCategory).getParent()).getVisibility());
		select(search, R.id.spinnerCookBook, 2);
		assertEquals(View.GONE, ((View) search.findViewById(R.id.spinnerCooktime).getParent()).getVisibility());
		select(search, R.id.spinnerCookBook, 1);
		assertEquals(View.VISIBLE, ((View) search.findViewById(R.id.spinnerCooktime).getParent()).getVisibility());
		select(search, R.id.spinnerCategory, 5);
		select(search, R.id.spinnerDifficulty, 1);
		select(search, R.id.spinnerCooktime, 4);
		click(search, R.id.buttonSearch);
		assertEquals(1, count(search, R.id.listViewResultsSearch));
		tapRow(search, R.id.listViewResultsSearch, "Tomato soup");
		assertEquals("Tomato soup", text(openNext(), R.id.textViewSummary));
	}

	@Test
	public void loggedInSearchHonoursOwnFavouritesCookedAndRefreshes() throws Exception {
		loginAs("anna@example.org", "anna123");
		SearchActivity search = launch(SearchActivity.ACTION, "cooking4life.search://xxx");
		assertEquals(View.VISIBLE, search.findViewById(R.id.checkBoxCookedOnly).getVisibility());
		check(search, R.id.checkBoxFavoritesOnly, true);
		check(search, R.id.checkBoxImageOnly, true);
		click(search, R.id.buttonSearch);
		// Favorites with image give 2 hits; adding cooked-only narrows that to 1.
		assertEquals("2 recipes found", toast());
		check(search, R.id.checkBoxCookedOnly, true);
		click(search, R.id.buttonSearch);
		assertEquals("1 recipes found", toast());
		check(search, R.id.checkBoxFavoritesOnly, false);
		check(search, R.id.checkBoxCookedOnly, false);
		check(search, R.id.checkBoxOnwOnly, true);
		click(search, R.id.buttonSearch);
		// Own recipes alone give 3; deleting one from another device and refreshing drops it to 2.
		assertEquals(3, count(search, R.id.listViewResultsSearch));
		backend("menu=deleteRecipe&id=r6&u=u1&p=anna123");
		menu(search, R.id.refresh);
		assertEquals(2, count(search, R.id.listViewResultsSearch));
	}

	// --- list screens

	@Test
	public void cookingTipsListFiltersRefreshesAndOpensTip() throws Exception {
		CookingTipsActivity tips = openFromHome(R.id.buttonCookingTips);
		assertEquals(2, count(tips, R.id.listViewResultsCookingTips));
		filterAndRefresh(tips, R.id.listViewResultsCookingTips, "crush", 1, "menu=deleteCookingTip&id=t2&u=u2&p=ben123", 1);
		tapRow(tips, R.id.listViewResultsCookingTips, "Peeling tomatoes");
		assertEquals("Peeling tomatoes", text(openNext(), R.id.textViewSummary));
	}

	@Test
	public void topicsOpenTopicRecipes() throws Exception {
		TopicsActivity topics = openFromHome(R.id.buttonTopics);
		assertEquals(2, count(topics, R.id.listViewResultsTopics));
		type(topics, R.id.editTextSearch, "pasta");
		click(topics, R.id.buttonSearch);
		assertEquals(1, count(topics, R.id.listViewResultsTopics));
		tapRow(topics, R.id.listViewResultsTopics, "Sunday dinner");
		TopicActivity topic = openNext();
		// The action bar title carries the name of the tapped topic.
		assertEquals("Sunday dinner", topic.getActionBar().getTitle());
		filterAndRefresh(topic, R.id.listViewResultsTopic, "beef", 1, "menu=deleteRecipe&id=r4&u=u3&p=carla123", 2);
	}

	@Test
	public void featuredTileOpensTopic() {
		click(launchHome(), R.id.menuTopic);
		TopicActivity topic = openNext();
		assertEquals(3, count(topic, R.id.listViewResultsTopic));
	}

	@Test
	public void favouritesListFiltersRefreshesAndOpens() throws Exception {
		loginAs("anna@example.org", "anna123");
		FavoritesActivity favs = openFromHome(R.id.buttonFavorites);
		assertEquals(2, count(favs, R.id.listViewResultsFavorites));
		favs = openFromHome(R.id.buttonFavorites); // a second visit shows the same rows
		assertEquals(2, count(favs, R.id.listViewResultsFavorites));
		filterAndRefresh(favs, R.id.listViewResultsFavorites, "moj", 1,
				"menu=setFavorite&recipeID=r3&actionType=favorite&u=u1&p=anna123", 3);
		tapRow(favs, R.id.listViewResultsFavorites, "Mojito");
		assertEquals("Mojito", text(openNext(), R.id.textViewSummary));
	}

	@Test
	public void cookedListShowsCookedDate() throws Exception {
		loginAs("anna@example.org", "anna123");
		CookedRecipesActivity cooked = openFromHome(R.id.buttonCookedRecipes);
		assertEquals(1, count(cooked, R.id.listViewResultsCookedRecipes));
		cooked = openFromHome(R.id.buttonCookedRecipes); // a second visit shows the same rows
		assertEquals(1, count(cooked, R.id.listViewResultsCookedRecipes));
		View row = row(cooked, R.id.listViewResultsCookedRecipes, "Spaghetti carbonara");
		// The cooked row shows when the recipe was last cooked; only its year is checked.
		assertTrue(((TextView) row.findViewById(R.id.textViewLastCooked)).getText().toString()
				.contains("2024"));
		filterAndRefresh(cooked, R.id.listViewResultsCookedRecipes, "xyz", 0,
				"menu=setRecipeCooked&recipeID=r3&u=u1&p=anna123", 2);
	}

	@Test
	public void ownRecipesListFiltersAndRefreshes() throws Exception {
		loginAs("anna@example.org", "anna123");
		OwnRecipesActivity own = openFromHome(R.id.buttonOwnRecipes);
		assertEquals(3, count(own, R.id.listViewResultsOwnRecipes));
		own = openFromHome(R.id.buttonOwnRecipes); // a second visit shows the same rows
		assertEquals(3, count(own, R.id.listViewResultsOwnRecipes));
		filterAndRefresh(own, R.id.listViewResultsOwnRecipes, "soup", 1, "menu=deleteRecipe&id=r3&u=u1&p=anna123", 2);
	}

	@Test
	public void newestListFiltersAndRefreshes() throws Exception {
		NewestActivity newest = openFromHome(R.id.menuNewRecipes);
		assertEquals(6, count(newest, R.id.listViewResultsNewest));
		newest = openFromHome(R.id.menuNewRecipes); // a second visit shows the same rows
		assertEquals(6, count(newest, R.id.listViewResultsNewest));
		filterAndRefresh(newest, R.id.listViewResultsNewest, "soup", 1, "menu=deleteRecipe&id=r2&u=u2&p=ben123", 5);
	}

	// --- profiles

	@Test
	public void userProfileShowsCountsAndAllRecipes() {
		UserProfileActivity profile = launch(UserProfileActivity.ACTION, "cooking4life.userprofile://u2");
		assertEquals("Ben", text(profile, R.id.textViewUsername));
		// The counts are checked loosely, as their labels carry more text than the number.
		assertTrue(text(profile, R.id.recipeCount).contains("2"));
		assertTrue(text(profile, R.id.cookingTipCount).startsWith("1 "));
		assertEquals(3, count(profile, R.id.listViewAchievements));
		click(profile, R.id.textViewShowAllRecipes);
		// Show all recipes opens search with the profile's name as author, listing that user's two
		// recipes.
		SearchActivity search = openNext();
		assertEquals("Ben", text(search, R.id.editTextAuthor));
		assertEquals(2, count(search, R.id.listViewResultsSearch));
	}

	// --- random recipe

	@Test
	public void shakeOpensRandomRecipeOfTheChoiceAndAsksAgain() throws Exception {
		// The accelerometer must exist before home starts, or home has no sensor to register its
		// listener with.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE))
				.addSensor(accelerometer);
		MainActivity home = launchHome();
		select(home, R.id.spinnerCookBook, 2);
		// Choosing a cook book reloads the category spinner, here to 4 entries.
		assertEquals(4, ((Spinner) home.findViewById(R.id.spinnerCategory)).getAdapter().getCount());
		select(home, R.id.spinnerCategory, 3);
		accelerate(accelerometer, 5f);
		// A weak shake opens nothing; a strong one opens a random recipe of the chosen book and
		// category.
		assertNothingOpened();
		accelerate(accelerometer, 30f);
		assertEquals("Virgin colada", text(openNext(), R.id.textViewSummary));
		backend("menu=deleteRecipe&id=r6&u=u1&p=anna123");
		click(home, R.id.textViewShake);
		// With the only matching recipe deleted, asking again opens nothing.
		assertNothingOpened();
		select(home, R.id.spinnerCookBook, 1);
		assertEquals(6, ((Spinner) home.findViewById(R.id.spinnerCategory)).getAdapter().getCount());
		// Switching the book reloads the categories to 6 and resets the selection to the first
		// entry.
		assertEquals(0, ((Spinner) home.findViewById(R.id.spinnerCategory)).getSelectedItemPosition());
	}

	// --- shared links and home menu

	@Test
	public void sharedLinkOpensRecipeOrTip() {
		openSharedLink("recipeShow&recipeID=r4");
		assertEquals("Beef Wellington", text(openNext(), R.id.textViewSummary));
		openSharedLink("cookingTipShow&cookingTipID=t1");
		assertEquals("Peeling tomatoes", text(openNext(), R.id.textViewSummary));
	}

	@Test
	public void sharedLinkToMissingItemOpensNothing() {
		openSharedLink("cookingTipShow&cookingTipID=t99");
		// A missing tip toasts; a missing recipe opens nothing.
		assertEquals("The cooking tip could not be found.", toast());
		openSharedLink("recipeShow&recipeID=r99");
		assertNothingOpened();
	}

	@Test
	public void homeMenuOpensSitesAndProfile() {
		MainActivity home = launchHome();
		menu(home, R.id.openHomepage);
		Intent site = nextIntent();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.recipe-app.example/", data(site));
		menu(home, R.id.openFacebook);
		// Each site item asks for a view intent with its web address.
		assertTrue(data(nextIntent()).contains("facebook.com"));
		menu(home, R.id.profile);
		assertEquals("cooking4life.login://", data(nextIntent()));
		loginAs("anna@example.org", "anna123");
		menu(home, R.id.profile);
		// Once logged in, the profile item opens user info instead of the login screen.
		assertEquals("cooking4life.userinfo://", data(nextIntent()));
	}
}
