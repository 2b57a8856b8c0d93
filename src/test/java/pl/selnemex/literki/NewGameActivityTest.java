/*
 * Checks the new-game screen against the live server. Two stored recent e-mails become two list
 * rows. Submitting an empty field neither finishes the screen nor changes the stored list. Picking
 * a row fills the field and creates a game with that opponent.
 */
package pl.selnemex.literki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewGameActivityTest {

	@Test
	public void ostatnieEmaileIZalozenieGry() throws Exception {
		String przeciwnik = Pomoc.email();
		String sid = Pomoc.zaloguj(Pomoc.email()).getString("sid");
		PlayerPrefs.SetString("emailsArray", "x@example.com," + przeciwnik);
		NewGameActivity a = Robolectric.buildActivity(NewGameActivity.class).setup().get();
		TextView emailField = (TextView) a.findViewById(R.id.emailField);
		LinearLayout lista = StartTest.lista(a);
		assertEquals(2, lista.getChildCount());

		a.findViewById(R.id.okButton).performClick();
		// With the field empty, the screen stays open and the stored order is unchanged.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		assertEquals("x@example.com," + przeciwnik, PlayerPrefs.GetString("emailsArray", ""));

		lista.getChildAt(1).performClick();
		assertEquals(przeciwnik, emailField.getText().toString());
		a.findViewById(R.id.okButton).performClick();
		Pomoc.czekaj(() -> a.isFinishing());
		// The address just used moves to the front of the comma-separated recent list.
		assertEquals(przeciwnik + ",x@example.com", PlayerPrefs.GetString("emailsArray", ""));
		assertEquals(przeciwnik, Pomoc.gry(sid).getJSONObject(0).getString("oponentEmail"));
	}
}
