package de.syrevel.android.cooking4life.vo;

/**
 * Notification for the user. All values come from XML attributes, "" when missing.
 */
public class Notify {

	private String id;
	private String text;
	private String summary;
	private String date;
	private String type;
	private String notificationType;
	private String icon;
	private String pk;
	private boolean newFlag = false;
	
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}
	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	/**
	 * @param summary the summary to set
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}
	/**
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}
	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}
	/**
	 * @param type the type to set (comment, cooked, image or achievement)
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param notificationType the notificationType to set (recipe, cookingtip or other)
	 */
	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}
	/**
	 * @return the notificationType
	 */
	public String getNotificationType() {
		return notificationType;
	}
	/**
	 * @param icon the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}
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
	 * @param newFlag whether the notification is new
	 */
	public void setNewFlag(boolean newFlag) {
		this.newFlag = newFlag;
	}
	/**
	 * @return whether the notification is new
	 */
	public boolean isNewFlag() {
		return newFlag;
	}
	
}
