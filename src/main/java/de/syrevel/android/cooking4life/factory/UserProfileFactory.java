package de.syrevel.android.cooking4life.factory;

import de.syrevel.android.cooking4life.vo.UserProfile;

import java.util.ArrayList;

import org.json.JSONException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Factory to create a instance of a user profile by parsing the xml node.
 */
public class UserProfileFactory extends BaseFactory {


	/**
	 * Obtain a new instance of an user profile object, based on the passed xml
	 * node.
	 * 
	 * @param userProfileXML
	 *            to load the profile
	 * @return loaded userprofile
	 * @throws JSONException
	 *             error parsing the profile
	 */
	public static UserProfile create(Element userProfileXML)
			throws JSONException {

		// first: tag attributs
		String id = FactoryHelper.fillFromTagAttribut(userProfileXML, "id");
		String name = FactoryHelper.fillFromTagAttribut(userProfileXML, "name");
		String recipeCount = FactoryHelper.fillFromTagAttribut(userProfileXML,
				"recipeCount");
		String cookingTipCount = FactoryHelper.fillFromTagAttribut(
				userProfileXML, "cookingTipCount");

		int counter = generateCounter();
		UserProfile myUserProfile = new UserProfile();

		myUserProfile.setPk(id);
		myUserProfile.setName(name);
		myUserProfile.setRecipeCount(Integer.parseInt(recipeCount));
		myUserProfile.setCookingTipCount(Integer.parseInt(cookingTipCount));
		myUserProfile.setCounter(counter);

		ArrayList<String> achievementList = UserProfileFactory
				.fillAchievement(userProfileXML);
		myUserProfile.setAchievementList(achievementList);

		return myUserProfile;
	}

	private static ArrayList<String> fillAchievement(Element achievementXML) {
		ArrayList<String> resultList = new ArrayList<String>();

		Element tmpElement;
		NodeList entries;

		entries = achievementXML.getElementsByTagName("achievement");

		for (int i = 0; i < entries.getLength(); i++) {
			tmpElement = (Element) entries.item(i);
			String achievementID = FactoryHelper.fillFromTagAttribut(
					tmpElement, "achievementID");
			resultList.add(achievementID);
		}
		return resultList;
	}

}
