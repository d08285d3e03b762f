package de.syrevel.android.cooking4life.vo;

/**
 * Topic value object. Every topic carries an image, set by TopicFactory.
 */
public class Topic {

	private String pk;
	private String summary;
	private String description;
	private Image image;
	
	private int counter;
	
	/**
	 * The adapter filter searches this text: summary and description, missing parts as "".
	 */
	public String toString(){
		return (summary == null ? "" : summary) + " " + (description == null ? "" : description);
	}
	
	/**
	 * @param counter the counter to set
	 */
	public void setCounter(int counter) {
		this.counter = counter;
	}
	/**
	 * @return the counter
	 */
	public int getCounter() {
		return counter;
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
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param image the image to set
	 */
	public void setImage(Image image) {
		this.image = image;
	}
	/**
	 * @return the image
	 */
	public Image getImage() {
		return image;
	}
	
}
