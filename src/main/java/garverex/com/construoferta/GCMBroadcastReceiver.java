/*
 * Receives a broadcast, retargets the same intent at GCMIntentService in this package, starts it
 * through WakefulBroadcastReceiver so a wake lock is held while it starts, then reports RESULT_OK.
 */
package garverex.com.construoferta;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
