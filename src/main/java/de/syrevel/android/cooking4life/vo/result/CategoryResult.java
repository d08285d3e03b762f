/*
 * Adds a list of Category objects to the inherited success flag and message.
 */
package de.syrevel.android.cooking4life.vo.result;

import de.syrevel.android.cooking4life.vo.Category;

import java.util.ArrayList;

public class CategoryResult extends BaseResult{

	private ArrayList<Category> categories = null;

	/**
	 * Keeps the caller's list reference, so getCategories returns null until this is called.
	 */
	public void store(ArrayList<Category> categories) {
		this.categories = categories;
	}	
	
	public ArrayList<Category> getCategories() {
		return categories;
	}
}
