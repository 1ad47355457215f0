/*
 * Wraps a remote HTTP API for accounts, saved game data, news and highscores. Each public call
 * builds an array of PostField values, names a service with getService and posts it through
 * sendRequest. It then stores the outcome from getResponse(String) in the shared response field,
 * and hands the body to SollevelJson only when that outcome is Valid. Failed calls return null, an
 * empty map or an empty array, so the reason can only be read through getResponse() right after
 * the call. The next call on the same instance overwrites it.
 */
package com.sollevel.api;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

public class SollevelAPI {
	public static final String apiOnline = "https://api.game-portal.example/";
	/**
	 * Sandbox base, used only when isSandbox is set and the sollevel.sandbox system property is
	 * absent.
	 */
	public static final String apiSandbox = "http://127.0.0.1/vp/api/";
	public boolean isSandbox = false;
	public final String appName;
	/**
	 * Outcome of the most recent request; every request method overwrites it.
	 */
	protected SollevelResponse response;
	
	public SollevelAPI(String appName, boolean sandbox) {
		this.appName = appName;
		this.isSandbox = sandbox;
	}
	
	public SollevelAPI(String appName) {
		this.appName = appName;
	}
	
	/*--
	  These functions require an auth token built from the account's credentials.
	  --*/
	
	public SollevelAccount getAccount(String username, String hashedPassword) {
		PostField[] fields = new PostField[2];
		fields[0] = new PostField("u", username);
		// The password itself is never posted; only the token derived from it by getToken goes out
		// as field "a".
		fields[1] = new PostField("a", getToken(username, hashedPassword));
		String service = getService("account", "get");
		String server = sendRequest(service, fields);
		this.response = getResponse(server);
		// Any outcome other than Valid yields null, and the reason stays in response.
		if(response != SollevelResponse.Valid) return null;
		return SollevelJson.parseAccount(server);
	}
	
	public HashMap<String, String> loadGameData(String username, String hashedPassword) {
		PostField[] fields = new PostField[2];
		fields[0] = new PostField("u", username);
		fields[1] = new PostField("a", getToken(username, hashedPassword));
		String service = getService("gamedata", "get");
		String server = sendRequest(service, fields);
		this.response = getResponse(server);
		// Failure returns an empty map rather than null, so an empty save and a failed load look
		// alike except through getResponse().
		if(response != SollevelResponse.Valid) return new HashMap<String, String>();
		return SollevelJson.parseGameData(server);
	}
	
	public void saveGameData(String username, String hashedPassword, HashMap<String, String> data) {
		PostField[] fields = new PostField[3];
		fields[0] = new PostField("u", username);
		fields[1] = new PostField("a", getToken(username, hashedPassword));
		// The whole map is posted as one JSON object text under the field "json".
		fields[2] = new PostField("json", SollevelJson.getJson(data));
		String service = getService("gamedata", "fset");
		String server = sendRequest(service, fields);
		// No result is returned; success or failure shows only through getResponse().
		this.response = getResponse(server);
	}
	
	/*--
	  Sollevel News interaction.
	  All calls should be executed in a thread 
	  --*/
	
	public SollevelNews getLatestNews() {
		String service = getService("news", "get");
		String server = sendRequest(service, new PostField[0]);
		this.response = getResponse(server);
		if(response != SollevelResponse.Valid) return null;
		return SollevelJson.parseNews(server);
	}
	
	/*--
	  Sollevel Highscore interaction.
	  All calls should be executed in a thread 
	  --*/
	
	public SollevelHighscore[] getHighscoreRange(int min, int max, int limit) {
		// The range bounds and the limit are sent as decimal strings, for example min 100 becomes
		// "100".
		PostField[] fields = new PostField[4];
		fields[0] = new PostField("f", "range");
		fields[1] = new PostField("min", min+"");
		fields[2] = new PostField("max", max+"");
		fields[3] = new PostField("l", limit+"");
		String service = getService("highscores", "get");
		String server = sendRequest(service, fields);
		this.response = getResponse(server);
		if(response != SollevelResponse.Valid) return new SollevelHighscore[0];
		return SollevelJson.parseHighscores(server);
	}
	
	public SollevelHighscore[] getHighscores(int limit) {
		PostField[] fields = new PostField[2];
		fields[0] = new PostField("f", "all");
		fields[1] = new PostField("l", limit+"");
		String service = getService("highscores", "get");
		String server = sendRequest(service, fields);
		this.response = getResponse(server);
		if(response != SollevelResponse.Valid) return new SollevelHighscore[0];
		return SollevelJson.parseHighscores(server);
	}
	
	public SollevelHighscore[] getHighscores(String guestName, int limit) {
		PostField[] fields = new PostField[4];
		fields[0] = new PostField("f", "user");
		fields[1] = new PostField("u", guestName);
		// g=true marks the name as a guest; getHighscore sends the same user format without it.
		fields[2] = new PostField("g", "true");
		fields[3] = new PostField("l", limit+"");
		String service = getService("highscores", "get");
		String server = sendRequest(service, fields);
		this.response = getResponse(server);
		if(response != SollevelResponse.Valid) return new SollevelHighscore[0];
		return SollevelJson.parseHighscores(server);
	}
	
