/*
 * Receives push messages through the GCM base service and keeps the registration token in
 * EcpnManager, clearing it on unregistration. The "price" extra of each message is first offered
 * to Gra.CheckIfRunning, which hands it to LoggedInActivity while that screen is active. Only when
 * that returns false is a status-bar notification built, posted through the handler, opening
 * LoggedInActivity when tapped.
 */
package pl.selnemex.literki;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	
	private static final String SENDER_ID = "";
	private static final String NOTIFICATION_TITLE = "Literki";
	/**
	 * Static; holds the text of the last notification built, and the posted Runnable reads it when
	 * it runs.
	 */
	public static String message = "";
	/**
	 * Created with the service instance, so it posts to the Looper of the thread that constructs
	 * the service.
	 */
	private Handler handler = new Handler();
	
	/*
	 * (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#getSenderIds(android.content.Context)
	 */

	@Override
	protected String[] getSenderIds(Context context) {
		return new String[] {SENDER_ID};
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onRegistered(android.content.Context, java.lang.String)
	 */
	@Override
	protected void onRegistered(Context context, final String registrationId){
		EcpnManager.setDevToken(registrationId);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onUnregistered(android.content.Context, java.lang.String)
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId){
		// Unregistering leaves an empty token rather than null.
		EcpnManager.setDevToken("");
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onMessage(android.content.Context, android.content.Intent)
	 */
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		//Nazwy kluczy wysyłanego pakietu definiujemy sami
		String message = intent.getExtras().getString("price");
		// A true result means the active screen took the message, so no notification is shown.
		if (!Gra.CheckIfRunning(message))
		{
			generateNotification(context, message);
		}
	}
	
	@Override
	public void onError(Context context, String errorId){
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		return super.onRecoverableError(context, errorId);
	}
	
	@Override
	protected void onDeletedMessages(Context context, int total) {
	}
	
	/**
	 * Wyświetla powiadomienie, które uruchamia LoggedInActivity.
	 * @param context
	 * @param msg
	 */
	private void generateNotification(Context context, String msg)
	{
		message = msg;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Context context = GCMIntentService.this;
				
				int icon = GCMIntentService.this.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
				long when = System.currentTimeMillis();
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				@SuppressWarnings("deprecation")
				Notification notification = new Notification(icon, message, when);
				Intent notificationIntent = new Intent(GCMIntentService.this, LoggedInActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a LoggedInActivity already on the stack instead
				// of starting another.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
				notification.setLatestEventInfo(context, NOTIFICATION_TITLE, message, contentIntent);
				// Removed from the status bar once tapped.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;            
				// Fixed id 0, so each new notification replaces the previous one and
				// cancelNotification removes it.
				notificationManager.notify(0, notification);
			}
		});
	}
	
	/**
	 * W razie potrzeby.
	 * @param ctx
	 */
	public static void cancelNotification(Context ctx) {        
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(0);
    }
}
