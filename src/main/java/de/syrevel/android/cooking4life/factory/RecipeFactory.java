/*
 * Turns one recipe XML element into a ListEntry. When RecipeStore already holds a Recipe with the
 * same id, that Recipe is reused; otherwise a new one is built and registered there. On a cache
 * hit, only the text fields, images, comments, comment count, cookbook and categories are
 * overwritten. Author, rating, creation date, cooked and favorite counts, counter and cooking tips
 * keep their cached values. The private helpers read images, the first main image and cooking tips
 * from child elements, passing each image element to ImageFactory. In both branches the info
 * fields and main image go onto the list entry, not onto the recipe.
 */
package de.syrevel.android.cooking4life.factory;

import de.syrevel.android.cooking4life.downloader.recipe.RecipeStore;
import de.syrevel.android.cooking4life.vo.Comment;
import de.syrevel.android.cooking4life.vo.CookingTip;
import de.syrevel.android.cooking4life.vo.Image;
import de.syrevel.android.cooking4life.vo.ListEntry;
import de.syrevel.android.cooking4life.vo.Recipe;

import java.util.ArrayList;

import org.json.JSONException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Factory to create a instance of a recipe either by parsing the xml node or
 * updating the cached one.
 */
public class RecipeFactory extends BaseFactory {

