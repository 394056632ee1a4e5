package br.com.syrotix.gourmet.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens Main on every broadcast it receives, whatever the intent holds.
 */
public class MyAppReciever extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        Intent myIntent = new Intent(context, Main.class);

        // A receiver context is not an Activity, so starting an activity from here needs
        // FLAG_ACTIVITY_NEW_TASK.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myIntent);
    }

}
