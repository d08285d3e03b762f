/*
 * Interprets the server's answer to a create-user request. The value attribute of the first
 * "result" element decides the outcome. "true" gives a successful result with the localized
 * password-sent message. Any other value collects the text of every "message" element in the
 * document. An exception while reading the result gives a wrong-answer message, and finding no
 * result element gives a no-answer message.
 */
package de.syrevel.android.cooking4life.downloader.createuser;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.downloader.BaseDownloader;
import de.syrevel.android.cooking4life.factory.FactoryHelper;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.result.BaseResult;
import de.syrevel.android.cooking4life.vo.result.CreateUserResult;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CreateUserDownloader extends BaseDownloader {

	@Override
	protected BaseResult parseElements( Document doc ) 
	{
		CreateUserResult requestResult = new CreateUserResult();
			
		try {
			NodeList resultList = doc.getElementsByTagName("result");
			// Only the first element-type "result" node is examined, because both branches return.
			for (int s = 0; s < resultList.getLength(); s++) {
				Node resultItem = resultList.item(s);
				if (resultItem.getNodeType() == Node.ELEMENT_NODE) {
					// Any exception inside, such as from reading the attribute or comparing its
					// value, ends in the wrong-answer message.
					try {
						Element resultElement = (Element) resultItem;
						String result = FactoryHelper.fillFromTagAttribut(resultElement, "value");
						
						if ( result.equals("true") ) {
							requestResult.setSuccessful();
							requestResult.setMessage( UIUtils.getLocal(R.string.passwordSend) );
							return requestResult;
						} else {
							ArrayList<String> messages = new ArrayList<String>();
							// Messages are gathered from the whole document, not only from inside
							// the result element, and the list may be empty.
							NodeList messageList = doc.getElementsByTagName("message");
							for (int l = 0; l < messageList.getLength(); l++) {
								Node messageItem = messageList.item(l);
								String message = messageItem.getTextContent();
								messages.add(message);
							}
							requestResult.setMessages(messages);
							return requestResult;
						}
					} catch (Exception e) {
						requestResult.setMessage( UIUtils.getLocal(R.string.errorWrongAnswer) );
						return requestResult;
					}
				}
			}
		} catch (Exception e) {
			 
		}		
		// Reached when no result element exists or the outer lookup throws.
		requestResult.setMessage( UIUtils.getLocal(R.string.errorNoAnswer) );
			
		return requestResult;
	}
	
}
