/*
 * Process-wide singleton cache holding recipes by counter and downloaded entry lists by request
 * URL. Lists expire one hour after first being stored: getList drops an older list and reports a
 * miss, so the caller downloads again and setList stores the fresh copy. All instance methods
 * synchronize on the single instance.
 */
package de.syrevel.android.cooking4life.downloader.recipe;

import de.syrevel.android.cooking4life.vo.ListEntry;
import de.syrevel.android.cooking4life.vo.Recipe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RecipeStore {
	private static RecipeStore recipeStore = null;
	private HashMap<Integer, Recipe> recipeHashmap;
	private HashMap<String, ArrayList<ListEntry>> cachedLists;
	/**
	 * Store time in milliseconds per URL; getList treats a list without a recorded time as stale
	 * and flushes it.
	 */
	private HashMap<String, Long> cachedListsDate;
	
	private RecipeStore() {
		recipeHashmap = new HashMap<Integer, Recipe>();
		cachedLists = new HashMap<String, ArrayList<ListEntry>>();
		cachedListsDate = new HashMap<String, Long>();
	}
	
	public static RecipeStore getInstance() {
		if (recipeStore == null)
			recipeStore = new RecipeStore();
		return recipeStore;
	}

	public synchronized void add(Recipe recipe) {
		recipeHashmap.put(recipe.getCounter(), recipe);
	}

	public synchronized Recipe get(int counter) {
		return recipeHashmap.get(counter);
	}
	
	/**
	 * Linear scan comparing primary keys, stopping at the first match; nothing happens when no
	 * recipe matches.
	 */
	public synchronized void remove(String recipeID) {
		Iterator<Map.Entry<Integer, Recipe>> it = recipeHashmap.entrySet().iterator();
		while (it.hasNext()) {
	        @SuppressWarnings("rawtypes")
			Map.Entry pairs = (Map.Entry)it.next();
	        Recipe recipe = (Recipe) pairs.getValue();
	        if(recipe.getPk().equals(recipeID)) {
	        	it.remove(); // avoids a ConcurrentModificationException
	        	return;
	        }
	    }
	}
	
	public synchronized ArrayList<ListEntry> getList(String url) {
		ArrayList<ListEntry> list = cachedLists.get(url);
		
		if(list == null) {
			return null;
		}
		
		Long startTime = cachedListsDate.get(url);
		if(startTime != null) {
			Calendar cal = Calendar.getInstance();
			// Example: a list stored at time T and read at T + 3600001 ms is flushed and null is
			// returned; read at exactly T + 3600000 it is still returned.
			Long elapsed = cal.getTimeInMillis() - startTime;
			
			//1 Stunde => 3600000
			if(elapsed > 3600000) {
				flushList(url);
				return null;
			}else{
				return list;
			}
		}else{
			flushList(url);
			return null;
		}
	}
	
	public synchronized void setList(String url, ArrayList<ListEntry> list) {
		//random results are never cached
		if(url.startsWith("http://www.recipes-app.example/rest_3.0.php?menu=getRandom")) return;

		// A URL that already has a list keeps it and its original time, so expiry counts from the
		// first store rather than the latest.
		ArrayList<ListEntry> preChecklist = cachedLists.get(url);
		
		if(preChecklist == null) {
			cachedLists.put(url, list);
			
			Long startTime = Calendar.getInstance().getTimeInMillis();
			cachedListsDate.put(url, startTime);
		}
	}
	
	public synchronized void flushList(String url) {
		cachedLists.remove(url);
		cachedListsDate.remove(url);
	}
	
	/**
	 * Empties the cached lists only; recipes stay resolvable by counter and are updated in place
	 * when the lists are loaded again.
	 */
	public synchronized void flushAllLists() {
		cachedLists.clear();
		cachedListsDate.clear();
	}
	
	/**
	 * Like remove, scans all recipes by primary key and returns the first match, or null when none
	 * matches.
	 */
	public synchronized Recipe getByID(String recipeID) {
		Iterator<Map.Entry<Integer, Recipe>> it = recipeHashmap.entrySet().iterator();
		while (it.hasNext()) {
	        @SuppressWarnings("rawtypes")
			Map.Entry pairs = (Map.Entry)it.next();
	        Recipe recipe = (Recipe) pairs.getValue();
	        if(recipe.getPk().equals(recipeID)) {
	        	return recipe;
	        }
	    }
		
		return null;
	}
}
