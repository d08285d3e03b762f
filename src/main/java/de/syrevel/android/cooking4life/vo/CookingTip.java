package de.syrevel.android.cooking4life.vo;

import de.syrevel.android.cooking4life.factory.ImageFactory;

import java.util.ArrayList;

/**
 * Cooking tip value object. The setters store their argument as given. A tip inside a recipe only
 * gets pk and summary; the lists then stay null.
 */
public class CookingTip {

	private String pk;
	private String summary;
	private String description;
	private int counter;
	private String commentCount;
	private String author;
	
	/**
	 * Starts as "" rather than null, because UserManager.isCookingTipFromUser calls equals on it.
	 */
	private String authorPk = "";
	private Image authorImage = null;
	private ArrayList<Comment> commentList = null;
	private ArrayList<String> categories = null;
	private ArrayList<String> categoryIDs = null;
	private ArrayList<Image> images = null;
	
	/**
	 * The adapter filter searches this text, so a tip also matches on its description. Missing
	 * parts count as "".
	 */
	public String toString(){
		return (summary == null ? "" : summary) + " " + (description == null ? "" : description);
	}
	
	/**
	 * @return the pk
	 */
	public String getPk() {
		return pk;
	}

	/**
	 * @param pk the pk to set
	 */
	public void setPk(String pk) {
		this.pk = pk;
	}

	/**
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * @param summary the summary to set
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the counter
	 */
	public int getCounter() {
		return counter;
	}

	/**
	 * @param counter the counter to set
	 */
	public void setCounter(int counter) {
		this.counter = counter;
	}

	/**
	 * @return the commentCount
	 */
	public String getCommentCount() {
		return commentCount;
	}

	/**
	 * @param commentCount the commentCount to set
	 */
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * @return the author's name
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @param author the author's name to set.
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * @return the author's pk
	 */
	public String getAuthorPk() {
		return authorPk;
	}

	/**
	 * @param authorPk the author's pk to set.
	 */
	public void setAuthorPk(String authorPk) {
		this.authorPk = authorPk;
		
		// The avatar is rebuilt from the pk every time it is set.
		this.authorImage = ImageFactory.createUserImage(this.authorPk);
	}

	/**
	 * @return the author's image, built when the author's pk is set
	 */
	public Image getAuthorImage() {
		return this.authorImage;
	}

	/**
	 * @return the comments of this tip
	 */
	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	/**
	 * @param commentList the comments to set
	 */
	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}

	/**
	 * @param categories the category names to set
	 */
	public void setCategories(ArrayList<String> categories) {
		this.categories = categories;
	}

	/**
	 * @return the categoryIDs
	 */
	public ArrayList<String> getCategoryIDs() {
		return categoryIDs;
	}

	/**
	 * @param categoryIDs the categoryIDs to set
	 */
	public void setCategoryIDs(ArrayList<String> categoryIDs) {
		this.categoryIDs = categoryIDs;
	}

	/**
	 * @return the images
	 */
	public ArrayList<Image> getImages() {
		return images;
	}

	/**
	 * @param images the images to set
	 */
	public void setImages(ArrayList<Image> images) {
		this.images = images;
	}
	
}
