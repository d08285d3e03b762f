/*
 * Opens HTTP connections, downloads an XML reply with an optional form-encoded POST body, and
 * parses it into a DOM Document. It also builds the user and password query fragment from
 * UserManager and reads the login result from a reply. Failures are logged or swallowed and come
 * back as null or as a SetterResult message rather than as exceptions.
 */
package de.syrevel.android.cooking4life.helper;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.downloader.userstats.UserStatsDownloaderThread;
import de.syrevel.android.cooking4life.factory.FactoryHelper;
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.utils.LogUtils;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.result.SetterResult;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NetworkHelper {

	/**
	 * Returns null when the URL is malformed or the connection cannot be opened.
	 */
	public static HttpURLConnection getHttpURLConnection(String url) {
		HttpURLConnection conn = null;
		try {
			URL myFileUrl = new URL(url);
			conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
		}
		catch (Exception e) {
			LogUtils.logError("HttpURLConnection create error",e);
		}
		return conn;
	}
	
	public static Document downloadXMLFile(String url) {
		return downloadXMLFile(url,null);
	}
	
	public static Document downloadXMLFile(String url,String urlParameters) {
		Document document = null;
		InputStream is = null;
		HttpURLConnection httpURLConnection = null;
		try {

			httpURLConnection = NetworkHelper.getHttpURLConnection(url);
			// A non-null parameter string is sent as a form-urlencoded POST body. The body and its
			// headers must be set before connect and getInputStream.
			if(urlParameters!=null){
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				httpURLConnection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
				httpURLConnection.setRequestProperty("Content-Language","en-US");
				DataOutputStream wr;
				wr = new DataOutputStream (httpURLConnection.getOutputStream ());
				
				wr.writeBytes (urlParameters);
				wr.flush ();
				wr.close ();
			}

			httpURLConnection.connect();
			is = httpURLConnection.getInputStream();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(is);
		}

		catch (Exception e) {
			// Any failure leaves document null. The empty catches in finally absorb the null
			// stream or connection left by an earlier failure.
			LogUtils.logError("could not download xml", e);
		}finally {
			try {
				is.close();
			} catch (Exception ex) { }

			try {
				httpURLConnection.disconnect();
			}catch (Exception e) { }
		}
		return document;

	}
	
	public static void updateUserStats()
	{
		UserManager userManager = UserManager.getInstance();
		if (userManager.isLoggedIn())
		{
			String url = "http://www.recipes-app.example/rest_3.0.php?menu=getUserStats" + addUserIdPassword();
			UserStatsDownloaderThread userStatsDownloaderThread = new UserStatsDownloaderThread(url);
			userStatsDownloaderThread.run();
		}
	}
	
	/**
	 * Builds the fragment "&u=...&p=..." with both values URL-encoded as UTF-8. If encoding
	 * throws, for example on a null user id, it returns an empty string.
	 */
	public static String addUserIdPassword()
	{
		UserManager userManager = UserManager.getInstance();
		String urlPart = "";
		try
		{
			urlPart = "&u=" + URLEncoder.encode(userManager.getUserId(), "UTF-8") + "&p=" + URLEncoder.encode(userManager.getPassword(), "UTF-8");
		}
		catch (Exception e)
		{
		}
		return urlPart;
	}
	
	/**
	 * Returns null for success, meaning a login element whose result attribute is "true". A
	 * different result gives the login-failed message. If no login element is readable, or reading
	 * fails, it gives the wrong-answer message; an exception on one element moves on to the next.
	 */
	public static SetterResult checkLogin(Document document){
		try{
			NodeList nl = document.getElementsByTagName("login");
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					try {
						Element e = (Element) n;
						String result = FactoryHelper.fillFromTagAttribut(e, "result");
						if (result.equals("true")){
							return null;
						}
						SetterResult requestResult = new SetterResult();
						requestResult.setMessage(UIUtils.getLocal(R.string.errorLoginFailed));
						return requestResult;
					} catch (Exception ex) {}
				}
			}
		}catch(Exception e){}

		SetterResult requestResult = new SetterResult();
		requestResult.setMessage(UIUtils.getLocal(R.string.errorWrongAnswer));
		return requestResult;
	}

}
