/*
 * Loads the topic list for one URI and shows it in the current activity. run optionally shows the
 * progress bar and starts the task. doInBackground uses TopicStore's cached list or downloads one
 * with TopicDownloader. onPostExecute runs on the UI thread and caches the list. It then either
 * fills the list view with the given id or, when the activity has no such view, fills the
 * featured-topic views from the values TopicDownloader put into SettingsStore.
 */
package de.syrevel.android.cooking4life.downloader.topic;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.syrevel.android.cooking4life.BaseActivity;
import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.adapter.TopicAdapter;
import de.syrevel.android.cooking4life.downloader.image.ImageDownloaderPool;
import de.syrevel.android.cooking4life.helper.SettingsStore;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Image;
import de.syrevel.android.cooking4life.vo.Topic;
import de.syrevel.android.cooking4life.vo.result.TopicResult;

import java.util.ArrayList;

/**
 * class for downloading Topics and showing them in the current activity 
 */
public class TopicDownloaderThread extends AsyncTask<String, Object, TopicResult>
{
	/**
	 * Serves both as the TopicStore cache key and as the address to download.
	 */
	private String uri = null;
	/**
	 * Id of the ListView to fill; when the activity has no view with this id, the featured topic
	 * is shown instead.
	 */
	private int id = -1;
	private boolean showProgressBar = false;

	/**
	 * constructor for topic download
	 * 
	 * @param uri String
	 * @param listViewId int
	 * @param showProgressBar boolean
	 */
	public TopicDownloaderThread(String uri, int listViewId, boolean showProgressBar)
	{
		this.uri = uri;
		this.id = listViewId;
		this.showProgressBar = showProgressBar;
	}
		
	/**
	 * download Topics and fill activity 
	 */	
	public void run()
	{
		// Shown before execute so it is visible during the background work; onPostExecute hides it
		// under the same flag.
		if(showProgressBar == true)
		{
			BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
			currentBaseActivity.showProgressBar();
		}
		
		// AsyncTask.execute may only be called once per instance, so each run needs a new
		// TopicDownloaderThread.
		execute(uri);		
	}

	/**
	 * set the downloaded topics in the adapter or load featured topic details.
	 * 
	 * @param requestResult TopicResult object 
	 */	
	protected void onPostExecute(TopicResult requestResult)  
	{
		BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
		if(showProgressBar == true)
		{
			currentBaseActivity.hideProgressBar();
		}
		
		// On failure only a toast is shown, and neither the cache nor the views change.
		if(requestResult.isSuccessful() == false)
		{
			UIUtils.createToastMessage(R.string.networkError);
		}
		if(requestResult.isSuccessful() == true)
		{	  			
			TopicStore topicStore = TopicStore.getInstance();	
   	    	// setList ignores a URI that is already cached, so a cache hit keeps its first
   	    	// timestamp and expires one hour after the original download.
   	    	topicStore.setList(uri, requestResult.getTopics());
			
   	    	ListView listView = (ListView)currentBaseActivity.findViewById(id);
   	    	// A null view here selects the featured-topic branch; for example, an id of -1 finds
   	    	// no view.
   	    	if(listView != null)
   	    	{
   	    		listView.setAdapter(new TopicAdapter(requestResult.getTopics()));
   	    	}
   	    	else
   	    	{
   	    		SettingsStore settingsStore = SettingsStore.getInstance();
   	    		
   	    		TextView textViewName = (TextView)currentBaseActivity.findViewById(R.id.textViewTopicName);
   	    		if(textViewName != null)
   	    	    	textViewName.setText(settingsStore.get("featuredSummary"));

   	    		TextView textViewDescription = (TextView)currentBaseActivity.findViewById(R.id.textViewTopicDescription);
   	    		if(textViewDescription != null)
   	    			textViewDescription.setText(settingsStore.get("featuredDescription"));

   	    		String featuredTopicID = settingsStore.get("featuredTopicID");
   	    		TopicStore topicStore2 = TopicStore.getInstance();
   	    		// The featured topic is looked up by its pk with getByID, which scans the topics
   	    		// added through TopicStore.add.
   	    		Topic topic = topicStore2.getByID(featuredTopicID);
   	    		   	    		
   	    		ImageView imageViewTopic = (ImageView)currentBaseActivity.findViewById(R.id.imageViewTopic);            

   	    		Image image = topic.getImage(); 
   	    		 
   	    		Bitmap bitmap = image.getMediumBitmap(); 
           	     
           	    // When the medium bitmap is not loaded yet, the pool downloads it and receives
           	    // imageViewTopic as its target; otherwise the bitmap is set directly.
           	    if(bitmap == null)
           	    {           	    	           	    	
           	    	ImageDownloaderPool imageDownloaderPool = ImageDownloaderPool.getInstance();
           	    	imageDownloaderPool.startImageDownloader(image, Image.ImageSize.MEDIUM, imageViewTopic);
           	    }
           	    
           	    if(bitmap != null)
           	    {	           	    	
           	    	if(imageViewTopic != null)
           	    		imageViewTopic.setImageBitmap(bitmap);
           	    }
   	    	}   	
    	}   	    		
	}

	/**
	 * thread starter for downloading uri
	 * 
	 * @param uri String
	 * @return TopicResult object
	 */
	protected TopicResult doInBackground(String... uri) 
	{
		// Only the first parameter is used; run always passes exactly one URI.
		String uriToFetch = uri[0].toString();

		TopicStore store = TopicStore.getInstance();
		// getList returns null on a miss or when the entry is older than 60*60*1000 = 3,600,000
		// ms, and in that case it also flushes the entry.
		ArrayList<Topic> list = store.getList(uriToFetch);
		
		TopicResult requestResult = null;
		
		if(list != null)
		{
			// A cache hit builds a successful result without any network access.
			requestResult = new TopicResult();
			requestResult.setSuccessful();
			requestResult.store(list);
		}
		else
		{
			TopicDownloader pullParser = new TopicDownloader();	
			// The cast depends on the result being the TopicResult that
			// TopicDownloader.parseElements creates.
			requestResult = (TopicResult)pullParser.execute(uriToFetch);
		}
		return requestResult;
	}
	
}
