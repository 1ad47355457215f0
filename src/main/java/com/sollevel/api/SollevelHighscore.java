/*
 * One highscore entry, built from each object in the server's JSON array.
 */
package com.sollevel.api;

public class SollevelHighscore {
	public int id;
	public String username;
	public int score;
	public String game;
	
	public SollevelHighscore() {
		
	}
}
