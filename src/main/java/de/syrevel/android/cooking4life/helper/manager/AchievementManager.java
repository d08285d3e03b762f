package de.syrevel.android.cooking4life.helper.manager;

import de.syrevel.android.cooking4life.vo.Achievement;

import java.util.ArrayList;

/**
 * Manages the users achievements
 * 
 */
public class AchievementManager {

	private static AchievementManager achievementManager = null;

	private ArrayList<Achievement> achievementList = null;

	private AchievementManager() {
		clearAchievements();
	}

	public static AchievementManager getInstance() {
		if (achievementManager == null) {
			achievementManager = new AchievementManager();
		}
		return achievementManager;
	}

	/**
	 * (Re)sets all achievements currently stored in the object
	 */
	public void clearAchievements() {
		achievementList = new ArrayList<Achievement>();
	}

	/**
	 * Adds an achievement
	 * 
	 * @param achievement
	 */
	public void addAchievement(Achievement achievement) {
		achievementList.add(achievement);
	}

	/**
	 * Retrieves all achievements
	 * 
	 * @return list of achievements
	 */
	public ArrayList<Achievement> getList() {
		return achievementList;
	}

}
