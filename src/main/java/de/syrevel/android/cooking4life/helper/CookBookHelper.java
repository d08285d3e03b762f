/*
 * Maps list positions 0 to 2 to the cookbook keys in Constants and to localized labels, with the
 * all entry at position 0. It is a lazily built singleton, and its static map is filled only by
 * the private constructor, so the map is empty until getInstance has run once.
 */
package de.syrevel.android.cooking4life.helper;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class CookBookHelper {

	private static CookBookHelper cookbookHelper = null;

	private static HashMap<Integer, String> cookbooks = new HashMap<Integer, String>();

	private CookBookHelper() {
		cookbooks.put(0, Constants.PK.COOKBOOK.all);
		cookbooks.put(1, Constants.PK.COOKBOOK.cookBook);
		cookbooks.put(2, Constants.PK.COOKBOOK.cocktailBook);
	}

	static public CookBookHelper getInstance() {
		if (cookbookHelper == null) {
			cookbookHelper = new CookBookHelper();
		}
		return cookbookHelper;
	}

	public int getCount() {
		return cookbooks.size();
	}

	/**
	 * pos must be 0, 1 or 2; any other position gives a null key, and the equals call then throws.
	 */
	public String getNameByPosition(int pos) {
		String pk = cookbooks.get(pos);
		String result;

		if (pk
				.equals(Constants.PK.COOKBOOK.cookBook)) {
			result = UIUtils.getLocal(R.string.cook_book);
		} else if(pk
				.equals(Constants.PK.COOKBOOK.cocktailBook)) {
			result = UIUtils.getLocal(R.string.cocktail_book);
		} else {
			result = UIUtils.getLocal(R.string.allCookBooks);
		}

		return result;
	}
	
	public String getNameByPk(String pk) {
		return getNameByPosition(getPosition(pk));
	}
	
	public String getPk(int position) {
		String pk = cookbooks.get(position);
		return pk;
	}
	
	/**
	 * An unknown key falls back to position 0, so getNameByPk of an unknown key returns the
	 * all-cookbooks label.
	 */
	public Integer getPosition(String pk) {
		for (Map.Entry<Integer, String> entry : cookbooks.entrySet()) {
			if(entry.getValue().equals(pk)) {
				return entry.getKey();
			}
		}
		return 0;
	}
	

}
