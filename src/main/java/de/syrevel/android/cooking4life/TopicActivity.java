/*
 * Shows the recipes of one topic. The Intent data's host is parsed as an integer index into
 * TopicStore, and the chosen topic's key builds the getTopic URL that a RecipeDownloaderThread
 * loads into the list. That same URL keys RecipeStore's cache, which refresh flushes and resume
 * checks.
 */
package de.syrevel.android.cooking4life;

import android.net.Uri;
import android.widget.AdapterView;

import de.syrevel.android.cooking4life.adapter.RecipeAdapter;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeDownloaderThread;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeStore;
import de.syrevel.android.cooking4life.downloader.topic.TopicStore;
import de.syrevel.android.cooking4life.vo.Topic;

public class TopicActivity extends BaseActivity {

  /*
   * Variables
   */
  public static final String ACTION = "de.syrevel.android.cooking4life.topic.activity";

  private AdapterView listViewResultsTopic;

  private Topic       topic;

  @Override
  protected void onCommandRefresh() {
    // reset singletons
    RecipeStore recipeStore = RecipeStore.getInstance();
    // Reads topic before reloading, so it relies on executeListUpdate having already set it from
    // initUI.
    String url = "http://www.api-server.example/rest_3.0.php?menu=getTopic&topicID=" + topic.getPk();
    recipeStore.flushList( url );

    executeListUpdate();
  }

  protected void executeListUpdate() {
    Uri uri = getIntent().getData();
    String host = uri.getHost();

    // Integer.parseInt throws NumberFormatException when the host is not a decimal number; host
    // "3" selects TopicStore.get(3).
    int counter = Integer.parseInt(host);
    TopicStore topicStore = TopicStore.getInstance();
    topic = topicStore.get(counter);

    String url = "http://www.api-server.example/rest_3.0.php?menu=getTopic&topicID=" + topic.getPk();
    RecipeDownloaderThread downloaderThread = new RecipeDownloaderThread(url, R.id.listViewResultsTopic, true, R.layout.listview_recipe, true);
    downloaderThread.run();
  }

  @Override
  protected void filterListExt(String filter) {
    // When no adapter is set yet, the filter is dropped.
    RecipeAdapter adapter = (RecipeAdapter) listViewResultsTopic.getAdapter();
    if (adapter != null) {
      adapter.setFilter(filter);
    }
  }

  @Override
  protected void initUI() {
    setContentView(R.layout.topic);

    // listview init
    listViewResultsTopic = (AdapterView) findViewById(R.id.listViewResultsTopic);
    listViewResultsTopic.setOnItemClickListener(new BaseActivity.ListViewOnItemClickListenerRecipeItem());

    executeListUpdate();
  }


  @Override
  protected void onResume() {
    super.onResume();
    RecipeStore recipeStore = RecipeStore.getInstance();
    if (topic != null) {
      String url = "http://www.api-server.example/rest_3.0.php?menu=getTopic&topicID=" + topic.getPk();
      // Reloads only when the cache holds no list for this topic's URL, so resuming normally keeps
      // the loaded results.
      if (recipeStore.getList(url) == null) {
        executeListUpdate();
      }
    }
  }


  @Override
  public void onCreateOptionsMenuEnd() {
    // Uses the topic set by executeListUpdate during initUI.
    setActivityTitle(topic.getSummary());

  }

}
