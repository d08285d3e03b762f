/*
 * Turns a parsed XML response into a RecipeResult of list entries, as the parsing step of the
 * shared downloader base. It reads the children of a single recipes element, builds recipe entries
 * from recipe elements and cooking-tip entries from every other element, and skips any child whose
 * factory throws.
 */
package de.syrevel.android.cooking4life.downloader.recipe;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.downloader.BaseDownloader;
import de.syrevel.android.cooking4life.factory.CookingTipActivityFactory;
import de.syrevel.android.cooking4life.factory.RecipeFactory;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.ListEntry;
import de.syrevel.android.cooking4life.vo.result.BaseResult;
import de.syrevel.android.cooking4life.vo.result.RecipeResult;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RecipeDownloader extends BaseDownloader {

	@Override
	protected BaseResult parseElements(Document dom) {
		RecipeResult requestResult = new RecipeResult();
		
		// A null document stands for a failed download, so only the network error message is set
		// and setSuccessful is never called.
		if(dom == null) {
			requestResult.setMessage(UIUtils.getLocal(R.string.networkError));
		} else {
			try {
				ArrayList<ListEntry> listEntries = new ArrayList<ListEntry>();
				NodeList root = dom.getElementsByTagName("recipes");
				// Zero or several recipes elements leave the list empty, yet that empty list is
				// still stored and the result marked successful.
				if(root.getLength() == 1) {
					Node rootItem = root.item(0);

					NodeList nodeList = rootItem.getChildNodes();

					for (int s = 0; s < nodeList.getLength(); s++) {
						Node nodeItem = nodeList.item(s);

						if (nodeItem.getNodeType() == Node.ELEMENT_NODE) {
							Element element = (Element) nodeItem;

							String nodeName = nodeItem.getNodeName();
							
							try {
								if(nodeName.equals("recipe")) {
									ListEntry listEntry = RecipeFactory.create(element);

									listEntries.add(listEntry);

								} else {
									ListEntry listEntry = CookingTipActivityFactory.create(element);

									listEntries.add(listEntry);
								}
							} catch(Exception ex) {
								// One malformed child is dropped without stopping the loop, so the
								// remaining children still reach the list.
								continue;
							}
						}
					}
				}
				
				requestResult.store(listEntries);
				requestResult.setSuccessful();
			} catch (Exception e) {
			}
		}
		return requestResult;	
	}
}
