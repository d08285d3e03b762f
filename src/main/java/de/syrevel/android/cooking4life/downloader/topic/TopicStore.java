package de.syrevel.android.cooking4life.downloader.topic;

import de.syrevel.android.cooking4life.vo.Topic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * simple cache for the downloaded Topic data 
 */
public class TopicStore
{
	/**
	 * Created lazily on the first getInstance call; doInBackground and onPostExecute both reach
	 * it.
	 */
	private static TopicStore topicStore = null;
	
    /**
     * Keyed by topic counter; separate from the per-uri lists below.
     */
    private HashMap<Integer,Topic> hashMap;
    
    /**
     * cachedLists and cachedListsDate share uri keys; flushList removes both together.
     */
    private HashMap<String,ArrayList<Topic>> cachedLists = null;
    private HashMap<String,Long> cachedListsDate = null;

    private TopicStore()
    {
    	hashMap = new HashMap<Integer,Topic>();
    	cachedLists = new HashMap<String,ArrayList<Topic>>();
    	cachedListsDate = new HashMap<String,Long>();
    }
    
    /**
     * returns the single instance of the store
     * 
     * @return topicStore
     */
    public static TopicStore getInstance()
    {
        if (topicStore == null)
        {
        	topicStore = new TopicStore();
        }
        return topicStore;
    }
    
    /**
     * saves a topic in the store
     * 
     * @param newTopic
     */
    public synchronized void add(Topic newTopic)
    {    	
    	hashMap.put(newTopic.getCounter(), newTopic);
    }
    
    /**
     * returns a specific Topic per its counter
     * 
     * @param id counter
     * @return Topic
     */
    public synchronized Topic get(int id)
    {
    	Topic topic = null;
    	
    	topic = hashMap.get(id);
    	
    	return topic;
    }
    
    /**
     * returns a specific Topic per its real db id
     * 
     * @param newId db id
     * @return Topic
     */
    public synchronized Topic getByID(String newId)
    {
    	Topic topic = null;
    	
   		// Linear scan; with duplicate pks, HashMap order decides which topic is returned.
   		Iterator<Map.Entry<Integer, Topic>> it = hashMap.entrySet().iterator();
   	    while (it.hasNext())
   	    {
   	    	Map.Entry<Integer, Topic> pairs = it.next();
   	    	topic = pairs.getValue();
   	    	
   	    	if(topic.getPk().equals(newId) == true)
   	    	{
   	    		return topic;
   	    	}
   	    }
   	    return null;
    }
    
    /**
     * returns a list of topics per its uri 
     * 
     * @param uri String
     * @return list  ArrayList<Topic>
     */
	public synchronized ArrayList<Topic> getList(String uri)
	{
		ArrayList<Topic> list = null;
		
		ArrayList<Topic> temp = cachedLists.get(uri);
		
		if(temp != null)
		{
			Long temp2 = cachedListsDate.get(uri);
			if(temp2 != null)
			{
				Calendar calendar = Calendar.getInstance();
				Long currentTimestamp = calendar.getTimeInMillis();
				Long timeDiff = currentTimestamp - temp2;
				// 60 * 60 * 1000 = 3,600,000 ms, one hour. Older lists are removed and null is
				// returned, so the caller downloads again.
				if(timeDiff > 60 * 60 * 1000)
				{		
					flushList(uri);								
				}
				else
				{
					list = temp;
				}
			}
			else
			{			
				// A list without a timestamp is treated as expired.
				flushList(uri);								
			}
		}
		
	    return list;
	}
	
	/**
	 * saves a list of topics in the cache for 60min 
	 * 
	 * @param uri String
	 * @param newlist  ArrayList<Topic>
	 */
	public synchronized void setList(String uri, ArrayList<Topic> newlist)
	{
		ArrayList<Topic> temp = cachedLists.get(uri);
		
		// The first list stored for a uri wins until getList flushes it after expiry; later calls
		// neither replace it nor reset its time.
		if(temp == null)
		{		
			cachedLists.put(uri, newlist);
			
			Long time = Calendar.getInstance().getTimeInMillis();			
			cachedListsDate.put(uri, time);
		}
	}
	
	/**
	 * removes a list with the uri
	 * @param uri String
	 */
	public synchronized void flushList(String uri)
	{
		cachedLists.remove(uri);
		cachedListsDate.remove(uri);		
	}
	
    /**
     * returns a specific position of a Topic per its real db id
     * 
     * @param newId pk as String
     * @return int
     */
    public synchronized int getPosition(String newId)
    {    	
   		Iterator<Map.Entry<Integer, Topic>> it = hashMap.entrySet().iterator();
   	    while (it.hasNext())
   	    {
   	    	Map.Entry<Integer, Topic> pairs = it.next();
   	    	Topic topic = pairs.getValue();
   	    	
   	    	if(topic.getPk().equals(newId) == true)
   	    	{
   	    		// Returns the counter key, not an index into any list; -1 when no pk matches.
   	    		return pairs.getKey();
   	    	}
   	    }
   	    return -1;
    }    
}
