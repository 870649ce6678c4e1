/*
 * Holds one text message, set at construction, which toString returns unchanged.
 */
package com.nordelin.ad;

public class AdResult {
	private String text;
	
	AdResult( String text ) {
		this.text = text;
	}

	/**
	 * @return the text
	 */
	@Override
	public String toString() {
		return text;
	}		
	
}
