/*
 * Lists all topics from a fixed getTopics URL through a TopicDownloaderThread that fills the list
 * view, starting as soon as the UI is built. Refresh flushes TopicStore's cached list for that URL
 * before reloading, and the search filter is applied locally through the TopicAdapter.
 */
package de.syrevel.android.cooking4life;

import android.widget.ListView;

import de.syrevel.android.cooking4life.adapter.TopicAdapter;
import de.syrevel.android.cooking4life.downloader.topic.TopicDownloaderThread;
import de.syrevel.android.cooking4life.downloader.topic.TopicStore;

public class TopicsActivity extends BaseActivity {

  /*
   * Variables
   */
  public static final String ACTION = "de.syrevel.android.cooking4life.topics.activity";

  private ListView           listViewResults;

  @Override
  protected void onCommandRefresh() {
    // reset singletons
    TopicStore topicStore = TopicStore.getInstance();
    // This key must match the URL in executeListUpdate for the flush to affect the following load.
    topicStore.flushList("http://www.api-server.example/rest_3.0.php?menu=getTopics");

    // Update List
    executeListUpdate();
  }


  protected void executeListUpdate() {
    String uri = "http://www.api-server.example/rest_3.0.php?menu=getTopics";
    TopicDownloaderThread downloaderThread = new TopicDownloaderThread(uri, R.id.listViewResultsTopics, true);
    downloaderThread.run();
  }


  @Override
  protected void filterListExt(String filter) {
    // Filters the loaded topics in memory without a new download; nothing happens while no adapter
    // is set.
    TopicAdapter adapter = (TopicAdapter) listViewResults.getAdapter();
    if (adapter != null) {
      adapter.setFilter(filter);
    }
  }


  @Override
  protected void initUI() {
    setContentView(R.layout.topics);
    listViewResults = (ListView) findViewById(R.id.listViewResultsTopics);
    listViewResults.setOnItemClickListener(new BaseActivity.ListViewOnItemClickListenerTopicItem());
    executeListUpdate();
  }

  @Override
  public void onCreateOptionsMenuEnd() {
    setActivityTitle(R.string.topics);
  }

}
