package de.syrevel.android.cooking4life.factory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FactoryHelper {

	/**
	 * Methode zum Auslesen des Inhaltes eines XML-Nodes
	 * 
	 * @param element
	 *            Element
	 * @param tagName
	 *            Name des Tags
	 * @return Inhalt
	 */
    public static String fillFromTagContent(Element element, String tagName) {
    	String result = "";
    	
		try {
	        // Any failure, such as a missing tag or an empty tag with no child, returns "" instead
	        // of throwing. Only the first child node is read, so content spread over several nodes
	        // is cut short.
	        Element fstNmElmnt = (Element) element.getElementsByTagName(tagName).item(0);
	        NodeList fstNm = fstNmElmnt.getChildNodes();
	        result = fstNm.item(0).getNodeValue();
		} catch(Exception e) {
			
		}
    	
    	return result;
    }

    /**
     * Methode zum Auslesen des Inhaltes eines XML-Attributs
     * 
     * @param element
     *            Element
     * @param attribut
     *            Name des Attributs
     * @return Inhalt
     */
    public static String fillFromTagAttribut(Element element, String attribut) {
    	// DOM getAttribute returns "" for a missing attribute.
    	return element.getAttribute(attribut);
    }
}
