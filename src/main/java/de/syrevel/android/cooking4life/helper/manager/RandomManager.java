package de.syrevel.android.cooking4life.helper.manager;

/**
 * Manages the users chosen filter for the recipe search
 * 
 */
public class RandomManager {

	private static RandomManager randomManager = null;

	private String cookBook = "";

	private String category = "";

	private RandomManager() {

	}

	public static RandomManager getInstance() {
		if (randomManager == null) {
			randomManager = new RandomManager();
		}
		return randomManager;
	}

	/**
	 * Gets the cook book to search
	 * 
	 * @return the cook book to search
	 */
	public String getCookBook() {
		return cookBook;
	}

	/**
	 * Sets the cook book to search
	 * 
	 * @param cookBook
	 *            cook book to search
	 */
	public void setCookBook(String cookBook) {
		this.cookBook = cookBook;
	}

	/**
	 * Gets the chosen category to search
	 * 
	 * @return the category to search
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Sets the category to search
	 * 
	 * @param category
	 *            category to search
	 */
	public void setCategory(String category) {
		this.category = category;
	}
}
