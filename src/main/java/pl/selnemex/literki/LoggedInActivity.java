/*
 * Shows the signed-in player's games as a vertical list of buttons built from the server's
 * getGames reply. onResume finishes the screen when no user id is set, registers the screen in the
 * shared Gra state and starts a background POST. JSONParse hands the reply to getGamesCallback on
 * the UI thread. Tapping a game copies its id, opponent, board, result and used words into Gra,
 * then opens BoardActivity, which reads them from there. Pushed messages reload the list through
 * notificationReceived.
 */
package pl.selnemex.literki;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lista gier, w których jest ruch gracza.
 */
public class LoggedInActivity extends ActionBarActivity {
	private TextView literkiTitle;
	private Button newGameButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, or the window rejects it.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_logged_in);

		literkiTitle = (TextView) findViewById(R.id.literkiTitle);
		newGameButton = (Button) findViewById(R.id.okButton);

		// powiadomienie może otworzyć ten ekran jako pierwszy
		Gra.tryToRecoverSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A zero id means no session was restored. finish() only queues closing, so the rest of
		// onResume still runs and a request still starts.
		if (Gra.currentUserId == 0) {
			finish();
		}
		// The static reference and flag let code outside this screen reach it and tell whether it
		// is in the foreground; onPause clears the flag.
		Gra.loggedInActivity = this;
		Gra.loggedInActivityActive = true;

		newGameButton.setTypeface(Gra.tf2);
		literkiTitle.setTypeface(Gra.tf2);

		// Reloading on every resume refreshes the list after coming back from a new game or a
		// board.
		zaladujGry();
	}

	@Override
	protected void onPause() {
		Gra.loggedInActivityActive = false;
		super.onPause();
	}

	/**
	 * Wołane przez GCMIntentService z jego wątku.
	 */
	public void notificationReceived(String message) {
		// Moves to the UI thread because the AsyncTask is started there and its callback changes
		// views; the message text itself is not used.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				zaladujGry();
			}
		});
	}

	public void zaladujGry() {
		JSONObject object = new JSONObject();
		try {
			object.put("action", "getGames");
			object.put("sid", Gra.currentSessionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The third argument names the callback that JSONParse dispatches the reply to.
		new JSONParse().execute("https://literki.example/literki/literki.php", object.toString(), "getGames");
	}

	public void getGamesCallback(JSONObject json) {
		ScrollView sv = (ScrollView) findViewById(R.id.scrollView1);
		// Old buttons are removed first, so a reload replaces the list instead of appending to it.
		// If games is missing, the exception is caught and an empty layout is still attached.
		sv.removeAllViews();

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams otherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		containerParams.setMargins(5, 5, 5, 5);
		otherParams.setMargins(0, 5, 0, 0);

		try {
			// A malformed entry stops the loop there; buttons already built stay in the list.
			JSONArray games = json.getJSONArray("games");
			for (int i = 0; i < games.length(); i++) {
				JSONObject game = games.getJSONObject(i);
				Button b = new Button(this);
				b.setText(Html.fromHtml(game.getString("oponentEmail")));
				b.setTypeface(Gra.tf);
				b.setTextColor(Color.parseColor("#FFFFFF"));
				b.setPadding(10, 10, 10, 10);
				b.setMaxLines(2);
				b.setEllipsize(TextUtils.TruncateAt.END);
				b.setWidth(500);
				b.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_button));
				// Each listener keeps its own game object, so a tap opens the game of that row.
				b.setOnClickListener(new Game_Clicker(game));
				// pierwszy przycisk bez górnego marginesu
				ll.addView(b, (i == 0) ? firstParams : otherParams);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sv.addView(ll, containerParams);
	}

	public void nowaGra(View v) {
		startActivity(new Intent(this, NewGameActivity.class));
	}

	class Game_Clicker implements View.OnClickListener {
		private JSONObject game;

		Game_Clicker (JSONObject game) {
			this.game = game;
		}

		public void onClick(View v) {
			try {
				Gra.currentGameId = game.getInt("gameId");
				Gra.currentOponentId = game.getInt("oponentId");
				Gra.currentGameBoard = game.getString("board");
				// wynik jest tylko w skończonej grze
				Gra.currentVictory = game.has("victory") ? game.getString("victory") : null;
				// The list is rebuilt, not appended to, so words from a game opened earlier do not
				// carry over. Splitting "" yields one empty string, which the check drops;
				// "KOT,DOM" gives [KOT, DOM].
				Gra.usedWords = new ArrayList<String>();
				for (String word: game.getString("usedWords").split(",")) {
					if (!word.equals("")) { Gra.usedWords.add(word); }
				}
				// Gra is filled before startActivity because BoardActivity reads the chosen game
				// from those static fields.
				startActivity(new Intent(LoggedInActivity.this, BoardActivity.class));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Async Task do ładowania danych JSON.
	 **/
	private class JSONParse extends AsyncTask<String, String, Object> {
		private String callback;

		@Override
		protected Object doInBackground(String... url) {
			// The parameters are URL, body and callback name, in that order; the name is read
			// later in onPostExecute.
			callback = url[2];
			JSONParser jParser = new JSONParser();
			return jParser.getJSONFromUrl(url[0], url[1]);
		}

		@Override
		protected void onPostExecute(Object json) {
			// A null reply, from a failed request or parse, leaves the current list as it is. A
			// reply that is not a JSON object fails the cast and is only logged.
			if (json != null) {
				try {
					switch (callback) {
						case "getGames": getGamesCallback((JSONObject)json); break;
					}
				} catch (ClassCastException e) { e.printStackTrace(); }
			}
		}
	}
}
