/*
 * A plain stand-in for the game portal's API server, for running and testing this library here.
 * It is not the portal: it keeps its state in memory and does only what SollevelAPI's calls need.
 * Run: java -cp "target/dependency/*" stubs/PortalServer.java PORT DATAFILE
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@SuppressWarnings("unchecked")
public class PortalServer implements HttpHandler {
	static final String secret = "TOKEN_SECRET_PLACEHOLDER";
	JSONArray accounts;
	JSONArray news;
	JSONArray highscores = new JSONArray();
	HashMap<String, String> gameData = new HashMap<String, String>();
	int lastId = 0;
	
	public static void main(String[] args) throws Exception {
		JSONObject data = (JSONObject)new JSONParser().parse(new InputStreamReader(new FileInputStream(args[1]), "UTF-8"));
		PortalServer portal = new PortalServer();
		portal.accounts = (JSONArray)data.get("accounts");
		portal.news = (JSONArray)data.get("news");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/vp/api/", portal);
		server.start();
	}
	
	public void handle(HttpExchange exchange) throws IOException {
		HashMap<String, String> query = parseFields(exchange.getRequestURI().getRawQuery());
		HashMap<String, String> body = parseFields(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
		String path = exchange.getRequestURI().getPath();
		String function = path.substring(path.lastIndexOf("api.") + 4, path.length() - 4);
		byte[] answer = ("\uFEFF" + answer(function + "/" + query.get("t"), query.get("g"), body)).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}
	
	HashMap<String, String> parseFields(String text) throws IOException {
		HashMap<String, String> fields = new HashMap<String, String>();
		if(text == null || text.isEmpty()) return fields;
		String[] pairs = text.split("&");
		for(int i = 0; i < pairs.length; i++) {
			String[] pair = pairs[i].split("=", 2);
			fields.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
		}
		return fields;
	}
	
	String answer(String call, String game, HashMap<String, String> f) throws IOException {
		String username = f.get("u");
		JSONObject account = null;
		if(f.containsKey("a")) {
			for(int i = 0; i < accounts.size(); i++)
				if(((JSONObject)accounts.get(i)).get("username").equals(username)) account = (JSONObject)accounts.get(i);
			if(account == null) return "error 6: Unknown user";
			if(!md5(secret + username + account.get("password") + secret).equals(f.get("a"))) return "error 8: Invalid token";
		}
		String key = username + "/" + game;
		if(call.equals("account/get")) {
			JSONObject copy = new JSONObject(account);
			copy.remove("password");
			return copy.toJSONString();
		}
		else if(call.equals("news/get")) {
			JSONObject latest = null;
			for(int i = 0; i < news.size(); i++) {
				JSONObject item = (JSONObject)news.get(i);
				if(latest == null || Integer.parseInt((String)item.get("id")) > Integer.parseInt((String)latest.get("id"))) latest = item;
			}
			return JSONObject.toJSONString(latest);
		}
		else if(call.equals("gamedata/fset")) {
			gameData.put(key, f.get("json"));
			return "";
		}
		else if(call.equals("gamedata/get")) {
			return gameData.containsKey(key) ? gameData.get(key) : "{}";
		}
		else if(call.equals("highscores/set")) {
			JSONObject entry = new JSONObject();
			entry.put("id", ++lastId + "");
			entry.put("username", username);
			entry.put("score", f.get("s"));
			entry.put("game", game);
			entry.put("guest", account == null ? "true" : "false");
			highscores.add(entry);
			return "";
		}
		else if(call.equals("highscores/rset")) {
			for(int i = highscores.size() - 1; i >= 0; i--) {
				JSONObject entry = (JSONObject)highscores.get(i);
				if(entry.get("username").equals(username) && entry.get("game").equals(game) && entry.get("guest").equals("false")) highscores.remove(i);
			}
			return "";
		}
		// highscores/get: f is all, range or user
		String format = f.get("f");
		String guest = "true".equals(f.get("g")) ? "true" : "false";
		ArrayList<JSONObject> found = new ArrayList<JSONObject>();
		for(int i = 0; i < highscores.size(); i++) {
			JSONObject entry = (JSONObject)highscores.get(i);
			int score = Integer.parseInt((String)entry.get("score"));
			if(!entry.get("game").equals(game)) continue;
			if(format.equals("range") && (score < Integer.parseInt(f.get("min")) || score > Integer.parseInt(f.get("max")))) continue;
			if(format.equals("user") && !(entry.get("username").equals(username) && entry.get("guest").equals(guest))) continue;
			found.add(entry);
		}
		Collections.sort(found, (x, y) -> Integer.parseInt((String)y.get("score")) - Integer.parseInt((String)x.get("score")));
		JSONArray result = new JSONArray();
		for(int i = 0; i < found.size() && i < Integer.parseInt(f.get("l")); i++) {
			JSONObject copy = new JSONObject(found.get(i));
			copy.remove("guest");
			result.add(copy);
		}
		return result.toJSONString();
	}
	
	static String md5(String text) throws IOException {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		}
		catch( Exception e ) {
			throw new IOException(e);
		}
	}
}
