/*
 * Parses a downloaded XML document into a UserProfileResult. The first userprofile element that
 * UserProfileFactory builds without throwing ends the loop. Elements that fail are skipped, and
 * the next one is tried.
 */
package de.syrevel.android.cooking4life.downloader.userprofile;

import de.syrevel.android.cooking4life.downloader.BaseDownloader;
import de.syrevel.android.cooking4life.factory.UserProfileFactory;
import de.syrevel.android.cooking4life.vo.UserProfile;
import de.syrevel.android.cooking4life.vo.result.BaseResult;
import de.syrevel.android.cooking4life.vo.result.UserProfileResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class for downloading
 * - details for a selected userprofile
 */
public class UserProfileDownloader extends BaseDownloader
{

	/**
	 * creates and fills a UserProfileResult object
	 * 
	 * @return BaseResult
	 */
	protected BaseResult parseElements(Document doc)
	{			
		// Created before the try so that a result object is returned even when parsing throws;
		// setSuccessful is then not called.
		UserProfileResult requestResult = new UserProfileResult();
		try
		{
			// When no element can be built, this default profile is stored, and the result is
			// still marked successful.
			UserProfile userProfile = new UserProfile();
			NodeList nodeLst = doc.getElementsByTagName("userprofile");  
			for (int s = 0; s < nodeLst.getLength(); s++)
			{
				Node fstNode = nodeLst.item(s);

		    	if (fstNode.getNodeType() == Node.ELEMENT_NODE)
		    	{
		            Element fstElmnt = (Element) fstNode;
		            try
		            {
		            	userProfile = UserProfileFactory.create(fstElmnt);
		            	
		            	// Only the first profile that builds successfully is kept, even if later
		            	// userprofile elements follow.
		            	break;
		            }
		            catch(Exception e2)
		            { }
		    	}
			}
			requestResult.store(userProfile);			
			requestResult.setSuccessful();

		}
		catch(Exception e)
		{ }
			
		return requestResult;		
	}
}
