package de.syrevel.android.cooking4life.vo;

import java.util.ArrayList;

public class UserProfile {

	private String pk;
	private String name;
	
	/**
	 * The achievement list starts out empty rather than null. It becomes null only if
	 * setAchievementList is passed null.
	 */
	private ArrayList<String> achievementList = new ArrayList<String>();
	
	private int recipeCount;
	private int cookingTipCount;
	
	private int counter;
	
	/**
	 * Anything that shows this profile as text shows the user name.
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

	
	public int getRecipeCount() {
		return recipeCount;
	}

	public void setRecipeCount(int recipeCount) {
		this.recipeCount = recipeCount;
	}

	public int getCookingTipCount() {
		return cookingTipCount;
	}

	public void setCookingTipCount(int cookingTipCount) {
		this.cookingTipCount = cookingTipCount;
	}

	public ArrayList<String> getAchievementList() {
		// Returns the list held by this profile, so changes made by the caller change the profile.
		return achievementList;
	}

	public void setAchievementList(ArrayList<String> achievementList) {
		this.achievementList = achievementList;
	}
	
	
	
}
