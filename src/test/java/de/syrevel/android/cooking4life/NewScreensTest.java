/*
 * Tests the category screens, the password change and the newest-recipes screen by driving
 * activities through the inherited click, open and toast helpers. Categories are opened from home
 * or launched directly by action and URI. They are then filtered by search text and refreshed
 * after a recipe is deleted on the server. The password tests run several attempts in a fixed
 * order, because only the last one changes the stored password.
 */
package de.syrevel.android.cooking4life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;

import org.junit.Test;

import de.syrevel.android.cooking4life.vo.Category;
import de.syrevel.android.cooking4life.vo.ListEntry;

public class NewScreensTest extends AppTestBase {

	private static ListAdapter list(BaseActivity activity, int id) {
		return ((ListView) activity.findViewById(id)).getAdapter();
	}

	/**
	 * Matches on a substring of each item's toString() and returns the first hit. It throws
	 * AssertionError when nothing matches, so the test fails naming the missing entry.
	 */
	private static int positionOf(ListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).toString().contains(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void categoriesOpenTheRecipesOfACategory() {
		MainActivity home = launchHome();
		click(home, R.id.buttonCategories);
		CategoriesActivity categories = openNext();
		ListView listView = (ListView) categories.findViewById(R.id.listViewResultsCategories);
		assertEquals(8, listView.getAdapter().getCount());

		int soups = positionOf(listView.getAdapter(), "Soups");
		// Only the position matters for opening the category, so no view is passed and the id is
		// 0.
		listView.performItemClick(null, soups, 0);
		CategoryActivity category = openNext();
		assertEquals("Soups", category.getActionBar().getTitle());
		ListAdapter recipes = list(category, R.id.listViewResultsCategory);
		assertEquals(1, recipes.getCount());
		assertEquals("Tomato soup", ((ListEntry) recipes.getItem(0)).getRecipe().getSummary());

		// a second visit shows the same rows
		listView.performItemClick(null, soups, 0);
		assertEquals(1, count(openNext(), R.id.listViewResultsCategory));
	}

	@Test
	public void categoriesFilterAndRefresh() throws Exception {
		CategoriesActivity categories = launch(CategoriesActivity.ACTION, "cooking4life.categories://");
		((TextView) categories.findViewById(R.id.editTextSearch)).setText("drinks");
		click(categories, R.id.buttonSearch);
		ListAdapter adapter = list(categories, R.id.listViewResultsCategories);
		// "drinks" matches two of the 8 category names.
		assertEquals(2, adapter.getCount());
		assertTrue(((Category) adapter.getItem(0)).getName().contains("drinks"));

		((TextView) categories.findViewById(R.id.editTextSearch)).setText("");
		click(categories, R.id.buttonSearch);
		assertEquals(8, list(categories, R.id.listViewResultsCategories).getCount());

		// Anna deletes her soup on another device; refresh shows the new count
		new URL("http://www.recipe-portal.example/rest_3.0.php?menu=deleteRecipe&id=r1&u=u1&p=anna123").openStream().close();
		// Refresh reloads the counts, so Soups drops from its one recipe to "0".
		menu(categories, R.id.refresh);
		adapter = list(categories, R.id.listViewResultsCategories);
		assertEquals("0", ((Category) adapter.getItem(positionOf(adapter, "Soups"))).getRecipeCount());
	}

	@Test
	public void changePasswordRefusesMistakesThenTheNewOneLogsIn() {
		login("ben@example.org", "ben123");
		UserInfoActivity userInfo = openNext();
		click(userInfo, R.id.buttonChangePassword);
		ChangePWActivity changePW = openNext();

		// The first three attempts fail and leave the password at ben123: the new passwords don't
		// match, "abc" is too short, and the old password is wrong. Only the fourth attempt
		// changes it, to secret77.
		assertEquals(changePW.getString(R.string.changePWNoMatch), change(changePW, "ben123", "secret77", "secret78"));
		assertEquals(changePW.getString(R.string.changePWToShort), change(changePW, "ben123", "abc", "abc"));
		assertEquals(changePW.getString(R.string.changePWError), change(changePW, "wrong1", "secret77", "secret77"));
		assertEquals(changePW.getString(R.string.changePWSuccess), change(changePW, "ben123", "secret77", "secret77"));
		// A successful change finishes the screen.
		assertTrue(changePW.isFinishing());

		// Logging in with the new password succeeds.
		login("ben@example.org", "secret77");
		assertEquals(changePW.getString(R.string.loginSuccessful), toast());
	}

	/** Types the passwords, sends them and returns the toast the app shows. */
	private static String change(ChangePWActivity activity, String old, String new1, String new2) {
		((TextView) activity.findViewById(R.id.editTextPasswordOld)).setText(old);
		((TextView) activity.findViewById(R.id.editTextPasswordNew)).setText(new1);
		((TextView) activity.findViewById(R.id.editTextPasswordNew2)).setText(new2);
		click(activity, R.id.buttonChangePW);
		return toast();
	}

	@Test
	public void newRecipesHeaderOpensTheNewestList() {
		MainActivity home = launchHome();
		click(home, R.id.menuNewRecipes);
		NewestActivity newest = openNext();
		assertEquals(newest.getString(R.string.newest), newest.getActionBar().getTitle());
		// The newest list holds 6 recipes.
		assertEquals(6, list(newest, R.id.listViewResultsNewest).getCount());
	}
}
