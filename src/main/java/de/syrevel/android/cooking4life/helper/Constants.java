/*
 * Holds the fixed strings the app uses to reach its web service: base addresses, page and REST
 * endpoint URIs, and the keys, filter values and sort and notification names it sends. Every URI
 * is a compile-time constant built by joining server or shareServer with a path. A caller forms a
 * request by appending a value to a URI that ends in a parameter name and equals sign, then
 * appending any further suffix constants with their values.
 */
package de.syrevel.android.cooking4life.helper;

public class Constants {
	
	/**
	 * Base of every page and REST URI below except the share links, so changing it moves all of
	 * them at once.
	 */
	public static final String server = "http://www.kitchenapp.example/";
	public static final String fileServer = "http://fileserver.kitchenapp.example/";
	/**
	 * Base used only for the two share URIs in HOMEPAGE_URI.
	 */
	public static final String shareServer = "http://share.kitchenapp.example/";
	/**
	 * The terms page, like the print URIs, uses indexBlank.php rather than the REST script.
	 */
	public static final String agbURL = server+"indexBlank.php?menu=terms";
	
	/**
	 * Server keys and parameter values, grouped by the filter they belong to. COOKBOOK, DIFFICULTY
	 * and COOKTIME back the helper classes, which map list positions to these values.
	 */
	public interface PK {
		
		/**
		 * In each filter group, the helpers put the all entry at position 0 and fall back to its
		 * label for any key they do not recognise.
		 */
		public interface COOKBOOK {
			public static final String all = "";
			public static final String cookBook = "7767100954a743935f03543.07101614";
			public static final String cocktailBook = "5441391054a7438e5af1746.39685788";
		}

		public interface DIFFICULTY {
			public static final String all = "";
			public static final String diff1 = "6771485704ca4f7a86a2b43.73799901";
			public static final String diff2 = "6771485704ca4f7a86a2b43.73799902";
			public static final String diff3 = "6771485704ca4f7a86a2b43.73799903";
			public static final String diff4 = "6771485704ca4f7a86a2b43.73799904";
		}

		/**
		 * Unlike the other groups, these values are short numeric strings; CooktimeHelper gives
		 * each one its own label, cooktime1 to cooktime6.
		 */
		public interface COOKTIME {
			public static final String all = "";
			public static final String cooktime1 = "5";
			public static final String cooktime2 = "15";
			public static final String cooktime3 = "20";
			public static final String cooktime4 = "30";
			public static final String cooktime5 = "45";
			public static final String cooktime6 = "60";
		}
		
		/**
		 * Sort keys, sent as plain words and numbered sort0 to sort5.
		 */
		public interface SORT {
			public static final String sort0 = "relevance";
			public static final String sort1 = "name";
			public static final String sort2 = "rating";
			public static final String sort3 = "date";
			public static final String sort4 = "cooked";
			public static final String sort5 = "favorited";
		}
		
		public interface NOTIFY {
			public static final String NEW = "new";
			public static final String IMAGE = "image";
			public static final String ACHIEVEMENT = "achievement";
			public static final String COOKED = "cooked";
			public static final String COMMENT = "comment";
		}

	}
	
	/**
	 * Browser URIs for recipes and cooking tips. Each ends in an id parameter, so the caller
	 * appends the id directly; the share variants differ only in using shareServer.
	 */
	public interface HOMEPAGE_URI {
		
		public static final String openRecipe = server+"index.php?menu=recipeShow&recipeID=";
		public static final String openCookingTip = server+"index.php?menu=cookingTipShow&cookingTipID=";
		public static final String shareRecipe = shareServer+"index.php?menu=recipeShow&recipeID=";
		public static final String shareCookingTip = shareServer+"index.php?menu=cookingTipShow&cookingTipID=";
		
	}

	/**
	 * REST calls of the web service, each selecting one menu action. URIs that end in a parameter
	 * and equals sign expect that value next, and the short constants starting with an ampersand
	 * are the parameters that follow, each appended with its value in turn.
	 */
	public interface REST_URI {

		/**
		 * A login request is built as login, then the email, then loginPW, then the password.
		 */
		public static final String login = server+"rest_3.0.php?menu=login&email=";
		public static final String loginPW = "&password=";

		/**
		 * Registration appends the email, then registerAGB and registerName, each followed by its
		 * value.
		 */
		public static final String register = server+"rest_3.0.php?menu=register&email=";
		public static final String registerAGB = "&agb=";
		public static final String registerName = "&name=";

