/*
 * Command-line demo of the client. It takes a username and a plain password from args and hashes
 * the password once. It passes that hash to both authenticated calls and prints
 * api.getResponse().getMessage() whenever a lookup gives null.
 */
import com.sollevel.api.SollevelAPI;
import com.sollevel.api.SollevelAccount;
import com.sollevel.api.SollevelHash;
import com.sollevel.api.SollevelHighscore;
import com.sollevel.api.SollevelNews;

// Looks up an account, submits a score for it, then prints the top highscores and the latest news.
public class Example {
	
	public static void main(String[] args) {
		SollevelAPI api = new SollevelAPI("example", true);
		// Both arguments are required; with fewer, the args indexing throws before any call is
		// made.
		String username = args[0];
		String hashedPassword = SollevelHash.hashString(args[1]);
		SollevelAccount account = api.getAccount(username, hashedPassword);
		if(account == null) {
			System.out.println("Account: " + api.getResponse().getMessage());
			return;
		}
		System.out.println("Account: " + account.username);
		api.setHighscore(username, hashedPassword, 1200);
		SollevelHighscore[] highscores = api.getHighscores(10);
		for(int i = 0; i < highscores.length; i++)
			System.out.println((i + 1) + ". " + highscores[i].username + " " + highscores[i].score);
		SollevelNews news = api.getLatestNews();
		if(news != null) System.out.println("News: " + news.title);
		else System.out.println("News: " + api.getResponse().getMessage());
	}
}
