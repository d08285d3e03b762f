/*
 * Turns the server's XML reply to a password reminder request into a BaseResult whose message is
 * meant for the user. Only the first "result" element node is read. If its "value" attribute is
 * "true", the local password-sent text is used and the result is marked successful. A read failure
 * gives the wrong-answer message, and a missing element gives the no-answer message.
 */
package de.syrevel.android.cooking4life.downloader.passwordreminder;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.downloader.BaseDownloader;
import de.syrevel.android.cooking4life.factory.FactoryHelper;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.result.BaseResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Passwordregeneration download. It calls parseElements after download.
 * Derived from BaseDownloader in de.syrevel.android.cooking4life.downloader
 * 
 */
public class PasswordReminderDownloader extends BaseDownloader{
  /**
   * Parses the downloaded xml
   */
  @Override
  protected BaseResult parseElements(Document doc) {
    BaseResult requestResult = new BaseResult();

    try{
      NodeList nl = doc.getElementsByTagName("result");
      for(int s=0;s<nl.getLength();s++){
        Node node = nl.item(s);

        if(node.getNodeType() == Node.ELEMENT_NODE) {
          try{
            Element element = (Element) node;

            String result = FactoryHelper.fillFromTagAttribut(element, "value");
            String response = FactoryHelper.fillFromTagAttribut(element, "response");
                        
            // On failure the message is the server's own "response" text as received, not a local
            // string.
            if(result.equals("true")) {
              requestResult.setMessage(UIUtils.getLocal(R.string.passwordSend));
              requestResult.setSuccessful();
            }
            else
              requestResult.setMessage(response);

            return requestResult;
          }
          catch(Exception ex){
            requestResult.setMessage(UIUtils.getLocal(R.string.errorWrongAnswer));
            return requestResult;
          }
        }
      }
    }
    catch(Exception ex)
    {
    }

    // Reached when no "result" element node exists or the outer lookup threw.
    requestResult.setMessage(UIUtils.getLocal(R.string.errorNoAnswer));
    return requestResult;
  }    
}
