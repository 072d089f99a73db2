/*
 * Handles GCM push intents on the IntentService worker thread. It takes the "msg", "title" and
 * "link" extras from plain data messages and posts a system notification that opens
 * NotificacionesActivity with those values. Every intent, handled or not, ends with
 * completeWakefulIntent so the broadcast receiver's wake lock is released.
 */
package garverex.com.construoferta;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {

    /**
     * Every alert is posted under this same id, so a new push replaces the one still showing
     * instead of stacking.
     */
    private static final int NOTIF_ALERTA_ID = 1;

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String tipoMensaje = gcm.getMessageType(intent);
        Bundle extras = intent.getExtras();
        String clave = "msg";
        String titulo = "title";
        String link="link";

        // Deleted-message and send-error types are ignored; only regular messages with extras
        // produce a notification.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(tipoMensaje)) {
            mostrarNotification(extras.getString(clave),extras.getString(titulo),extras.getString(link));
        }

        // Reached on every path, including ignored messages.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Manda una notificación con el mensaje recibido de Google Cloud y pasa
     * sus datos a NotificacionesActivity.
     *
     * @param msg El mensaje de Google Cloud.
     */
    public void sendNotification(String msg,String titulo,String link) {

        Intent notIntent = new Intent(this, NotificacionesActivity.class);
        notIntent.putExtra("titulo", titulo);
        notIntent.putExtra("mensaje", msg);
        notIntent.putExtra("link", link);

        // Masking keeps only the low 28 bits, so the request code is never negative and ranges
        // over 0..268435455 (0xFFFFFFF). Distinct codes keep separate PendingIntents, each with
        // its own extras.
        final int uniqueInt = (int) (System.currentTimeMillis() & 0xFFFFFFF);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                uniqueInt , notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        android.app.Notification notification = new NotificationCompat.Builder(this)
                .setTicker("Alerta!")
                .setSmallIcon(R.drawable.ic_home_black_36dp)
                .setContentTitle(titulo)
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
        // Posts under id 0, which is separate from NOTIF_ALERTA_ID, so it does not replace alerts
        // from mostrarNotification.
        notificationManager.notify(0, notification);
    }

    //GENERAR LA NOTIFICACION EXTERNA
    private void mostrarNotification(String msg,String titulo,String link) {
        Intent notIntent = new Intent(this, NotificacionesActivity.class);
        notIntent.putExtra("titulo", titulo);
        notIntent.putExtra("mensaje", msg);
        notIntent.putExtra("link", link);
        // With SINGLE_TOP, a NotificacionesActivity already on top receives these extras instead
        // of a second copy being stacked on it.
        notIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        final int uniqueInt = (int) (System.currentTimeMillis() & 0xFFFFFFF);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,uniqueInt, notIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier code-0 PendingIntent, so
        // only the newest intent built here stays valid.
        PendingIntent contIntent = PendingIntent.getActivity(this, 0, notIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager mNotificationManager =(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);



        // The title is fixed; the title received in the push travels only in the extras.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_home_black_36dp)
                .setContentTitle("Novedades Construoferta")
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setContentInfo("4")
                .setTicker("Alerta!");

        // This second setContentIntent replaces the one set in the builder chain, so a tap fires
        // contIntent.
        mBuilder.setContentIntent(contIntent);

        //Vibrate
        mBuilder.setVibrate(new long[] { 1000, 1000});
        //Sound
        mBuilder.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
        // Vibration values are milliseconds: a 1000 ms wait, then 1000 ms of vibration, played
        // with the default notification sound.
        mNotificationManager.notify(NOTIF_ALERTA_ID, mBuilder.build());
    }
}
