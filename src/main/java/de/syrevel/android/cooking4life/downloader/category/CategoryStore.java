/*
 * Process-wide singleton holding two separate caches: categories keyed by their counter, and
 * category lists keyed by request URI together with the time each list was stored. All methods
 * that read or change the maps are synchronized on the instance.
 */
package de.syrevel.android.cooking4life.downloader.category;

import de.syrevel.android.cooking4life.vo.Category;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CategoryStore 
{
	private static CategoryStore categoryStore = null;

	/**
	 * Keyed by Category.getCounter(), so adding a category with an existing counter replaces the
	 * earlier one.
	 */
	private HashMap<Integer, Category> hashMap;

	private HashMap<String, ArrayList<Category>> cachedLists;
	/**
	 * Time in milliseconds at which each URI's list was stored; it is written together with
	 * cachedLists and removed with it in flushList.
	 */
	private HashMap<String, Long> cachedListsDate;

	private CategoryStore() 
	{
		this.hashMap = new HashMap<Integer, Category>();
		cachedLists = new HashMap<String, ArrayList<Category>>();
		cachedListsDate = new HashMap<String, Long>();
	}

	public static CategoryStore getInstance() 
	{
		if (categoryStore == null) 
		{
			categoryStore = new CategoryStore();
		}
		return categoryStore;
	}

	public synchronized void add(Category category) 
	{
		hashMap.put(category.getCounter(), category);
	}

	public synchronized Category get(int position) 
	{
		Category cat = hashMap.get(position);
		return cat;
	}

	/**
	 * Returns null when no list is cached for the URI, which callers treat as a cache miss.
	 */
	public synchronized ArrayList<Category> getList(String uri) 
	{
		ArrayList<Category> list = cachedLists.get(uri);
		if (list == null)
			list = null;
		return list;
	}

	/**
	 * First write wins: once a URI has a list, later calls are ignored until flushList removes it,
	 * so the stored time stays that of the first store.
	 */
	public synchronized void setList(String uri, ArrayList<Category> list) 
	{
		if (cachedLists.get(uri) == null) 
		{
			cachedLists.put(uri, list);
			Long timeInMillies = Calendar.getInstance().getTimeInMillis();
			cachedListsDate.put(uri, timeInMillies);
		}
	}

	public synchronized void flushList(String uri) 
	{
		cachedLists.remove(uri);
		cachedListsDate.remove(uri);
	}

	/**
	 * Scans every stored category and returns the first whose pk equals the argument, or null if
	 * none matches.
	 */
	public synchronized Category getByID(String pk) 
	{
		Iterator<Map.Entry<Integer, Category>> it = hashMap.entrySet().iterator();
		while (it.hasNext()) 
		{
			Map.Entry<Integer, Category> pairs = it.next();
			Category cat = pairs.getValue();
			if (cat.getPk().equals(pk))
				return cat;
		}

		return null;
	}
}
