/*
 * Turns a downloaded XML document into a TopicResult. Each featured element's topic id, summary
 * and description go into the shared SettingsStore under fixed keys, and each topic element
 * becomes a Topic in the result list. TopicDownloaderThread.onPostExecute later reads the featured
 * values back through the same keys, so the key strings here and there must match.
 */
package de.syrevel.android.cooking4life.downloader.topic;

import de.syrevel.android.cooking4life.downloader.BaseDownloader;
import de.syrevel.android.cooking4life.factory.FactoryHelper;
import de.syrevel.android.cooking4life.factory.TopicFactory;
import de.syrevel.android.cooking4life.helper.SettingsStore;
import de.syrevel.android.cooking4life.vo.Topic;
import de.syrevel.android.cooking4life.vo.result.BaseResult;
import de.syrevel.android.cooking4life.vo.result.TopicResult;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class for downloading
 * - topics and the featured topic details
 *
 */
public class TopicDownloader extends BaseDownloader
{

	/**
	 * creates and fills a TopicResult object
	 * 
	 * @return BaseResult
	 */
	protected BaseResult parseElements(Document doc)
	{					
		// Created before the try so that a result object is still returned when parsing throws; in
		// that case setSuccessful is never reached.
		TopicResult requestResult = new TopicResult();
		try
		{
			// getElementsByTagName searches the whole document at any depth, not only direct
			// children of the root.
			NodeList nodeLst = doc.getElementsByTagName("featured"); 

			for (int s = 0; s < nodeLst.getLength(); s++) 
			{
				Node fstNode = nodeLst.item(s);

	    		if (fstNode.getNodeType() == Node.ELEMENT_NODE)
	    		{
				    Element fstElmnt = (Element) fstNode;
				    String featuredTopicID = FactoryHelper.fillFromTagContent(fstElmnt, "featuredTopicID");
				    String featuredSummary = FactoryHelper.fillFromTagContent(fstElmnt, "featuredSummary");
				    String featuredDescription = FactoryHelper.fillFromTagContent(fstElmnt, "featuredDescription");
				    
				    SettingsStore settingsStore = SettingsStore.getInstance();
				    // Every featured element writes the same three keys, so the values come from
				    // the featured elements in document order.
				    settingsStore.add("featuredTopicID", featuredTopicID);
				    settingsStore.add("featuredSummary", featuredSummary);
				    settingsStore.add("featuredDescription", featuredDescription);
	    		}
			}
			
			ArrayList<Topic> topics = new ArrayList<Topic>();
			
			nodeLst = doc.getElementsByTagName("topic");  
			for (int s = 0; s < nodeLst.getLength(); s++)
			{
				Node fstNode = nodeLst.item(s);

		    	if (fstNode.getNodeType() == Node.ELEMENT_NODE)
		    	{
		            Element fstElmnt = (Element) fstNode;
		            // A topic that TopicFactory.create cannot build is left out and the loop goes
		            // on, so one bad element does not fail the result; for example, three topic
		            // elements with one failing give a list of two.
		            try
		            {
		            	Topic tmpTopic = TopicFactory.create(fstElmnt);
		            	
		            	topics.add(tmpTopic);
		            }
		            catch(Exception e2)
		            { }
		    	}
			}
			// Reached even when no topic element exists, which gives a successful result with an
			// empty list.
			requestResult.store(topics);			
			requestResult.setSuccessful();
		}
		catch(Exception e)
		{ }
			
		return requestResult;		
	}
}
