/*
 * Holds a key and summary text that ListEntry returns from getPk and getSummary when it carries no
 * recipe.
 */
package de.syrevel.android.cooking4life.vo;

public class CookingTipActivityEntry {

	private String pk;
	private String summary;
	
	public String getPk() {
		return pk;
	}
	public void setPk(String pk) {
		this.pk = pk;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
}
