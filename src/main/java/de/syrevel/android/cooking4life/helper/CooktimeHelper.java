/*
 * Lazily built singleton that maps positions 0 to 6 to the COOKTIME keys in Constants and to
 * localized labels, with the all entry at position 0. Its static map is filled only by the private
 * constructor, so it stays empty until getInstance has run once.
 */
package de.syrevel.android.cooking4life.helper;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.utils.UIUtils;

import java.util.HashMap;

public class CooktimeHelper {

	private static CooktimeHelper cooktimeHelper = null;

	private static HashMap<Integer, String> cooktimes = new HashMap<Integer, String>();

	private CooktimeHelper() {
		cooktimes.put(0, Constants.PK.COOKTIME.all);
		cooktimes.put(1, Constants.PK.COOKTIME.cooktime1);
		cooktimes.put(2, Constants.PK.COOKTIME.cooktime2);
		cooktimes.put(3, Constants.PK.COOKTIME.cooktime3);
		cooktimes.put(4, Constants.PK.COOKTIME.cooktime4);
		cooktimes.put(5, Constants.PK.COOKTIME.cooktime5);
		cooktimes.put(6, Constants.PK.COOKTIME.cooktime6);
	}

	static public CooktimeHelper getInstance() {
		if (cooktimeHelper == null) {
			cooktimeHelper = new CooktimeHelper();
		}
		return cooktimeHelper;
	}

	public int getCount() {
		return cooktimes.size();
	}

	/**
	 * The label is chosen by comparing the key, not the position: getName(3) finds cooktime3 and
	 * returns R.string.cooktime3. The all entry matches no branch and gets cooktime0. A position
	 * outside 0 to 6 gives a null key, and equals then throws.
	 */
	public String getName(int pos) {
		String pk = cooktimes.get(pos);
		String result;

		if (pk.equals(Constants.PK.COOKTIME.cooktime1)) {
			result = UIUtils.getLocal(R.string.cooktime1);
		} else if (pk.equals(Constants.PK.COOKTIME.cooktime2)) {
			result = UIUtils.getLocal(R.string.cooktime2);
		} else if (pk.equals(Constants.PK.COOKTIME.cooktime3)) {
			result = UIUtils.getLocal(R.string.cooktime3);
		} else if (pk.equals(Constants.PK.COOKTIME.cooktime4)) {
			result = UIUtils.getLocal(R.string.cooktime4);
		} else if (pk.equals(Constants.PK.COOKTIME.cooktime5)) {
			result = UIUtils.getLocal(R.string.cooktime5);
		} else if (pk.equals(Constants.PK.COOKTIME.cooktime6)) {
			result = UIUtils.getLocal(R.string.cooktime6);
		} else {			
			result = UIUtils.getLocal(R.string.cooktime0);
		}

		return result;
	}
	
	public String getPk(int position) {
		String pk = cooktimes.get(position);
		return pk;
	}

}
