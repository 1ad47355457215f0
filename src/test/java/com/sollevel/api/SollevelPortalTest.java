/*
 * JUnit tests that start the portal server program from stubs/ once, on a free local port, and aim
 * the client at it through the sollevel.sandbox system property. All tests share that one server
 * and its in-memory highscores and game data, so the tests that write scores each use their own
 * game name. One test checks SollevelJson parsing from two threads at once. Another points the
 * client at a dead port and at a socket that breaks off its answer, to check the error responses.
 */
package com.sollevel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

// Runs each job of SollevelAPI against the stand-in portal server of stubs/ and its sample data.
public class SollevelPortalTest {
	/**
	 * Hash of the password that the sample data accepts for alice; the wrong-password check hashes
	 * a different text.
	 */
	static final String alice = SollevelHash.hashString("alice-secret");
	
	/**
	 * Binding port 0 lets the system pick a free port, which is closed again so that a server, or
	 * nothing at all, can use its number.
	 */
	static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
	
	@BeforeClass
	public static void startPortal() throws Exception {
		int port = freePort();
		// PortalServer lives in the default package, which a class in a named package cannot
		// import, so it is reached by reflection. Its main returns once the server is listening,
		// and the data file path is relative to the working directory.
		Class.forName("PortalServer").getMethod("main", String[].class).invoke(null, (Object)new String[] { port + "", "stubs/portal.json" });
		// failedCallsGiveErrorResponses changes this property after building its client and
		// expects the change to take effect, so the tests rely on it being read at each call.
		System.setProperty("sollevel.sandbox", "http://127.0.0.1:" + port + "/vp/api/");
	}
	
	@Test
	public void accountLookup() {
		SollevelAPI api = new SollevelAPI("test", true);
		SollevelAccount account = api.getAccount("alice", alice);
		assertEquals(SollevelResponse.Valid, api.getResponse());
		assertEquals(1, account.id);
		assertEquals("alice", account.username);
		assertEquals("Utrecht", account.location);
		// A wrong password gives null, and the portal answers "error 8: Invalid token".
		assertNull(api.getAccount("alice", SollevelHash.hashString("bob-secret")));
		assertEquals(SollevelResponse.InvalidAuthicationTI, api.getResponse());
	}
	
	@Test
	public void saveThenLoadGameData() {
		SollevelAPI api = new SollevelAPI("gamedata", true);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("level", "3");
		// The non-ASCII letter and the & check that values survive being form-encoded into the
		// request body.
		data.put("name", "Ålice & co");
		api.saveGameData("alice", alice, data);
		assertEquals(SollevelResponse.Valid, api.getResponse());
		assertEquals(data, api.loadGameData("alice", alice));
	}
	
	@Test
	public void latestNews() {
		SollevelAPI api = new SollevelAPI("test", true);
		SollevelNews news = api.getLatestNews();
		// The portal program returns the news item with the highest numeric id, so 2 must be the
		// largest id in portal.json.
		assertEquals(2, news.id);
		assertEquals("Highscores are back", news.title);
	}
	
	@Test
	public void submitScoresAndTopHighscores() {
		SollevelAPI api = new SollevelAPI("top", true);
		api.setHighscore("guest", 50);
		api.setHighscore("alice", alice, 70);
		assertEquals(SollevelResponse.Valid, api.getResponse());
		api.setHighscore("other", 30);
		// A score of 99 in another game must not show up, because scores are filtered by game.
		new SollevelAPI("elsewhere", true).setHighscore("guest", 99);
		// Of 70, 50 and 30, the limit of 2 keeps the top two, highest first, so "other" drops out.
		SollevelHighscore[] top = api.getHighscores(2);
		assertEquals(2, top.length);
		assertEquals("alice", top[0].username);
		assertEquals(70, top[0].score);
		assertEquals("top", top[0].game);
		assertEquals("guest", top[1].username);
		assertEquals(50, top[1].score);
	}
	
