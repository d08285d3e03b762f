/*
 * Lazily built singleton that maps positions 0 to 4 to the DIFFICULTY keys in Constants and to
 * localized labels, with the all entry at position 0. Its static map is filled only by the private
 * constructor on the first getInstance call.
 */
package de.syrevel.android.cooking4life.helper;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.utils.UIUtils;

import java.util.HashMap;

public class DifficultyHelper {

	private static DifficultyHelper difficultyHelper = null;

	private static HashMap<Integer, String> difficulties = new HashMap<Integer, String>();

	private DifficultyHelper() {
		difficulties.put(0, Constants.PK.DIFFICULTY.all);
		difficulties.put(1, Constants.PK.DIFFICULTY.diff1);
		difficulties.put(2, Constants.PK.DIFFICULTY.diff2);
		difficulties.put(3, Constants.PK.DIFFICULTY.diff3);
		difficulties.put(4, Constants.PK.DIFFICULTY.diff4);
	}

	static public DifficultyHelper getInstance() {
		if (difficultyHelper == null) {
			difficultyHelper = new DifficultyHelper();
		}
		return difficultyHelper;
	}

	public int getCount() {
		return difficulties.size();
	}

	/**
	 * The key stored at pos chooses the label: diff1 to diff4 map to their own strings and the all
	 * entry to diff0, so getName(2) returns R.string.diff2. pos must be between 0 and 4, or equals
	 * is called on null.
	 */
	public String getName(int pos) {
		String pk = difficulties.get(pos);
		String result;

		if (pk.equals(Constants.PK.DIFFICULTY.diff1)) {
			result = UIUtils.getLocal(R.string.diff1);
		} else if (pk.equals(Constants.PK.DIFFICULTY.diff2)) {
			result = UIUtils.getLocal(R.string.diff2);
		} else if (pk.equals(Constants.PK.DIFFICULTY.diff3)) {
			result = UIUtils.getLocal(R.string.diff3);
		} else if (pk.equals(Constants.PK.DIFFICULTY.diff4)) {
			result = UIUtils.getLocal(R.string.diff4);
		} else {			
			result = UIUtils.getLocal(R.string.diff0);
		}

		return result;
	}
	
	public String getPk(int position) {
		String pk = difficulties.get(position);
		return pk;
	}

}
