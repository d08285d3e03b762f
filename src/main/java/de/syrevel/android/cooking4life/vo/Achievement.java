package de.syrevel.android.cooking4life.vo;

/**
 * Achievement value object. The same instance is shared by AchievementManager and UserManager, so
 * identity is enough to find it in a list.
 */
public class Achievement {

	private String pk;
	private String date;
	private boolean isNew = false;
	
	/**
	 * @param pk the pk to set
	 */
	public void setPk(String pk) {
		this.pk = pk;
	}
	/**
	 * @return the pk
	 */
	public String getPk() {
		return pk;
	}
	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * @param isNew whether the achievement is new
	 */
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	/**
	 * @return whether the achievement is new
	 */
	public boolean isNew() {
		return isNew;
	}
	
}
