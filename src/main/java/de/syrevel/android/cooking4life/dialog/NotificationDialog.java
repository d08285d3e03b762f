/*
 * Shows the current user's notifications in a list, and only one notification dialog at a time
 * because of the class-wide visibility flag. Building the dialog resets the unread count, fills
 * the list from the notification manager and clears the server-side marker. Tapping an entry
 * starts loading the linked recipe or cooking tip, or opens the achievement screen for any other
 * type, then closes the dialog.
 */
package de.syrevel.android.cooking4life.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.adapter.NotifyAdapter;
import de.syrevel.android.cooking4life.downloader.cookingtip.CookingTipDownloaderThread;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeDownloaderThread;
import de.syrevel.android.cooking4life.downloader.setter.SetterDownloaderThread;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.helper.manager.NotifyManager;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Notify;

import java.util.ArrayList;

/**
 * This class is the information dialog which shows all notifies.
 */
public class NotificationDialog extends Dialog {
	/**
	 * Is a dialog visible
	 */
	private static boolean isDialogVisible = false;
	
	/**
	 * The ListView which can display the results
	 */
	private ListView listViewNotifications = null;
	
	/**
	 * The constructor. 
	 * @param context The context.
	 */
	public NotificationDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notifications);
	}
	
	/**
	 * Stop showing in all dialogs.
	 */
	public static void killDialog() {
		// Only resets the shared flag and does not dismiss anything, so the next showDialog call
		// on any instance can show again.
		isDialogVisible = false;
	}
	
	/**
	 * Is a dialog showing.
	 * @return True if a dialog is showing, false if not.
	 */
	public boolean isDialogShowing() {
		return isDialogVisible;
	}
	
	/**
	 * Show a dialog.
	 */
	public void showDialog() {
		// The flag is static and is cleared only by killDialog, so later calls do nothing until
		// killDialog runs, even after this dialog is closed.
		if (!isDialogVisible) {
			isDialogVisible = true;
			show();
		}
	}

	/**
	 * Set all elements. 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listViewNotifications = (ListView) findViewById(R.id.listViewNotifications);
		
		// Set all notifications
		final NotifyManager notifyManager = NotifyManager.getInstance();
		// Opening the list counts as reading it, so the unread counter drops to zero before the
		// entries are bound.
		notifyManager.setNewCount(0);
		ArrayList<Notify> notifies = notifyManager.getList();
		listViewNotifications.setAdapter(new NotifyAdapter(notifies));
		
		listViewNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
		            View view, int position, long id) {
				final NotifyManager notifyManager = NotifyManager.getInstance();
				ArrayList<Notify> list = notifyManager.getList();
				// Reads the manager's list again at click time and uses the item id rather than
				// the position as the index.
				Notify notify = list.get((int)id);
				if (notify.getNotificationType().equals("recipe")) {
					String anchor = null;
					// Only comment notifications jump to the latest comment; other recipe
					// notifications pass a null anchor.
					if (notify.getType().equals("comment")) anchor = "#lastComment";
					// start downloading RecipeDetail by RecipeId
		    		RecipeDownloaderThread recipeDownloaderThread = new RecipeDownloaderThread("http://www.recipes-backend.example/rest_3.0.php?menu=getRecipe&recipeID=" + notify.getPk(), 0, true, R.layout.listview_recipe, true, anchor);
		    		recipeDownloaderThread.run();
				}
				else if (notify.getNotificationType().equals("cookingtip")) {
						// Downloaded cookingtip by id	
						CookingTipDownloaderThread cookingTipDownloaderThread = new CookingTipDownloaderThread("http://www.recipes-backend.example/rest_3.0.php?menu=getCookingTips", R.id.listViewResultsCookingTips, true, notify.getPk(), "#lastComment");
			    		cookingTipDownloaderThread.run();
				}
				else {					
					Intent intent = new Intent("de.syrevel.android.cooking4life.userinfoachievement.activity");
			        intent.setData(Uri.parse("cooking4life.userinfoachievement://"));  
			        UIUtils.getCurrentBaseActivity().startActivity(intent);
				}
				// Reached from every branch, so the dialog always closes after a tap.
				cancel();
			}
		});
		
		// Appends the user credentials so the server can clear this user's notification marker.
		String url = "http://www.recipes-backend.example/rest_3.0.php?menu=removeNotifictionMarker" + NetworkHelper.addUserIdPassword();
		SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(url);
		setterDownloaderThread.run();
	}

}
