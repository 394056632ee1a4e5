package futura.android.controle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import futura.android.application.br.MobileApp;

/**
 * Acompanha as activities do aplicativo (registrado no ciclo de vida da aplicacao ao ser criado) e
 * guarda a que esta em primeiro plano.
 */
public class ControleActivity implements Application.ActivityLifecycleCallbacks {

    private Activity mActivityAtual;

    public ControleActivity() {
        // Without a MobileApp instance nothing is registered, and getActivityAtual then always
        // returns null.
        if (MobileApp.getInstance() != null)
            MobileApp.getInstance().registerActivityLifecycleCallbacks(this);
    }

    /** Activity em primeiro plano, ou null quando nenhuma esta visivel. */
    public Activity getActivityAtual() {
        return mActivityAtual;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActivityAtual = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only when the paused activity is still the current one. A pause arriving after
        // another activity resumed leaves the newer one in place.
        if (mActivityAtual == activity)
            mActivityAtual = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
