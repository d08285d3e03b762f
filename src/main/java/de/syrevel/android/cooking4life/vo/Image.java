package de.syrevel.android.cooking4life.vo;

import android.graphics.Bitmap;

/**
 * An image in three sizes, each with its own URL. The bitmaps are not kept in this object but in
 * ImageCache, keyed by the URL of their size, so a new Image with the same URLs finds a bitmap
 * that was downloaded earlier.
 */
public class Image {

	/**
	 * Size of an image. The downloader uses the small or medium URL for SMALL or MEDIUM and the
	 * big URL otherwise.
	 */
	public enum ImageSize { SMALL, MEDIUM, BIG }

	private String pk;
	private String smallImageUrl;
	private String mediumImageUrl;
	private String bigImageUrl;
	private String username;
	private String date;
	
	/**
	 * Starts as "" rather than null, because UserManager.isImageFromUser calls equals on it and an
	 * uploaded image never gets an author pk.
	 */
	private String authorPk = "";
	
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
	 * @return the smallImageUrl
	 */
	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	/**
	 * @param smallImageUrl the smallImageUrl to set
	 */
	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	/**
	 * @return the mediumImageUrl
	 */
	public String getMediumImageUrl() {
		return mediumImageUrl;
	}

	/**
	 * @param mediumImageUrl the mediumImageUrl to set
	 */
	public void setMediumImageUrl(String mediumImageUrl) {
		this.mediumImageUrl = mediumImageUrl;
	}

	/**
	 * @return the bigImageUrl
	 */
	public String getBigImageUrl() {
		return bigImageUrl;
	}

	/**
	 * @param bigImageUrl the bigImageUrl to set
	 */
	public void setBigImageUrl(String bigImageUrl) {
		this.bigImageUrl = bigImageUrl;
	}

	/**
	 * @param username the name of the user who uploaded the image
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @return the author's pk
	 */
	public String getAuthorPk() {
		return authorPk;
	}

	/**
	 * @param authorPk the author's pk to set
	 */
	public void setAuthorPk(String authorPk) {
		this.authorPk = authorPk;
	}

	/**
	 * @param bitmap the small bitmap to store in the ImageCache
	 */
	public void setSmallBitmap(Bitmap bitmap) {
		ImageCache.getInstance().addImageSmall(smallImageUrl, bitmap);
	}

	/**
	 * @return the medium bitmap from the ImageCache, or null if it is not cached
	 */
	public Bitmap getMediumBitmap() {
		return ImageCache.getInstance().getImageMedium(mediumImageUrl);
	}

	/**
	 * @param bitmap the medium bitmap to store in the ImageCache
	 */
	public void setMediumBitmap(Bitmap bitmap) {
		ImageCache.getInstance().addImageMedium(mediumImageUrl, bitmap);
	}

	/**
	 * @return the big bitmap from the ImageCache, or null if it is not cached
	 */
	public Bitmap getBigBitmap() {
		return ImageCache.getInstance().getImageBig(bigImageUrl);
	}

	/**
	 * @param bitmap the big bitmap to store in the ImageCache
	 */
	public void setBigBitmap(Bitmap bitmap) {
		ImageCache.getInstance().addImageBig(bigImageUrl, bitmap);
	}

	/**
	 * Text shown under the image: username and date separated by " - ". An empty or missing
	 * part is left out, so an image without both gives "".
	 * @return the info text
	 */
	public String getImageInfoText() {
		StringBuilder strBuilder = new StringBuilder();
		if(username!=null && username.length()>0)
			strBuilder.append(username);
		if(date!=null && date.length()>0){
			if(strBuilder.length()>0)
				strBuilder.append(" - ");
			strBuilder.append(date);
		}
		return strBuilder.toString();
	}
	
}
