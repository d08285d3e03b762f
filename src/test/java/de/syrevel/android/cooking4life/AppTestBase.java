package de.syrevel.android.cooking4life;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import stub.BackendServer;

/**
 * Runs the app as Android would, against the stand-in backend: intents are resolved through the
 * manifest, downloads run on their threads and come back on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendServer server;

	@Before
	public void setUpBackend() throws Exception {
		if (server == null) {
			server = BackendServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + server.getPort());
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", "" + server.getTlsPort());
		}
		server.reset();
		resetAppState();
	}

	/** The app keeps its caches and managers in statics; a new test starts as a new process. */
	private static void resetAppState() throws Exception {
		String[] classes = { "downloader.recipe.RecipeStore", "downloader.cookingtip.CookingTipStore",
				"downloader.topic.TopicStore", "downloader.category.CategoryStore",
				"downloader.userprofile.UserProfileStore", "downloader.image.ImageDownloaderPool", "vo.ImageCache",
				"helper.SettingsStore", "helper.manager.UserManager", "helper.manager.AchievementManager",
				"helper.manager.RandomManager", "helper.manager.RatingManager", "helper.manager.NotifyManager",
				"helper.manager.FavoriteManager", "helper.manager.LastCookedManager", "utils.ProgressBarDialog",
				"dialog.ImageDialog", "dialog.RecipeCreatedDialog", "dialog.NotificationDialog", "MainActivity",
				"RecipeActivity", "CookingTipActivity" };
		for (String name : classes) {
			Class<?> c = Class.forName("de.syrevel.android.cooking4life." + name);
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) || Modifier.isFinal(m)) {
					continue;
				}
				f.setAccessible(true);
				if (f.getType() == c) {
					f.set(null, null);
				} else if (f.getType() == boolean.class) {
					f.set(null, false);
				} else if (f.getType() == int.class) {
					f.set(null, -1);
				}
			}
		}
	}

	/** Lets the downloads finish and their results arrive on the main thread. */
	protected static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that Android resolves for the intent, and lets it load. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> ActivityController<T> start(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("no activity for " + intent, info);
		try {
			Class<T> cls = (Class<T>) Class.forName(info.activityInfo.name);
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			settle();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static <T extends Activity> T launch(Intent intent) {
		return AppTestBase.<T>start(intent).get();
	}

	protected static <T extends Activity> T launch(String action, String uri) {
		Intent intent = new Intent(action);
		intent.setData(Uri.parse(uri));
		return launch(intent);
	}

	protected static Intent launcher() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage("de.syrevel.android.cooking4life");
		return intent;
	}

	protected static MainActivity launchHome() {
		return launch(launcher());
	}

	/** The intent the app started last, as Android would hand it on. */
	protected static Intent nextIntent() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		return intent;
	}

	/** Starts the activity the app asked for last. */
	protected static <T extends Activity> T openNext() {
		return launch(nextIntent());
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		settle();
	}

	protected static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	/** Number of entries in the list or grid with that id. */
	protected static int count(Activity activity, int id) {
		return ((AdapterView<?>) activity.findViewById(id)).getCount();
	}

	/** Chooses the item from the screen's own options menu, as a tap in the action bar does. */
	protected static void menu(Activity activity, int id) {
		RoboMenu options = new RoboMenu(activity);
		activity.onCreateOptionsMenu(options);
		MenuItem item = options.findItem(id);
		assertNotNull("no menu item " + id, item);
		activity.onOptionsItemSelected(item);
		settle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through the login screen, as a user would. */
	protected static void login(String email, String password) {
		LoginActivity login = launch(LoginActivity.ACTION, "cooking4life.login://");
		((TextView) login.findViewById(R.id.editTextEmail)).setText(email);
		((TextView) login.findViewById(R.id.editTextPassword)).setText(password);
		click(login, R.id.buttonLogin);
	}
}
