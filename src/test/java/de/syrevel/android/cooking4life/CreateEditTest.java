/*
 * Drives the recipe and cooking-tip wizards end to end under Robolectric and checks what the app
 * shows afterwards. Each test logs in, or stays logged out, and walks from the home screen through
 * the wizard pages. It clicks buttons, takes the next started activity as the next page, and then
 * reads the home lists and detail screens back as strings. The private helpers fill fields and
 * spinners from id and value pairs, toggle category rows by their shown names, and pick a gallery
 * picture through the nested Gallery provider. The helpers run in the same order the user would
 * tap, so a page has to be opened before it can be filled or clicked.
 */
package de.syrevel.android.cooking4life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import de.syrevel.android.cooking4life.vo.CookingTip;
import de.syrevel.android.cooking4life.vo.ListEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Writing and editing recipes and cooking tips through the wizards. */
public class CreateEditTest extends AppTestBase {

	/**
	 * Creates a recipe in cookbook 0 with difficulty position 1 and ticks Soups and Vegetarian,
	 * then unticks Vegetarian. The stored recipe must show the typed values, with " min" added to
	 * both times and Medium for the difficulty. It must list only Soups as a category, and the two
	 * newline-separated ingredient lines must become two table rows.
	 */
	@Test
	public void newRecipeIsStoredAndShowsInOwnNewestAndStream() throws Exception {
		MainActivity home = loggedInHome("ben@example.org", "ben123");
		Activity page = recipePage2(home, 0, R.id.editTextName, "Pea soup", R.id.editTextPortions, "3",
				R.id.editTextCalories, "210", R.id.editTextCooktime, "25", R.id.editTextPreparationTime, "10",
				R.id.editTextIngredients, "500 g peas\n1 onion", R.id.editTextDescription, "Simmer the peas and blend them.",
				R.id.spinnerDifficulty, 1);
		// Cookbook 0 offers these five categories in this order, and check finds rows by exactly
		// these names.
		assertEquals(List.of("Soups", "Pasta", "Desserts", "Main dishes", "Vegetarian"), items(page));
		check(page, "Soups", "Vegetarian");
		click(page, R.id.buttonChangeNext2);
		// back from page 3, the user takes Vegetarian out again
		openNext();
		// A click on a row that is already ticked unticks it, so only Soups stays selected on this
		// still-open page 2.
		check(page, "Vegetarian");
		click(page, R.id.buttonChangeNext2);
		page = openNext();
		pickPicture(page);
		click(page, R.id.buttonChangeSave);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		Drawable shown = ((ImageView) page.findViewById(R.id.imageViewSelectedImage)).getDrawable();
		// Passes when the preview is not a bitmap or its bitmap is still usable. The picture must
		// stay live while the confirmation dialog is up.
		assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().isRecycled());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		home = openNext();
		// The new recipe has to reach both the newest list and the activity stream on the home
		// screen.
		assertTrue(summaries(home, R.id.listViewNewRecipes).contains("Pea soup"));
		assertTrue(summaries(home, R.id.listViewActivityStream).contains("Pea soup"));
		click(home, R.id.buttonOwnRecipes);
		RecipeActivity recipe = openItem(openNext(), R.id.listViewResultsOwnRecipes, "Pea soup");
		assertEquals(List.of("3", "210", "25 min", "10 min", "Medium", "Soups", "Simmer the peas and blend them."),
				texts(recipe, R.id.textViewPortions, R.id.textViewCalories, R.id.textViewCooktime, R.id.textViewPreparationTime,
						R.id.textViewDifficulty, R.id.textViewCategories, R.id.textViewDescription));
		// One table row for each ingredient line: "500 g peas\n1 onion" gives 2.
		assertEquals(2, ((TableLayout) recipe.findViewById(R.id.tableLayoutIngredients)).getChildCount());
		assertEquals(View.VISIBLE, recipe.findViewById(R.id.imageViewRecipe).getVisibility());
	}

	@Test
	public void recipeCreatedDialogRatesMarksMixedAndClosesToHome() throws Exception {
		MainActivity home = loggedInHome("carla@example.org", "carla123");
		Activity page = recipePage2(home, 1, R.id.editTextName, "Lemonade", R.id.editTextIngredients, "2 lemons",
				R.id.editTextDescription, "Squeeze and stir.");
		assertEquals(List.of("Long drinks", "Short drinks", "Non-alcoholic"), items(page));
		check(page, "Non-alcoholic");
		click(page, R.id.buttonChangeNext2);
		page = openNext();
		pickPicture(page);
		click(page, R.id.buttonDeleteImage);
		click(page, R.id.buttonChangeSave);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Button cooked = (Button) dialog.findViewById(R.id.buttonCooked);
		assertEquals("I mixed it!", cooked.getText().toString());
		// More info reveals the second part of the dialog, which holds the rating bar that is
		// touched below.
		dialog.findViewById(R.id.buttonMoreInfo).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.recipeCookedInfo2).getVisibility());

		// the replies arrive after "close", with home in front: they go to the dialog
		touch((RatingBar) dialog.findViewById(R.id.rating), 0.75f);
		// After the click the button is INVISIBLE rather than GONE, so it keeps its place in the
		// layout.
		cooked.performClick();
		assertEquals(View.INVISIBLE, cooked.getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		home = launchHome();
		// Closing the dialog started MainActivity, which is the intent read here.
		assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
		click(home, R.id.buttonOwnRecipes);
		RecipeActivity recipe = openItem(openNext(), R.id.listViewResultsOwnRecipes, "Lemonade");
		// The tap at three quarters of the bar's width ends up as 4 community stars on the recipe.
		assertEquals(4f, ((RatingBar) recipe.findViewById(R.id.ratingBarCommunity)).getRating(), 0.01);
		// The one tap on the cooked button is counted as " 1x", with the leading space.
		assertTrue(text(recipe, R.id.textViewCooked).startsWith(" 1x"));
		assertEquals("I mixed it!", text(recipe, R.id.buttonCooked));
		assertEquals(View.GONE, recipe.findViewById(R.id.imageViewRecipe).getVisibility());
	}

	/**
	 * The author sees the edit item on her own recipe. The edit wizard arrives pre-filled, the
	 * spinners are read through their selected items, and unticking Vegetarian leaves only Soups.
	 */
	@Test
	public void authorEditsRecipeFromItsMenuAndSeesTheEditedRecipe() {
		MainActivity home = loggedInHome("anna@example.org", "anna123");
		RecipeActivity recipe = openItem(home, R.id.listViewResultsFeatured, "Tomato soup");
		assertTrue(menuItem(recipe, R.id.menuEditRecipe).isVisible());
		shadowOf(recipe).clickMenuItem(R.id.menuEditRecipe);
		Activity page = openNext();
		assertEquals(List.of("Tomato soup", "4", "180", "30", "15", "Cookbook", "Easy"),
				texts(page, R.id.editTextName, R.id.editTextPortions, R.id.editTextCalories, R.id.editTextCooktime,
						R.id.editTextPreparationTime, R.id.spinnerCookBook, R.id.spinnerDifficulty));
		assertTrue(text(page, R.id.editTextIngredients).startsWith("800 g tomatoes\n1 onion"));
		assertTrue(text(page, R.id.editTextDescription).startsWith("Chop the onion"));
		fill(page, R.id.editTextName, "Creamy tomato soup");
		click(page, R.id.buttonChangeNext1);
		page = openNext();
		assertEquals(List.of("Soups", "Vegetarian"), checked(page));
		// In edit mode page 2 hides Next, so Update saves directly and skips page 3.
		assertEquals(View.GONE, page.findViewById(R.id.buttonChangeNext2).getVisibility());
		check(page, "Vegetarian");
		click(page, R.id.buttonUpdate);

		assertEquals("Your recipe has been updated.", toast());
		recipe = openNext();
		assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertEquals(List.of("Creamy tomato soup", "Soups"), texts(recipe, R.id.textViewSummary, R.id.textViewCategories));
		assertEquals(View.VISIBLE, recipe.findViewById(R.id.textViewEdited).getVisibility());
	}

	@Test
	public void newCookingTipShowsInTipsListAndStream() {
		MainActivity home = loggedInHome("carla@example.org", "carla123");
		click(home, R.id.buttonCookingTips);
		// Two tips exist before the new one is added.
		assertEquals(2, summaries(openNext(), R.id.listViewResultsCookingTips).size());
		click(home, R.id.buttonNewCookingTip);
		Activity page = openNext();
		fill(page, R.id.editTextName, "Sharp knives", R.id.editTextDescription, "Hone the knife before each use.");
		click(page, R.id.buttonChangeNext1);
		page = openNext();
		// A tip can go into categories of every book, so all 8 show, each labelled "Name (Book)".
		assertEquals(8, items(page).size());
		check(page, "Main dishes (Cookbook)", "Short drinks (Cocktail book)");
		click(page, R.id.buttonChangeNext2);
		// back from page 3, the user takes Short drinks out again
		openNext();
		check(page, "Short drinks (Cocktail book)");
		click(page, R.id.buttonChangeNext2);
		page = openNext();
		// Tips have no picture step, so page 3 is saved as it is and a toast is shown instead of a
		// dialog.
		click(page, R.id.buttonChangeSave);

		assertEquals("Your cooking tip has been created.", toast());
		home = openNext();
		assertTrue(summaries(home, R.id.listViewActivityStream).contains("Sharp knives"));
		click(home, R.id.buttonCookingTips);
		CookingTipActivity tip = openItem(openNext(), R.id.listViewResultsCookingTips, "Sharp knives");
		assertEquals("Hone the knife before each use.", text(tip, R.id.textViewDescription));
		// Reopening the tip in edit mode shows that the untick of Short drinks was stored, leaving
		// only Main dishes ticked.
		shadowOf(tip).clickMenuItem(R.id.menuEditCookingtip);
		page = openNext();
		click(page, R.id.buttonChangeNext1);
		assertEquals(List.of("Main dishes (Cookbook)"), checked(openNext()));
	}

	@Test
	public void authorEditsCookingTipFromItsMenuAndSeesTheChange() {
		MainActivity home = loggedInHome("anna@example.org", "anna123");
		click(home, R.id.buttonCookingTips);
		CookingTipActivity tip = openItem(openNext(), R.id.listViewResultsCookingTips, "Peeling tomatoes");
		assertTrue(menuItem(tip, R.id.menuEditCookingtip).isVisible());
		shadowOf(tip).clickMenuItem(R.id.menuEditCookingtip);
		Activity page = openNext();
		assertEquals("Peeling tomatoes", text(page, R.id.editTextName));
		fill(page, R.id.editTextDescription, "Blanch them for 20 seconds.");
		click(page, R.id.buttonChangeNext1);
		page = openNext();
		assertEquals(List.of("Soups (Cookbook)", "Vegetarian (Cookbook)"), checked(page));
		click(page, R.id.buttonUpdate);

		assertEquals("Your cooking tip has been updated.", toast());
		tip = openNext();
		assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertEquals("Blanch them for 20 seconds.", text(tip, R.id.textViewDescription));
	}

	@Test
	public void firstPagesRefuseEmptyValuesAndCocktailsHideCookingFields() {
		MainActivity home = loggedInHome("ben@example.org", "ben123");
		click(home, R.id.buttonNewRecipe);
		Activity page = openNext();
		int[] cookingOnly = { R.id.linearLayoutPortions, R.id.linearLayoutCalories, R.id.linearLayoutCooktime,
				R.id.linearLayoutPreparationTime };
		fill(page, R.id.editTextName, "Toast", R.id.editTextDescription, "Toast it.", R.id.editTextPortions, "2");
		// Cookbook position 1 hides the four cooking-only rows and empties Portions, which had
		// been typed as "2". Switching back to 0 shows the rows again.
		fill(page, R.id.spinnerCookBook, 1);
		for (int id : cookingOnly) {
			assertEquals(View.GONE, page.findViewById(id).getVisibility());
		}
		assertEquals("", text(page, R.id.editTextPortions));
		fill(page, R.id.spinnerCookBook, 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayoutPortions).getVisibility());
		// Ingredients were never filled, so the check refuses to go on and no page 2 is started.
		click(page, R.id.buttonChangeNext1);
		assertEquals("Please enter a name, the ingredients and the preparation.", toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		click(home, R.id.buttonNewCookingTip);
		page = openNext();
		// Only a title is given, without a description, so the tip wizard refuses in the same way.
		fill(page, R.id.editTextName, "Salt");
		click(page, R.id.buttonChangeNext1);
		assertEquals("Please enter a title and a description.", toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void loggedOutSavesAreRefusedAndOthersSeeNoEditItems() {
		// logged out: the server refuses the new recipe, the wizard says so and shows no dialog
		MainActivity home = launchHome();
		Activity page = recipePage2(home, 0, R.id.editTextName, "Rice", R.id.editTextIngredients, "rice",
				R.id.editTextDescription, "Boil it.");
		click(page, R.id.buttonChangeNext2);
		page = openNext();
		click(page, R.id.buttonChangeSave);
		assertEquals("Login failed. Please log in again.", toast());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Carla is not the author of Tomato soup or of Crushed ice at home, so both edit items are
		// hidden.
		home = loggedInHome("carla@example.org", "carla123");
		RecipeActivity recipe = openItem(home, R.id.listViewResultsFeatured, "Tomato soup");
		assertFalse(menuItem(recipe, R.id.menuEditRecipe).isVisible());
		click(home, R.id.buttonCookingTips);
		CookingTipActivity tip = openItem(openNext(), R.id.listViewResultsCookingTips, "Crushed ice at home");
		assertFalse(menuItem(tip, R.id.menuEditCookingtip).isVisible());
	}

	// ------------------------------------------------------------------ helpers

	private static MainActivity loggedInHome(String email, String password) {
		// Clearing the queue of started activities drops whatever the login opened. Later reads of
		// the next started activity then see only what the test's own taps start.
		login(email, password);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return launchHome();
	}

	/** Types the texts into the fields and picks the positions in the spinners. */
	private static void fill(Activity activity, Object... idsAndValues) {
		// Arguments alternate between a view id and a value: a position (Integer) for a Spinner,
		// or a String for any other TextView. For example, (editTextName, "Toast",
		// spinnerCookBook, 1). An odd count or a mismatched type throws.
		for (int i = 0; i < idsAndValues.length; i += 2) {
			View view = activity.findViewById((Integer) idsAndValues[i]);
			if (view instanceof Spinner) {
				((Spinner) view).setSelection((Integer) idsAndValues[i + 1]);
			} else {
				((TextView) view).setText((String) idsAndValues[i + 1]);
			}
		}
		// Settled once, after all values are set.
		settle();
	}

	/** Runs page 1 of the recipe wizard from home with the cookbook and fields given; returns page 2. */
	private static Activity recipePage2(MainActivity home, int cookbook, Object... idsAndValues) {
		click(home, R.id.buttonNewRecipe);
		Activity page = openNext();
		// The cookbook is set before the other fields, because switching it empties Portions, as
		// the validation test shows. Values typed first could otherwise be lost.
		fill(page, R.id.spinnerCookBook, cookbook);
		fill(page, idsAndValues);
		click(page, R.id.buttonChangeNext1);
		return openNext();
	}

	private static List<String> texts(Activity activity, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			View view = activity.findViewById(id);
			// Spinners report their selected item's text, and other views their shown text. The
			// results stay in the order of the ids passed in.
			texts.add(view instanceof Spinner ? ((Spinner) view).getSelectedItem().toString() : text(activity, id));
		}
		return texts;
	}

	private static List<String> checked(Activity page) {
		ListView list = (ListView) page.findViewById(R.id.listViewResultsCategories);
		List<String> names = new ArrayList<String>();
		// Row i of the adapter lines up with entry i of items(page), so checked rows are returned
		// by their shown names.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.isItemChecked(i)) {
				names.add(items(page).get(i));
			}
		}
		return names;
	}

	/** Taps the rating bar at the given share of its width. */
	private static void touch(RatingBar bar, float share) {
		// The x position is the width times the share. For example, 500 px times 0.75 gives 375.
		// The down and up events both use down time 0, with event times 0 and 10, at y = 1.
		float x = bar.getWidth() * share;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
	}

	/** The item of the options menu, built as the window builds it. */
	private static MenuItem menuItem(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		// Asking the activity to create its options panel fills the RoboMenu. The visibility the
		// activity sets on an item there is what the tests read.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu.findItem(id);
	}

	private static List<String> items(Activity page) {
		return summaries(page, R.id.listViewResultsCategories);
	}

	/**
	 * Each click toggles the row. A name that is not listed gives index -1, and getView then
	 * fails.
	 */
	private static void check(Activity page, String... names) {
		ListView list = (ListView) page.findViewById(R.id.listViewResultsCategories);
		for (String name : names) {
			int i = items(page).indexOf(name);
			// A fresh row view is built for the click, and both the position and the id are i.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
	}

	/** Picks a picture from the gallery, which a test provider serves from a file. */
	private static void pickPicture(Activity page) throws Exception {
		click(page, R.id.imageViewSelectedImage);
		// The image click opens a chooser, and item 0 starts the pick intent that is captured
		// next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = nextIntent();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		assertEquals(View.VISIBLE, page.findViewById(R.id.buttonDeleteImage).getVisibility());
	}

	/** A picture store with one picture: its file (_data) and orientation. */
	public static class Gallery extends ContentProvider {
		/**
		 * Returns one row and reads only the first requested column. If that column is
		 * "orientation" the value is 0; otherwise it is the absolute path of the stub PNG.
		 */
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { columns[0].equals("orientation") ? 0 : new File("stubs/images/carbonara.png").getAbsolutePath() });
			return cursor;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * The write methods change nothing: insert returns null, and delete and update report 0
		 * rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static List<String> summaries(Activity activity, int listId) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// List entries and tips show their summaries, and any other item shows its toString().
			names.add(item instanceof ListEntry ? ((ListEntry) item).getSummary()
					: item instanceof CookingTip ? ((CookingTip) item).getSummary() : item.toString());
		}
		return names;
	}

	private static <T extends Activity> T openItem(Activity activity, int listId, String summary) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		int i = summaries(activity, listId).indexOf(summary);
		// Fails with the summary in the message when no row shows it, instead of clicking position
		// -1.
		assertTrue(summary + " not listed", i >= 0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// The next activity is cast to whatever type the caller assigns it to.
		return openNext();
	}
}
