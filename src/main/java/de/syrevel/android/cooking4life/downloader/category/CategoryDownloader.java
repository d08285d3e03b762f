/*
 * Turns a downloaded XML document into a CategoryResult that holds one Category for each category
 * element the factory can build.
 */
package de.syrevel.android.cooking4life.downloader.category;

import de.syrevel.android.cooking4life.downloader.BaseDownloader;
import de.syrevel.android.cooking4life.factory.CategoryFactory;
import de.syrevel.android.cooking4life.vo.Category;
import de.syrevel.android.cooking4life.vo.result.BaseResult;
import de.syrevel.android.cooking4life.vo.result.CategoryResult;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CategoryDownloader extends BaseDownloader {

	@Override
	protected BaseResult parseElements(Document doc) 
	{
		CategoryResult result = new CategoryResult();
		// If doc is null, or anything outside the per-element try throws, the result is returned
		// without setSuccessful and without a stored list.
		try 
		{
			ArrayList<Category> categories = new ArrayList<Category>();
			NodeList nl = doc.getElementsByTagName("category");
			for (int i = 0; i < nl.getLength(); i++) 
			{
				Node nParamTypeNode = nl.item(i);
				if (nParamTypeNode.getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nParamType = (Element) nParamTypeNode;

					// A category that fails to build is skipped, so one bad element does not lose
					// the rest.
					try 
					{
						Category cat = CategoryFactory.create(nParamType);
						categories.add(cat);
					} catch (Exception e) 
					{
					}
				}
			}
			// An empty list still counts as success, for example when a document has no category
			// elements.
			result.store(categories);
			result.setSuccessful();
		} catch (Exception e) {}
		
		return result;
	}

}
