/*
 * Holds one key and value pair that is sent as a form field in a request.
 */
package com.sollevel.api;

class PostField {
	public String key;
	public String value;
	
	public PostField(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