	@Test
	public void highscoreRange() {
		SollevelAPI api = new SollevelAPI("range", true);
		for(int score = 10; score <= 40; score += 10) api.setHighscore("guest", score);
		// From 10, 20, 30 and 40 only 20 and 30 are kept, since both ends are inclusive, and they
		// come back highest first.
		SollevelHighscore[] range = api.getHighscoreRange(20, 30, 10);
		assertEquals(2, range.length);
		assertEquals(30, range[0].score);
		assertEquals(20, range[1].score);
	}
	
	@Test
	public void highscoresParsedInTwoThreadsAtOnce() throws Exception {
		String json = "[";
		// Builds 200 entries with scores 0 to 199, written as quoted strings in the same way the
		// portal sends them.
		for(int i = 0; i < 200; i++) json += (i == 0 ? "" : ",") + "{\"id\":\"" + i + "\",\"username\":\"guest\",\"score\":\"" + i + "\",\"game\":\"top\"}";
		final String scores = json + "]";
		// An array, so the anonymous Runnable can change the count.
		final int[] wrong = new int[1];
		Runnable parse = new Runnable() { public void run() { for(int i = 0; i < 200; i++) if(SollevelJson.parseHighscores(scores).length != 200) wrong[0]++; } };
		Thread other = new Thread(parse);
		other.start();
		// Runs the same loop on this thread while the other thread runs, so the two threads parse
		// at the same time.
		parse.run();
		other.join();
		assertEquals(0, wrong[0]);
	}
	
	@Test
	public void guestAndUserHighscoresThenClear() {
		SollevelAPI api = new SollevelAPI("user", true);
		api.setHighscore("alice", 90);
		api.setHighscore("alice", alice, 40);
		api.setHighscore("alice", alice, 60);
		// This overload returns only the guest entry of 90, not the two account scores.
		SollevelHighscore[] guest = api.getHighscores("alice", 10);
		assertEquals(1, guest.length);
		assertEquals(90, guest[0].score);
		// The best account score, 60, not the higher guest score of 90.
		assertEquals(60, api.getHighscore("alice").score);
		api.clearHighscore("alice", alice);
		assertEquals(SollevelResponse.Valid, api.getResponse());
		assertNull(api.getHighscore("alice"));
		// Clearing removes only the account's scores, so the guest entry remains.
		assertEquals(1, api.getHighscores("alice", 10).length);
	}
	
	@Test
	public void failedCallsGiveErrorResponses() throws Exception {
		// Saved and restored in finally so that later tests still reach the portal.
		String portal = System.getProperty("sollevel.sandbox");
		System.setProperty("sollevel.sandbox", "http://127.0.0.1:" + freePort() + "/vp/api/");
		final ServerSocket broken = new ServerSocket(0);
		try {
			SollevelAPI api = new SollevelAPI("test", true);
			// With nothing listening on the port, the call gives an empty array rather than null.
			assertEquals(0, api.getHighscores(5).length);
			assertEquals(SollevelResponse.NoConnection, api.getResponse());
			// the answer breaks off before its end
			new Thread() { public void run() { try {
				Socket socket = broken.accept();
				socket.getInputStream().read(new byte[4096]);
				// The chunk header promises 0x40 = 64 bytes, but only 10 follow before output is
				// shut, so the body ends early.
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n[{\"id\":\"1\"".getBytes("UTF-8"));
				socket.shutdownOutput();
			} catch(Exception e) {} } }.start();
			System.setProperty("sollevel.sandbox", "http://127.0.0.1:" + broken.getLocalPort() + "/vp/api/");
			api.getHighscores(5);
			// A cut-off answer counts as UnkownError, not NoConnection.
			assertEquals(SollevelResponse.UnkownError, api.getResponse());
		}
		finally {
			broken.close();
			System.setProperty("sollevel.sandbox", portal);
		}
	}
}
