/*
 * Covers the way from the login screen to a first move under Robolectric with the live server. It
 * tests login by e-mail, skipping login with a stored session, and a full round in which one
 * player creates a game and plays one tile, and the opponent then sees the result. Each test
 * starts with cleared userdetails preferences and a zero user id, so no earlier session is
 * restored. The lista and nastepny helpers are also used by other tests to read the game list and
 * the next started activity.
 */
package pl.selnemex.literki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void niktNieJestZalogowany() {
		// commit writes synchronously, so an activity built right after sees the cleared
		// preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("userdetails", 0).edit().clear().commit();
		Gra.currentUserId = 0;
		Gra.loggedInActivityActive = false;
	}

	static LinearLayout lista(Activity a) {
		// The list is the scroll view's first child, so this returns null until the first getGames
		// reply has been shown.
		return (LinearLayout) ((ScrollView) a.findViewById(R.id.scrollView1)).getChildAt(0);
	}

	static Intent nastepny(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static LoginActivity zaloguj(String email) throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) a.findViewById(R.id.emailField)).setText(email);
		a.findViewById(R.id.okButton).performClick();
		// A successful login finishes the screen, so finishing shows that the reply came back.
		Pomoc.czekaj(() -> a.isFinishing());
		return a;
	}

	@Test
	public void logowaniePoEmailu() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With the field empty nothing is sent: the button stays enabled and no activity starts.
		a.findViewById(R.id.okButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.findViewById(R.id.okButton).isEnabled());
		assertNull(nastepny(a));

		zaloguj(Pomoc.email());
		assertNotEquals(0, Gra.currentUserId);
		assertEquals(Gra.currentUserId, PlayerPrefs.GetInt("currentUserID", 0));
		assertEquals(Gra.currentSessionId, PlayerPrefs.GetString("currentSessionId", ""));
	}

	@Test
	public void zapamietanyGraczOmijaLogowanie() throws Exception {
		int id = Pomoc.zaloguj(Pomoc.email()).getInt("userId");
		// Resetting the in-memory id leaves only the stored session, which the login screen must
		// restore itself.
		Gra.currentUserId = 0;
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The switch to the list happens inside onCreate, so the screen is already finishing after
		// setup.
		assertTrue(a.isFinishing());
		assertEquals(LoggedInActivity.class.getName(), nastepny(a).getComponent().getClassName());
		assertEquals(id, Gra.currentUserId);
	}

	@Test
	public void nowaGraNaLiscieRuchIPlanszaUPrzeciwnika() throws Exception {
		String przeciwnik = Pomoc.email();
		assertEquals(LoggedInActivity.class.getName(), nastepny(zaloguj(Pomoc.email())).getComponent().getClassName());
		ActivityController<LoggedInActivity> c = Robolectric.buildActivity(LoggedInActivity.class).setup();
		LoggedInActivity l = c.get();
		Pomoc.czekaj(() -> lista(l) != null);
		assertEquals(0, lista(l).getChildCount());

		l.findViewById(R.id.okButton).performClick();
		NewGameActivity n = Robolectric.buildActivity(NewGameActivity.class, nastepny(l)).setup().get();
		((TextView) n.findViewById(R.id.emailField)).setText(przeciwnik);
		n.findViewById(R.id.okButton).performClick();
		Pomoc.czekaj(() -> n.isFinishing());

		// Pausing and resuming reloads the list, which now holds the new game.
		c.pause().resume();
		Pomoc.czekaj(() -> lista(l).getChildCount() == 1);
		Button gra = (Button) lista(l).getChildAt(0);
		assertEquals(przeciwnik, gra.getText().toString());
		gra.performClick();
		// A new game has an empty board string, so the board screen deals random letters.
		assertEquals("", Gra.currentGameBoard);
		assertNull(Gra.currentVictory);
		BoardActivity b = Robolectric.buildActivity(BoardActivity.class, nastepny(l)).setup().get();
		Plytka wyraz = null;
		for (Plytka[] wiersz : b.plytki)
			for (Plytka p : wiersz)
				if ("AIOUWZ".contains(p.b.getText())) wyraz = p;
		// Down and up at the same point make a tap, which puts the tile on the tray.
		wyraz.b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		wyraz.b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		b.findViewById(R.id.okButton).performClick();
		Pomoc.czekaj(() -> ((TextView) b.findViewById(R.id.message)).getText().toString().equals("RUCH PRZECIWNIKA"));

		// Switches Gra to the opponent's session before that player's list is opened.
		Pomoc.zaloguj(przeciwnik);
		LoggedInActivity l2 = Robolectric.buildActivity(LoggedInActivity.class).setup().get();
		Pomoc.czekaj(() -> lista(l2) != null && lista(l2).getChildCount() == 1);
		lista(l2).getChildAt(0).performClick();
		JSONArray plansza = new JSONArray(Gra.currentGameBoard);
		int indeks = KontrolerPlytki.indeks(wyraz.col, wyraz.row);
		// The opponent gets the board from the mover's view, where the played cell has owner 0; on
		// the opponent's board it counts as the rival's point.
		assertEquals(0, plansza.getJSONObject(indeks).getInt("Owner"));
		assertEquals(wyraz.b.getText().toString(), Gra.usedWords.get(0));
		BoardActivity b2 = Robolectric.buildActivity(BoardActivity.class, nastepny(l2)).setup().get();
		assertEquals("ON(A): 1", ((TextView) b2.findViewById(R.id.theirPoints)).getText().toString());
		assertFalse(b2.isFinishing());
	}
}
