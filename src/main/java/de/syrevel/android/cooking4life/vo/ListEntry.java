package de.syrevel.android.cooking4life.vo;

import de.syrevel.android.cooking4life.factory.ImageFactory;

/**
 * ListEntry is the Listentry as used by lists to display a recipe or a cooking tip.
 *
 */
public class ListEntry {

	private String infoText;
	private String infoIcon;
	private String infoUserName;
	private String infoUserId;
	private Recipe recipe = null;
	private CookingTipActivityEntry cookingTipActivityEntry = null;
	private Image mainImage;
	private Image authorImage = null;
	
	/**
	 * infoUserId must not be null, because it is trimmed. A blank id after trimming means no
	 * author image is created.
	 */
	public ListEntry(Recipe inRecipe, String infoText, String infoIcon, String infoUserName, String infoUserId){
		this.infoText = infoText;
		this.infoIcon = infoIcon;
		this.infoUserName = infoUserName;
		this.infoUserId = infoUserId.trim();
		recipe = inRecipe;
		// The author image is built only for a non-blank user id, so getInfoUserImage can return
		// null.
		if(this.infoUserId.length()>0)
			authorImage = ImageFactory.createUserImage(this.infoUserId);
	}
	
	/**
	 * Entry for a cooking tip. The recipe stays null, which the pk, summary and counter getters
	 * rely on.
	 */
	public ListEntry(CookingTipActivityEntry inCookingTipActivityEntry,String infoText, String infoIcon, String infoUserName, String infoUserId){
		this.infoText = infoText;
		this.infoIcon = infoIcon;
		this.infoUserName = infoUserName;
		this.infoUserId = infoUserId.trim();
		cookingTipActivityEntry = inCookingTipActivityEntry;
		if(this.infoUserId.length()>0)
			authorImage = ImageFactory.createUserImage(this.infoUserId);
	}
	
	public String getInfoText() {
		return infoText;
	}

	public String getInfoIcon() {
		return infoIcon;
	}
	
	public Recipe getRecipe() {
		return recipe;
	}
	
	/**
	 * Store a mainImage for this Recipe that can be displayed in a list.
	 * @param mainImage
	 */
	public void setMainImage(Image mainImage) {
		this.mainImage = mainImage;
	}


	/**
	 * Return the image that is displayed with the recipe in a list.
	 * @return mainImage
	 */
	public Image getMainImage() {
		return this.mainImage;
	}

	public CookingTipActivityEntry getCookingTipActivityEntry() {
		return cookingTipActivityEntry;
	}

	public void setCookingTipActivityEntry(CookingTipActivityEntry cookingTipActivityEntry) {
		this.cookingTipActivityEntry = cookingTipActivityEntry;
	}

	/**
	 * A recipe takes precedence over a cooking tip. An entry with neither returns an empty string
	 * rather than null.
	 */
	public String getPk(){
		if(recipe!=null)
			return recipe.getPk();
		else if(cookingTipActivityEntry!=null)
			return cookingTipActivityEntry.getPk();
		else
			return "";
	}
	
	public String getSummary(){
		if(recipe!=null)
			return recipe.getSummary();
		else if(cookingTipActivityEntry!=null)
			return cookingTipActivityEntry.getSummary();
		else 
			return "";
	}

	/**
	 * Only recipes carry a counter, so cooking tip entries always report 0.
	 */
	public long getCounter() {
		if(recipe!=null)
			return recipe.getCounter();
		else
			return 0;
	}

	/**
	 * @return the infoUserName
	 */
	public String getInfoUserName() {
		return infoUserName;
	}

	/**
	 * @return the infoUserId
	 */
	public String getInfoUserId() {
		return infoUserId;
	}

	public Image getInfoUserImage() {
		return authorImage;
	}
	
	
	
}
