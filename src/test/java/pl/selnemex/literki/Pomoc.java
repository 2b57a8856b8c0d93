package pl.selnemex.literki;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Wspólne kroki testów: czekanie na odpowiedź serwera i gracze założeni wprost na serwerze. */
class Pomoc {
	static final String ADRES = "https://literki.example/literki/literki.php";
	private static int licznik = 0;

	/** Nowy, niepowtarzalny e-mail. */
	static String email() {
		return "gracz" + (++licznik) + "." + System.nanoTime() + "@example.com";
	}

	/** Obraca główną pętlę, aż warunek się spełni (AsyncTask odpowiada z innego wątku). */
	static void czekaj(BooleanSupplier warunek) throws InterruptedException {
		long koniec = System.currentTimeMillis() + 30000;
		while (!warunek.getAsBoolean()) {
			assertTrue("brak odpowiedzi", System.currentTimeMillis() < koniec);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static JSONObject zapytaj(JSONObject zapytanie) {
		return (JSONObject) new JSONParser().getJSONFromUrl(ADRES, zapytanie.toString());
	}

	/** Loguje gracza na serwerze i zapamiętuje go tak, jak robi to LoginActivity. */
	static JSONObject zaloguj(String email) throws Exception {
		JSONObject odp = zapytaj(new JSONObject().put("action", "login").put("email", email));
		PlayerPrefs.context = RuntimeEnvironment.getApplication();
		PlayerPrefs.SetInt("currentUserID", odp.getInt("userId"));
		PlayerPrefs.SetString("currentSessionId", odp.getString("sid"));
		Gra.currentUserId = odp.getInt("userId");
		Gra.currentSessionId = odp.getString("sid");
		Gra.setupTypefaces(PlayerPrefs.context);
		return odp;
	}

	static int nowaGra(String sid, String email) throws Exception {
		return zapytaj(new JSONObject().put("action", "newGame").put("sid", sid).put("oponentEmail", email)).getInt("gameId");
	}

	static JSONArray gry(String sid) throws Exception {
		return zapytaj(new JSONObject().put("action", "getGames").put("sid", sid)).getJSONArray("games");
	}

	/** Zapisana plansza: litery i właściciele ('0', '1', '-' to brak) jak z widoku drugiego gracza. */
	static String plansza(String litery, String wlasciciele) throws Exception {
		JSONArray plansza = new JSONArray();
		for (int i = 0; i < 25; i++) {
			char w = wlasciciele.charAt(i);
			plansza.put(new JSONObject().put("letterCode", "" + litery.charAt(i)).put("Owner", w == '-' ? -1 : w - '0'));
		}
		return plansza.toString();
	}
}
