package de.syrevel.android.cooking4life.vo;

/**
 * One line of a recipe's ingredients, split into the amount (key, e.g. "200 g") and the rest of
 * the line (value). Immutable.
 */
public class Ingredient {

	private final String key;
	private final String value;
	
	public Ingredient(String key, String value){
		this.key = key;
		this.value = value;
	}
	
	/**
	 * @return the key (the amount)
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the value (the rest of the line)
	 */
	public String getValue() {
		return value;
	}
	
}
