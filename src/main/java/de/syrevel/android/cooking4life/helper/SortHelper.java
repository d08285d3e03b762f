/*
 * Maps list positions 0 to 5 to sort keys through one lazily created instance. getPk returns the
 * key and getName returns its localized label.
 */
package de.syrevel.android.cooking4life.helper;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.utils.UIUtils;

import java.util.HashMap;

public class SortHelper {

	private static SortHelper sortHelper = null;
	private static HashMap<Integer, String> sorts = new HashMap<Integer, String>();
	private SortHelper() {
		sorts.put(0, "relevance");
		sorts.put(1, "name");
		sorts.put(2, "rating");
		sorts.put(3, "date");
		sorts.put(4, "cooked");
		sorts.put(5, "favorited");
	}
	
	public static SortHelper getInstance(){
		if (null == sortHelper) {
			sortHelper = new SortHelper();
		}
		return sortHelper;
	}
	
	public int getCount(){
		return sorts.size();
	}
	public String getName(int position){
		// A position outside 0 to 5 gives null here, so equals throws NullPointerException,
		// whereas getPk simply returns null.
		String string = sorts.get(position);
		if(string.equals("relevance")){
			return UIUtils.getLocal(R.string.sort0);
		}
		if(string.equals("name")){
			return UIUtils.getLocal(R.string.sort1);
		}
		if(string.equals("rating")){
			return UIUtils.getLocal(R.string.sort2);
		}
		if(string.equals("date")){
			return UIUtils.getLocal(R.string.sort3);
		}
		if(string.equals("cooked")){
			return UIUtils.getLocal(R.string.sort4);
		}
		if(string.equals("favorited")){
			return UIUtils.getLocal(R.string.sort5);
		}
		return "";
	}
	
	public String getPk(int position){
		String string = sorts.get(position);
		return string;
	}
}
