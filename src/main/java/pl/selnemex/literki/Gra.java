package pl.selnemex.literki;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * It is possible to operate on several activities (actually more than one).
 * This is a place to manage variables (settings) we need across various activities.
 *
 */
public class Gra {
	public static LoggedInActivity loggedInActivity;
	/**
	 * Must be true only while loggedInActivity is set, since CheckIfRunning calls it directly.
	 */
	public static boolean loggedInActivityActive = false;
	public static ArrayList<String> usedWords; // list of used words
	public static int currentUserId;
	public static String currentVictory;
	public static int currentGameId;
	public static int currentOponentId;
	public static String currentGameBoard;
	public static String currentSessionId;
	public static Typeface tf;
	public static Typeface tf2;
	
    /**
     * Called by notification (GCM service) mechanism.
     * Passes the message to LoggedInActivity if it is active.
     * @param message Content of message received from notification mechanism.
     * @return True if LoggedInActivity is active and received the message.
     */	
	public static boolean CheckIfRunning(String message)
	{
		if (Gra.loggedInActivityActive)
    	{
    		Gra.loggedInActivity.notificationReceived(message);
    		return true;
    	} else return false;
	}

	/**
	 * Restores the user and session from preferences. A user id of 0 means no one is logged in,
	 * and BoardActivity closes on it.
	 */
	public static void tryToRecoverSession(Context c) {
		PlayerPrefs.context = c;
		Gra.currentUserId = PlayerPrefs.GetInt("currentUserID", 0);
		Gra.currentSessionId = PlayerPrefs.GetString("currentSessionId", "");
		setupTypefaces(c);
	}
	
	/**
	 * BoardActivity uses tf for labels and scores and tf2 for buttons, so these must be set before
	 * it resumes.
	 */
	public static void setupTypefaces(Context c) {
		Gra.tf2 = Typeface.createFromAsset(c.getAssets(), "fonts/megalopolis-extra.otf");
		Gra.tf = Typeface.createFromAsset(c.getAssets(), "fonts/encode-sans-normal-900-black.ttf");	    	
	}
}
