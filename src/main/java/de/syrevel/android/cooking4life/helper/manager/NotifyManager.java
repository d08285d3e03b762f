package de.syrevel.android.cooking4life.helper.manager;

import de.syrevel.android.cooking4life.vo.Notify;

import java.util.ArrayList;

/**
 * Manages the retrieved read notifies for the user
 * 
 */
public class NotifyManager {

	private static NotifyManager notifyManager = null;

	private int newCount = 0;

	private ArrayList<Notify> notifyList = null;

	private NotifyManager() {
		clearNotify();
	}

	public static NotifyManager getInstance() {
		if (notifyManager == null) {
			notifyManager = new NotifyManager();
		}
		return notifyManager;
	}

	/**
	 * (Re)sets all notifies currently stored in the object
	 */
	public void clearNotify() {
		notifyList = new ArrayList<Notify>();
		newCount = 0;
	}

	/**
	 * Adds an notify
	 * 
	 * @param notify
	 */
	public void addNotify(Notify notify) {
		notifyList.add(notify);
	}

	/**
	 * Retrieves all notifications
	 * 
	 * @return list of notifications
	 */
	public ArrayList<Notify> getList() {
		return notifyList;
	}

	/**
	 * Sets the number of unread notifies
	 * 
	 * @param newCount
	 */
	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	/**
	 * Gets the number of unread notifies
	 * 
	 * @return the number of unread notifies
	 */
	public int getNewCount() {
		return newCount;
	}

}
