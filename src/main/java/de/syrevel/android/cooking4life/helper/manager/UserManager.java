package de.syrevel.android.cooking4life.helper.manager;

import android.content.Context;

import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Achievement;
import de.syrevel.android.cooking4life.vo.CookingTip;
import de.syrevel.android.cooking4life.vo.Image;
import de.syrevel.android.cooking4life.vo.Recipe;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Manages data of a user: saves data newly created by the user if he/she's logged in. Offers
 * verification methods for logged in user.
 * 
 * 
 */
public class UserManager {

	/**
	 * Possible keys to store relevant user information
	 * 
	 */
	public interface PROPERTIES {
		String USERID = "userId";
		String PASSWORD = "password";
		String USERNAME = "username";
		String EMAIL = "email";
	}

	private static UserManager userManager = null;
	private String userId = "";
	private String username = "";
	private String password = "";
	private String email = "";

	private Properties properties = null;

	private ArrayList<Achievement> achievementList = null;

	private String FILENAME = "profile";

	private UserManager() {
		properties = new Properties();
		readProfile();
	}

	public static UserManager getInstance() {
		if (userManager == null) {
			userManager = new UserManager();
			NetworkHelper.updateUserStats();
		}
		return userManager;
	}

	/**
	 * Reads all saved properties of the local user from file and stores them
	 */
	private void readProfile() {
		FileInputStream fis = null;
		try {
			fis = UIUtils.getCurrentBaseActivity().openFileInput(FILENAME);
			properties.load(fis);

			username = properties.getProperty(PROPERTIES.USERNAME);
			password = properties.getProperty(PROPERTIES.PASSWORD);
			userId = properties.getProperty(PROPERTIES.USERID);
			email = properties.getProperty(PROPERTIES.EMAIL);
		} catch (Exception e) {
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes all properties of the local user to the properties file
	 */
	private void writeProfile() {
		properties.setProperty(PROPERTIES.USERNAME, username);
		properties.setProperty(PROPERTIES.PASSWORD, password);
		properties.setProperty(PROPERTIES.USERID, userId);
		properties.setProperty(PROPERTIES.EMAIL, email);

		FileOutputStream fos = null;
		try {
			fos = UIUtils.getCurrentBaseActivity().openFileOutput(FILENAME, Context.MODE_PRIVATE);
			properties.store(fos, "");
			fos.close();
		} catch (Exception e) {
			try {
				fos.close();
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Stores given properties of the logged in user and saves them to file
	 * 
	 * @param _userId
	 *            ID of the user
	 * @param _password
	 *            password used by the user
	 * @param _username
	 *            name of the user
	 * @param _email
	 *            email used by the user
	 */
	public void login(String _userId, String _password, String _username,
			String _email) {

		userId = _userId;
		password = _password;
		username = _username;
		email = _email;
		writeProfile();
	}

	/**
	 * Logs the user out and saves it to file
	 */
	public void logout() {

		userId = "";
		password = "";
		username = "";
		email = "";
		writeProfile();
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	public boolean isLoggedIn() {
		return !(userId.length() == 0);
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Change the password 
	 * @param newPassword new password
	 */
	public void changePassword(String newPassword) {
		password = newPassword;
		writeProfile();
	}

	/**
	 * Remove all achievements from local storage
	 */
	public void clearAchievements() {
		achievementList = new ArrayList<Achievement>();
	}

	/**
	 * Add achievement to local storage
	 * 
	 * @param achievement
	 */
	public void addAchievement(Achievement achievement) {
		achievementList.add(achievement);
	}

	/**
	 * Check if an achievement is stored in local storage
	 * 
	 * @param achievement
	 *            achievement to search
	 * @return if the achievement is stored
	 */
	public boolean hasAchievement(Achievement achievement) {
		return achievementList.contains(achievement);
	}

	/**
	 * Gets all stored achievements in local storage
	 * 
	 * @return all stored achievements in local storage
	 */
	public ArrayList<Achievement> getAchievements() {
		return achievementList;
	}

	/**
	 * Check if the given cooking tip was written by the user
	 * 
	 * @param cookingTip
	 *            the object to check
	 * @return if the given cooking tip was written by the user
	 */
	public boolean isCookingTipFromUser(CookingTip cookingTip) {
		return cookingTip.getAuthorPk().equals(userId);
	}

	/**
	 * Check if the given object is one of a user's recipe list
	 * 
	 * @param recipe
	 *            the object to search
	 * @return if the given object is one of a user's recipe list
	 */
	public boolean isRecipeFromUser(Recipe recipe) {
		return recipe.getAuthorPk().equals(userId);
	}

	/**
	 * Check if the given object is one of a user's image list
	 * 
	 * @param image
	 *            the object to search
	 * @return if the given object is one of a user's image list
	 */
	public boolean isImageFromUser(Image image) {
		return image.getAuthorPk().equals(userId);
	}

}
