/*
 * Converts a parsed XML response into a CookingTipResult by passing each "cookingtip" element to
 * CookingTipFactory and storing the collected tips in a result marked successful.
 */
package de.syrevel.android.cooking4life.downloader.cookingtip;

import de.syrevel.android.cooking4life.downloader.BaseDownloader;
import de.syrevel.android.cooking4life.factory.CookingTipFactory;
import de.syrevel.android.cooking4life.vo.CookingTip;
import de.syrevel.android.cooking4life.vo.result.BaseResult;
import de.syrevel.android.cooking4life.vo.result.CookingTipResult;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CookingTipsDownloader extends BaseDownloader {

	@Override
	protected BaseResult parseElements( Document doc ) 
	{
		CookingTipResult requestResult = new CookingTipResult();
		
		try {
			ArrayList<CookingTip> cookingTips = new ArrayList<CookingTip>();
			NodeList nodeList = doc.getElementsByTagName("cookingtip");
			// A failing element is skipped: three elements with one malformed yield two tips and
			// still a successful result.
			for (int s = 0; s < nodeList.getLength(); s++) {
				Node nodeItem = nodeList.item(s);
				if (nodeItem.getNodeType() == Node.ELEMENT_NODE) {

					Element itemElement = (Element) nodeItem;

					try {
						CookingTip cookingTip = CookingTipFactory.create(itemElement);
						cookingTips.add(cookingTip);
					} catch (Exception e) {

					}
				}
			}
			// No matching elements still gives success with an empty list; an exception before
			// this point leaves the result unsuccessful and without tips.
			requestResult.store(cookingTips);
			requestResult.setSuccessful();
		} catch (Exception e) {
			 
		}		
		return requestResult;
	}
	
}
