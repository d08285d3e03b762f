package de.syrevel.android.cooking4life.factory;

import de.syrevel.android.cooking4life.vo.Comment;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BaseFactory {

	/**
	 * Shared by every factory subclass, so counter values are unique across categories and cooking
	 * tips together.
	 */
	private static int globalCounter = 0;

	/**
	 * Stellt einen fortlaufenden Counter für die erzeugten Objekte bereit
	 * @return Synchrone Zählernummer
	 */
    protected static synchronized int generateCounter() {
    	// synchronized so concurrent callers never get the same number. The first value returned
    	// is 1.
    	globalCounter++;
    	return globalCounter;
    }
    
    /**
     * Liest die Kategorienamen aus dem XML-Element.
     * 
     * @param eCookingTip XML-Element
     * @return Die Namen als ArrayList
     */
    public static ArrayList<String> fillCategories(Element eCookingTip) {
        ArrayList<String> categories = new ArrayList<String>();
        
        // Only the first categories element is used. If there is none, item(0) is null and the
        // next line throws a NullPointerException.
        Element eCategories = (Element) eCookingTip.getElementsByTagName("categories").item(0);
        
        // getElementsByTagName searches all descendants, not only direct children.
        NodeList nlCategory = eCategories.getElementsByTagName("category");
        for (int i = 0; i < nlCategory.getLength(); i++) {
        	Element eCategory = (Element) nlCategory.item(i);

        	// A missing name attribute gives "", which is still added to the list.
        	String category = eCategory.getAttribute("name");

        	category = category.trim();
        	
        	categories.add(category);
        }
        
        return categories;
    }
    
    /**
     * Liest die Kategorien IDs aus dem XML-Element.
     * 
     * @param eCookingTip XML-Element
     * @return Die IDs als ArrayList
     */
    public static ArrayList<String> fillCategoryIDs(Element eCookingTip) {
        ArrayList<String> categories = new ArrayList<String>();
        
        Element eCategories = (Element) eCookingTip.getElementsByTagName("categories").item(0);
        
        NodeList nlCategory = eCategories.getElementsByTagName("category");
        for (int i = 0; i < nlCategory.getLength(); i++) {
        	Element eCategory = (Element) nlCategory.item(i);

        	String category = eCategory.getAttribute("id");

        	category = category.trim();
        	
        	categories.add(category);
        }
        
        return categories;
    }

    /**
     * Baut die Kommentare für den CookingTip zusammen.
     * 
     * @param eCookingTip
     * @return ArrayList mit Kommentare.
     */
    public static ArrayList<Comment> fillComments(Element eCookingTip) {
    	ArrayList<Comment> comments = new ArrayList<Comment>();

        // As with categories, a missing comments element makes this method throw.
        Element eComments = (Element) eCookingTip.getElementsByTagName("comments").item(0);

    	NodeList nlComments = eComments.getElementsByTagName("comment");

    	for (int i = 0; i < nlComments.getLength(); i++) {
    		Element commentXML = (Element) nlComments.item(i);
    		Comment comment = CommentFactory.create(commentXML);

    		comments.add(comment);
    	}
    	
    	return comments;
    }	
}
