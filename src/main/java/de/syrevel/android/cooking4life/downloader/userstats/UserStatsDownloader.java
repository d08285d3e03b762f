/*
 * Parses a user-statistics XML reply into the app's singleton managers: once the login check
 * passes, it rebuilds favorites, ratings, last-cooked dates, notifications and achievements in
 * that order. Each section first clears its manager, then feeds every matching element to a
 * private read method, so the managers end up holding only what this reply contains. Exceptions
 * are swallowed at two levels, per element and per section, so the result is marked successful
 * even when parts fail to parse.
 */
package de.syrevel.android.cooking4life.downloader.userstats;

import de.syrevel.android.cooking4life.downloader.BaseDownloader;
import de.syrevel.android.cooking4life.factory.FactoryHelper;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.helper.manager.AchievementManager;
import de.syrevel.android.cooking4life.helper.manager.FavoriteManager;
import de.syrevel.android.cooking4life.helper.manager.LastCookedManager;
import de.syrevel.android.cooking4life.helper.manager.NotifyManager;
import de.syrevel.android.cooking4life.helper.manager.RatingManager;
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.vo.Achievement;
import de.syrevel.android.cooking4life.vo.Notify;
import de.syrevel.android.cooking4life.vo.result.BaseResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserStatsDownloader extends BaseDownloader {

	/**
	 * Liest Favoriten, Ratings, LastCooked, Notifies und Achievements aus dem XML.
	 * 
	 * @param doc
	 *            XML Document
	 * @return Ergebnis des Logins oder ein erfolgreiches Ergebnis
	 */
	@Override
	protected BaseResult parseElements(Document doc) {
		// A non-null result from the login check is returned unchanged; then no manager is cleared
		// or refilled, so the previous data stays in place.
		BaseResult result = NetworkHelper.checkLogin(doc);

		if (result == null) {
			result = new BaseResult();

			// Read favorites
			try {
				// Clearing before the loop means a reply with no favorite elements leaves the list
				// empty rather than stale; if anything later in this section throws, the outer
				// catch ends only this section and the ratings section still runs.
				FavoriteManager.getInstance().clearFavorites();

				// getElementsByTagName searches the whole document in document order, so favorite
				// elements at any depth are read.
				NodeList nodes = doc.getElementsByTagName("favorite");
				for (int s = 0; s < nodes.getLength(); s++) {
					Node node = nodes.item(s);
					if (node.getNodeType() == Node.ELEMENT_NODE) {

						Element element = (Element) node;

						try {
							// A failure for one element is caught here, so only that entry is
							// skipped and the loop goes on with the next.
							readFavorite(element);
						} catch (Exception e) {

						}
					}
				}
			} catch (Exception e) {

			}

			// Read ratings
			try {
				RatingManager.getInstance().clearRatings();

				NodeList nodes = doc.getElementsByTagName("rating");
				for (int s = 0; s < nodes.getLength(); s++) {
					Node node = nodes.item(s);
					if (node.getNodeType() == Node.ELEMENT_NODE) {

						Element element = (Element) node;

						try {
							readRating(element);
						} catch (Exception e) {

						}
					}
				}
			} catch (Exception e) {

			}

			// Read lastcooked
			try {
				LastCookedManager.getInstance().clearLastCooked();

				NodeList nodes = doc.getElementsByTagName("lastcooked");
				for (int s = 0; s < nodes.getLength(); s++) {
					Node node = nodes.item(s);
					if (node.getNodeType() == Node.ELEMENT_NODE) {

						Element element = (Element) node;

						try {
							readLastCooked(element);
						} catch (Exception e) {

						}
					}
				}
			} catch (Exception e) {

			}

			// Read notify
			try {
				NotifyManager.getInstance().clearNotify();

				// Only the first notifications element is used; its new attribute holds the unread
				// count.
				NodeList neu = doc.getElementsByTagName("notifications");
				if (neu.getLength() > 0) {
					Node root = neu.item(0);

					if (root.getNodeType() == Node.ELEMENT_NODE) {
						Element e = (Element) root;
						String newCount = FactoryHelper.fillFromTagAttribut(e, "new");						
						// If new is missing, getAttribute yields an empty string and parseInt
						// throws; the outer catch then also skips the notify list below, which was
						// already cleared.
						NotifyManager.getInstance().setNewCount(Integer.parseInt(newCount));
					}
				}

				NodeList nodes = doc.getElementsByTagName("notify");
				for (int s = 0; s < nodes.getLength(); s++) {
					Node node = nodes.item(s);
					if (node.getNodeType() == Node.ELEMENT_NODE) {

						Element element = (Element) node;

						try {
							readNotify(element);
						} catch (Exception e) {

						}
					}
				}
			} catch (Exception e) {

			}

			// Read achievements
			try {
				AchievementManager.getInstance().clearAchievements();
				// Achievements live in two places, the general list and the user's assigned ones,
				// and both are cleared so readAchievements can refill them together.
				UserManager.getInstance().clearAchievements();
				
				
				NodeList nodes = doc.getElementsByTagName("achievement");
				for (int s = 0; s < nodes.getLength(); s++) {
					Node node = nodes.item(s);
					if (node.getNodeType() == Node.ELEMENT_NODE) {

						Element element = (Element) node;

						try {
							readAchievements(element);
						} catch (Exception e) {

						}
					}
				}
			} catch (Exception e) {

			}

			// Reached whenever the login check passed, because every parsing error above is
			// caught.
			result.setSuccessful();
		}
		return result;
	}

	/**
	 * Liest die Daten für ein Notify aus dem XML aus.
	 * 
	 * @param element
	 */
	private void readNotify(Element element) {
		NotifyManager manager = NotifyManager.getInstance();

		Notify notify = new Notify();

		notify.setId(FactoryHelper.fillFromTagAttribut(element, "id"));
		notify.setText(FactoryHelper.fillFromTagAttribut(element, "text"));
		notify.setSummary(FactoryHelper.fillFromTagAttribut(element, "summary"));
		notify.setDate(FactoryHelper.fillFromTagAttribut(element, "date"));
		notify.setType(FactoryHelper.fillFromTagAttribut(element, "type"));
		notify.setNotificationType(FactoryHelper.fillFromTagAttribut(element, "notificationType"));
		notify.setIcon(FactoryHelper.fillFromTagAttribut(element, "icon"));
		notify.setPk(FactoryHelper.fillFromTagAttribut(element, "pk"));

		String newFlag = FactoryHelper.fillFromTagAttribut(element, "new");
		// Only the exact, case-sensitive string true sets the flag; an absent attribute gives an
		// empty string and so false.
		if (newFlag.equals("true")) {
			notify.setNewFlag(true);
		} else {
			notify.setNewFlag(false);
		}

		manager.addNotify(notify);
	}

	/**
	 * Liest die Daten für einen Favorite aus dem XML aus.
	 * 
	 * @param element
	 */
	private void readFavorite(Element element) {
		FavoriteManager manager = FavoriteManager.getInstance();

		String recipeID = FactoryHelper.fillFromTagAttribut(element, "recipeID");

		// A missing recipeID attribute reaches the manager as an empty string.
		manager.addRecipe(recipeID);
	}

	/**
	 * Liest die Daten für ein Rating aus dem XML aus.
	 * 
	 * @param element
	 */
	private void readRating(Element element) {
		RatingManager manager = RatingManager.getInstance();

		String recipeID = FactoryHelper.fillFromTagAttribut(element, "recipeID");
		String rating = FactoryHelper.fillFromTagAttribut(element, "rating");

		// A non-numeric or missing rating makes parseInt throw, and parseElements then skips just
		// this rating.
		manager.addRecipe(recipeID, Integer.parseInt(rating));
	}

	/**
	 * Liest die Daten für den LastCooked aus dem XML aus.
	 * 
	 * @param element
	 */
	private void readLastCooked(Element element) {
		LastCookedManager manager = LastCookedManager.getInstance();

		String recipeID = FactoryHelper.fillFromTagAttribut(element, "recipeID");
		String lastCooked = FactoryHelper.fillFromTagAttribut(element, "lastCooked");

		manager.setLastCooked(recipeID, lastCooked);
	}

	/**
	 * Liest die Daten für die Achievements
	 * 
	 * @param element
	 */
	private void readAchievements(Element element) {
		AchievementManager achievementManager = AchievementManager.getInstance();
		
		String achievementPk = FactoryHelper.fillFromTagAttribut(element, "achievementID");
		String date = FactoryHelper.fillFromTagAttribut(element, "date");
		String assigned = FactoryHelper.fillFromTagAttribut(element, "assigned");
		String isNew = FactoryHelper.fillFromTagAttribut(element, "isNew");
		
		Achievement achievement = new Achievement();
		achievement.setPk(achievementPk);
		achievement.setDate(date);
		// Unlike notifications, 1 or true in any letter case counts as new, e.g. TRUE; any other
		// value leaves the flag untouched.
		if(isNew.equals("1") || isNew.toLowerCase().equals("true")) {
			achievement.setNew(true);
		}
		
		achievementManager.addAchievement(achievement);
		
		// The same Achievement object is added to UserManager, so both managers share one
		// instance; assigned must be exactly true.
		if(assigned.equals("true")) {
			UserManager.getInstance().addAchievement(achievement);
		}
	}
}
