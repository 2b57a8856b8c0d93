/*
 * Runs BoardActivity under Robolectric against the live game server. Before each test two fresh
 * players log in and a game between them is created, and the board opens from a saved string built
 * by Pomoc.plansza. Tiles are driven by synthetic touch events sent to each tile's button. After
 * every event the main looper advances two seconds so animations and posted work can finish. The
 * tests check tray order, score labels, popup text and what the opponent sees in the server's
 * getGames reply.
 */
package pl.selnemex.literki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardActivityTest {
	/**
	 * Twenty-five letters, one per cell in row-major order, so cells 0 to 2 spell KOT and cell 24
	 * is N.
	 */
	private static final String LITERY = "KOTYZAPSIELASDOMRYBAWODAN";
	/**
	 * Twenty-five dashes: no cell has an owner.
	 */
	private static final String WOLNE = "-------------------------";
	private String sidPrzeciwnika;

	/**
	 * The second login overwrites Gra's user and session, so each test plays as that player. The
	 * opponent's session is kept for reading the game from the other side.
	 */
	@Before
	public void nowaGra() throws Exception {
		String przeciwnik = Pomoc.email();
		sidPrzeciwnika = Pomoc.zaloguj(przeciwnik).getString("sid");
		Pomoc.zaloguj(Pomoc.email());
		Gra.currentGameId = Pomoc.nowaGra(Gra.currentSessionId, przeciwnik);
		Gra.currentVictory = null;
		Gra.usedWords = new ArrayList<String>();
	}

	private BoardActivity otworz(String plansza) {
		Gra.currentGameBoard = plansza;
		// setup runs create, start and resume, so the board is built from currentGameBoard before
		// the test sees it.
		return Robolectric.buildActivity(BoardActivity.class).setup().get();
	}

	private static String tekst(BoardActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean popup(BoardActivity a) {
		return a.findViewById(R.id.scorePanel).getVisibility() == View.VISIBLE;
	}

	private static int[] srodek(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return new int[] { xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2 };
	}

	private static void dotknij(Plytka p, int akcja, int[] xy) {
		p.b.dispatchTouchEvent(MotionEvent.obtain(0, 0, akcja, xy[0], xy[1], 0));
		// Two seconds of virtual time let the tween animations and delayed posts finish after each
		// event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void stuknij(Plytka p) {
		dotknij(p, MotionEvent.ACTION_DOWN, srodek(p.b));
		dotknij(p, MotionEvent.ACTION_UP, srodek(p.b));
	}

	private static void przeciagnij(Plytka p, int[] cel) {
		dotknij(p, MotionEvent.ACTION_DOWN, srodek(p.b));
		dotknij(p, MotionEvent.ACTION_MOVE, cel);
		dotknij(p, MotionEvent.ACTION_MOVE, cel); // po przesunięciu płytki
		dotknij(p, MotionEvent.ACTION_UP, cel);
	}

	/**
	 * Taps cells 0, 1 and 2 in order, which puts K, O and T on the tray.
	 */
	private static void ulozKot(BoardActivity a) {
		stuknij(a.plytki[0][0]);
		stuknij(a.plytki[0][1]);
		stuknij(a.plytki[0][2]);
	}

	@Test
	public void nowaPlanszaLosujeLitery_zapisanaZamieniaWlascicieli() throws Exception {
		// An empty board string makes the screen draw random letters, so the test can only check
		// that each one is in the alphabet.
		BoardActivity a = otworz("");
		for (Plytka[] wiersz : a.plytki)
			for (Plytka p : wiersz)
				assertTrue("AĄBCĆDEĘFGHIJKLŁMNŃOÓPRSŚTUWYZŹŻ".contains(p.b.getText()));
		assertEquals("TY: 0", tekst(a, R.id.label));
		assertFalse(popup(a));

		// zapisana z widoku drugiego gracza: jego 0 to tutaj przeciwnik (1)
		a = otworz(Pomoc.plansza(LITERY, "110" + WOLNE.substring(3)));
		assertEquals("K", a.plytki[0][0].b.getText().toString());
		assertEquals("N", a.plytki[4][4].b.getText().toString());
		// Two '1' cells count as this player's and one '0' as the opponent's, which gives 2 and 1.
		assertEquals("TY: 2", tekst(a, R.id.label));
		assertEquals("ON(A): 1", tekst(a, R.id.theirPoints));
	}

	@Test
	public void plytkiNaTackeIZPowrotem() throws Exception {
		BoardActivity a = otworz(Pomoc.plansza(LITERY, WOLNE));
		int[] tacka = srodek(a.findViewById(R.id.Literki));
		stuknij(a.plytki[0][0]);
		przeciagnij(a.plytki[1][2], tacka);
		// Cell [1][2] is 1 * 5 + 2 = 7. The tapped tile goes on first, the dragged one second.
		assertEquals(Arrays.asList(0, 7), a.TrayTileIndices);
		// przestawienie na tacce: 0 za 7
		int[] zaSiodemka = srodek(a.plytki[1][2].b);
		// One original tile width to the right of tile 7's centre puts the drop point just past
		// it.
		zaSiodemka[0] += Plytka.orgPxWidth;
		przeciagnij(a.plytki[0][0], zaSiodemka);
		assertEquals(Arrays.asList(7, 0), a.TrayTileIndices);
		stuknij(a.plytki[0][0]);
		assertEquals(Arrays.asList(7), a.TrayTileIndices);
		assertFalse(a.plytki[0][0].isInTray);
		// Dropping a tray tile on a board cell outside the tray takes it off the tray.
		przeciagnij(a.plytki[1][2], srodek(a.plytki[4][4].b));
		assertEquals(Arrays.asList(), a.TrayTileIndices);
		assertFalse(a.plytki[1][2].isInTray);

		stuknij(a.plytki[0][3]);
		stuknij(a.plytki[0][4]);
		// The clear button empties the tray and resets isInTray on every tile it held.
		a.findViewById(R.id.clearButton).performClick();
		assertEquals(Arrays.asList(), a.TrayTileIndices);
		assertFalse(a.plytki[0][3].isInTray);
	}

	@Test
	public void pomocPustaTackaIUzytyWyraz() throws Exception {
		// KOT is marked as used before the board opens. The message is asserted right after the
		// click with no waiting, so this check is made on the device.
		Gra.usedWords.add("KOT");
		BoardActivity a = otworz(Pomoc.plansza(LITERY, WOLNE));
		a.findViewById(R.id.helpButton).performClick();
		assertEquals(a.getString(R.string.pomoc), tekst(a, R.id.message));
		// dotyk przy otwartym okienku nic nie robi
		stuknij(a.plytki[0][0]);
		assertEquals(Arrays.asList(), a.TrayTileIndices);
		a.findViewById(R.id.popupOkButton).performClick();
		assertFalse(popup(a));

		// Submitting with an empty tray shows its message at once.
		a.findViewById(R.id.okButton).performClick();
		assertEquals("UŁÓŻ WYRAZ", tekst(a, R.id.message));
		a.findViewById(R.id.popupOkButton).performClick();

		ulozKot(a);
		a.findViewById(R.id.okButton).performClick();
		assertEquals("WYRAZ JUŻ UŻYTO", tekst(a, R.id.message));
	}

	@Test
	public void poprawnyWyrazZajmujePlytkiIZapisujeStan() throws Exception {
		BoardActivity a = otworz(Pomoc.plansza(LITERY, WOLNE));
		ulozKot(a);
		a.findViewById(R.id.okButton).performClick();
		// czekaj turns the main looper until the server reply arrives, for up to 30 seconds.
		Pomoc.czekaj(() -> tekst(a, R.id.message).equals("RUCH PRZECIWNIKA"));
		assertEquals("TY: 3", tekst(a, R.id.label));
		assertEquals(Arrays.asList("KOT"), Gra.usedWords);
		assertEquals(Arrays.asList(), a.TrayTileIndices);

		JSONObject gra = Pomoc.gry(sidPrzeciwnika).getJSONObject(0);
		assertEquals("KOT", gra.getString("usedWords"));
		JSONArray plansza = gra.getJSONArray("board");
		// In the stored board, cell 2, the T of KOT, has owner 0, while cell 3 stays at -1.
		assertEquals(0, plansza.getJSONObject(2).getInt("Owner"));
		assertEquals(-1, plansza.getJSONObject(3).getInt("Owner"));

		a.findViewById(R.id.popupOkButton).performClick();
		// Closing the popup after a valid move finishes the board screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void niepoprawnyWyraz() throws Exception {
		BoardActivity a = otworz(Pomoc.plansza(LITERY, WOLNE));
		// Taps T, K and O in that order, giving TKO.
		stuknij(a.plytki[0][2]);
		stuknij(a.plytki[0][0]);
		stuknij(a.plytki[0][1]);
		a.findViewById(R.id.okButton).performClick();
		Pomoc.czekaj(() -> tekst(a, R.id.message).equals("WYRAZ NIEPRAWIDŁOWY"));
		a.findViewById(R.id.popupOkButton).performClick();
		assertFalse(popup(a));
		assertFalse(a.isFinishing());
		// A rejected word leaves the tray in tap order, and the score stays 0.
		assertEquals(Arrays.asList(2, 0, 1), a.TrayTileIndices);
		assertEquals("TY: 0", tekst(a, R.id.label));
	}

	@Test
	public void ostatniePlytkiKonczaGre_13Wygrywa12Przegrywa() throws Exception {
		// zapisane '1' to tutaj płytki gracza: 10 + KOT = 13 z 25
		BoardActivity a = otworz(Pomoc.plansza(LITERY, "---1111111111000000000000"));
		ulozKot(a);
		a.findViewById(R.id.okButton).performClick();
		Pomoc.czekaj(() -> tekst(a, R.id.message).equals("WYGRANA"));
		// The opponent's record holds the result from that player's side, so a win here reads
		// "false" there.
		assertEquals("false", Pomoc.gry(sidPrzeciwnika).getJSONObject(0).getString("victory"));

		// A second game in the same test: nine '1' cells plus KOT make 12 of 25, which loses.
		nowaGra();
		BoardActivity b = otworz(Pomoc.plansza(LITERY, "---1111111110000000000000"));
		ulozKot(b);
		b.findViewById(R.id.okButton).performClick();
		Pomoc.czekaj(() -> tekst(b, R.id.message).equals("PORAŻKA"));
		assertEquals("true", Pomoc.gry(sidPrzeciwnika).getJSONObject(0).getString("victory"));
	}

	@Test
	public void skonczonaGraOtwieraSieNaWynikuIJestUsuwana() throws Exception {
		// A set victory marks the game as finished, so the board opens straight on the result
		// popup.
		Gra.currentVictory = "true";
		BoardActivity a = otworz(Pomoc.plansza(LITERY, "0000000000000111111111111"));
		assertTrue(popup(a));
		assertEquals("WYGRANA", tekst(a, R.id.message));
		// The finished game stays listed until the popup is closed; closing it removes the game on
		// the server.
		assertEquals(1, Pomoc.gry(Gra.currentSessionId).length());
		a.findViewById(R.id.popupOkButton).performClick();
		Pomoc.czekaj(() -> a.isFinishing());
		assertEquals(0, Pomoc.gry(Gra.currentSessionId).length());
	}

	@Test
	public void brakSerweraZamykaEkran() throws Exception {
		BoardActivity a = otworz(Pomoc.plansza(LITERY, WOLNE));
		ulozKot(a);
		// Sends HTTPS through a proxy on localhost so the request cannot reach the server and the
		// screen finishes. The finally block clears both properties so later tests reach the
		// server again.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "9");
		try {
			a.findViewById(R.id.okButton).performClick();
			Pomoc.czekaj(() -> a.isFinishing());
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	@Test
	public void kolejnoscNaTacce() throws Exception {
		BoardActivity a = otworz(Pomoc.plansza(LITERY, WOLNE));
		a.naTacke(4, 0);
		a.naTacke(9, 1);
		a.naTacke(7, 0); // wypiera 4 na koniec
		// Tile 4 went into slot 0 and tile 9 into slot 1; then 7 took slot 0.
		assertEquals(Arrays.asList(7, 9, 4), a.TrayTileIndices);
		a.naTacke(9, 3);  // już na tacce
		a.naTacke(26, 3); // poza planszą
		a.naTacke(5, 5);  // za końcem tacki
		a.podmien(0, 3);  // za końcem tacki
		// None of the four invalid calls changed the tray.
		assertEquals(Arrays.asList(7, 9, 4), a.TrayTileIndices);
		// podmien swaps two slots: swapping 0 and 2 in [7, 9, 4] gives [4, 9, 7].
		a.podmien(0, 2);
		assertEquals(Arrays.asList(4, 9, 7), a.TrayTileIndices);
		// Removing 9 closes the gap, which leaves [4, 7].
		a.zTacki(9);
		a.zTacki(1); // nie ma jej na tacce
		assertEquals(Arrays.asList(4, 7), a.TrayTileIndices);
	}
}
