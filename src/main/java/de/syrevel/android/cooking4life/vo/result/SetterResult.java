/*
 * Adds a response string and a count of new achievements to the inherited success flag and
 * message.
 */
package de.syrevel.android.cooking4life.vo.result;

public class SetterResult extends BaseResult {
	
	private String response;
	
	/**
	 * Stays 0 unless setNewAchievements is called, so a caller that never sets it reads zero.
	 */
	private int newAchievements = 0;

	public void setResponse(String response) {
		this.response = response;
	}
	
	public String getResponse() {
		return response;
	}

	public int getNewAchievements() {
		return newAchievements;
	}

	public void setNewAchievements(int newAchievements) {
		this.newAchievements = newAchievements;
	}

}
