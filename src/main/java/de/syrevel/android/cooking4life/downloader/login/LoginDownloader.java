/*
 * Turns the server's XML reply to a login request into a BaseResult whose message is meant for the
 * user. Only the first "login" element node is read. If its "result" attribute is "true", the user
 * data go to UserManager and the result is marked successful. If that element cannot be read, the
 * message is wrong-answer; if there is no such element, it is no-answer.
 */
package de.syrevel.android.cooking4life.downloader.login;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.downloader.BaseDownloader;
import de.syrevel.android.cooking4life.factory.FactoryHelper;
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.result.BaseResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Login download and udpate the userdata. It calls parseElements after download.
 * Derived from BaseDownloader in de.syrevel.android.cooking4life.downloader
 * 
 */
public class LoginDownloader extends BaseDownloader{
  /**
   * Parses the downloaded xml
   */
  @Override
  protected BaseResult parseElements(Document doc) {
    BaseResult requestResult = new BaseResult();

    // Exceptions from the lookup or the loop are swallowed here, so the method falls through to
    // the no-answer message.
    try{
      NodeList nl = doc.getElementsByTagName("login");
      for(int s=0;s<nl.getLength();s++){
        Node node = nl.item(s);

        // The first element node ends the loop by returning, so any later "login" elements are
        // ignored.
        if(node.getNodeType() == Node.ELEMENT_NODE) {

          try{
            Element element = (Element) node;

            String result = FactoryHelper.fillFromTagAttribut(element, "result");
            String userId = FactoryHelper.fillFromTagAttribut(element, "userId");
            String password = FactoryHelper.fillFromTagAttribut(element, "password");
            String username = FactoryHelper.fillFromTagAttribut(element, "username");
            String email = FactoryHelper.fillFromTagAttribut(element, "email");

            // Only the exact string "true" counts as success; "false", "TRUE" or any other value
            // gives the wrong username/password message.
            if(result.equals("true")) {
              UserManager userManager = UserManager.getInstance();
              userManager.login(userId, password, username, email);
              requestResult.setMessage(UIUtils.getLocal(R.string.loginSuccessful));
              requestResult.setSuccessful();
            }
            else
              requestResult.setMessage(UIUtils.getLocal(R.string.errorWrongUsernamePassword));

            return requestResult;
          }
          catch(Exception ex){
            // Any exception while reading the attributes or logging in ends up here.
            requestResult.setMessage(UIUtils.getLocal(R.string.errorWrongAnswer));
            return requestResult;
          }
        }
      }
    }
    catch(Exception ex)
    {
    }

    // Reached when no "login" element node exists or the outer lookup threw.
    requestResult.setMessage(UIUtils.getLocal(R.string.errorNoAnswer));
    return requestResult;
  }    
}
