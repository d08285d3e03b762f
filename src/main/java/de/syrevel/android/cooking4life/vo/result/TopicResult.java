/*
 * Adds a list of Topic objects to the inherited success flag and message.
 */
package de.syrevel.android.cooking4life.vo.result;

import de.syrevel.android.cooking4life.vo.Topic;

import java.util.ArrayList;

public class TopicResult extends BaseResult {
	
	private ArrayList<Topic> topics;

	/**
	 * Keeps the given reference, and getTopics returns null before this runs.
	 */
	public void store(ArrayList<Topic> topics) {
		this.topics = topics;		
	}

	public ArrayList<Topic> getTopics() {
		return topics;
	}

}