	/**
	 * Obtain a list entry holding a recipe, based on the passed xml node.
	 * 
	 * @param recipeXML
	 *            to load the recipe
	 * @return list entry with the loaded recipe
	 * @throws JSONException
	 *             error parsing the recipe
	 */
	public static ListEntry create(Element recipeXML) throws JSONException {
		// first: tag attributs

		ListEntry listRecipeEntry;

		// The id attribute is the cache key, so it is read first and the lookup below uses it to
		// choose between updating and creating.
		String id = FactoryHelper.fillFromTagAttribut(recipeXML, "id");

		Recipe myCachedRecipe = RecipeStore.getInstance().getByID(id);

		// On a cache hit the existing Recipe object is changed in place, so any code already
		// holding it sees the new values.
		if (myCachedRecipe != null) {
			// we have the element in the store,
			// so we only have to update its content
			String infotext = FactoryHelper.fillFromTagContent(recipeXML,
					"infotext");
			String infoicon = FactoryHelper.fillFromTagContent(recipeXML,
					"infoicon");
			String infousername = FactoryHelper.fillFromTagContent(recipeXML,
					"infousername");
			String infouserid = FactoryHelper.fillFromTagContent(recipeXML,
					"infouserid");

			// Images and comments replace the cached lists as a whole rather than being merged
			// into them.
			ArrayList<Image> Images = RecipeFactory.fillImages(recipeXML);
			ArrayList<Comment> CommentList = RecipeFactory.fillComments(recipeXML);
			String commentCount = FactoryHelper.fillFromTagContent(recipeXML,
					"commentCount");
			String edited = FactoryHelper.fillFromTagContent(recipeXML,
					"edited");

			myCachedRecipe.setImages(Images);
			myCachedRecipe.setCommentList(CommentList);
			myCachedRecipe.setCommentCount(commentCount);

			String summary = FactoryHelper.fillFromTagContent(recipeXML,
					"summary");
			String ingredients = FactoryHelper.fillFromTagContent(recipeXML,
					"ingredients");
			String description = FactoryHelper.fillFromTagContent(recipeXML,
					"description");
			String portions = FactoryHelper.fillFromTagContent(recipeXML,
					"portions");
			String cooktime = FactoryHelper.fillFromTagContent(recipeXML,
					"cookTime");
			String cooktimeOriginal = FactoryHelper.fillFromTagContent(
					recipeXML, "cookTimeOriginal");
			String preparationTime = FactoryHelper.fillFromTagContent(recipeXML,
					"preparationTime");
			String preparationTimeOriginal = FactoryHelper.fillFromTagContent(
					recipeXML, "preparationTimeOriginal");
			String difficulty = FactoryHelper.fillFromTagContent(recipeXML,
					"levelOfDifficulty");
			String calories = FactoryHelper.fillFromTagContent(recipeXML,
					"calorieProPortion");
			// Unlike the fields above, the cookbook comes from the recipeTypeID attribute, not
			// from a child element.
			String cookbook = FactoryHelper.fillFromTagAttribut(recipeXML,
					"recipeTypeID");

			myCachedRecipe.setSummary(summary);
			myCachedRecipe.setCalories(calories);

			myCachedRecipe.setCooktime(cooktime);
			myCachedRecipe.setCooktimeOriginal(cooktimeOriginal);
			myCachedRecipe.setPreparationTime(preparationTime);
			myCachedRecipe.setPreparationTimeOriginal(preparationTimeOriginal);

			myCachedRecipe.setDescription(description);
			myCachedRecipe.setIngredients(ingredients);
			myCachedRecipe.setPortions(portions);
			myCachedRecipe.setDifficulty(difficulty);

			myCachedRecipe.setCookbook(cookbook);
			// Any non-empty edited text sets the flag. This branch never clears the flag, so an
			// empty value leaves the cached flag as it was.
			if (edited.length() > 0 || edited.equals("true")) {
				myCachedRecipe.setEdited(true);
			}

			ArrayList<String> categoryNames = RecipeFactory
					.fillCategories(recipeXML);
			ArrayList<String> categoryIDs = RecipeFactory
					.fillCategoryIDs(recipeXML);
			myCachedRecipe.setCategories(categoryNames);
			myCachedRecipe.setCategoryIDs(categoryIDs);

		// Info text, icon and user fields belong to the list entry, so they are read again on
		// every call even when the recipe is cached.
		listRecipeEntry = new ListEntry(myCachedRecipe, infotext, infoicon,
					infousername, infouserid);

		// This is null when the element has no mainImage or the mainImage holds no image.
		Image mainImage = getMainImages(recipeXML);
		listRecipeEntry.setMainImage(mainImage);
		} else {

			// On a cache miss, rating, createDate and cookbook are read as attributes of the
			// recipe element and every other field as child element content.
			String rating = FactoryHelper.fillFromTagAttribut(recipeXML,
					"rating");
			String createDate = FactoryHelper.fillFromTagAttribut(recipeXML,
					"createDate");
			String cookbook = FactoryHelper.fillFromTagAttribut(recipeXML,
					"recipeTypeID");

			String infotext = FactoryHelper.fillFromTagContent(recipeXML,
					"infotext");
			String infoicon = FactoryHelper.fillFromTagContent(recipeXML,
					"infoicon");
			String infousername = FactoryHelper.fillFromTagContent(recipeXML,
					"infousername");
			String infouserid = FactoryHelper.fillFromTagContent(recipeXML,
					"infouserid");

			String summary = FactoryHelper.fillFromTagContent(recipeXML,
					"summary");

			String ingredients = FactoryHelper.fillFromTagContent(recipeXML,
					"ingredients");
			String description = FactoryHelper.fillFromTagContent(recipeXML,
					"description");
			String portions = FactoryHelper.fillFromTagContent(recipeXML,
					"portions");

			String cooktime = FactoryHelper.fillFromTagContent(recipeXML,
					"cookTime");
			String cooktimeOriginal = FactoryHelper.fillFromTagContent(
					recipeXML, "cookTimeOriginal");
			String preparationTime = FactoryHelper.fillFromTagContent(recipeXML,
					"preparationTime");
			String preparationTimeOriginal = FactoryHelper.fillFromTagContent(
					recipeXML, "preparationTimeOriginal");
			String difficulty = FactoryHelper.fillFromTagContent(recipeXML,
					"levelOfDifficulty");
			String calories = FactoryHelper.fillFromTagContent(recipeXML,
					"calorieProPortion");

			String author = FactoryHelper.fillFromTagContent(recipeXML,
					"author");
			String authorPk = FactoryHelper.fillFromTagContent(recipeXML,
					"authorPk");
			String commentCount = FactoryHelper.fillFromTagContent(recipeXML,
					"commentCount");
			String cookedCount = FactoryHelper.fillFromTagContent(recipeXML,
					"cookedCount");
			String favoriteCount = FactoryHelper.fillFromTagContent(recipeXML,
					"favoriteCount");
			String edited = FactoryHelper.fillFromTagContent(recipeXML,
					"edited");

			ArrayList<Image> Images = RecipeFactory.fillImages(recipeXML);
			ArrayList<String> categoryNames = RecipeFactory
					.fillCategories(recipeXML);
			ArrayList<String> categoryIDs = RecipeFactory
					.fillCategoryIDs(recipeXML);
			ArrayList<Comment> CommentList = RecipeFactory.fillComments(recipeXML);
			// Cooking tips are parsed only for new recipes; the update branch leaves the cached
			// list untouched.
			ArrayList<CookingTip> CookingTipList = RecipeFactory.fillCookingTips(recipeXML);
			// Each new recipe gets a counter from the inherited generateCounter; cached recipes
			// keep the counter they already have.
			int counter = generateCounter();

			Recipe myRecipe = new Recipe();

			myRecipe.setAuthor(author);
			myRecipe.setAuthorPk(authorPk);
			myRecipe.setCommentCount(commentCount);
			myRecipe.setSummary(summary);
			myRecipe.setCalories(calories);
			myRecipe.setCooktime(cooktime);
			myRecipe.setCooktimeOriginal(cooktimeOriginal);
			myRecipe.setPreparationTime(preparationTime);
			myRecipe.setPreparationTimeOriginal(preparationTimeOriginal);
			myRecipe.setCounter(counter);
			myRecipe.setCreateDate(createDate);
			myRecipe.setDescription(description);
			myRecipe.setIngredients(ingredients);
			myRecipe.setPortions(portions);
			myRecipe.setDifficulty(difficulty);
			myRecipe.setPk(id);
			myRecipe.setImages(Images);

			// An empty rating becomes 0. Any other text must be a plain decimal int: "4" gives 4,
			// while "4.5" throws NumberFormatException out of create.
			if (rating.length() == 0) {
				myRecipe.setRating(0);
			} else {
				myRecipe.setRating(Integer.parseInt(rating));
			}

			// The cooked and favorite counts follow the same empty-means-zero rule.
			if (cookedCount.length() == 0) {
				myRecipe.setCookedCount(0);
			} else {
				myRecipe.setCookedCount(Integer.parseInt(cookedCount));
			}

			if (favoriteCount.length() == 0) {
				myRecipe.setFavoriteCount(0);
			} else {
				myRecipe.setFavoriteCount(Integer.parseInt(favoriteCount));
			}

			// As in the update branch, any non-empty edited text marks the recipe as edited;
			// otherwise the flag keeps its default from the Recipe constructor.
			if (edited.length() > 0 || edited.equals("true")) {
				myRecipe.setEdited(true);
			}

			myRecipe.setCategories(categoryNames);
			myRecipe.setCategoryIDs(categoryIDs);
			myRecipe.setCookbook(cookbook);
			myRecipe.setCommentList(CommentList);
			myRecipe.setCookingTipList(CookingTipList);

			// at the end save it in the store
			RecipeStore.getInstance().add(myRecipe);
			
			// The recipe was just added to RecipeStore, the same store that getByID queried above,
			// so the entry and the store share one object.
			listRecipeEntry = new ListEntry(myRecipe, infotext,
					infoicon, infousername, infouserid);
			
			Image mainImage = getMainImages(recipeXML);
			listRecipeEntry.setMainImage(mainImage);
			
		}

		return listRecipeEntry;

	}



