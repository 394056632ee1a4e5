package melbeTec.controle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Opens a screen "through" the main activity: the intent built here starts the main activity,
 * which (in BaseActivity.onCreate) calls startPendingActivity and so opens the target on top of
 * it. Used by notifications, so that Back from the target returns to the main screen.
 */
public final class GenericModelPendingActivityController {

    /**
     * The target travels as a class name because a Class object cannot be an intent extra.
     */
    private static final String EXTRA_PENDING_ACTIVITY = "melbetec.pending_activity_class";
    private static final String EXTRA_PENDING_EXTRAS = "melbetec.pending_activity_extras";

    private GenericModelPendingActivityController() {
    }

    /**
     * Intent that starts mainActivity in a new task (cleared of earlier screens) carrying the
     * target activity and the extras to give it (extras may be null).
     */
    public static Intent createIntentWithPendingActivityData(Context context,
                                                             Class<? extends Activity> mainActivity,
                                                             Class<? extends Activity> targetActivity,
                                                             Bundle extras) {
        Intent intent = new Intent(context, mainActivity);
        // CLEAR_TASK, used together with NEW_TASK, removes earlier activities. The main activity
        // becomes the root, so Back from the target lands on it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (targetActivity != null)
            intent.putExtra(EXTRA_PENDING_ACTIVITY, targetActivity.getName());
        if (extras != null)
            intent.putExtra(EXTRA_PENDING_EXTRAS, extras);
        return intent;
    }

    /**
     * If the activity was started with pending-activity data, starts the target activity with its
     * extras and removes the data from the intent, so a recreated activity does not open it again.
     * Returns whether a target was started.
     */
    public static boolean startPendingActivity(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(EXTRA_PENDING_ACTIVITY))
            return false;

        // Both values are read before the extras are removed from the intent.
        String alvo = intent.getStringExtra(EXTRA_PENDING_ACTIVITY);
        Bundle extras = intent.getBundleExtra(EXTRA_PENDING_EXTRAS);
        intent.removeExtra(EXTRA_PENDING_ACTIVITY);
        intent.removeExtra(EXTRA_PENDING_EXTRAS);

        // The target is the activity itself when the main screen is the notification's target.
        if (alvo == null || alvo.equals(activity.getClass().getName()))
            return false;
        try {
            // The stored name is resolved back to a class here. The target must still be declared
            // in the manifest.
            Intent target = new Intent(activity, Class.forName(alvo));
            if (extras != null)
                target.putExtras(extras);
            activity.startActivity(target);
            return true;
        } catch (ClassNotFoundException ex) {
            Log.e("PendingActivity", "[startPendingActivity] " + alvo, ex);
            // An unknown class name is logged and the main screen simply stays.
            return false;
        }
    }
}
