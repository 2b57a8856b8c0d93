/*
 * Start screen: it goes straight to the game list when a stored session is found, and otherwise
 * signs the player in by e-mail. zaloguj sends a login request in the background. loginCallback
 * stores the returned user id and session id both in Gra and in PlayerPrefs, then opens the list
 * and finishes. The login button is disabled while a request is in flight and enabled again when
 * no reply comes or the reply lacks its fields.
 */
package pl.selnemex.literki;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ekran startowy: odtwarza zapamiętaną sesję albo loguje gracza po e-mailu.
 */
public class LoginActivity extends ActionBarActivity {
	private TextView emailField;
	private TextView labelField;
	private TextView literkiTitle;
	private Button loginButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_login);

		emailField = (TextView) findViewById(R.id.emailField);
		labelField = (TextView) findViewById(R.id.label);
		literkiTitle = (TextView) findViewById(R.id.literkiTitle);
		loginButton = (Button) findViewById(R.id.okButton);

		Gra.tryToRecoverSession(this);
		// A non-zero id after recovery means a session was found, and the screen hands over to the
		// list from inside onCreate.
		if (Gra.currentUserId != 0) {
			pokazGry();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		labelField.setTypeface(Gra.tf);
		emailField.setTypeface(Gra.tf);

		// Enabled on every resume, so a button left disabled by an earlier attempt works again.
		loginButton.setEnabled(true);
		loginButton.setTypeface(Gra.tf2);
		literkiTitle.setTypeface(Gra.tf2);
	}

	private void pokazGry() {
		startActivity(new Intent(this, LoggedInActivity.class));
		// finish drops the login screen from the back stack, so Back from the list does not come
		// here.
		finish();
	}

	public void zaloguj(View v) {
		String email = emailField.getText().toString();
		// An empty field sends nothing and leaves the button enabled.
		if (!email.equals("")) {
			loginButton.setEnabled(false);

			JSONObject object = new JSONObject();
			try {
				object.put("action", "login");
				object.put("email", email);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new JSONParse().execute("https://literki.example/literki/literki.php", object.toString(), "login");
		}
	}

	public void loginCallback(JSONObject json) {
		try {
			Gra.currentUserId = json.getInt("userId");
			Gra.currentSessionId = json.getString("sid");
			// Stored in PlayerPrefs so a later start can restore the session without a new login.
			PlayerPrefs.SetInt("currentUserID", Gra.currentUserId);
			PlayerPrefs.SetString("currentSessionId", Gra.currentSessionId);
			pokazGry();
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply without userId or sid enables the button again for another try.
			loginButton.setEnabled(true);
		}
	}

	/**
	 * Async Task do ładowania danych JSON.
	 **/
	private class JSONParse extends AsyncTask<String, String, Object> {
		private String callback;

		@Override
		protected Object doInBackground(String... url) {
			callback = url[2];
			JSONParser jParser = new JSONParser();
			return jParser.getJSONFromUrl(url[0], url[1]);
		}

		@Override
		protected void onPostExecute(Object json) {
			if (json == null) {
				// serwer nie odpowiedział: można spróbować jeszcze raz
				loginButton.setEnabled(true);
			} else {
				try {
					switch (callback) {
						// A reply that is not a JSON object fails the cast and is only logged; the
						// button stays disabled until the next onResume.
						case "login": loginCallback((JSONObject)json); break;
					}
				} catch (ClassCastException e) { e.printStackTrace(); }
			}
		}
	}
}