	/**
	 * Collects every image element below the first images element, in document order. The recipe
	 * must contain an images element, because item(0) gives null otherwise and the next line calls
	 * a method on it. An images element with no children gives an empty list.
	 */
	private static ArrayList<Image> fillImages(Element rezeptXML) {

		ArrayList<Image> resultList = new ArrayList<Image>();

		// getElementsByTagName searches all descendants, so this finds the first images element at
		// any depth, not only a direct child.
		Element tmpTag = (Element) (rezeptXML.getElementsByTagName("images"))
				.item(0);
		NodeList tmpNodeList = tmpTag.getElementsByTagName("image");

		for (int i = 0; i < tmpNodeList.getLength(); i++) {
			tmpTag = (Element) tmpNodeList.item(i);
			Image image = ImageFactory.create(tmpTag);
			resultList.add(image);

		}

		return resultList;
	}

	/**
	 * Returns the first image element inside the first mainImage element, or null when either is
	 * absent. Unlike fillImages, it checks both steps before reading.
	 */
	private static Image getMainImages(Element rezeptXML) {
		Element tmpTag;
		Image result = null;

		NodeList tmpNodeList = (rezeptXML).getElementsByTagName("mainImage");

		if (tmpNodeList != null) {
			tmpTag = (Element) tmpNodeList.item(0);
			if (tmpTag != null) {
				tmpNodeList = (tmpTag).getElementsByTagName("image");
				if (tmpNodeList != null && tmpNodeList.getLength() != 0) {
					tmpTag = (Element) tmpNodeList.item(0);
					result = ImageFactory.create(tmpTag);
				}
			}
		}
		return result;
	}

	/**
	 * Builds one CookingTip per cookingtip element under the first cookingtips element, taking the
	 * pk from the id attribute and the summary from a child element. As with images in fillImages,
	 * a cookingtips element must be present.
	 */
	private static ArrayList<CookingTip> fillCookingTips(Element rezeptXML) {
		Element tmpTag;
		ArrayList<CookingTip> resultList = new ArrayList<CookingTip>();
		tmpTag = (Element) (rezeptXML.getElementsByTagName("cookingtips"))
				.item(0);
		NodeList tmpNodeList = tmpTag.getElementsByTagName("cookingtip");

		for (int i = 0; i < tmpNodeList.getLength(); i++) {

			tmpTag = (Element) tmpNodeList.item(i);
			CookingTip cookingTip = new CookingTip();

			String id = FactoryHelper.fillFromTagAttribut(tmpTag, "id");
			String summary = FactoryHelper.fillFromTagContent(tmpTag, "summary");
			
			cookingTip.setPk(id);
			cookingTip.setSummary(summary);

			resultList.add(cookingTip);
		}
		return resultList;
	}

}
