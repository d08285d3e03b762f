package de.syrevel.android.cooking4life.vo;

import de.syrevel.android.cooking4life.helper.CookBookHelper;

/**
 * Category value object. The recipe count is kept as a String, while the counter is an int.
 */
public class Category {

	private String pk;
	private String name;
	private String cookbookPk;
	private String recipeCount;
	
	private int counter;
	
	/**
	 * Anything that shows this object as text shows the category name, or "null" if no name was
	 * set.
	 */
	public String toString(){
		return name;
	}
	
	/**
	 * @param counter the counter to set
	 */
	public void setCounter(int counter) {
		this.counter = counter;
	}
	/**
	 * @return the counter
	 */
	public int getCounter() {
		return counter;
	}
	/**
	 * @param pk the pk to set
	 */
	public void setPk(String pk) {
		this.pk = pk;
	}
	/**
	 * @return the pk
	 */
	public String getPk() {
		return pk;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param recipeCount the recipeCount to set
	 */
	public void setRecipeCount(String recipeCount) {
		this.recipeCount = recipeCount;
	}

	/**
	 * @return the recipeCount
	 */
	public String getRecipeCount() {
		return recipeCount;
	}

	/**
	 * @param cookbookPk the cookbookPk to set
	 */
	public void setCookbookPk(String cookbookPk) {
		this.cookbookPk = cookbookPk;
	}

	/**
	 * @return the cookbookPk
	 */
	public String getCookbookPk() {
		return cookbookPk;
	}
	
	/**
	 * Returns the name of the cookbook that this category belongs to.
	 * @return String name of the cookbook.
	 */
	public String getCookbookName(){
		// The cookbook name is not stored here; it is looked up on every call from the pk. The
		// result therefore depends on setCookbookPk having been called.
		CookBookHelper tmpCookbookHelper = CookBookHelper.getInstance();
		String tmpCookbookName = tmpCookbookHelper.getNameByPk(cookbookPk);
		
		return tmpCookbookName;
		
	}
	
	
}
