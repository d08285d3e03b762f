package de.syrevel.android.cooking4life.helper.manager;

import java.util.ArrayList;

/**
 * Manages the users favorite recipes
 * 
 */
public class FavoirteManager {

	private static FavoirteManager favoirteManager = null;

	private ArrayList<String> favoriteList = null;

	private FavoirteManager() {
		clearFavorites();
	}

	public static FavoirteManager getInstance() {
		if (favoirteManager == null) {
			favoirteManager = new FavoirteManager();
		}
		return favoirteManager;
	}

	/**
	 * (Re)sets all favorite recipes currently stored in the object
	 */
	public void clearFavorites() {
		favoriteList = new ArrayList<String>();
	}

	/**
	 * Adds a recipe to favorites
	 * 
	 * @param recipePk
	 */
	public void addRecipe(String recipePk) {
		favoriteList.add(recipePk);
	}

	/**
	 * Removes a recipe from favorites
	 * 
	 * @param recipePk
	 */
	public void removeRecipe(String recipePk) {
		favoriteList.remove(recipePk);
	}

	/**
	 * Checks if a recipe is a favorite
	 * 
	 * @param recipePk
	 * @return is recipe a favorite
	 */
	public boolean hasRecipe(String recipePk) {
		return favoriteList.contains(recipePk);
	}
}
