package de.syrevel.android.cooking4life.helper.manager;

import java.util.HashMap;

/**
 * Manages the retrieved list of users rating of their recipes
 * 
 */
public class RatingManager {

	private static RatingManager ratingManager = null;

	private HashMap<String, Integer> ratingsList = null;

	private RatingManager() {
		clearRatings();
	}

	public static RatingManager getInstance() {
		if (ratingManager == null) {
			ratingManager = new RatingManager();
		}
		return ratingManager;
	}

	/**
	 * (Re)sets all ratings currently stored in the object
	 */
	public void clearRatings() {
		ratingsList = new HashMap<String, Integer>();
	}

	/**
	 * Adds a rating for a recipe
	 * 
	 * @param recipePk
	 * @param rating
	 */
	public void addRecipe(String recipePk, int rating) {
		ratingsList.put(recipePk, rating);
	}

	/**
	 * Removes ratings for a recipe
	 * 
	 * @param recipePk
	 */
	public void removeRecipe(String recipePk) {
		ratingsList.remove(recipePk);
	}

	/**
	 * Retrieves the rating for a recipe
	 * 
	 * @param recipePk
	 * @return recipe rating
	 */
	public int getRating(String recipePk) {
		Integer rating = ratingsList.get(recipePk);
		return rating == null ? 0 : rating.intValue();
	}
}
