/*
 * Builds a CookingTip from one XML element: scalar fields come from the id attribute and child
 * element text, images are built per image element by ImageFactory, and comments, category names
 * and category IDs come from the shared BaseFactory helpers. Each finished tip is registered in
 * CookingTipStore before it is returned.
 */
package de.syrevel.android.cooking4life.factory;

import de.syrevel.android.cooking4life.downloader.cookingtip.CookingTipStore;
import de.syrevel.android.cooking4life.vo.Comment;
import de.syrevel.android.cooking4life.vo.CookingTip;
import de.syrevel.android.cooking4life.vo.Image;

import java.util.ArrayList;

import org.json.JSONException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Disse Klasse erzeugt aus dem geparsten XML-Baum ein CookingTip-Object.
 * 
 *
 */
public class CookingTipFactory extends BaseFactory {
	/**
     * Baut ein CookingTip-Objekt auf und gibt dieses zurück.
     * 
     * @param eCookingTip Die Data-Definition des CookingTips aus dem XML
     * @return CookingTip-Object
	 * @throws JSONException 
     */
    public static CookingTip create(Element eCookingTip) throws JSONException {
    	String pk = FactoryHelper.fillFromTagAttribut(eCookingTip, "id");
    	String summary = FactoryHelper.fillFromTagContent(eCookingTip, "summary");
    	String description = FactoryHelper.fillFromTagContent(eCookingTip, "description");
    	String commentCount = FactoryHelper.fillFromTagContent(eCookingTip, "commentCount");
    	String author = FactoryHelper.fillFromTagContent(eCookingTip, "author");
    	String authorPk = FactoryHelper.fillFromTagContent(eCookingTip, "authorPk");
    	ArrayList<Image> images = fillImages(eCookingTip);
    	// The counter is static in BaseFactory and shared with the other factories, so numbers
    	// rise across all created objects: with no earlier calls, creating a category and then a
    	// tip gives them 1 and 2.
    	int counter = BaseFactory.generateCounter();
    	
    	CookingTip cookingTip = new CookingTip();
    	
    	cookingTip.setPk(pk);
    	cookingTip.setSummary(summary);
    	cookingTip.setDescription(description);
    	cookingTip.setCounter(counter);
    	cookingTip.setCommentCount(commentCount);
    	cookingTip.setAuthor(author);
    	cookingTip.setAuthorPk(authorPk);

    	ArrayList<Comment> comments = BaseFactory.fillComments(eCookingTip);
    	// Names and IDs are read from the same first categories element in the same order, so
    	// index i of one list matches index i of the other.
    	ArrayList<String> categories = BaseFactory.fillCategories(eCookingTip);
    	ArrayList<String> categoryIDs = BaseFactory.fillCategoryIDs(eCookingTip);
    	

    	cookingTip.setCommentList(comments);
    		
    	cookingTip.setCategories(categories);
    	cookingTip.setCategoryIDs(categoryIDs);
    	
        cookingTip.setImages(images);
    	
        CookingTipStore.getInstance().add(cookingTip);
		
        return cookingTip;
    }

    /**
     * Nimmt sich alle Bilder aus den Zeilen des Cookings raus und erzeugt Image-Objekte.
     * 
     * @param eCookingTip XML-Element
     * @return ArrayList der Image-Objekte
     */
    private static ArrayList<Image> fillImages(Element eCookingTip) {
    	ArrayList<Image> images = new ArrayList<Image>();

    	// Only the first images element in document order is used; if there is none, item(0) is
    	// null and the next line throws, which ends create before the tip is stored.
    	Element eImages = (Element) eCookingTip.getElementsByTagName("images").item(0);

    	NodeList nlImages = eImages.getElementsByTagName("image");

    	for (int i = 0; i < nlImages.getLength(); i++) {
    		Element imageXML = (Element) nlImages.item(i);
    		Image image = ImageFactory.create(imageXML);

    		images.add(image);
    	}

    	return images;
    }
}
