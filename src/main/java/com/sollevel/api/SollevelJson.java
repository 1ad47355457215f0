/*
 * Turns server reply bodies into the package's record types and turns game data maps into JSON,
 * using json-simple. SollevelAPI calls each parse method only after a reply has been judged Valid.
 * On parse failure the methods return null or an empty result instead of throwing.
 */
package com.sollevel.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class SollevelJson {
	public static JSONParser parser = new JSONParser();
	/**
	 * Makes parsed objects keep their key order as LinkedHashMap and parsed arrays become
	 * LinkedList.
	 */
	public static ContainerFactory containerFactory = new ContainerFactory() {
	    public List creatArrayContainer() { return new LinkedList(); }
	    public Map createObjectContainer() { return new LinkedHashMap(); }
	};
			
	public static SollevelAccount parseAccount(String jsonText) {
		try {
			Map json = (Map)new JSONParser().parse(jsonText, containerFactory);
			SollevelAccount a = new SollevelAccount();
			// id and flag arrive as JSON strings and are converted to int here. Only
			// ParseException is caught, so a missing or non-numeric id or flag throws out of this
			// method.
			a.id = Integer.parseInt((String)json.get("id"));
			a.username = (String)json.get("username");
			a.date_registered = (String)json.get("date_registered");
			a.info = (String)json.get("info");
			a.flag = Integer.parseInt((String)json.get("flag"));
			a.avatar = (String)json.get("avatar");
			a.avatarURL = (String)json.get("avatarURL");
			a.location = (String)json.get("location");
			a.website = (String)json.get("website");
			a.timezone = (String)json.get("timezone");
			return a;
		}
		catch( ParseException e ) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static SollevelNews parseNews(String jsonText) {
		try {
			Map json = (Map)new JSONParser().parse(jsonText, containerFactory);
			SollevelNews news = new SollevelNews();
			// Same rules as parseAccount: id must be a numeric string, and only malformed JSON
			// yields null.
			news.id = Integer.parseInt((String)json.get("id"));
			news.date_posted = (String)json.get("date_posted");
			news.author = (String)json.get("author");
			news.title = (String)json.get("title");
			news.body = (String)json.get("body");
			news.text = (String)json.get("text");
			return news;
		}
		catch( ParseException e ) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static String getJson(HashMap<String, String> data) {
		// Writes the map as one JSON object text, with each value as a JSON string.
		return JSONValue.toJSONString(data);
	}
	
	@SuppressWarnings("unchecked")
	public static HashMap<String, String> parseGameData(String server) {
		try {
			// No container factory is passed, so the default json-simple object must cast to
			// HashMap. Any failure, including a top-level array, yields an empty map.
			return (HashMap<String, String>)new JSONParser().parse(server);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return new HashMap<String, String>();
	}
	
	@SuppressWarnings("unchecked")
	public static SollevelHighscore[] parseHighscores(String server) {
		try {
			ArrayList<SollevelHighscore> scores = new ArrayList<SollevelHighscore>();
			// The reply must be a top-level JSON array whose elements are objects with string
			// values.
			JSONArray array = (JSONArray)new JSONParser().parse(server);
			for(int i = 0; i < array.size(); i++) {
				Map<String , String> map = (Map)array.get(i);
				SollevelHighscore score = new SollevelHighscore();
				// id and score must be numeric strings such as "42"; a JSON number fails the cast.
				score.id = Integer.parseInt(map.get("id"));
				score.username = map.get("username");
				score.score = Integer.parseInt(map.get("score"));
				score.game = map.get("game");
				scores.add(score);
			}
			SollevelHighscore[] scoresArray = new SollevelHighscore[scores.size()];
			scores.toArray(scoresArray);
			return scoresArray;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// A single bad element throws inside the loop, so the whole list is discarded and an empty
		// array is returned.
		return new SollevelHighscore[0];
	}
}
