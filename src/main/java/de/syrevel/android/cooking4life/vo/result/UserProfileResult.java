/*
 * Adds a single UserProfile to the inherited success flag and message.
 */
package de.syrevel.android.cooking4life.vo.result;

import de.syrevel.android.cooking4life.vo.UserProfile;

public class UserProfileResult extends BaseResult {

	private UserProfile userProfile = null;
	
	/**
	 * getUserProfile returns null until this is called with a profile.
	 */
	public void store(UserProfile userProfile) {
		this.userProfile = userProfile;			
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}
}
