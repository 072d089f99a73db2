// Stand-in for Google Cloud Messaging (play-services-gcm is not served): register gives this device a
// registration id for the sender, kept on the device, and getMessageType tells what a received intent carries.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        SharedPreferences registros = context.getSharedPreferences("gcm-stand-in", Context.MODE_PRIVATE);
        String clave = android.text.TextUtils.join(",", senderIds);
        String id = registros.getString(clave, null);
        if (id == null) {
            // In this stub a random id is kept per sender list and no network call is made; the
            // real register obtains its id from the GCM service.
            id = UUID.randomUUID().toString();
            registros.edit().putString(clave, id).commit();
        }
        return id;
    }

    public String getMessageType(Intent intent) {
        if (!RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String tipo = intent.getStringExtra("message_type");
        return tipo != null ? tipo : MESSAGE_TYPE_MESSAGE;
    }
}
