/*
 * Drives the account features through the real activities: login, registration, password reminder,
 * profile image, achievements, notifications and the user statistics, all checked against the
 * backend that AppTestBase starts and resets before every test. Each test starts screens by
 * intent, taps or types into views, and relies on settle (called by click, start and back) so
 * downloads have finished before it asserts on toasts, views and the static managers. nextIntent
 * pops the last started intent, so each openNext consumes the screen the app asked for just
 * before. The private helpers at the end simulate returning to a screen, a new process, writes
 * from another device and the gallery's answer for a picked picture.
 */
package de.syrevel.android.cooking4life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import de.syrevel.android.cooking4life.dialog.NotificationDialog;
import de.syrevel.android.cooking4life.factory.ImageFactory;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.helper.manager.AchievementManager;
import de.syrevel.android.cooking4life.helper.manager.FavoriteManager;
import de.syrevel.android.cooking4life.helper.manager.LastCookedManager;
import de.syrevel.android.cooking4life.helper.manager.NotifyManager;
import de.syrevel.android.cooking4life.helper.manager.RatingManager;
import de.syrevel.android.cooking4life.helper.manager.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	@Test
	public void loginFromHomeOpensTheAccountAndGreets() {
		// The controller is kept, not just the activity, so back can later pause and resume home,
		// which makes it show the new login state.
		ActivityController<MainActivity> home = start(launcher());
		click(home.get(), R.id.buttonLogin);
		// Opens the login screen that the home button asked for; this password matches the
		// backend's record for u1.
		LoginActivity login = loginOnNext("anna123");
		assertEquals("You are now logged in.", toast());
		assertTrue(login.isFinishing());
		// A successful login finishes the login screen and asks for the user info screen;
		// nextIntent takes that intent off the queue.
		assertEquals(UserInfoActivity.ACTION, nextIntent().getAction());
		// Without pausing and resuming home, the logged-out menu would still be shown.
		back(home);
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.menuLoggedIn).getVisibility());
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.buttonFavorites).getVisibility());
		assertEquals("Hello Anna", text(home.get(), R.id.buttonUserInfo));
	}

	@Test
	public void registerShowsTheTermsAndMailsAPasswordThatLogsIn() throws Exception {
		LoginActivity login = launch(LoginActivity.ACTION, "cooking4life.login://");
		click(login, R.id.buttonRegister);
		CreateUserActivity create = openNext();
		click(create, R.id.buttonShowAGB);
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		// The terms dialog's content is a WebView; the URL it loaded last is fetched again through
		// the proxied backend to check the page text.
		String url = shadowOf((WebView) shadowOf(terms).getView()).getLastLoadedUrl();
		try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
			assertTrue(page.useDelimiter("\\A").next().contains("Terms of use"));
		}

		type(create, R.id.editTextEmail, "dora@example.org");
		type(create, R.id.editTextName, "Dora");
		// Ticking the terms box matters: without it the backend answers with an error, as the
		// wrong-input test shows.
		click(create, R.id.checkBoxAGB);
		click(create, R.id.buttonCreateAccount);
		assertEquals("Your password has been sent to your e-mail address.", toast());
		assertTrue(create.isFinishing());
		// The new password exists only in the mail the backend recorded for the new address, so
		// logging in with it proves the account was created.
		login("dora@example.org", server.lastMail("dora@example.org"));
		assertEquals("Dora", UserManager.getInstance().getUsername());
	}

	@Test
	public void passwordReminderMailsTheKnownAddressAndCloses() {
		LoginActivity login = launch(LoginActivity.ACTION, "cooking4life.login://");
		click(login, R.id.buttonPasswordForgotten);
		PasswordReminderActivity reminder = openNext();
		type(reminder, R.id.editTextEmail, "ben@example.org");
		click(reminder, R.id.buttonSend);

		assertEquals("Your password has been sent to your e-mail address.", toast());
		// The backend keeps the last mailed text per address; for this known address it is the
		// stored password.
		assertEquals("ben123", server.lastMail("ben@example.org"));
		assertTrue(reminder.isFinishing());
	}

	@Test
	public void wrongInputShowsTheServersMessagesAndTheScreenStays() {
		MainActivity home = launchHome();
		shadowOf(home).clickMenuItem(R.id.profile);
		// The profile menu item opens the login screen while logged out; the password given here
		// is wrong.
		LoginActivity login = loginOnNext("anna321");
		assertEquals("Wrong e-mail address or password.", toast());
		assertFalse(login.isFinishing());
		assertFalse(UserManager.getInstance().isLoggedIn());

		CreateUserActivity create = launch(CreateUserActivity.ACTION, "cooking4life.createuser://");
		type(create, R.id.editTextEmail, "ben@example.org");
		type(create, R.id.editTextName, "Benjamin");
		click(create, R.id.buttonCreateAccount);
		assertEquals(View.VISIBLE, create.findViewById(R.id.linearLayoutError).getVisibility());
		// Both server messages land in one text view, each prefixed with a bullet and separated by
		// a newline: the missing terms acceptance first, then the address already in use.
		assertEquals("\u2022 Please accept the terms of use.\n\u2022 This e-mail address is already registered.",
				text(create, R.id.textViewError));
		assertFalse(create.isFinishing());

		PasswordReminderActivity reminder = launch(PasswordReminderActivity.ACTION, "cooking4life.passwordreminder://");
		type(reminder, R.id.editTextEmail, "nobody@example.org");
		click(reminder, R.id.buttonSend);
		assertEquals("No user is registered with this e-mail address.", toast());
		assertFalse(reminder.isFinishing());
	}

	@Test
	public void ownAccountShowsTheUserAndLogoutClearsTheStoredLogin() throws Exception {
		ActivityController<MainActivity> home = start(launcher());
		// Login asks for the user info screen, which openNext starts; home stays paused until
		// back.
		login("anna@example.org", "anna123");
		UserInfoActivity info = openNext();
		assertEquals("anna@example.org", text(info, R.id.textViewEMail));
		assertEquals("Anna", text(info, R.id.textViewUsername));
		assertEquals(ImageFactory.createUserImage("u1").getBigBitmap(), avatar(info));
		// Logging in fills the last-cooked manager from the user statistics, so r2 already has a
		// cooked date.
		assertEquals("10.03.2024", LastCookedManager.getInstance().getLastCooked("r2"));

		click(info, R.id.buttonLogout);
		assertTrue(info.isFinishing());
		// Logout must empty every per-user manager (favorites, ratings, last-cooked dates,
		// notifications), not only the login itself.
		assertFalse(FavoriteManager.getInstance().hasRecipe("r2"));
		assertEquals(0, RatingManager.getInstance().getRating("r2"));
		assertEquals("", LastCookedManager.getInstance().getLastCooked("r2"));
		assertEquals(0, NotifyManager.getInstance().getList().size());
		back(home);
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.menuNotLoggedIn).getVisibility());
		assertEquals(View.GONE, home.get().findViewById(R.id.buttonFavorites).getVisibility());
		// restart drops the manager singletons, so isLoggedIn reflects what is stored and shows
		// that logout removed the stored login too.
		restart();
		assertFalse(UserManager.getInstance().isLoggedIn());
	}

	@Test
	public void loginSurvivesARestart() throws Exception {
		login("anna@example.org", "anna123");
		// Another user comments on a recipe, adding a notification that the rebuilt managers must
		// fetch.
		write("u2", "ben123", "setComment&recipeID=r3", "comment=Lovely");
		restart();
		MainActivity home = launchHome();
		assertEquals("Hello Anna", text(home, R.id.buttonUserInfo));
		// The mail counter is filled from notifications loaded after the restart; the test expects
		// 3.
		assertEquals("3", text(home, R.id.textViewMessages));
	}

	@Test
	public void pickedPictureBecomesTheAvatarAndRemoveDeletesIt() throws Exception {
		login("anna@example.org", "anna123");
		ActivityController<UserInfoActivity> info = start(nextIntent());
		click(info.get(), R.id.buttonChangeProfileImage);
		ChangeProfileImageActivity change = openNext();
		// Saving before a picture is picked only toasts; the first item of the latest alert dialog
		// then starts a pick for a result.
		click(change, R.id.buttonChangeSave);
		assertEquals("Please select an image first.", toast());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(change).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// A real 300x200 PNG in the cache directory is what the gallery answers with; Gallery.path
		// hands its location to the provider.
		File file = new File(change.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = file.getAbsolutePath();
		// Registers Gallery under the authority media so the content URI in the result below
		// resolves to the file just written.
		Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(change).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The 300x200 picture is shown as a square bitmap of 910 by 910.
		assertEquals(910, avatar(change).getWidth());
		assertEquals(910, avatar(change).getHeight());
		// leaving by the up arrow keeps the picked picture for the next visit
		change.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		click(info.get(), R.id.buttonChangeProfileImage);
		change = openNext();
		// The reopened screen shows the kept picture without a second pick.
		assertEquals(910, avatar(change).getWidth());
		click(change, R.id.buttonChangeSave);
		assertEquals("The image has been uploaded.", toast());
		assertTrue(change.isFinishing());
		back(info);
		// Returning to user info after the upload shows the new avatar at the same width.
		assertEquals(910, avatar(info.get()).getWidth());

		click(info.get(), R.id.buttonChangeProfileImage);
		ChangeProfileImageActivity remove = openNext();
		click(remove, R.id.buttonRemoveImage);
		assertEquals("Your profile picture has been deleted.", toast());
		back(info);
		ImageView placeholder = (ImageView) info.get().findViewById(R.id.imageViewSelectedImage);
		// After removal the view falls back to the default user drawable; the shadow reports the
		// resource it was created from.
		assertEquals(R.drawable.user_big, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void achievementGridShowsGrantedOnesAndAllWhenUnchecked() {
		login("anna@example.org", "anna123");
		click(launchHome(), R.id.textViewLoggedInAchievements);
		UserInfoAchievementActivity screen = openNext();
		CheckBox onlyMine = (CheckBox) screen.findViewById(R.id.checkBoxOnlyMy);
		assertEquals("Hide achievements not yet granted", onlyMine.getText().toString());
		assertTrue(onlyMine.isChecked());
		// The header counts granted against all achievements; while the box is checked the grid
		// adapts only the granted three.
		assertEquals("3 von 4 achievements", text(screen, R.id.achivementsCount));
		GridView grid = (GridView) screen.findViewById(R.id.listViewAchievements);
		assertEquals(3, grid.getAdapter().getCount());

		// Unchecking shows all four; granted ones run an animation at full alpha and the missing
		// one at 0.4.
		click(screen, R.id.checkBoxOnlyMy);
		assertEquals(4, grid.getChildCount());
		float[] alpha = new float[4];
		for (int i = 0; i < 4; i++) {
			Transformation t = new Transformation();
			// Sampling each animation at time 0 reads the alpha it holds.
			grid.getChildAt(i).findViewById(R.id.imageViewAchievement).getAnimation().getTransformation(0, t);
			alpha[i] = t.getAlpha();
		}
		assertEquals("[1.0, 1.0, 1.0, 0.4]", java.util.Arrays.toString(alpha));
		click(screen, R.id.checkBoxOnlyMy);
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void notificationsOfOthersCountOnHomeAndOpenTheirItems() {
		// Three actions by u2 on recipes and a tip, and one by u1 itself; afterwards the counter
		// is expected to read 6 and the list to hold 7 entries.
		write("u2", "ben123", "setComment&recipeID=r3", "comment=Lovely");
		write("u2", "ben123", "setRecipeCooked&recipeID=r6", null);
		write("u2", "ben123", "setComment&recipeID=t1", "comment=Handy");
		write("u1", "anna123", "setRecipeCooked&recipeID=r2", null);
		ActivityController<MainActivity> home = start(launcher());
		login("anna@example.org", "anna123");
		back(home);
		assertEquals("6", text(home.get(), R.id.textViewMessages));

		ListView list = openNotifications(home.get(), "Apple strudel");
		assertEquals(7, list.getAdapter().getCount());
		// Opening the list resets the counter to 0; the tap on a recipe entry then asks for that
		// recipe.
		assertEquals("0", text(home.get(), R.id.textViewMessages));
		RecipeActivity recipe = openNext();
		assertEquals("Apple strudel", text(recipe, R.id.textViewSummary));
		// A comment notification also asks for the comments screen of that recipe, anchored at the
		// last comment and built from the recipe intent's host.
		assertEquals("cooking4life.comments://" + recipe.getIntent().getData().getHost() + "#lastComment",
				nextIntent().getDataString());
		back(home);
		openNotifications(home.get(), "Peeling tomatoes");
		assertEquals("Peeling tomatoes", text(openNext(), R.id.textViewSummary));
		back(home);
		openNotifications(home.get(), "Busy cook");
		// An achievement entry opens the achievements screen instead of an item.
		assertEquals(UserInfoAchievementActivity.ACTION, nextIntent().getAction());

		back(home);
		menu(home.get(), R.id.refresh);
		// Refresh loads the notifications again; those already opened do not raise the counter.
		assertEquals("0", text(home.get(), R.id.textViewMessages));
	}

	@Test
	public void userStatsFillTheManagersAndANewAchievementIsToasted() {
		ActivityController<MainActivity> home = start(launcher());
		login("anna@example.org", "anna123");
		assertTrue(FavoriteManager.getInstance().hasRecipe("r5"));
		assertEquals(5, RatingManager.getInstance().getRating("r2"));
		// Login fills favorites, ratings and granted achievements from the user statistics, while
		// the achievement manager holds the full list of four.
		assertEquals(3, UserManager.getInstance().getAchievements().size());
		assertEquals(4, AchievementManager.getInstance().getList().size());
		// A favorite set from another device appears in the manager only after refresh reloads the
		// statistics.
		write("u1", "anna123", "setFavorite&actionType=favorite&recipeID=r3", null);
		back(home);
		menu(home.get(), R.id.refresh);
		assertTrue(FavoriteManager.getInstance().hasRecipe("r3"));

		ListView featured = (ListView) home.get().findViewById(R.id.listViewResultsFeatured);
		shadowOf(featured).performItemClick(shadowOf(featured).findIndexOfItemContainingText("Spaghetti carbonara"));
		RecipeActivity recipe = openNext();
		// Marking the recipe as cooked grants one more achievement; the toast states how many were
		// newly earned and the user's list grows from 3 to 4.
		click(recipe, R.id.buttonCooked);
		assertTrue(ShadowToast.showedToast("Congratulations! You earned 1 new achievement(s)."));
		assertEquals(4, UserManager.getInstance().getAchievements().size());
	}

	@Test
	public void withoutNotificationsOrWithAStaleLoginHomeOnlyToasts() {
		ActivityController<MainActivity> home = start(launcher());
		login("carla@example.org", "carla123");
		back(home);
		click(home.get(), R.id.textViewMessages);
		// With no notifications the counter only toasts and opens no list.
		assertEquals("You have no notifications.", toast());

		// A password change from another device leaves the stored login stale; refresh then toasts
		// its failure but keeps the user logged in.
		write("u3", "carla123", "changePW&passwordOld=carla123&passwordNew=carla456", null);
		menu(home.get(), R.id.refresh);
		assertEquals("Your user data could not be updated.", toast());
		assertTrue(UserManager.getInstance().isLoggedIn());
	}

	// ------------------------------------------------------------------

	/** The gallery as Android answers for a picked picture: its file and its orientation. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set before the provider is registered; every query answers with it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Exactly one row: when the first requested column is DATA it holds the file path, for
			// any other column 0, which reads as no rotation for an orientation query.
			cursor.addRow(new Object[] { MediaStore.Images.Media.DATA.equals(projection[0]) ? path : 0 });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The user comes back to the screen. */
	private static void back(ActivityController<? extends Activity> controller) {
		// Pausing then resuming reruns onResume, where the screens reload their state; settle
		// waits for the downloads that starts.
		controller.pause().resume();
		settle();
	}

	/** A new process: the login is read again from the profile file. */
	private static void restart() throws Exception {
		// Nulls the private static instance fields of UserManager and NotifyManager, so the next
		// getInstance rebuilds them from the stored profile; renaming either field breaks this
		// helper.
		for (java.lang.reflect.Field f : new java.lang.reflect.Field[] { UserManager.class.getDeclaredField("userManager"),
				NotifyManager.class.getDeclaredField("notifyManager") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** A write from another device, sent as the app sends it. */
	private static void write(String user, String password, String menu, String post) {
		// Sends the request through the app's own NetworkHelper and thus through the same proxy to
		// the backend; post carries the form text, such as the comment.
		NetworkHelper.downloadXMLFile(
				"http://www.recipe-app.example/rest_3.0.php?menu=" + menu + "&u=" + user + "&p=" + password, post);
	}

	/** Opens the notification list from the mail counter and taps the entry showing the text. */
	private static ListView openNotifications(MainActivity home, String entry) {
		click(home, R.id.textViewMessages);
		// Dialogs stay in the shown list after closing, so only a NotificationDialog still showing
		// is used.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof NotificationDialog && dialog.isShowing()) {
				ListView list = (ListView) dialog.findViewById(R.id.listViewNotifications);
				shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText(entry));
				settle();
				return list;
			}
		}
		// Reached when the counter opened no list, for example when it only toasted.
		throw new AssertionError("no notification list");
	}

	/** Anna logs in on the login screen the app opened. */
	private static LoginActivity loginOnNext(String password) {
		LoginActivity login = openNext();
		type(login, R.id.editTextEmail, "anna@example.org");
		type(login, R.id.editTextPassword, password);
		click(login, R.id.buttonLogin);
		return login;
	}

	private static Bitmap avatar(Activity activity) {
		ImageView view = (ImageView) activity.findViewById(R.id.imageViewSelectedImage);
		// Only valid while the view holds a BitmapDrawable; the placeholder after removal is
		// checked through its resource id instead.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
