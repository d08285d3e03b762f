/*
 * Robolectric tests drive the recipe and cooking-tip screens the way a user would: each test opens
 * a screen by tapping an entry in a home or result list, then acts through views, menus, dialogs
 * and synthetic touch events. Each test checks the visible text and also the backend server's
 * state. Small private helpers join view texts with '|' so that one assertEquals covers many
 * fields. Data is changed either through the UI or directly with page(), which fetches
 * rest_3.0.php URLs. stub() reads the server's state along a space-separated path. In the print
 * tests, the PrintedPage and Printer shadows stand in for WebView loading and PrintManager
 * printing, so the chosen URL and job name can be checked.
 */
package de.syrevel.android.cooking4life;

import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;


import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import de.syrevel.android.cooking4life.helper.ImageHelper;
import de.syrevel.android.cooking4life.vo.CookingTip;
import de.syrevel.android.cooking4life.vo.ListEntry;

public class RecipeScreensTest extends AppTestBase {

	/**
	 * Prefix for direct backend calls. Tests append the menu name and its already URL-encoded
	 * parameters, then fetch the URL with page() to change data outside the app's screens.
	 */
	private static final String REST = "http://www.recipe-portal.example/rest_3.0.php?menu=";

	@Test
	public void recipeShowsItsDataAndCountsTheView() throws Exception {
		RecipeActivity r = recipe("Tomato soup");
		// Ten fields joined in the order of the ids below. texts() does not trim, so the leading
		// spaces in " 1x cooked" and " 2x favorited" belong to the screen's own text.
		assertEquals("Tomato soup|Anna|Soups, Vegetarian|30 min|15 min|Easy|180|4| 1x cooked| 2x favorited",
				texts(r, R.id.textViewSummary, R.id.textViewAuthor, R.id.textViewCategories, R.id.textViewCooktime,
						R.id.textViewPreparationTime, R.id.textViewDifficulty, R.id.textViewCalories,
						R.id.textViewPortions, R.id.textViewCooked, R.id.textViewFavorites));
		// amounts() trims the first cell of each ingredient row, so this is the unscaled amount
		// column at the recipe's 4 portions.
		assertEquals("800 g|1|2|½ l|2|1", amounts(r));
		assertTrue(text(r, R.id.textViewDescription).startsWith("Chop the onion"));
		assertEquals(4.5f, ((RatingBar) r.findViewById(R.id.ratingBarCommunity)).getRating(), 0);
		assertEquals(2, count(r, R.id.gallery));
		// Both the recipe image and the author avatar must be downloaded pictures rather than
		// placeholder resources.
		assertEquals(-1, icon(r, R.id.imageViewRecipe));
		assertEquals(-1, icon(r, R.id.imageViewUserImage));
		// The server's view counter for r1 after this single visit.
		assertEquals(43, stub("recipes r1 views"));
	}

