/*
 * Interprets the XML answer to a write request as a SetterResult. A login check runs first and its
 * result, when present, is returned as is; otherwise the first result element decides success from
 * its value attribute and supplies the response text and the count of new achievements.
 */
package de.syrevel.android.cooking4life.downloader.setter;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.downloader.BaseDownloader;
import de.syrevel.android.cooking4life.factory.FactoryHelper;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.result.BaseResult;
import de.syrevel.android.cooking4life.vo.result.SetterResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SetterDownloader extends BaseDownloader {

	@Override
	protected BaseResult parseElements(Document dom) {
		SetterResult requestResult = NetworkHelper.checkLogin(dom);
		
		if(requestResult != null) {
			return requestResult;
		}
		
		requestResult = new SetterResult();
		try {
			NodeList nodeList = dom.getElementsByTagName("result");
			
			for (int s = 0; s < nodeList.getLength(); s++) {
				Node nodeItem = nodeList.item(s);

				if (nodeItem.getNodeType() == Node.ELEMENT_NODE) {
					try {
						Element element = (Element) nodeItem;
						
						String valueString = FactoryHelper.fillFromTagAttribut(element, "value");
						String responseString = FactoryHelper.fillFromTagAttribut(element, "response");
						String newAchievements = FactoryHelper.fillFromTagAttribut(element, "newAchievements");
						// The achievement count is set before the value check, so failed results
						// carry it too; a count that does not parse as an integer ends in the
						// wrong-answer message.
						requestResult.setNewAchievements(Integer.parseInt(newAchievements));
						
						// Only the exact string "true" counts as success.
						if(!valueString.equals("true")) {
							requestResult.setMessage(UIUtils.getLocal(R.string.errorWrongUsernamePassword));
							return requestResult;
						}
						
						requestResult.setSuccessful();
						requestResult.setResponse(responseString);
						
						return requestResult;
					} catch (Exception ex) {
						requestResult.setMessage(UIUtils.getLocal(R.string.errorWrongAnswer));
						return requestResult;
					}
				}
			}
		} catch(Exception e) {
		}
		
		// Reached when no result element exists or the lookup itself throws.
		requestResult.setMessage(UIUtils.getLocal(R.string.errorNoAnswer));
		return requestResult;
	}
}
