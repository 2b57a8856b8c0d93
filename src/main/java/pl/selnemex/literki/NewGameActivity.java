/*
 * Screen for starting a game against an opponent chosen by email. On creation it builds one button
 * for each address remembered in preferences, and tapping a button copies that address into the
 * input field. newGame moves the typed address to the front of that remembered list, then posts a
 * newGame request carrying the session id on a background task. The task's result comes back on
 * the UI thread and is routed by a tag string. The screen closes on a null result or on a
 * successful newGame reply, and onResume also closes it when no user id is set.
 */
package pl.selnemex.literki;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGameActivity extends ActionBarActivity {
	private TextView emailField;
	private TextView labelField;
	private TextView literkiTitle;
	private Button newGameButton;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView, or the window throws;
		// the bar is then hidden at once, so the screen shows without it.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	    getSupportActionBar().hide();
		setContentView(R.layout.activity_new_game);
		
		emailField = (TextView) findViewById(R.id.emailField);
		labelField = (TextView) findViewById(R.id.label);
		literkiTitle = (TextView) findViewById(R.id.literkiTitle);
		newGameButton = (Button) findViewById(R.id.okButton);
		
		loadNewGameScene();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// finish only schedules closing, so the typeface and button setup below still runs.
		if (Gra.currentUserId == 0) {
			finish();
		}
		
		labelField.setTypeface(Gra.tf);
		emailField.setTypeface(Gra.tf);

		// Re-enabled here because newGame disables the button while its request is pending.
		newGameButton.setEnabled(true);
		newGameButton.setTypeface(Gra.tf2);
		literkiTitle.setTypeface(Gra.tf2);
	}
	
	public void loadNewGameScene() {
		ScrollView sv = (ScrollView) findViewById(R.id.scrollView1);
		sv.removeAllViews();
		
		// The list is stored as one comma-joined string. An empty preference splits to a single
		// empty entry, and newGame can leave a trailing empty entry, which is why empty items are
		// skipped below.
		String[] emailsArray = PlayerPrefs.GetString("emailsArray", "").split(",");
		
		int i = 0;
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams otherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		containerParams.setMargins(5, 5, 5, 5);
		otherParams.setMargins(0, 5, 0, 0);

	    for (String storedEmail: emailsArray) {
	    	if (!storedEmail.equals("")) {
	    		// i counts only real addresses, so the first drawn button gets firstParams even if
	    		// empty entries came before it.
	    		i++;
				Button b = new Button(this);
	    		// The stored text is parsed as HTML, so markup characters in an address are
	    		// interpreted rather than shown literally.
	    		b.setText(Html.fromHtml(storedEmail));
				b.setTypeface(Gra.tf);
				b.setTextColor(Color.parseColor("#FFFFFF"));
				b.setPadding(10, 10, 10, 10);
				b.setMaxLines(2);
				b.setEllipsize(TextUtils.TruncateAt.END);
				b.setWidth(500);
				b.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_button));
				// Each listener keeps its own address, so a click copies that exact entry into
				// emailField.
				b.setOnClickListener(new Button_Clicker(storedEmail));
				// pierwszy przycisk bez górnego marginesu
				ll.addView(b, (i == 1) ? firstParams : otherParams);
	    	}
	    }

	    sv.addView(ll, containerParams);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.new_game, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	public void newGame(View v) {
		String email = emailField.getText().toString();
		// An empty field sends nothing and leaves the button enabled.
		if (!email.equals("")) {
			// The button stays disabled until the next onResume, so a second tap does not post
			// another request.
			newGameButton.setEnabled(false);
			
			// zapisanie emaila na początku listy ostatnio używanych
			String[] emailsArray = PlayerPrefs.GetString("emailsArray", "").split(",");
			ArrayList<String> emailsArray2 = new ArrayList<String>();
			emailsArray2.add(email);
			// Rebuilds the list with the new address first and every earlier copy dropped: stored
			// "b@x,a@x" plus "a@x" gives "a@x,b@x". From an empty preference the result is "a@x,"
			// with a trailing empty entry.
			for (String storedEmail: emailsArray) {
				if (!storedEmail.equals(email)) { emailsArray2.add(storedEmail); }
			}
			String emailsArrayString = TextUtils.join(",", emailsArray2.toArray());
			PlayerPrefs.SetString("emailsArray", emailsArrayString);
			
			JSONObject object = new JSONObject();
			// These three keys form the request body, which is passed as the second task argument.
			try {
				object.put("action", "newGame");
				object.put("oponentEmail", email);
				object.put("sid", Gra.currentSessionId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The arguments are the address, the body and the callback tag that onPostExecute
			// switches on.
			new JSONParse().execute("http://api.example/literki/literki.php", object.toString(), "newGame");
		}
	}
	
	public void newGameCallback(JSONObject json) {
		finish();
	}
	
	/**
	 * Click handler bound to one remembered address.
	 */
	class Button_Clicker implements View.OnClickListener {
		private String email;

		Button_Clicker (String email) {
			this.email = email;
		}

		public void onClick(View v) {
			emailField.setText(this.email);
		}
	}
	
	/**
	 * Async Task do ładowania danych JSON. <br/> 
	 * Dzięki temu aplikacja się nie "zawiesza" podczas przypadkowego wydłużenia czasu pobierania danych.
	 **/
	private class JSONParse extends AsyncTask<String, String, Object> {
		private String callback;
		
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    @Override
	    protected Object doInBackground(String... url) {
	    	// Set on the background thread and read in onPostExecute; AsyncTask makes fields
	    	// written in doInBackground visible to the UI-thread callback.
	    	callback = url[2];
	    	
	        JSONParser jParser = new JSONParser();

	        // The result type is Object, so a reply that is not a JSONObject is only caught by the
	        // cast below.
	        return jParser.getJSONFromUrl(url[0], url[1]);
	    }

	    @Override
	    protected void onPostExecute(Object json) {
	    	// A null result closes the screen without a callback, an unknown tag does nothing, and
	    	// a failed cast is only logged.
	    	if (json == null) {
	    		NewGameActivity.this.finish();
	    	} else {
	    		try {
			    	switch (callback) {
			    		case "newGame": newGameCallback((JSONObject)json); break;
			    	}
		    	} catch (ClassCastException e) { e.printStackTrace(); }
	    	}
	    }
	}
}
