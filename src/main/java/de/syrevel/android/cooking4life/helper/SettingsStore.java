/*
 * Holds one lazily created, process-wide string map. add overwrites an existing key, and get
 * returns null for a key that was never added.
 */
package de.syrevel.android.cooking4life.helper;

import java.util.HashMap;

public class SettingsStore {

	private HashMap<String, String> settingsHashmap = new HashMap<String, String>(); 
	
	private static SettingsStore settingsStore = null;
	
	private SettingsStore(){}
	public static SettingsStore getInstance(){
		if(settingsStore == null){
			settingsStore = new SettingsStore();
		}
		return settingsStore;
	}
	
	public void add(String key, String value){
		settingsHashmap.put(key, value);
	}
	
	public String get(String key){
		return settingsHashmap.get(key);
	}
}
