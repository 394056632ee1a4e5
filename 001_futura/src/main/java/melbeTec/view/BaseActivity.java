package melbeTec.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import futura.android.application.br.MobileApp;

import melbeTec.controle.GenericModelPendingActivityController;

import java.util.HashMap;

/**
 * Base de todas as telas: aplica o tema configurado, repassa a tela pendente de uma notificação e
 * guarda objetos que sobrevivem à recriação da activity (rotação).
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Objetos guardados em onSaveObjects e devolvidos por popObject/popFragment após a recriação. */
    private HashMap<String, Object> mObjetos = new HashMap<>();
    /**
     * This is true only when a retained map came back from a configuration change.
     */
    private boolean mSavedInstance = false;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // O tema precisa estar aplicado antes de a activity criar as suas views.
        setTheme(MobileApp.getInstance().getThemes());
        super.onCreate(savedInstanceState);

        // The map survives only a configuration change; after the process is recreated, mObjetos
        // stays empty.
        Object retidos = getLastCustomNonConfigurationInstance();
        if (retidos instanceof HashMap) {
            mObjetos = (HashMap<String, Object>) retidos;
            mSavedInstance = true;
        }

        // Aberta por uma notificação: segue para a tela que a notificação indicou.
        GenericModelPendingActivityController.startPendingActivity(this);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // A new map is made each time, so objects not popped since the last recreation are dropped
        // here.
        mObjetos = new HashMap<>();
        onSaveObjects();
        return mObjetos;
    }

    /**
     * Chamado antes da recriação da activity; as subclasses guardam aqui, com putFragment, o que
     * deve ser devolvido depois.
     */
    protected void onSaveObjects() {
    }

    /**
     * Verdadeiro quando a activity foi recriada e trouxe os objetos guardados em onSaveObjects.
     */
    protected boolean hasSavedInstance() {
        return mSavedInstance;
    }

    protected void putFragment(String key, Fragment fragment) {
        mObjetos.put(key, fragment);
    }

    /**
     * Devolve (e remove) o objeto guardado com a chave, ou null quando não houver.
     */
    protected Object popObject(String key) {
        // Removing means each object can be taken only once.
        return mObjetos.remove(key);
    }

    protected Fragment popFragment(String key) {
        Object objeto = popObject(key);
        // An entry of another type still gets removed, and null is returned.
        return objeto instanceof Fragment ? (Fragment) objeto : null;
    }

    /**
     * Tira o foco do campo atual, para que o valor em edição seja gravado no modelo, e fecha o
     * teclado.
     */
    public void clearFocus() {
        View atual = getCurrentFocus();
        if (atual == null)
            return;
        // The focused view is saved first because its window token is needed to hide the keyboard.
        atual.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(atual.getWindowToken(), 0);
    }
}