		public static final String passwordReminder = server+"rest_3.0.php?menu=passwordReminder&email=";
		
		/**
		 * The user value follows changePW directly, then the old and new passwords follow through
		 * the two suffixes.
		 */
		public static final String changePW = server+"rest_3.0.php?menu=changePW&u=";
		public static final String changePWOld = "&passwordOld=";
		public static final String changePWNew = "&passwordNew=";
		
		public static final String uploadUserImage = server+"rest_3.0.php?menu=uploadUserImage";

		/**
		 * After the recipe id, exactly one of the two action suffixes chooses whether the favorite
		 * is set or removed.
		 */
		public static final String setFavorite = server+"rest_3.0.php?menu=setFavorite&recipeID=";
		public static final String setFavoriteActionSet = "&actionType=favorite";
		public static final String setFavoriteActionUnSet = "&actionType=unfavorite";
		
		public static final String getRecipeURI = server+"rest_3.0.php?menu=getRecipe&recipeID=";
		public static final String getCookingTipsURI = server+"rest_3.0.php?menu=getCookingTips";

		public static final String favoriteURI = server+"rest_3.0.php?menu=getFavorites";
		
		public static final String ownRecipesURI = server+"rest_3.0.php?menu=getOwnRecipes";
		public static final String cookedRecipesURI = server+"rest_3.0.php?menu=getCookedRecipes";

		public static final String getActivityStreamURI = server+"rest_3.0.php?menu=getActivityStream_3";
		public static final String randomURI = server+"rest_3.0.php?menu=getRandom";
		public static final String searchURI = server+"rest_3.0.php?menu=search_2&query=";
		public static final String getFeaturedURI = server+"rest_3.0.php?menu=getFeatured";
		public static final String getBestOffURI = server+"rest_3.0.php?menu=getBestOff";
		
		public static final String getCategoriesURI = server+"rest_3.0.php?menu=getCategories";
		public static final String getCategoryURI = server+"rest_3.0.php?menu=getCategory&categoryID=";
		
		public static final String getNewestCommentsURI = server+"rest_3.0.php?menu=getNewestComments";
		public static final String getNewestRecipesURI = server+"rest_3.0.php?menu=getNewestRecipes";
		public static final String getNewestPicturesURI = server+"rest_3.0.php?menu=getNewestPictures";
		public static final String getTopicsURI = server+"rest_3.0.php?menu=getTopics";

		public static final String getTopicURI = server+"rest_3.0.php?menu=getTopic&topicID=";
		
		public static final String printRecipe = server+"indexBlank.php?menu=recipeShow&recipeID=";
		public static final String printCookingTip = server+"indexBlank.php?menu=cookingTipShow&cookingTipID=";
		
		/**
		 * recipeBook adds a further rb parameter after the appended profile id.
		 */
		public static final String getUserProfile = server+"rest_3.0.php?menu=getUserProfile&id=";
		public static final String recipeBook = "&rb=";
		
		/**
		 * A rating request takes the recipe id, then setRatingValue and the value.
		 */
		public static final String setRating = server+"rest_3.0.php?menu=setRating&recipeID=";
		public static final String setRatingValue = "&value=";
		
		public static final String setComment = server+"rest_3.0.php?menu=setComment&recipeID=";
		public static final String setCommentComment = "comment=";
		
		public static final String getAchievement = server+"achievement.php?id=";
		public static final String getUserStats = server+"rest_3.0.php?menu=getUserStats";
		
		public static final String createCookingTip = server+"rest_3.0.php?menu=createCookingTip";
		public static final String deleteCookingTip = server+"rest_3.0.php?menu=deleteCookingTip&id=";
		
		public static final String createRecipe = server+"rest_3.0.php?menu=createRecipe";
		public static final String deleteRecipe = server+"rest_3.0.php?menu=deleteRecipe&id=";

		public static final String createImage = server+"rest_3.0.php?menu=createImage";
		public static final String setMainImage = server+"rest_3.0.php?menu=setMainImage&id=";
		public static final String deleteImage = server+"rest_3.0.php?menu=deleteImage&id=";

		public static final String setRecipeCooked = server+"rest_3.0.php?menu=setRecipeCooked&recipeID=";
		
		public static final String removeNotifictionMarker = server+"rest_3.0.php?menu=removeNotifictionMarker";
		
		public static final String recipeViewed = server+"rest_3.0.php?menu=recipeViewed&recipeID=";
		
	}
	
}
