package de.syrevel.android.cooking4life.helper.manager;

import java.util.ArrayList;

/**
 * Manages the users favorite recipes
 * 
 */
public class FavoriteManager {

	private static FavoriteManager favoriteManager = null;

	private ArrayList<String> favoriteList = null;

	private FavoriteManager() {
		clearFavorites();
	}

	public static FavoriteManager getInstance() {
		if (favoriteManager == null) {
			favoriteManager = new FavoriteManager();
		}
		return favoriteManager;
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
