package de.syrevel.android.cooking4life.vo;

import de.syrevel.android.cooking4life.factory.ImageFactory;

/**
 * Comment on a recipe or a cooking tip. The setters store their argument as given; CommentFactory
 * trims everything except the author's pk before.
 */
public class Comment {

	private String date;
	private String author;
	private String authorPk;
	private String text;
	private Image authorImage = null;
	
	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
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
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the author's image, built when the author's pk is set
	 */
	public Image getAuthorImage() {
		return this.authorImage;
	}
	
}