	@Test
	public void streamCommentOpensRecipeAtLastComment() throws Exception {
		// Twelve extra comments by u2 are posted through the REST endpoint. Together with the two
		// that already exist, the list (14 in all, per the toast below) grows past one screen, so
		// the scroll position means something.
		for (int i = 1; i <= 12; i++) {
			page(REST + "setComment&recipeID=r1&u=u2&p=ben123&comment=More+" + i);
		}
		tap(launchHome(), R.id.listViewActivityStream, "Tomato soup");
		CommentsActivity c = openNext();
		AdapterView<?> list = c.findViewById(R.id.listViewResultsComments);
		assertEquals("14 comments found", toast());
		// The list must have scrolled away from the top, with the last row (index 13 of 14) in
		// view.
		assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() == 13);
	}

	@Test
	public void portionsRecalculateEveryAmountAndReset() throws Exception {
		// Covers each amount format the scaling must handle: a unicode fraction with a unit, a
		// bare unicode fraction, a slash fraction, a decimal comma, a range, and a slash fraction
		// with a unit.
		String ingredients = URLEncoder.encode("½ l milk\n¼ tsp salt\n3/4 cup sugar\n1,5 kg apples\n2-3 eggs\n2/3 l cream", "UTF-8");
		page(REST + "createRecipe&u=u2&p=ben123&RecipeName=Pancakes&RecipePortions=4&RecipeIngredients=" + ingredients);
		RecipeActivity r = recipe("Pancakes");
		NumberPicker picker = portions(r);
		assertEquals("1-50: 4", picker.getMinValue() + "-" + picker.getMaxValue() + ": " + picker.getValue());
		// Halving from 4 to 2 portions: ½ l gives 0,25 l, 3/4 gives 0,375, and 1,5 kg gives 0,75
		// kg. Each bound of 2-3 is halved on its own (1-1,5), and 2/3 l (0.333… halved) shows as
		// 0,3 l.
		picker.setValue(2);
		button(BUTTON_POSITIVE);
		assertEquals("0,25 l|0,125|0,375|0,75 kg|1-1,5|0,3 l", amounts(r));
		assertEquals(" 2 portions", text(r, R.id.textViewPortionCount));
		// Reopens the picker dialog; its neutral button must restore the recipe's own amounts
		// exactly as written.
		portions(r);
		button(BUTTON_NEUTRAL);
		assertEquals("½ l|¼|3/4|1,5 kg|2-3|2/3 l", amounts(r));
	}

	@Test
	public void favouriteTogglesStarCountAndList() {
		login("anna@example.org", "anna123");
		MainActivity home = launchHome();
		// listed() opens the favourites screen from home, so the list is read fresh from the
		// server each time.
		assertEquals("[Mojito, Spaghetti carbonara]", listed(home, R.id.buttonFavorites, R.id.listViewResultsFavorites));
		RecipeActivity r = tap(home, R.id.listViewNewRecipes, "Tomato soup");
		click(r, R.id.imageViewFavorite);
		toasted(R.string.addToFavorites);
		assertEquals(" 3x favorited", text(r, R.id.textViewFavorites));
		assertEquals(R.drawable.favorite_on, icon(r, R.id.imageViewFavorite));
		assertEquals("[Mojito, Spaghetti carbonara, Tomato soup]", listed(home, R.id.buttonFavorites, R.id.listViewResultsFavorites));
		// back() resumes the recipe screen as if returning from the favourites list, and then the
		// star is tapped a second time to remove the favourite.
		click(back(r), R.id.imageViewFavorite);
		// The toast and the favourite count are checked in one string; the removal message is
		// taken from resources.
		assertEquals(r.getString(R.string.removefromFavorites) + " 2x favorited", toast() + text(r, R.id.textViewFavorites));
		assertEquals("[Mojito, Spaghetti carbonara]", listed(home, R.id.buttonFavorites, R.id.listViewResultsFavorites));
	}

	@Test
	public void cookedShowsDatePromptStreamAndList() {
		login("carla@example.org", "carla123");
		RecipeActivity r = recipe("Spaghetti carbonara");
		click(r, R.id.buttonCooked);
		toasted(R.string.recipeCooked);
		// The last-cooked date must be today's date in dd.MM.yyyy; the '|' that texts() puts
		// between the two fields is turned into a space.
		assertEquals(" 3x cooked " + new SimpleDateFormat("dd.MM.yyyy").format(new Date()),
				texts(r, R.id.textViewCooked, R.id.textViewLastCooked).replace('|', ' '));
		// Once the recipe is marked cooked, the button hides and the after-cooking rating bar
		// appears in its place.
		assertEquals(View.GONE, r.findViewById(R.id.buttonCooked).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.ratingAfterCooked).getVisibility());
		MainActivity home = launchHome();
		// The newest activity-stream entry is Carla's cooked mark, in the form "summary icon
		// user".
		assertEquals("Spaghetti carbonara cooked Carla", latest(home));
		// The cooked list puts the most recently cooked recipe first.
		assertEquals("[Spaghetti carbonara, Mojito]", listed(home, R.id.buttonCookedRecipes, R.id.listViewResultsCookedRecipes));
	}

	@Test
	public void ratingSetsCommunityAverageAndRefusedOneIsUndone() throws Exception {
		login("carla@example.org", "carla123");
		RecipeActivity r = recipe("Spaghetti carbonara");
		// Carla's 3 stars move the community average of Spaghetti carbonara to 4.
		rate(r, 3);
		toasted(R.string.recipeRated);
		assertEquals(4f, ((RatingBar) r.findViewById(R.id.ratingBarCommunity)).getRating(), 0);
		// Sliding the bar to zero stars is refused. The expected toast is the login error string,
		// the user bar goes back to 3, and the server still holds 3 for u3.
		rate(r, 0);
		toasted(R.string.errorWrongUsernamePassword);
		assertEquals(3f, ((RatingBar) r.findViewById(R.id.ratingBarUser)).getRating(), 0);
		assertEquals(3, stub("recipes r2 ratings u3"));
	}

	@Test
	public void authorOpensProfile() {
		RecipeActivity r = recipe("Tomato soup");
		click(r, R.id.imageViewUserImage);
		// The avatar starts a profile intent by URI, so only the data of the started intent is
		// checked.
		assertEquals("cooking4life.userprofile://u1", nextIntent().getDataString());
		click(r, R.id.textViewAuthor);
		assertEquals("Anna", text(openNext(), R.id.textViewUsername));
	}

	@Test
	public void authorAvatarSetAfterAFailedLoadShowsOnTheNextVisit() throws Exception {
		// On the first visit the author has no avatar, so the view shows the placeholder resource.
		assertEquals(R.drawable.user_medium, icon(recipe("Spaghetti carbonara"), R.id.imageViewUserImage));
		// Ben sets his avatar from another device
		String avatar = ImageHelper.getBitmapStream(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		// Ben (u2) uploads an avatar as image1, URL-encoded so that it survives the query string.
		page(REST + "uploadUserImage&u=u2&p=ben123&image1=" + URLEncoder.encode(avatar, "UTF-8"));
		// The next visit must fetch the avatar again instead of keeping the placeholder from the
		// first visit.
		assertEquals(-1, icon(recipe("Spaghetti carbonara"), R.id.imageViewUserImage));
	}

	@Test
	public void viewerTapTogglesBarsSwipeMoves() {
		RecipeActivity r = recipe("Tomato soup");
		click(r, R.id.imageViewRecipe);
		Dialog d = viewer();
		// caption() joins the position counter with the image's author and date.
		assertEquals("Image 1/2 Anna - 10.02.2024", caption(d));
		View bar = d.findViewById(R.id.relativeLayoutTopMenu), image = d.findViewById(R.id.image);
		// touch() with equal x values is a tap. The first tap slides the top bar up by its full
		// height; the second tap brings it back to 0.
		touch(image, 100, 100);
		assertEquals(-bar.getHeight(), bar.getTranslationY(), 0);
		touch(image, 100, 100);
		assertEquals(0, bar.getTranslationY(), 0);
		// A swipe from x 300 to x 20 (right to left) moves to the next image, and the opposite
		// swipe moves back.
		touch(image, 300, 20);
		assertEquals("Image 2/2 Ben - 04.03.2024", caption(viewer()));
		touch(image, 20, 300);
		assertEquals("Image 1/2 Anna - 10.02.2024", caption(viewer()));
	}

	@Test
	public void recipeAuthorSetsMainImage() throws Exception {
		login("anna@example.org", "anna123");
		RecipeActivity r = recipe("Tomato soup");
		// Anna, the author of r1, is offered exactly one option for Ben's image: making it the
		// main image.
		Dialog d = option(r, "Set as main image");
		settle();
		assertFalse(d.isShowing());
		// The server moved i2 to the front of r1's image list, which is what makes it the main
		// image.
		assertEquals("i2", stub("recipes r1 images 0 pk"));
		click(r, R.id.imageViewRecipe);
		// Tapping the recipe image now opens the viewer on Ben's picture as image 1.
		assertEquals("Image 1/2 Ben - 04.03.2024", caption(viewer()));
		// the open screen's recipe still resolves, and home shows the new main image
		clickMenu(r, R.id.menuComments);
		assertEquals(2, count(openNext(), R.id.listViewResultsComments));
		clickMenu(r, R.id.menuEditRecipe);
		assertEquals("Tomato soup", text(openNext(), R.id.editTextName));
		MainActivity home = launchHome();
		// The home list entry for the recipe must name i2 as its main image.
		int i = summaries(home, R.id.listViewNewRecipes).indexOf("Tomato soup");
		assertEquals("i2", ((ListEntry) ((AdapterView<?>) home.findViewById(R.id.listViewNewRecipes)).getItemAtPosition(i)).getMainImage().getPk());
	}

	@Test
	public void imageAuthorDeletesImage() throws Exception {
		login("ben@example.org", "ben123");
		RecipeActivity r = recipe("Tomato soup");
		// Ben wrote the image but not the recipe, so his only option is to delete it, and that
		// asks for confirmation first.
		Dialog d = option(r, "Delete image");
		assertEquals(r.getString(R.string.deleteImageQuestion), shadowOf(alert()).getMessage());
		button(BUTTON_POSITIVE);
		assertFalse(d.isShowing());
		// After the delete the gallery still shows 2 entries, while the server keeps 1 image for
		// r1.
		assertEquals(2, count(r, R.id.gallery));
		assertEquals(1, ((List<?>) stub("recipes r1 images")).size());
		((AdapterView<?>) r.findViewById(R.id.gallery)).performItemClick(null, 0, 0);
		// Position 0 of the gallery opens the upload screen, whose header names the recipe.
		assertEquals("Tomato soup", text(openNext(), R.id.header));
	}

	@Test
	public void uploadedPhotosAppearInRecipeAndTipGalleries() throws Exception {
		login("anna@example.org", "anna123");
		RecipeActivity r = recipe("Tomato soup");
		upload(r);
		// back() resumes the recipe screen so that it reloads. The gallery grows to 4 entries, and
		// the new image is the third on the server (index 2), credited to Anna (u1).
		assertEquals(4, count(back(r), R.id.gallery));
		assertEquals("u1", stub("recipes r1 images 2 authorId"));
		CookingTipActivity t = tip("Peeling tomatoes");
		upload(t);
		assertEquals(3, count(back(t), R.id.gallery));
		// A fresh visit to the tip shows the same count, so the upload reached the server and not
		// only the open screen.
		assertEquals(3, count(tip("Peeling tomatoes"), R.id.gallery));
		assertEquals("u1", stub("tips t1 images 1 authorId"));
	}

	@Test
	public void commentsOpenWithTheirCount() {
		RecipeActivity r = recipe("Tomato soup");
		// The menu title carries the comment count. options() builds a new menu, so it reflects
		// the screen's current data.
		assertEquals("Comments (2)", options(r).findItem(R.id.menuComments).getTitle());
		clickMenu(r, R.id.menuComments);
		CommentsActivity c = openNext();
		assertEquals("2 comments found", toast());
		assertEquals(2, count(c, R.id.listViewResultsComments));
		// With nobody logged in, the area for adding a comment is hidden.
		assertEquals(View.GONE, c.findViewById(R.id.linearLayoutAddComment).getVisibility());
		// restored after a restart, the screen finds no recipe or tip for its counter and closes
		Activity restored = launch(new Intent(c.getIntent()).setData(Uri.parse("cooking4life.comments://999")));
		assertTrue(restored.isFinishing());
	}

	@Test
	public void commentIsPostedButEmptyOneNot() throws Exception {
		login("carla@example.org", "carla123");
		clickMenu(recipe("Tomato soup"), R.id.menuComments);
		CommentsActivity c = openNext();
		// Sending an empty input only shows a toast and posts nothing.
		click(c, R.id.buttonSend);
		toasted(R.string.emtpyComment);
		((TextView) c.findViewById(R.id.editTextCommentInput)).setText("Basil & crème fraîche!");
		// The ampersand and accented letters must reach the server unchanged, as the stub() check
		// below confirms.
		click(c, R.id.buttonSend);
		toasted(R.string.commentAdded);
		assertEquals(3, count(c, R.id.listViewResultsComments));
		assertEquals("Basil & crème fraîche!", stub("recipes r1 comments 2 text"));
		assertEquals("Tomato soup comment Carla", latest(launchHome()));
	}

	@Test
	public void commenterAvatarOpensProfile() {
		clickMenu(recipe("Tomato soup"), R.id.menuComments);
		// The first child of the first comment row is the commenter's avatar; tapping it opens
		// Ben's profile.
		ViewGroup list = openNext().findViewById(R.id.listViewResultsComments);
		((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("Ben", text(openNext(), R.id.textViewUsername));
	}

	@Test
	public void shareSendsTheShareLink() {
		clickMenu(recipe("Tomato soup"), R.id.menuShare);
		assertEquals("Have a look at this recipe:\nhttp://share.recipe-portal.example/index.php?menu=recipeShow&recipeID=r1", sent());
	}

	/**
	 * These shadows replace WebView loading and printing for this test only; they record the URL
	 * and the job name in static fields.
	 */
	@Test
	@Config(shadows = { PrintedPage.class, Printer.class })
	public void printHandsChosenPageToPrinter() throws Exception {
		RecipeActivity r = recipe("Tomato soup");
		// Choosing 6 portions means the print URL must carry the changed count.
		portions(r).setValue(6);
		button(BUTTON_POSITIVE);
		clickMenu(r, R.id.menuPrint);
		((CheckBox) alert().findViewById(R.id.checkBoxPrintComments)).setChecked(true);
		button(BUTTON_POSITIVE);
		// printPictures stays false because only the comments box was checked. The URL is also the
		// assertion message, so it shows up on failure.
		assertTrue(PrintedPage.url, PrintedPage.url.endsWith("recipeID=r1&portion=6&printPictures=false&printComments=true"));
		assertEquals("Cooking4Life Document", Printer.job);
	}

	@Test
	public void homepageOpensRecipePage() throws Exception {
		clickMenu(recipe("Tomato soup"), R.id.openHomepage);
		assertTrue(page(nextIntent().getDataString()).contains("<title>Tomato soup</title>"));
	}

	@Test
	public void keepScreenOnTogglesFlag() {
		RecipeActivity r = recipe("Tomato soup");
		// Mask of the single flag, so that other window flags do not affect the checks.
		int on = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// The menu is built before the click so that it is the menu the screen holds and changes.
		// The icon change can then be read from it.
		Menu m = options(r);
		clickMenu(r, R.id.menuKeepScreenOn);
		assertEquals(on, r.getWindow().getAttributes().flags & on);
		assertEquals(R.drawable.ic_menu_keep_screen_on_checked, shadowOf(m.findItem(R.id.menuKeepScreenOn).getIcon()).getCreatedFromResId());
		clickMenu(r, R.id.menuKeepScreenOn);
		assertEquals(0, r.getWindow().getAttributes().flags & on);
	}

	@Test
	public void fontSizeEnlargesAndResets() {
		RecipeActivity r = recipe("Tomato soup");
		TextView description = r.findViewById(R.id.textViewDescription), amount = amount(r, 0);
		// The font-size item enlarges the description and every ingredient amount by 1.5; a second
		// click returns to the original size.
		float size = description.getTextSize();
		clickMenu(r, R.id.menuFontSize);
		assertEquals(size * 1.5f, description.getTextSize(), 0.01);
		assertEquals(size * 1.5f, amount.getTextSize(), 0.01);
		clickMenu(r, R.id.menuFontSize);
		assertEquals(size, amount.getTextSize(), 0.01);
	}

	@Test
	public void matchingTipOpensChosenTip() {
		// Spaghetti carbonara has no matching tips, so the tips item is hidden.
		assertFalse(options(recipe("Spaghetti carbonara")).findItem(R.id.menuCookingTips).isVisible());
		clickMenu(recipe("Tomato soup"), R.id.menuCookingTips);
		assertEquals("[Peeling tomatoes]", items());
		shadowOf(alert()).clickOnItem(0);
		// Runs the work started by choosing the first tip, so that its screen has been started
		// when openNext() is called.
		settle();
		assertEquals("Peeling tomatoes", text(openNext(), R.id.textViewSummary));
	}

	@Test
	public void shoppingListSendsScaledAmounts() {
		RecipeActivity r = recipe("Tomato soup");
		// Doubling from 4 to 8 portions.
		portions(r).setValue(8);
		button(BUTTON_POSITIVE);
		clickMenu(r, R.id.menuAddToShoppingList);
		String text = sent();
		// Each line is the scaled amount, three spaces, the ingredient name and a trailing space:
		// 800 g becomes 1600 g, 1 onion becomes 2, and ½ l stock becomes 1 l.
		assertTrue(text, text.startsWith("Tomato soup - 8 portions:\n1600 g   tomatoes \n2   onion \n"));
		assertTrue(text, text.contains("\n1 l   vegetable stock \n"));
	}

	@Test
	public void onlyAuthorEditsInFilledWizard() {
		// Before login nobody is the author, so the edit item is hidden.
		assertFalse(options(recipe("Tomato soup")).findItem(R.id.menuEditRecipe).isVisible());
		login("anna@example.org", "anna123");
		RecipeActivity r = recipe("Tomato soup");
		assertTrue(options(r).findItem(R.id.menuEditRecipe).isVisible());
		clickMenu(r, R.id.menuEditRecipe);
		// The wizard opens filled with the recipe's name, portions and calories.
		assertEquals("Tomato soup|4|180", texts(openNext(), R.id.editTextName, R.id.editTextPortions, R.id.editTextCalories));
	}

	@Test
	public void authorDeletesRecipe() throws Exception {
		login("anna@example.org", "anna123");
		// Apple strudel is Anna's recipe r3.
		RecipeActivity r = recipe("Apple strudel");
		clickMenu(r, R.id.menuDeleteRecipe);
		assertEquals(r.getString(R.string.deleteRecipeQuestion), shadowOf(alert()).getMessage());
		button(BUTTON_POSITIVE);
		assertTrue(r.isFinishing());
		// The server no longer has r3, and the home list no longer offers it.
		assertNull(stub("recipes r3"));
		assertFalse(summaries(launchHome(), R.id.listViewNewRecipes).contains("Apple strudel"));
	}

	@Test
	public void tipShowsItsDataAndAuthor() {
		CookingTipActivity t = tip("Peeling tomatoes");
		assertEquals("Peeling tomatoes|Anna", texts(t, R.id.textViewSummary, R.id.textViewAuthor));
		assertTrue(text(t, R.id.textViewDescription).startsWith("Cut a small cross"));
		assertEquals(1, count(t, R.id.gallery));
		assertEquals(-1, icon(t, R.id.imageViewUserImage));
		assertEquals("Comments (1)", options(t).findItem(R.id.menuComments).getTitle());
		click(t, R.id.textViewAuthor);
		assertEquals("Anna", text(openNext(), R.id.textViewUsername));

		// Logging in as Ben does not change the tip's gallery count.
		login("ben@example.org", "ben123");
		assertEquals(1, count(tip("Peeling tomatoes"), R.id.gallery));
	}

	@Test
	public void tipImageOpensViewer() {
		assertEquals("Image 1/1 Anna - 25.02.2024", caption(galleryImage(tip("Peeling tomatoes"), 0)));
	}

	@Test
	public void tipCommentsOpen() {
		clickMenu(tip("Peeling tomatoes"), R.id.menuComments);
		CommentsActivity c = openNext();
		assertEquals("1 comments found", toast());
		assertEquals(1, count(c, R.id.listViewResultsComments));
	}

	@Test
	public void tipShareSendsTheShareLink() {
		clickMenu(tip("Peeling tomatoes"), R.id.menuShare);
		assertEquals("Have a look at this cooking tip:\nhttp://share.recipe-portal.example/index.php?menu=cookingTipShow&cookingTipID=t1", sent());
	}

	@Test
	@Config(shadows = { PrintedPage.class, Printer.class })
	public void tipPrintHandsPageToPrinter() throws Exception {
		CookingTipActivity t = tip("Peeling tomatoes");
		clickMenu(t, R.id.menuPrint);
		((CheckBox) alert().findViewById(R.id.checkBoxPrintImages)).setChecked(true);
		button(BUTTON_POSITIVE);
		// Only the images box was checked, so pictures are on and comments are off.
		assertTrue(PrintedPage.url, PrintedPage.url.endsWith("cookingTipID=t1&printPictures=true&printComments=false"));
		assertEquals("Cooking4Life Document", Printer.job);
	}

	@Test
	public void tipAuthorEditsInFilledWizard() {
		login("anna@example.org", "anna123");
		CookingTipActivity t = tip("Peeling tomatoes");
		assertTrue(options(t).findItem(R.id.menuEditCookingtip).isVisible());
		clickMenu(t, R.id.menuEditCookingtip);
		assertEquals("Peeling tomatoes", text(openNext(), R.id.editTextName));
	}

	@Test
	public void tipAuthorDeletesTip() throws Exception {
		login("ben@example.org", "ben123");
		// Crushed ice at home is Ben's tip t2; after the delete only Anna's tip is left in the
		// list.
		CookingTipActivity t = tip("Crushed ice at home");
		clickMenu(t, R.id.menuDeleteCookingTip);
		assertEquals(t.getString(R.string.deleteCookingTipQuestion), shadowOf(alert()).getMessage());
		button(BUTTON_POSITIVE);
		assertTrue(t.isFinishing());
		assertNull(stub("tips t2"));
		assertEquals("[Peeling tomatoes]", listed(launchHome(), R.id.buttonCookingTips, R.id.listViewResultsCookingTips));
	}

	@Test
	public void tipHomepageOpensTipPage() throws Exception {
		clickMenu(tip("Peeling tomatoes"), R.id.openHomepage);
		assertTrue(page(nextIntent().getDataString()).contains("<title>Peeling tomatoes</title>"));
	}

	/**
	 * Always starts from a freshly launched home screen and taps the recipe in the newest-recipes
	 * list.
	 */
	private static RecipeActivity recipe(String summary) {
		return tap(launchHome(), R.id.listViewNewRecipes, summary);
	}

	/**
	 * Home has no tip list of its own, so the cooking-tips button opens the result screen first.
	 */
	private static CookingTipActivity tip(String summary) {
		click(launchHome(), R.id.buttonCookingTips);
		return tap(openNext(), R.id.listViewResultsCookingTips, summary);
	}

	private static <T extends Activity> T tap(Activity a, int list, String summary) {
		// The summary's list index is used both as position and as id for the click.
		int i = summaries(a, list).indexOf(summary);
		((AdapterView<?>) a.findViewById(list)).performItemClick(null, i, i);
		settle();
		return openNext();
	}

	/**
	 * Items of the tip result list are CookingTip; every other list used here holds ListEntry. Any
	 * other item type fails the cast.
	 */
	private static List<String> summaries(Activity a, int list) {
		AdapterView<?> view = a.findViewById(list);
		List<String> result = new ArrayList<>();
		for (int i = 0; i < view.getCount(); i++) {
			Object o = view.getItemAtPosition(i);
			result.add(o instanceof CookingTip ? ((CookingTip) o).getSummary() : ((ListEntry) o).getSummary());
		}
		return result;
	}

	private static String listed(MainActivity home, int button, int list) {
		click(home, button);
		// Returns the list's toString form, for example "[Mojito, Spaghetti carbonara]".
		return "" + summaries(openNext(), list);
	}

	private static String latest(MainActivity home) {
		// Position 0 is the newest entry of the activity stream; for example "Spaghetti carbonara
		// cooked Carla".
		ListEntry e = (ListEntry) ((AdapterView<?>) home.findViewById(R.id.listViewActivityStream)).getItemAtPosition(0);
		return e.getSummary() + " " + e.getInfoIcon() + " " + e.getInfoUserName();
	}

	private static String texts(Activity a, int... ids) {
		// The separator goes only between values: summary and author give "Peeling tomatoes|Anna".
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() > 0 ? "|" : "").append(text(a, id));
		}
		return sb.toString();
	}

	private static void toasted(int message) {
		// Resolves the expected message through the application, so the check follows the current
		// resources.
		assertEquals(RuntimeEnvironment.getApplication().getString(message), toast());
	}

	private static TextView amount(Activity a, int row) {
		// The amount is the first cell of the given ingredient table row.
		return (TextView) ((TableRow) ((TableLayout) a.findViewById(R.id.tableLayoutIngredients)).getChildAt(row)).getChildAt(0);
	}

	private static String amounts(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((TableLayout) a.findViewById(R.id.tableLayoutIngredients)).getChildCount(); i++) {
			// Trimmed amounts joined by '|'; an empty table gives "".
			sb.append(i > 0 ? "|" : "").append(amount(a, i).getText().toString().trim());
		}
		return sb.toString();
	}

	/** The drawable's resource; -1 for a downloaded picture. */
	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static NumberPicker portions(Activity a) {
		// Opens the portions dialog and returns its picker. The caller sets a value and then
		// presses a dialog button with button().
		click(a, R.id.imageButtonCalculatePortions);
		return alert().findViewById(R.id.numberPickerPortions);
	}

	/** The options menu as the action bar builds it. */
	private static Menu options(Activity a) {
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Clicks the item of the menu the screen already built, which the screen keeps and changes. */
	private static void clickMenu(Activity a, int id) {
		shadowOf(a).clickMenuItem(id);
		settle();
	}

	/** Back on a screen, Android resumes it. */
	private static <T extends Activity> T back(T a) {
		// Only onResume is called, with no pause before it, so the screen runs its resume work
		// again, such as reloading its data.
		new Instrumentation().callActivityOnResume(a);
		return a;
	}

	private static AlertDialog alert() {
		// Always the most recently shown alert, so a helper must run after the step that opens its
		// dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void button(int which) {
		alert().getButton(which).performClick();
		// settle() after the click lets the work the button starts finish before the next check.
		settle();
	}

	private static String items() {
		List<Object> items = new ArrayList<>();
		// Collects the items of the latest alert's list, for example "[Peeling tomatoes]".
		for (int i = 0; i < alert().getListView().getCount(); i++) {
			items.add(alert().getListView().getItemAtPosition(i));
		}
		return items.toString();
	}

	private static String sent() {
		// The next started intent is expected to wrap the real ACTION_SEND intent in EXTRA_INTENT;
		// its text is returned.
		Intent send = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	private static Dialog viewer() {
		// Settling, advancing the main looper by one second and settling again lets delayed posts,
		// and the work they start, finish before the latest dialog is read.
		settle();
		idle();
		settle();
		return ShadowDialog.getLatestDialog();
	}

	private static Dialog galleryImage(Activity a, int position) {
		((AdapterView<?>) a.findViewById(R.id.gallery)).performItemClick(null, position, position);
		return viewer();
	}

	/** Picks the one option the viewer offers for the recipe's second image. */
	private static Dialog option(Activity a, String option) {
		// Position 2 opens the viewer on the second image. The assertion demands that the options
		// list holds exactly this one entry.
		Dialog d = galleryImage(a, 2);
		d.findViewById(R.id.textViewOptions).performClick();
		assertEquals("[" + option + "]", items());
		shadowOf(alert()).clickOnItem(0);
		return d;
	}

	private static String caption(Dialog d) {
		// The position counter and the caption text, joined by a space, for example "Image 1/2
		// Anna - 10.02.2024".
		return ((TextView) d.findViewById(R.id.textViewCount)).getText() + " " + ((TextView) d.findViewById(R.id.textViewText)).getText();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A tap (x1 == x2) or a swipe. */
	private static void touch(View v, float x1, float x2) {
		// Down, move and up events 20 ms apart, all at y 50. The move lands halfway between the
		// two x values; touch(image, 300, 20) moves 280 px to the left. idle() afterwards lets
		// delayed tap handling run.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 50, 0));
		idle();
	}

	/** Taps the rating bar on a star, or slides it out to the left for none. */
	private static void rate(Activity a, int stars) {
		RatingBar bar = a.findViewById(R.id.ratingBarUser);
		// For a 5-star bar 200 px wide, 3 stars gives x = 2.7 × 40 = 108, inside the third star.
		// For 0 stars the slide goes from x 10 to -30, past the left edge.
		float x = stars == 0 ? -30 : (stars - 0.3f) * bar.getWidth() / bar.getNumStars();
		touch(bar, stars == 0 ? 10 : x, x);
		settle();
	}

	/** Adds a photo from the gallery tile: a picture in the MediaStore, handed back by its URI. */
	private static void upload(Activity a) throws Exception {
		((AdapterView<?>) a.findViewById(R.id.gallery)).performItemClick(null, 0, 0);
		UploadImageActivity up = openNext();
		// The first item of the source dialog starts an ACTION_PICK for a picture, whose result is
		// delivered by hand below.
		shadowOf(alert()).clickOnItem(0);
		Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
		// Inserting the row gives a content URI. The file behind its DATA path is created from a
		// PNG on disk so that the app can read real image bytes.
		Uri picked = up.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor c = up.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			Path file = Paths.get(c.getString(0));
			Files.createDirectories(file.getParent());
			Files.copy(Paths.get("stubs/images/mojito.png"), file);
		}
		// Hands the picked URI back as the result of that pick request, as the picker would.
		shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		click(up, R.id.buttonChangeSave);
		toasted(R.string.createImageSuccesfull);
		assertTrue(up.isFinishing());
	}

	private static String page(String url) throws Exception {
		// Reads the whole body as UTF-8; used both for REST writes and to read pages. Any failure
		// to connect is thrown to the test.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The stand-in's state along a path of fields, keys and indexes. */
	private static Object stub(String path) throws Exception {
		// Walks from server through its state field. For example, "recipes r1 images 0 pk" gives
		// map key r1, then field images, then list index 0, then field pk. A missing map key
		// yields null, which is how "recipes r3" shows a deleted recipe.
		Object o = server;
		for (String name : ("state " + path).split(" ")) {
			if (o instanceof Map) {
				o = ((Map<?, ?>) o).get(name);
			} else if (o instanceof List) {
				o = ((List<?>) o).get(Integer.parseInt(name));
			} else {
				Class<?> c = o.getClass();
				// Searches the class and then its superclasses for the field, so inherited fields
				// are reached; setAccessible allows private ones to be read.
				while (!Arrays.stream(c.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) {
					c = c.getSuperclass();
				}
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				o = f.get(o);
			}
		}
		return o;
	}

	/** The print WebView: records its URL and finishes loading. */
	@Implements(WebView.class)
	public static class PrintedPage extends ShadowWebView {
		/**
		 * Static, so the test can read the last loaded URL after the app's WebView loaded it; each
		 * load overwrites it.
		 */
		static String url;

		@Implementation
		@Override
		protected void loadUrl(String u) {
			url = u;
			// Fires the WebViewClient's page-loaded callbacks at once, so the app goes on to print
			// without any real loading; the super call then records the URL as Robolectric usually
			// does.
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(u);
		}
	}

	@Implements(PrintManager.class)
	public static class Printer {
		static String job;

		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
			// Records only the job name; returning null means no PrintJob is created.
			job = name;
			return null;
		}
	}
}