	public SollevelHighscore getHighscore(String username) {
		PostField[] fields = new PostField[3];
		fields[0] = new PostField("u", username);
		fields[1] = new PostField("f", "user");
		// Asks for a single entry and returns the first parsed one, or null when the list is
		// empty.
		fields[2] = new PostField("l", "1");
		String service = getService("highscores", "get");
		String server = sendRequest(service, fields);
		this.response = getResponse(server);
		if(response != SollevelResponse.Valid) return null;
		SollevelHighscore[] highscores = SollevelJson.parseHighscores(server);
		if(highscores.length == 0) return null;
		return highscores[0];
	}
	
	public void clearHighscore(String username, String hashPassword) {
		PostField[] fields = new PostField[2];
		fields[0] = new PostField("u", username);
		fields[1] = new PostField("a", getToken(username, hashPassword));
		String service = getService("highscores", "rset");
		String server = sendRequest(service, fields);
		this.response = getResponse(server);
	}
	
	/**
	 * Unauthenticated variant: only the name and score are posted, with no token.
	 */
	public void setHighscore(String username, int score) {
		PostField[] fields = new PostField[2];
		fields[0] = new PostField("u", username);
		fields[1] = new PostField("s", score+"");
		String service = getService("highscores", "set");
		String server = sendRequest(service, fields);
		this.response = getResponse(server);
	}
	
	public void setHighscore(String username, String hashPassword, int score) {
		PostField[] fields = new PostField[3];
		fields[0] = new PostField("u", username);
		fields[1] = new PostField("a", getToken(username, hashPassword));
		fields[2] = new PostField("s", score+"");
		String service = getService("highscores", "set");
		String server = sendRequest(service, fields);
		this.response = getResponse(server);
	}
	
	/*--
	  GETTER
	  --*/
	
	public SollevelResponse getResponse() {
		return response;
	}
	
	public String getAPI() {
		// The online base is fixed, while the sandbox base can be overridden with the
		// sollevel.sandbox system property.
		return this.isSandbox?System.getProperty("sollevel.sandbox", apiSandbox):apiOnline;
	}
	
	protected String getToken(String username, String hashPassword) {
		String secret = "TOKEN_SECRET_PLACEHOLDER";
		// The secret wraps both ends of the input, so the token depends only on the username and
		// hashed password.
		return SollevelHash.hashString(secret+username+hashPassword+secret);
	}
	
	protected String getService(String function, String method) {
		// For example, getService("news", "get") with appName "demo" gives
		// "api.news.php?v=java&t=get&g=demo", which is appended to the base URL.
		return ("api."+function+".php?v=java&t="+method+"&g="+this.appName);
	}
	
	protected String sendRequest(String service, PostField[] fields) {
		PrintStream ps = null;
		InputStream in = null;
		try {
			URL url = new URL(getAPI()+service);
			URLConnection con = url.openConnection();
			// Enables a request body, so the fields below are posted rather than sent in the URL.
			con.setDoOutput(true);
			//Write
			ps = new PrintStream(con.getOutputStream());
			for(int i = 0; i < fields.length; i++) {
				// Pairs are joined as key=value&key=value, with no leading or trailing separator.
				if(i != 0) ps.print("&");
				// Values are URL-encoded as UTF-8, keys are written as given, and a null value is
				// sent as the literal text null.
				String value = fields[i].value == null ? "null" : URLEncoder.encode(fields[i].value, "UTF-8");
				ps.print(fields[i].key+"="+value);
			}
			in = con.getInputStream();
			String response = readStream(in);
			// Error replies are returned as read, skipping both the prefix removal and the
			// decoding below.
			if(response.startsWith("error")) return response;
			// readStream turned each byte into one char from 0 to 255, so ISO-8859-1 restores the
			// exact bytes, which are then decoded as UTF-8 after the first three characters are
			// dropped.
			return new String(response.substring(3).getBytes("ISO-8859-1"), "UTF-8");
		}
		catch( Exception e ) {
			// Any failure while connecting, writing or reading becomes code -1, which getResponse
			// maps to NoConnection.
			return "error -1: No Connection";
		}
		finally {
			if(ps != null) ps.close();
			// Close failures are ignored so they cannot replace the result already chosen.
			try { if(in != null) in.close(); } catch( Exception e ) {}
		}
	}
	
	protected String readStream(InputStream stream) {
		try {
			int b = 0; String s = "";
			// Reads one byte at a time until -1, appending each byte as a single char.
			while(b != -1) { b = stream.read(); if(b >= 0) s += (char)b; }
			return s;
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		// Reached only after an exception; code -2 maps to UnkownError.
		return "error -2: Unkown Error";
	}
	
	protected SollevelResponse getResponse(String server) {
		// Bodies shorter than five characters, such as "[]", count as Valid without any check.
		if(server.length() < 5) return SollevelResponse.Valid;
		int rep = 0;
		// Only the first five characters are checked for the error marker.
		String eString = server.length()==5?server:server.substring(0,5);
		if(eString.contains("error")) {
			// For example, "error -1: No Connection" splits at the colon to "error -1", then at
			// the space to "-1", giving code -1 and so NoConnection.
			String ecs = server.split(":")[0].split(" ")[1];
			rep = Integer.parseInt(ecs);
		}
		// rep stays 0 when no error marker is found, and 0 maps to Valid.
		return SollevelResponse.getResponse(rep);
	}
}
