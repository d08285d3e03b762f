package de.syrevel.android.cooking4life.factory;

import de.syrevel.android.cooking4life.downloader.topic.TopicStore;
import de.syrevel.android.cooking4life.vo.Image;
import de.syrevel.android.cooking4life.vo.Topic;

import org.json.JSONException;
import org.w3c.dom.Element;

/**
 * Factory to create a instance of a topic by parsing the xml node.
 */
public class TopicFactory extends BaseFactory {

	/**
	 * Obtain a new instance of a topic, based on the passed xml node.
	 * 
	 * @param topicXML
	 *            to load the topic
	 * @return loaded topic
	 * @throws JSONException
	 *             error parsing the topic
	 */
	public static Topic create(Element topicXML) throws JSONException {
		// first: tag attributs
		String id = FactoryHelper.fillFromTagAttribut(topicXML, "id");
		String imageURL = FactoryHelper.fillFromTagAttribut(topicXML, "image");
		String summary = FactoryHelper.fillFromTagContent(topicXML, "summary");
		String description = FactoryHelper.fillFromTagContent(topicXML,
				"description");
		int counter = generateCounter();

		Topic myTopic = new Topic();

		Image topicImage = ImageFactory.create(imageURL);

		myTopic.setPk(id);
		myTopic.setSummary(summary);
		myTopic.setImage(topicImage);
		myTopic.setDescription(description);
		myTopic.setCounter(counter);

		// at the end save it in the store
		TopicStore.getInstance().add(myTopic);

		return myTopic;
	}
}
