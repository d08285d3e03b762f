/*
 * Adds a list of ListEntry items to the inherited success flag and message.
 */
package de.syrevel.android.cooking4life.vo.result;

import de.syrevel.android.cooking4life.vo.ListEntry;

import java.util.ArrayList;

public class RecipeResult extends BaseResult {
	
	private ArrayList<ListEntry> recipes = null;
	
	/**
	 * Keeps the list reference as given, and getRecipes returns null until then.
	 */
	public void store(ArrayList<ListEntry> recipes) {
		this.recipes = recipes;
	}

	public ArrayList<ListEntry> getRecipes() {
		return recipes;
	}	
}
