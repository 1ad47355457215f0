/*
 * News item record, filled by SollevelJson.parseNews from one JSON object.
 */
package com.sollevel.api;

public class SollevelNews {
	public int id;
	public String date_posted;
	public String author;
	public String title;
	public String body;
	public String text;
	
	public SollevelNews() {
		
	}
}
