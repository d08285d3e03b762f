package de.syrevel.android.cooking4life.factory;

import de.syrevel.android.cooking4life.downloader.category.CategoryStore;
import de.syrevel.android.cooking4life.vo.Category;

import org.json.JSONException;
import org.w3c.dom.Element;

/**
 * Klasse baut aus dem Data-Element aus dem XML ein Category-Object auf.
 * 
 *
 */
public class CategoryFactory extends BaseFactory {

	/**
	 * Erzeugt aus der Definition aus dem XML einen Category-Object.	
	 * 
	 * @param eCategory Category-Object XML
	 * @return Category-Object
	 * @throws JSONException
	 */
	public static Category create(Element eCategory) throws JSONException {
		String pk = FactoryHelper.fillFromTagAttribut(eCategory, "id");
		String cookbookPk = FactoryHelper.fillFromTagAttribut(eCategory, "recipeTypeID");
		String name = FactoryHelper.fillFromTagContent(eCategory, "name");
		String recipeCount = FactoryHelper.fillFromTagAttribut(eCategory, "recipeCount");
		// Draws from the counter shared with the other factories.
		int counter = generateCounter();

		Category category = new Category();
		
		category.setPk(pk);
		category.setName(name);
		category.setCookbookPk(cookbookPk);
		category.setCounter(counter);
		category.setRecipeCount(recipeCount);

		// Each call also adds the category to CategoryStore, so create has a side effect beyond
		// returning the object.
		CategoryStore.getInstance().add(category);
		
		return category;
	}
}
