/*
 * Holds a success flag and an optional message, which the other result classes inherit and extend
 * with their own payload.
 */
package de.syrevel.android.cooking4life.vo.result;

public class BaseResult {
	
	private boolean successful = false;
	private String message;
	
	public boolean isSuccessful() {
		return successful;
	}
	
	/**
	 * The flag only goes one way: it starts false, and nothing here sets it back once it is true.
	 */
	public void setSuccessful() {
		this.successful = true;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}
}
