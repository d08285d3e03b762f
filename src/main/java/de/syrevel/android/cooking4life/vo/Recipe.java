package de.syrevel.android.cooking4life.vo;

import de.syrevel.android.cooking4life.factory.ImageFactory;

import java.util.ArrayList;

/**
 * Most String setters trim their argument, so passing null to them throws. Difficulty, pk,
 * commentCount and the two original time fields are stored as given.
 */
public class Recipe{

	private String calories;	
	private String cooktime;
	private String preparationTime;
	private int counter;
	private String createDate;
	private String description;
	private String difficulty;
	private String pk;
	private ArrayList<Image> images;
	private String ingredients;
	private String portions;
	private int rating;
	private String summary;
	private String categoriesAsString = null;
	private ArrayList<String> categories;
	private ArrayList<String> categoryIDs;
	private String cookbook; //only the name
	private String author;
	private String authorPk;
	private String commentCount;
	private ArrayList<Comment> commentList = null; 
	private int cookedCount;
	private int favoriteCount;
	private ArrayList<CookingTip> cookingTipList;
	private String cooktimeOriginal;
	private String preparationTimeOriginal;
	private Image authorImage = null;
	private boolean edited = false;
	
	/**
	 * Images, categories and category ids start as null, not as empty lists. Callers must handle
	 * null until the setters run.
	 */
	public Recipe(){
		images = null;
		categories = null;
		categoryIDs = null;
		authorImage = null;
	}

	public String toString(){
		return summary;
	}
	
	/**
	 * @return the calories
	 */
	public String getCalories() {
		return calories;
	}

	/**
	 * @return the cooktime
	 */
	public String getCooktime() {
		return cooktime;
	}

	/**
	 * @return the preparationTime
	 */
	public String getPreparationTime() {
		return preparationTime;
	}
	
	/**
	 * @return the counter
	 */
	public int getCounter() {
		return counter;
	}

