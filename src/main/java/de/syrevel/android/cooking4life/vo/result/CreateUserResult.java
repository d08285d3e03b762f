package de.syrevel.android.cooking4life.vo.result;

import java.util.ArrayList;

public class CreateUserResult extends BaseResult{

	private ArrayList<String> messages = null;

	/**
	 * Keeps the list reference as given; getMessages returns null until it is called. The success
	 * and "no answer" paths never call it.
	 */
	public void setMessages(ArrayList<String> messages) {
		this.messages = messages;
	}
	
	public ArrayList<String> getMessages() {
		return messages;
	}
}
