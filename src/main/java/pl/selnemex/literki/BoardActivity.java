/*
 * Runs one game screen on a 5x5 letter board. It fills the board from the saved JSON in
 * Gra.currentGameBoard or from a random draw, lets the player move tiles onto a tray, and sends
 * the tray word to the server. TileArray holds the letter and owner of each cell, and
 * TrayTileIndices holds the ordered cell indices on the tray; the tray, board and tile controller
 * views are built alongside them. A valid makeMove reply marks the tray cells as the player's,
 * repaints, clears the tray and sends saveState, whose reply shows the result popup. Every server
 * reply comes back through the JSONParse task, which picks the callback by name.
 */
package pl.selnemex.literki;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BoardActivity extends ActionBarActivity {
	private Tacka tacka;
	private KontrolerPlytki tileController;
	public Plytka[][] plytki;
	/**
	 * Board cell indices in tray order; a cell appears at most once, because naTacke rejects one
	 * already present.
	 */
	public ArrayList<Integer> TrayTileIndices;
	/**
	 * One state per cell in row-major order, index row*5+column; Owner 0 is this player and 1 the
	 * opponent, and other values count for no one.
	 */
	private ArrayList<StanPlytki> TileArray;
	private Plansza plansza;
	private TextView popupLabel;
	private Button popupOKButton;
	private Button pomocButton;
	private Button boardOKButton;
	private Button boardClearButton;
	private RelativeLayout boardParent;
	private View scorePanel;
	private View tackaTlo;
	private TextView yourPointsView;
	private TextView theirPointsView;
	/**
	 * True while the popup panel is shown.
	 */
	public boolean popupOpen;
	/**
	 * True when OK on the popup should only close it; false makes zamknijPopup delete the game or
	 * leave the screen.
	 */
	private boolean justMessage;
	private String word; // is set to: word to be checked
	/**
	 * Recounted in zapiszStan and read later by zapiszStanCallback, so the popup matches what was
	 * sent.
	 */
	private int yourPoints;
	private int theirPoints;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_board);
		// A malformed saved board throws here; the exception is only printed and the activity
		// stays open.
		try {
			buildBoard();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A user id of 0 means no logged-in user, so the screen closes. finish() does not end onResume,
		// so the lines below still run.
		if (Gra.currentUserId == 0) finish();
		yourPointsView.setTypeface(Gra.tf);
		theirPointsView.setTypeface(Gra.tf);
		boardOKButton.setTypeface(Gra.tf2);
		boardClearButton.setTypeface(Gra.tf2);
		pomocButton.setTypeface(Gra.tf2);
		popupOKButton.setTypeface(Gra.tf2);
		popupLabel.setTypeface(Gra.tf);
	}
	
    private void buildBoard() throws JSONException {
    	this.scorePanel = this.findViewById(R.id.scorePanel);
    	this.popupLabel = (TextView) this.findViewById(R.id.message);
    	this.popupOKButton = (Button) this.findViewById(R.id.popupOkButton);
    	this.pomocButton = (Button) this.findViewById(R.id.helpButton);
    	this.boardOKButton = (Button) this.findViewById(R.id.okButton);
    	this.boardClearButton = (Button) this.findViewById(R.id.clearButton);
        this.boardParent = (RelativeLayout) this.findViewById(R.id.boardParent);
        this.tackaTlo = this.findViewById(R.id.Literki);
        this.yourPointsView = (TextView) this.findViewById(R.id.label);
        this.theirPointsView = (TextView) this.findViewById(R.id.theirPoints);
        if (Gra.currentVictory != null) {
        	String message;
        	// The comparison ignores case, so "true" or "True" also gives the win message, and any
        	// other text gives the loss message.
        	if (Gra.currentVictory.toUpperCase(Locale.US).equals("TRUE")) message = "WYGRANA"; else message = "PORAŻKA";
        	// keepActivity is false, so OK on this popup leads to the deleteGame branch of
        	// zamknijPopup.
        	alert(message, false);
        } else {
        	scorePanel.setVisibility(RelativeLayout.INVISIBLE);
        }
    	
        this.plansza = new Plansza();
        // Must run before the loops below, which index TileArray.
        BoardState();
     
        String randomString = "";
        if (Gra.currentGameBoard == null || Gra.currentGameBoard.equals("")) {
        	// A new game draws 25 letters, one per cell, in row-major order.
        	randomString = randomString();
        	for (int i=0;i<25;i++) {
	        	TileArray.get(i).LetterCode = ""+randomString.charAt(i);
	        }
        } else {
	        // The saved board must be a JSON array of at least 25 objects with letterCode and
	        // Owner; a missing key throws JSONException.
	        JSONArray jsonArray = (JSONArray) new JSONTokener(Gra.currentGameBoard).nextValue();
        	for (int i=0;i<25;i++) {
        		JSONObject jobject = jsonArray.getJSONObject(i);
        		String lc = jobject.getString("letterCode");
        		int own = jobject.getInt("Owner");
	        	TileArray.get(i).LetterCode = lc;
	        	TileArray.get(i).Owner = own;
	        	randomString += "" + lc;
        	}
        }
        
        this.tacka = new Tacka();
        this.tacka.init(this.tackaTlo, this);
        // plansza.init takes one char per cell from randomString, so cells line up only when each
        // letterCode is a single character.
        this.plytki = plansza.init(5, 5, randomString.toCharArray(), this.boardParent, this);
        this.tileController = new KontrolerPlytki();
        this.tileController.init(this.tacka, this, this.boardParent);
        // Saved board is stored from the other player's view, so owners 0 and 1 are swapped here
        if (Gra.currentGameBoard == null || Gra.currentGameBoard.equals("")) {
        	for(int i=0;i<25;i++) {
	        	TileArray.get(i).LetterCode = ""+randomString.charAt(i);
	        }
        }	else {
	        JSONArray jsonArray = (JSONArray) new JSONTokener(Gra.currentGameBoard).nextValue();
        	for (int i=0;i<25;i++) {
        		JSONObject jobject = jsonArray.getJSONObject(i);
        		String lc = jobject.getString("letterCode");
        		int own = jobject.getInt("Owner");
        		// Example: 0 becomes 1, 1 becomes 0, and -1 stays -1.
        		if (own>-1) own = (own+1)%2;
	        	TileArray.get(i).LetterCode = lc;
	        	TileArray.get(i).Owner = own;
	        	randomString += "" + lc;
        	}
        }
        // Paints ownership and shows the scores only after the swapped owners are in place.
        SyncBoard();
    }
    
    /**
     * Counts cells per owner and repaints each tile through zmienTlo(mine, theirs). The index i *
     * rows + j is row-major because rows equals cols here; cell (1,2) maps to 7.
     */
    private void SyncBoard() {
        int rows = 5;
        int cols = 5;
        int yp = 0;
        int tp = 0;
        
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
            	if (this.TileArray.get(i * rows + j).Owner == 0) yp++;
            	if (this.TileArray.get(i * rows + j).Owner == 1) tp++;
                StanPlytki s = this.TileArray.get(i * rows + j);
                if (s != null && this.plytki[i][j] != null) {
                    this.plytki[i][j].zmienTlo(s.Owner == 0,
                    		s.Owner == 1);
                } else Log.e("literki", "unexpected null");
            }
        }
        this.yourPointsView.setText("TY: " + yp);
        this.theirPointsView.setText("ON(A): " + tp);
    }

	/**
	 * Builds a pool in which character i of c appears czestosc[i] times, then picks 25 characters
	 * from it with replacement, so each pick's chance is that count over the pool size. c and
	 * czestosc must both have 32 entries to match the loop bound.
	 */
	String randomString() {
	    String c = "AĄBCĆDEĘFGHIJKLŁMNŃOÓPRSŚTUWYZŹŻ";
		int[] czestosc = {149, 17, 25, 66, 7, 54, 128, 19, 5, 24, 18, 137, 38, 59,
			35, 30, 47, 92, 3, 129, 14, 52, 78, 72, 11, 66, 42, 78, 63, 94, 1, 14};
		String a = "";
		for (int i=0;i<32;i++) {
			// new char[n] is n NUL characters, and replacing them repeats the letter n times, e.g.
			// 149 copies of the first one.
			a += new String(new char[czestosc[i]]).replace('\0',c.charAt(i));
		}
		String b = "";
		int max = a.length();
		for (int i=0; i<25; i++) {
			// Math.random() is below 1, so the index stays within 0..max-1.
			int randomNumber = (int)(Math.random() * max);
			b += a.charAt(randomNumber);
		}
		return b;
	}

    private void BoardState()
    {
        TrayTileIndices = new ArrayList<Integer>();
        DefaultAllTiles();
    }

    /**
     * Creates 26 fresh states, one more than the 25 cells the loops read; naTacke also accepts
     * index 25.
     */
    public void DefaultAllTiles() {
        TileArray = new ArrayList<StanPlytki>();
        for (int index=0; index<26; index++) {
            TileArray.add(new StanPlytki());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.board, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * User dropped a tile on the tray.
     * @param fromTileIndex The tile position. This is the object that is being dragged around the available space on the board
     * @param toTrayIndex The tray position. This is the object used to show the final selected ordering of tiles before submission
     */
    public void naTacke(int fromTileIndex, int toTrayIndex) {
        int count = this.TrayTileIndices.size();

        // Out-of-range indices and a cell already on the tray are ignored; toTrayIndex may equal
        // count, the slot just past the end.
        if (fromTileIndex < 0 || toTrayIndex < 0 ||
                fromTileIndex >= 26 || toTrayIndex > count ||
                this.TrayTileIndices.contains(fromTileIndex)) return;
        
        // Appends, then swaps into the target slot, so the tile already there moves to the end
        // instead of shifting. Example: tray [3, 7], drop cell 5 at slot 0: the append gives [3,
        // 7, 5] and the swap of 2 and 0 gives [5, 7, 3].
        this.TrayTileIndices.add(fromTileIndex);
        if (toTrayIndex != count) podmien(count, toTrayIndex);
    }

    /**
     * User dropped/moved a tile on the tray.
     * @param fromTrayIndex Previous tray position. This is the object used to show the final selected ordering of tiles before submission
     * @param toTrayIndex New tray position. This is the object used to show the final selected ordering of tiles before submission
     */
    public void podmien(int fromTrayIndex, int toTrayIndex) {
        int count = this.TrayTileIndices.size();
        // Both slots must already exist; otherwise nothing changes.
        if (fromTrayIndex < 0 || toTrayIndex < 0 || fromTrayIndex >= count || toTrayIndex >= count) return;
        
        int num = this.TrayTileIndices.get(fromTrayIndex);
        this.TrayTileIndices.set(fromTrayIndex, this.TrayTileIndices.get(toTrayIndex));
        this.TrayTileIndices.set(toTrayIndex, num);
    }
    
    public void zTacki(int tileIndex) {
        if (TrayTileIndices.contains(tileIndex)) {
            // indexOf returns an int, so remove drops by position; the contains check keeps that
            // position non-negative.
            this.TrayTileIndices.remove(this.TrayTileIndices.indexOf(tileIndex));
        }
    }

    // Clears the whole tray.
    public void ClearTray() {
        // Only resets the indices; unlike wyczyscTacke it leaves the tray view as it is.
        this.TrayTileIndices = new ArrayList<Integer>();
    }
    
    /**
     * Checks the tray word locally, then asks the server to validate it; the reply reaches
     * makeMoveCallback.
     */
    public void sprawdzWyraz(View v) {
    	this.word = getTrayWord();
    	if (this.word.equals("")) {
    		alert("UŁÓŻ WYRAZ");
    		return;
    	}
    	// Words are compared exactly against Gra.usedWords, case included.
    	if (wasUsedAlready(this.word)) {
    		alert("WYRAZ JUŻ UŻYTO");
    		return;
    	}

    	JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "makeMove");
	        jsonObject.put("word", this.word);
	        jsonObject.put("sid", Gra.currentSessionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This popup has no OK button and hides the board buttons, so no second word can be sent
		// until an alert from the reply replaces it.
		alertWithoutOK("SPRAWDZAM SŁOWO");
        new JSONParse().execute("https://literki.example/literki/literki.php", jsonObject.toString(), "makeMove");		
    }
    
    /**
     * Joins the LetterCode of each tray cell in tray order; tray [4, 0] with letters K and O gives
     * "KO", and an empty tray gives "".
     */
    private String getTrayWord() {
        ArrayList<Integer> tti = TrayTileIndices;
        // Build the word from the tiles on the tray
        String wordMade = "";
        for (int i=0;i<tti.size();i++) {
        	int pozycja = tti.get(i);
        	StanPlytki plytka = TileArray.get(pozycja);
        	String litera = plytka.LetterCode;
        	wordMade += litera;
        }
        return wordMade;
    }

    /**
     * Only for a valid word: remember it, claim the tiles, repaint, clear the tray, then save.
     * This order matters because zapiszStan reads the new owners. An invalid word leaves the tray
     * as it is.
     */
    public void makeMoveCallback(JSONObject jobject) {
    	try {
			if (jobject.getBoolean("valid")) {
				Gra.usedWords.add(this.word);
				changeOwner();
				SyncBoard();
				wyczyscTacke(null);
				zapiszStan();
			} else {
				alert("WYRAZ NIEPRAWIDŁOWY");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply without a boolean valid field also ends here.
			alert("BŁĄD SERWERA");
		}
    }
    
    /**
     * Gives every tray cell to this player, including cells the opponent held, which lowers their
     * count.
     */
    private void changeOwner() {
        ArrayList<Integer> tti = TrayTileIndices;
        for (int i=0;i<tti.size();i++) {
        	int pozycja = tti.get(i);
        	TileArray.get(pozycja).Owner = 0;
        }
    }
    
    Boolean wasUsedAlready(String word) {
        return(Gra.usedWords.contains(word));
    }
    
    /**
     * Sends the 25 cells with their current owners, the used words and, once every cell is owned,
     * the result; it also recounts yourPoints and theirPoints for the callback.
     */
    private void zapiszStan() {
    	JSONObject jsonObject = new JSONObject();
    	try {
    		jsonObject.put("action", "saveState");
        	jsonObject.put("gameId", Gra.currentGameId);
        	jsonObject.put("sid", Gra.currentSessionId);
        	yourPoints = 0;
        	theirPoints = 0;
            JSONArray jsonArray = new JSONArray();
        	for(int i=0;i<25;i++) {
        		JSONObject jobject = new JSONObject();
        	    jobject.put("letterCode", TileArray.get(i).LetterCode);
        	    jobject.put("Owner", TileArray.get(i).Owner);
              	if (TileArray.get(i).Owner == 0) yourPoints++;
              	if (TileArray.get(i).Owner == 1) theirPoints++;
        	    jsonArray.put(jobject);
        	}
        	jsonObject.put("board", jsonArray);
        	// More than 24 means all 25 cells are owned; 13 or more wins, so 13 to 12 reports won
        	// and 12 to 13 lost.
        	if (yourPoints + theirPoints > 24) {
        		if (yourPoints > 12) jsonObject.put("result", "won"); else
        			jsonObject.put("result", "lost");
        	}
        	// Used words travel as one comma-separated string.
        	String usedWords = TextUtils.join(",", Gra.usedWords.toArray());
        	jsonObject.put("usedWords", usedWords);

    	} catch (JSONException e) {
			e.printStackTrace();
		}
        new JSONParse().execute("https://literki.example/literki/literki.php", jsonObject.toString(), "saveState");
    }
    
	/**
	 * Uses the points counted in zapiszStan. keepActivity is false, so OK on this popup skips the
	 * plain close in zamknijPopup.
	 */
	public void zapiszStanCallback(JSONObject jobject) {
		justMessage = false;
		String message = "RUCH PRZECIWNIKA";
    	// Same test as zapiszStan, so the message matches the result that was sent.
    	if (yourPoints + theirPoints > 24) {
    		if (yourPoints > 12) message = "WYGRANA"; else message = "PORAŻKA";
    	}
		alert(message, false);
	}

	// Komunikat bez przycisku OK
    void alertWithoutOK(String message) {
		justMessage = true;
		popupLabel.setText(message);
		scorePanel.setVisibility(RelativeLayout.VISIBLE);
		// Without the OK button, zamknijPopup can't be reached from this popup; it stays until an
		// alert call replaces it.
		popupOKButton.setVisibility(Button.INVISIBLE);
		toggleBoardButtons(Button.INVISIBLE);
		popupOpen = true;
    }
    
    void alert(String message) {
    	alert(message, true);
    }
    
    // justMessage: true - just message, false - code for app (eg. close app)
    void alert(String message, Boolean keepActivity) {
    	justMessage = keepActivity;
		popupLabel.setText(message);
		popupOKButton.setVisibility(Button.VISIBLE);
		scorePanel.setVisibility(RelativeLayout.VISIBLE);
		toggleBoardButtons(Button.INVISIBLE);
		popupOpen = true;
    }
    
    /**
     * Takes a View visibility constant and applies it to the three board buttons.
     */
    private void toggleBoardButtons(int visible) {
    	boardOKButton.setVisibility(visible);
    	boardClearButton.setVisibility(visible);
    	pomocButton.setVisibility(visible);
    }
    
    /**
     * A plain message just closes and brings back the board buttons; otherwise, with a finished
     * game in Gra.currentVictory, the game is deleted on the server and deleteGameCallback closes
     * the screen; otherwise the screen closes at once.
     */
    public void zamknijPopup(View v) {
    	if (justMessage) {
			justMessage = false;
			scorePanel.setVisibility(RelativeLayout.INVISIBLE);
			boardOKButton.setVisibility(Button.VISIBLE);
			boardClearButton.setVisibility(Button.VISIBLE);
			pomocButton.setVisibility(Button.VISIBLE);
			popupOpen = false;
    	} else
    	if (Gra.currentVictory != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("action", "deleteGame");
				jsonObject.put("gameId", Gra.currentGameId);
				jsonObject.put("sid", Gra.currentSessionId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new JSONParse().execute("https://literki.example/literki/literki.php", jsonObject.toString(), "deleteGame");
		} else {
			popupOpen = false;
			finish();
		}
    }
    
	public void deleteGameCallback(JSONObject jobject) {
		finish();
	}

    /**
     * Clears both the tray view and the indices; makeMoveCallback calls it with a null view.
     */
    public void wyczyscTacke(View v) {
 		this.tacka.wyczyscTacke();
    	this.TrayTileIndices = new ArrayList<Integer>();
    }
    
    public void pokazPomoc(View v) {
    	// Goes through alert with keepActivity true, so OK only closes it.
    	alert(getString(R.string.pomoc));
    }
    
	/**
	 * Runs one request in the background, then routes the parsed reply on the UI thread to the
	 * callback named by the third argument. Arguments are the address, the JSON body and the
	 * callback name.
	 */
	private class JSONParse extends AsyncTask<String, String, Object> {
		private String callback;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... url) {
			// Stored here and read in onPostExecute, which runs after this method returns.
			this.callback = url[2];
			JSONParser jParser = new JSONParser();
			return jParser.getJSONFromUrl(url[0], url[1]);
		}

		@Override
		protected void onPostExecute(Object json) {
			if (json == null) {
				// A null result closes the whole screen.
				BoardActivity.this.finish();
			} else {				
				// json contains all actual data from Web Service
				try {
				switch (callback) {
				case "makeMove":		makeMoveCallback((JSONObject) json); break;
				case "saveState":		zapiszStanCallback((JSONObject) json); break;
				case "deleteGame":		deleteGameCallback((JSONObject) json); break;
				// Unknown callback names are ignored.
				default:				break;
				}
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
