/*
 * Reads the password-change reply from the first result element. A value attribute of "true" makes
 * the SetterResult successful and carries the response attribute; any other value yields an error
 * message.
 */
package de.syrevel.android.cooking4life.downloader.changepw;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.downloader.BaseDownloader;
import de.syrevel.android.cooking4life.factory.FactoryHelper;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.result.BaseResult;
import de.syrevel.android.cooking4life.vo.result.SetterResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChangePWDownloader extends BaseDownloader {

	@Override
	protected BaseResult parseElements(Document doc) 
	{
		SetterResult result = new SetterResult();

		try 
		{
			// Only the first element node is examined, because the loop returns after handling it.
			NodeList nl = doc.getElementsByTagName("result");
			for (int i = 0; i < nl.getLength(); i++) 
			{
				Node nParamTypeNode = nl.item(i);
				if (nParamTypeNode.getNodeType() == Node.ELEMENT_NODE) 
				{
					try 
					{
						Element nParamType = (Element) nParamTypeNode;
						String value = FactoryHelper.fillFromTagAttribut(nParamType, "value");
						String response = FactoryHelper.fillFromTagAttribut(nParamType, "response");
						if (value.equals("true")) 
						{
							result.setSuccessful();
							result.setResponse(response);
						} else
							result.setMessage(UIUtils.getLocal(R.string.changePWError));
					} 
					catch (Exception e) 
					{
						// If reading the attributes or comparing the value throws, the reply is
						// reported as a wrong answer.
						result.setMessage(UIUtils.getLocal(R.string.errorWrongAnswer));
					}
					return result;
				}
			}
		} catch (Exception e) {}
		// Reached when there is no result element or the document cannot be read, for example when
		// doc is null.
		result.setMessage(UIUtils.getLocal(R.string.errorNoAnswer));
		return result;
	}
}
