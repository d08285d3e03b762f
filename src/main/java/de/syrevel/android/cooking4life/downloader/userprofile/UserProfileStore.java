package de.syrevel.android.cooking4life.downloader.userprofile;

import de.syrevel.android.cooking4life.vo.UserProfile;

import java.util.Calendar;
import java.util.HashMap;

/**
 * simple cache for the UserProfile Data
 */
public class UserProfileStore
{
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static UserProfileStore userProfileStore = null;

    private HashMap<String,UserProfile> cached = null;
    
    /**
     * Times are written in addUserProfile but never read here; entries stay until flushList.
     */
    private HashMap<String,Long> cachedListsDate = null;

    private UserProfileStore()
    {
    	cached = new HashMap<String,UserProfile>();
    	cachedListsDate = new HashMap<String,Long>();
    }
    
    /**
     * returns the single instance of the store
     * @return UserProfileStore
     */
    public static UserProfileStore getInstance()
    {
        if (userProfileStore == null)
        {
        	userProfileStore = new UserProfileStore();
        }
        return userProfileStore;
    }
    
    /**
     * finds and returns a specific UserProfile per its uri
     * 
     * @param uri String
     * @return UserProfile
     */
    public synchronized UserProfile getUserProfile(String uri)
    {
    	// Null when the uri has not been cached.
    	UserProfile userProfile = cached.get(uri);
    	
      	if(userProfile == null)
    	{
      		userProfile = null;
    	}
    	
    	return userProfile;
    }
    
	/**
	 * saves a result in the cache 
	 * 
	 * @param uri String
	 * @param newUserProfile  UserProfile
	 */
	public synchronized void addUserProfile(String uri, UserProfile newUserProfile)
	{
    	UserProfile userProfile = cached.get(uri);
    	
      	// The first profile stored for a uri is kept; later profiles for it are ignored until
      	// flushList.
      	if(userProfile == null)
    	{
      		cached.put(uri, newUserProfile);
			
			Long time = Calendar.getInstance().getTimeInMillis();			
			cachedListsDate.put(uri, time);
    	}
	}
	
	/**
	 * removes a userProfile with the uri
	 * @param uri String
	 */
	public synchronized void flushList(String uri)
	{
		cached.remove(uri);
		cachedListsDate.remove(uri);		
	}

}
