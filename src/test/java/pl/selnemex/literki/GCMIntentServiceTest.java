/*
 * Feeds intents straight into GCMIntentService under Robolectric and checks three outcomes. A
 * registration intent stores or clears the device token in EcpnManager. A message that arrives
 * with no game list in the foreground posts a notification that opens LoggedInActivity. A message
 * that arrives while the list is active reloads the list instead of notifying. The last case needs
 * the live server, because the reload downloads the games.
 */
package pl.selnemex.literki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	/**
	 * handleIntent runs the service's work on the test thread. Idling the main looper then runs
	 * anything it posted there, such as the list reload.
	 */
	private static void wyslij(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent wiadomosc() {
		// The expected notification text comes from the price extra.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", "Twój ruch");
	}

	private static NotificationManager powiadomienia() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void rejestracjaIWyrejestrowanie() {
		wyslij(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token1"));
		assertEquals("token1", EcpnManager.getDevToken());
		wyslij(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "token1"));
		assertEquals("", EcpnManager.getDevToken());
	}

	@Test
	public void bezListyGierPowiadomienieOtwierajaceListe() {
		// With the flag false, the service treats the list as hidden and posts a notification.
		Gra.loggedInActivityActive = false;
		wyslij(wiadomosc());
		Notification n = shadowOf(powiadomienia()).getNotification(0);
		assertEquals("Literki", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Twój ruch", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's content intent must open the game list.
		assertEquals(LoggedInActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		GCMIntentService.cancelNotification(RuntimeEnvironment.getApplication());
		assertNull(shadowOf(powiadomienia()).getNotification(0));
	}

	@Test
	public void otwartaListaGierDostajeWiadomoscIOdswiezaSie() throws Exception {
		String sid = Pomoc.zaloguj(Pomoc.email()).getString("sid");
		LoggedInActivity l = Robolectric.buildActivity(LoggedInActivity.class).setup().get();
		// The test waits for the first, empty list before making a game, so the count of one can
		// only come from the reload the message triggers.
		Pomoc.czekaj(() -> StartTest.lista(l) != null);
		Pomoc.nowaGra(sid, Pomoc.email());
		wyslij(wiadomosc());
		Pomoc.czekaj(() -> StartTest.lista(l).getChildCount() == 1);
		// No notification is posted while the list is in the foreground.
		assertEquals(0, shadowOf(powiadomienia()).size());
	}
}
