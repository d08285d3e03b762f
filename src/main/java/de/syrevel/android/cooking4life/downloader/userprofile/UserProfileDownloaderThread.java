/*
 * Loads one user profile and writes it into the current activity's views. run shows the progress
 * bar and starts the task. doInBackground takes the profile from UserProfileStore or downloads it
 * with UserProfileDownloader. On success, onPostExecute fills the achievements list and its count,
 * caches the profile, and sets the name and count texts. It also shows a notice when there are no
 * achievements.
 */
package de.syrevel.android.cooking4life.downloader.userprofile;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import de.syrevel.android.cooking4life.BaseActivity;
import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.adapter.AchievementProfileAdapter;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.UserProfile;
import de.syrevel.android.cooking4life.vo.result.UserProfileResult;

/**
 * fill member details in the current activity 
 */
public class UserProfileDownloaderThread extends AsyncTask<String, Object, UserProfileResult>
{
	/**
	 * Serves both as the UserProfileStore key and as the address to download.
	 */
	private String uri = null;
		
	/**
	 * constructor for UserProfile download
	 * 
	 * @param uri String
	 */
	public UserProfileDownloaderThread(String uri)
	{
		this.uri = uri;
	}
		
	/**
	 * download UserProfile and fill activity 
	 */	
	public void run()
	{
		// Unlike the topic task, the progress bar is always shown here, and onPostExecute always
		// hides it.
		BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
		currentBaseActivity.showProgressBar();

		execute(uri);		
	}

	/**
	 * set the downloaded user datas in the current activity.
	 * 
	 * @param requestResult UserProfileResult object 
	 */	
	protected void onPostExecute(UserProfileResult requestResult)  
	 {
		BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
		currentBaseActivity.hideProgressBar();
		
		if(requestResult.isSuccessful() == false)
		{
			UIUtils.createToastMessage(R.string.networkError);
		}
		if(requestResult.isSuccessful() == true)
		{
			// The achievements list and its count are filled only on layouts that contain this
			// view.
			AdapterView listView = (AdapterView)currentBaseActivity.findViewById(R.id.listViewAchievements);
			if(listView != null)
			{
				AchievementProfileAdapter adapter = new AchievementProfileAdapter(requestResult.getUserProfile().getAchievementList());
				listView.setAdapter(adapter);	

				// Used without a null check, so any layout with listViewAchievements must also
				// contain achivementsCount.
				TextView achivementsCount = (TextView) currentBaseActivity.findViewById(R.id.achivementsCount); 
 
				int ac = requestResult.getUserProfile().getAchievementList().size() ;
				// For example, three achievements give "3 " followed by the localized
				// userAchievementsInfo text.
				achivementsCount.setText(ac + " " + UIUtils.getLocal(R.string.userAchievementsInfo));	
			}
	   	   	
			UserProfileStore userProfileStore = UserProfileStore.getInstance();
			// addUserProfile stores the profile only when the URI is not cached yet.
			// getUserProfile checks no age, so the entry stays until flushList removes it.
			userProfileStore.addUserProfile(uri, requestResult.getUserProfile());
			   	    			
   	    	TextView textViewUsername = (TextView)currentBaseActivity.findViewById(R.id.textViewUsername);
   	    	if(textViewUsername != null)
   	    		textViewUsername.setText(requestResult.getUserProfile().getName());	

   	    	TextView recipeCount = (TextView)currentBaseActivity.findViewById(R.id.recipeCount);
   	    	// For a profile named N with 5 recipes, this gives "N", recipeCount1, "5" and
   	    	// recipeCount2, joined by spaces.
   	    	if(recipeCount != null)
   	    		recipeCount.setText(requestResult.getUserProfile().getName() + " " + UIUtils.getLocal(R.string.recipeCount1) + " " + requestResult.getUserProfile().getRecipeCount() + " " + UIUtils.getLocal(R.string.recipeCount2));	
   	    	
   	    	TextView cookingTipCount = (TextView)currentBaseActivity.findViewById(R.id.cookingTipCount);
   	    	if(cookingTipCount != null)
   	    		cookingTipCount.setText(requestResult.getUserProfile().getCookingTipCount() + " " + UIUtils.getLocal(R.string.cookingTipCount1) + " " + requestResult.getUserProfile().getName() + " " + UIUtils.getLocal(R.string.cookingTipCount2));	

   	 		// The notice is only made visible here; with achievements present, its visibility
   	 		// stays as the layout defines it.
   	 		if(requestResult.getUserProfile().getAchievementList().size() == 0)
   	 		{
   	 			TextView textviewUserNoAchievements = (TextView)currentBaseActivity.findViewById(R.id.textviewUserNoAchievements);   	 		
   	 			if(textviewUserNoAchievements != null)
   	 			{
   	 				textviewUserNoAchievements.setVisibility(View.VISIBLE);   	 				
   	 			}
   	 		}
    	}   	    		
	}
	
	/**
	 * thread starter for downloading uri
	 * 
	 * @param newURI String
	 * @return UserProfileResult object
	 */
	protected UserProfileResult doInBackground(String... newURI) 
	{
		// Only the first parameter is used; run passes exactly one URI.
		String uriToFetch = newURI[0].toString();

		UserProfileStore store = UserProfileStore.getInstance();
		
		UserProfile userProfile = store.getUserProfile(uriToFetch);
		
		UserProfileResult requestResult = null;
		
		// A cached profile yields a successful result without a download.
		if(userProfile != null)
		{
			requestResult = new UserProfileResult();
			requestResult.setSuccessful();
			requestResult.store(userProfile);
		}
		else
		{
			UserProfileDownloader pullParser = new UserProfileDownloader();	
			
			// The cast depends on the result being the UserProfileResult that
			// UserProfileDownloader.parseElements creates.
			requestResult = (UserProfileResult)pullParser.execute(uriToFetch);
		}
		return requestResult;
	}
	
}
