/*
 * Callback contract for server operations: implementers are told whether an operation finished or
 * failed, with an enum value naming the operation and a response string.
 */
package de.syrevel.android.cooking4life;

public interface SetterDownloadFeedback {
	
	public enum MESSAGE {
		FAVORITE_SET,
		FAVORITE_UNSET, 
		COOKED, 
		RATING, 
		SET_COMMENT, 
		CREATE_RECIPE, 
		UPLOAD_IMAGE, 
		CREATE_COOKINGTIP,
		DOWNLOAD_IMAGE,
		DELETE_IMAGE,
		DELETE_COOKINGTIP,
		DELETE_RECIPE,
		SET_MAIN_IMAGE, 
		RECIPE_VIEWED
	}
	
	
	public void downloadFinished( MESSAGE message, String response);
	public void downloadFailed( MESSAGE message, String response);
}
