/*
 * Holds cooking tips in memory for the whole process, in a single lazily created instance. One map
 * finds tips by counter. A second map caches the tip list for each request URI, and a third
 * records when each list was first stored. Every instance method is synchronized on that instance,
 * so background tasks and the UI thread see consistent maps. getList drops lists that are older
 * than an hour or have no timestamp. setList only fills an empty slot, so a list refreshes only
 * after it has been flushed or has expired.
 */
package de.syrevel.android.cooking4life.downloader.cookingtip;

import de.syrevel.android.cooking4life.vo.CookingTip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CookingTipStore {
	
	private static CookingTipStore cookingTipStore = null;
	/**
	 * Keyed by the tip's counter; adding a tip with an existing counter replaces the earlier one.
	 */
	private HashMap<Integer, CookingTip> hashMap = new HashMap<Integer, CookingTip>();
	private HashMap<String, ArrayList<CookingTip>> cachedLists = new HashMap<String, ArrayList<CookingTip>>();
	/**
	 * Milliseconds since the epoch at which each URI's list was first stored, kept in step with
	 * cachedLists.
	 */
	private HashMap<String, Long> cachedListsDate = new HashMap<String, Long>();

	
	private CookingTipStore() 
	{
		
	}
	
	public static CookingTipStore getInstance()
	{
		if( cookingTipStore == null ) {
			cookingTipStore = new CookingTipStore();
		}
		return cookingTipStore;
	}
	
	public synchronized void add(CookingTip cookingTip) 
	{
		hashMap.put(cookingTip.getCounter(), cookingTip);
	}

	public synchronized CookingTip get(int counter) 
	{
		return hashMap.get(counter);
	}

	/**
	 * Linear scan returning the first tip whose pk equals the id, or null; HashMap iteration order
	 * is unspecified, so with duplicate pks which one is returned is not fixed.
	 */
	public synchronized CookingTip getByID(String cookingTipID) 
	{
		Iterator<Map.Entry<Integer, CookingTip>> it = hashMap.entrySet().iterator();
		
		CookingTip cookingTip = null;
		
		while (it.hasNext()) {
			Map.Entry<Integer, CookingTip> pairs = it.next();
			cookingTip = pairs.getValue();
			if ( cookingTip.getPk().equals(cookingTipID) ) {
				return cookingTip;
			}
		}
		return null;
				
	}

	public synchronized ArrayList<CookingTip> getList(String uri) 
	{
		ArrayList<CookingTip> list = cachedLists.get(uri);
		if ( list == null ) {
			// nothing
		} else {
			// A list with no recorded time is treated as expired and flushed.
			Long startDate = cachedListsDate.get(uri);
			if ( startDate != null ) {
				Calendar now = Calendar.getInstance();
				Long diff = now.getTimeInMillis() - startDate;
				// cached lists expire after one hour
				if ( diff > 3600000 ) {
					this.flushList(uri);
					list = null;  
				}
			} else {
				this.flushList(uri);
				list = null;  
			}
		}
		return list;
	}

	
	public synchronized void setList(String uri, ArrayList<CookingTip> list) 
	{
		ArrayList<CookingTip> oldList = cachedLists.get(uri);
		// The first list stored for a URI wins; later calls neither replace it nor refresh its
		// timestamp.
		if ( oldList == null ) {
			cachedLists.put(uri, list);
			Calendar now = Calendar.getInstance();
			Long time = now.getTimeInMillis();
			cachedListsDate.put(uri, time);
		}
	}

	public synchronized void flushList(String uri) 
	{
		cachedLists.remove(uri);
		cachedListsDate.remove(uri);
	}

	public synchronized void flushAllLists() 
	{
		// Replaces all three maps, so the tips by counter are cleared along with the cached lists.
		hashMap = new HashMap<Integer, CookingTip>();
		cachedLists = new HashMap<String, ArrayList<CookingTip>>();
		cachedListsDate = new HashMap<String, Long>();
	}

	/**
	 * Returns the counter key of the first tip whose pk matches, or -1 when none does.
	 */
	public synchronized int getPosition(String cookingTipID)
	{
		Iterator<Map.Entry<Integer, CookingTip>> it = hashMap.entrySet().iterator();
		
		int counter = -1;
		CookingTip cookingTip;
		
		while (it.hasNext()) {
			Map.Entry<Integer, CookingTip> pairs = it.next();
			cookingTip = pairs.getValue();
			if ( cookingTip.getPk().equals(cookingTipID) ) {
				counter = pairs.getKey();
				break;
			}
		}
		return counter;
	}

}