	/**
	 * @return the createDate
	 */
	public String getCreateDate() {
		return createDate;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the difficulty
	 */
	public String getDifficulty() {
		return difficulty;
	}

	/**
	 * @return the pk
	 */
	public String getPk() {
		return pk;
	}

	/**
	 * @return the images
	 */
	public ArrayList<Image> getImages() {
		return images;
	}

	/**
	 * @return the ingredients
	 */
	public String getIngredients() {
		return ingredients;
	}

	/**
	 * @return the portions
	 */
	public String getPortions() {
		return portions;
	}

	/**
	 * @return the rating
	 */
	public float getRating() {
		// The rating is stored as an int in hundredths. For example, 350 is returned as 3.5f.
		float erg = rating/100.0f;
		return erg;
	}

	/**
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * @param calories the calories to set
	 */
	public void setCalories(String calories) {
		this.calories = calories.trim();
	}

	/**
	 * @param cooktime the cooktime to set
	 */
	public void setCooktime(String cooktime) {
		this.cooktime = cooktime.trim();
	}

	/**
	 * @param preparationTime the preparationTime to set
	 */
	public void setPreparationTime(String preparationTime) {
		this.preparationTime = preparationTime.trim();
	}
	
	/**
	 * @param counter the counter to set
	 */
	public void setCounter(int counter) {
		this.counter = counter;
	}

	/**
	 * @param createDate the createDate to set
	 */
	public void setCreateDate(String createDate) {
		this.createDate = createDate.trim();
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description.trim();
	}

	/**
	 * @param difficulty the difficulty to set
	 */
	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	/**
	 * @param pk the pk to set
	 */
	public void setPk(String pk) {
		this.pk = pk;
	}

	/**
	 * @param images the images to set
	 */
	public void setImages(ArrayList<Image> images) {
		this.images = images;
	}

	/**
	 * @param ingredients the ingredients to set
	 */
	public void setIngredients(String ingredients) {
		this.ingredients = ingredients.trim();
	}

	/**
	 * @param portions the portions to set
	 */
	public void setPortions(String portions) {
		this.portions = portions.trim();
	}

	/**
	 * @param rating the rating to set
	 */
	public void setRating(int rating) {
		this.rating = rating;
	}

	/**
	 * @param summary the summary to set
	 */
	public void setSummary(String summary) {
		this.summary = summary.trim();
	}
	
	/**
	 * @return the categories
	 */
	public ArrayList<String> getCategories() {
		return categories;
	}
	
	/**
	 * @return alls categories as comma separated String
	 */
	public String getCategoriesAsString() {
		// This field caches the joined category string. It is reused until
		// setCategories clears it. Categories must be set before the first call.
		if(this.categoriesAsString!=null){
			return this.categoriesAsString;
		}else{
			StringBuilder strBuilder = new StringBuilder();
			for(String category : categories){
				// The separator goes only between entries. ["Soup", "Vegan"] becomes "Soup,
				// Vegan", and an empty list gives "".
				if(strBuilder.length()>0)
					strBuilder.append(", ");
				strBuilder.append(category);
			}
			this.categoriesAsString = strBuilder.toString();
			return categoriesAsString;
		}
	}

	/**
	 * @param categories the categories to set
	 */
	public void setCategories(ArrayList<String> categories) {
		this.categories = categories;
		// Clearing the cache forces the next getCategoriesAsString call to rebuild from the new
		// list. Changes made to the list in place are not seen once the string is cached.
		this.categoriesAsString = null;
	}
	
	/**
	 * @param cookbook the cookbook name to set
	 */
	public void setCookbook(String cookbook) {
		this.cookbook = cookbook.trim();
	}
	
	/**
	 * @return the cookbook
	 */
	public String getCookbook() {
		return cookbook;
	}
	
	/**
	 * @param author the author's name to set.
	 */
	public void setAuthor(String author) {
		this.author = author.trim();
	}
	
	/**
	 * @return the author's name
	 */
	public String getAuthor() {
		return author;
	}
	
	/**
	 * @param authorPk the author's pk to set.
	 */
	public void setAuthorPk(String authorPk) {
		this.authorPk = authorPk.trim();
		
		// The avatar is rebuilt from the trimmed pk every time it is set. Unlike ListEntry, this
		// happens even when the pk is empty.
		this.authorImage = ImageFactory.createUserImage(this.authorPk);
	}
	
	/**
	 * @return the author's pk
	 */
	public String getAuthorPk() {
		return authorPk;
	}
	
	/**
	 * Return the users avatar image
	 * @return the author's image
	 */
	public Image getAuthorImage() {
		return this.authorImage;
	}

	/**
	 * @param commentCount the commentCount to set
	 */
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	
	/**
	 * @return the commentCount
	 */
	public String getCommentCount() {
		return commentCount;
	}

	/**
	 * Returns a list of comments that were loaded for this recipe.
	 * @return ArrayList<Comment> of loaded comments to this recipe.
	 * If no comments were loaded yet null is returned.
	 */
	public ArrayList<Comment> getCommentList() {
		// Null means the comments have not been loaded, which is different from an empty list.
		return commentList;
	}

	/**
	 * Sets a list of comments.
	 */
	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}

	public void setCookedCount(int cookedCount){
		this.cookedCount = cookedCount;
	}
	
	public int getCookedCount() {
		return cookedCount;
	}
	
	public void setFavoriteCount(int favoriteCount){
		this.favoriteCount = favoriteCount;
	}
	
	public int getFavoriteCount() {
		return favoriteCount;
	}

	public ArrayList<CookingTip> getCookingTipList() {
		return cookingTipList;
	}

	public void setCookingTipList(ArrayList<CookingTip> cookingTipList) {
		this.cookingTipList = cookingTipList;
	}

	public String getCooktimeOriginal() {
		return cooktimeOriginal;
	}

	/**
	 * Stored untrimmed, unlike setCooktime.
	 */
	public void setCooktimeOriginal(String cooktimeOriginal) {
		this.cooktimeOriginal = cooktimeOriginal;
	}

	public String getPreparationTimeOriginal() {
		return preparationTimeOriginal;
	}

	public void setPreparationTimeOriginal(String preparationTimeOriginal) {
		this.preparationTimeOriginal = preparationTimeOriginal;
	}

	public ArrayList<String> getCategoryIDs() {
		return categoryIDs;
	}

	public void setCategoryIDs(ArrayList<String> categoriesIDs) {
		this.categoryIDs = categoriesIDs;
	}

	public boolean isEdited() {
		return edited;
	}

	public void setEdited(boolean edited) {
		this.edited = edited;
	}
	
	
}
