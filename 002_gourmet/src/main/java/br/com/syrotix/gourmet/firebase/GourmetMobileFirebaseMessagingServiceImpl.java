/*
 * Supplies the base Firebase messaging service with its activities: Main is the main activity, and
 * an intent for a requested activity is built by GenericModelPendingActivityController from this
 * service, that main class and the requested class.
 */
package br.com.syrotix.gourmet.firebase;

import android.app.Activity;
import android.content.Intent;

import br.com.syrotix.gourmet.view.Main;

import futura.android.firebase.FirebaseMessagingServiceImpl;

import melbeTec.controle.GenericModelPendingActivityController;

public class GourmetMobileFirebaseMessagingServiceImpl extends FirebaseMessagingServiceImpl {

    @Override
    public Intent getActivityIntent(Class<? extends Activity> class_activity) {
      // The final argument is passed as null, so no extra data is added to the pending-activity
      // intent.
      return GenericModelPendingActivityController.createIntentWithPendingActivityData( this, getMainActivityClass(), class_activity, null);
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
      return Main.class;
    }
}
