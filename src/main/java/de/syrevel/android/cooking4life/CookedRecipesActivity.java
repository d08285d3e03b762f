/*
 * Lists the recipes the current user has cooked and filters them through the RecipeAdapter. The
 * list comes from a per-user URL that carries the user id and password as query parameters. That
 * URL is also the key under which RecipeStore caches the list. onResume downloads only when the
 * store has no list for it or the view has no adapter yet, and refresh flushes the cached list
 * first so the next download is fresh.
 */
package de.syrevel.android.cooking4life;

import android.widget.AdapterView;

import de.syrevel.android.cooking4life.adapter.RecipeAdapter;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeDownloaderThread;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeStore;
import de.syrevel.android.cooking4life.helper.NetworkHelper;

public class CookedRecipesActivity extends BaseActivity {

   public static final String ACTION = "de.syrevel.android.cooking4life.cookedrecipes.activity";

   private AdapterView        listViewResultsCookedRecipes;

   @Override
   protected void onCommandRefresh() {
      RecipeStore recipeStore = RecipeStore.getInstance();
      // Flushing first keeps executeListUpdate from reusing the cached list for the same key.
      recipeStore.flushList("https://www.recipe-service.example/rest_3.0.php?menu=getCookedRecipes" + NetworkHelper.addUserIdPassword());
      executeListUpdate();
   }

   protected void executeListUpdate() {
      String url = "https://www.recipe-service.example/rest_3.0.php?menu=getCookedRecipes" + NetworkHelper.addUserIdPassword();
      RecipeDownloaderThread recipeDownloaderThread = new RecipeDownloaderThread(url, R.id.listViewResultsCookedRecipes, true,
            R.layout.listview_simple_recipe_cooked, true);
      recipeDownloaderThread.run();
   }

   @Override
   protected void filterListExt(String filter) {
      RecipeAdapter recipeAdapter = (RecipeAdapter) (listViewResultsCookedRecipes.getAdapter());
      // The adapter is null until the first download has set it, so filtering before then does
      // nothing.
      if (recipeAdapter != null) {
         recipeAdapter.setFilter(filter);
      }
   }

   /**
    * @see de.syrevel.android.cooking4life.BaseActivity#initUI()
    */
   @Override
   protected void initUI() {
      setContentView(R.layout.cooked_recipes);

      listViewResultsCookedRecipes = (AdapterView) findViewById(R.id.listViewResultsCookedRecipes);
      listViewResultsCookedRecipes.setOnItemClickListener(new ListViewOnItemClickListenerRecipeItem());
   }

   @Override
   protected void onResume() {
      super.onResume();
      RecipeStore recipeStore = RecipeStore.getInstance();
      // The URL must match the one in executeListUpdate and onCommandRefresh exactly, because it
      // is the store key; the adapter check also reloads when the store has a list but this view
      // was never filled.
      if (recipeStore.getList("https://www.recipe-service.example/rest_3.0.php?menu=getCookedRecipes" + NetworkHelper.addUserIdPassword()) == null
            || listViewResultsCookedRecipes.getAdapter() == null) {
         executeListUpdate();
      }
   }

   @Override
   public void onCreateOptionsMenuEnd() {
      setActivityTitle(R.string.cookedRecipes);
   }
}
