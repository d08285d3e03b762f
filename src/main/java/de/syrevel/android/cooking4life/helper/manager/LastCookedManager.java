package de.syrevel.android.cooking4life.helper.manager;

import java.util.HashMap;

/**
 * Manages the retrieved list of users last cooked dates of their recipes
 * 
 */
public class LastCookedManager {

	private static LastCookedManager lastCookedManager = null;

	private HashMap<String, String> lastCookedList = null;

	private LastCookedManager() {
		clearLastCooked();
	}

	public static LastCookedManager getInstance() {
		if (lastCookedManager == null) {
			lastCookedManager = new LastCookedManager();
		}
		return lastCookedManager;
	}

	/**
	 * Resets the list of dates
	 */
	public void clearLastCooked() {
		lastCookedList = new HashMap<String, String>();
	}

	/**
	 * Sets the date the user lastly cooked the recipe
	 * 
	 * @param recipePk
	 * @param dateText
	 */
	public void setLastCooked(String recipePk, String dateText) {
		lastCookedList.put(recipePk, dateText);
	}

	/**
	 * Removes recipe from list
	 * 
	 * @param recipePk
	 */
	public void removeLastCooked(String recipePk) {
		lastCookedList.remove(recipePk);
	}

	/**
	 * Retrieves the last cooked date of a recipe
	 * 
	 * @param recipePk
	 * @return the stored date text, or an empty string if none is stored
	 */
	public String getLastCooked(String recipePk) {
		String date = lastCookedList.get(recipePk);
		if (date == null) {
			date = "";
		}
		return date;
	}
}
