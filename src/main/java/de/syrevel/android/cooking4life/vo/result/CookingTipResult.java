/*
 * Adds a list of CookingTip objects to the inherited success flag and message.
 */
package de.syrevel.android.cooking4life.vo.result;

import de.syrevel.android.cooking4life.vo.CookingTip;

import java.util.ArrayList;

public class CookingTipResult  extends BaseResult {
	
	private ArrayList<CookingTip> cookingtips;

	/**
	 * Keeps the given list reference, and getCookingTips returns null before any call.
	 */
	public void store(ArrayList<CookingTip> cookingTips) {
		this.cookingtips = cookingTips;		
	}

	public ArrayList<CookingTip> getCookingTips() {
		return cookingtips;
	}

}
