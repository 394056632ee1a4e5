package br.com.syrotix.gourmet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start: Robolectric plays the device. It launches the launcher activity as Android
 * would, follows each activity it starts, and saves a screenshot of every screen under
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The back-office server stand-in with the made-up restaurant; Main's data load takes its token RESTMODELO-0001.
        servidor.Servidor.start(0);
        servidor.Servidor.seed("classpath:servidor/restaurante.sql");
        futura.android.util.br.FuncoesUteis.setStringSharedPreferences(melbeTec.replicador.api.NetworkUtils.API_URL_PREFS,
                "http://127.0.0.1:" + servidor.Servidor.getPort() + "/api/");
        futura.android.util.br.FuncoesUteis.setStringSharedPreferences(melbeTec.geral.WebServiceCEP.PREF_URL,
                "http://127.0.0.1:" + servidor.Servidor.getPort() + "/cep/{cep}/json/");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // At most 5 screens are followed. The loop ends when an activity starts nothing.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // A short idle lets the screen draw before the screenshot. The longer idle after it
            // lets delayed work start the next activity.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            save(activity.getWindow().getDecorView().getRootView(), screen + "-" + activity.getClass().getSimpleName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing())
                save(dialog.getWindow().getDecorView().getRootView(), screen + "-" + activity.getClass().getSimpleName() + "-dialog");
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Main, as a new user: the data load with the sample token, the login, then each entry of the hub once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("RESTMODELO-0001");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitDialog skips the token dialog and progress dialogs, so the next one is the login.
        dialog = waitDialog(activity, dialog);
        save(dialog.getWindow().getDecorView().getRootView(), "3-Main-login");
        // The company and price table of the orders, as set once in Parâmetros → Padrão.
        melbeTec.model.geral.Parametros parametros = melbeTec.bd.cadastro.ParametrosDB.getInstance().LoadParametros(app);
        // This is saved before the login is confirmed, so the orders opened later use company 1
        // and price table 1.
        parametros.setEmpresaInteger(1);
        parametros.setTabelaPrecoPadraoInteger(1);
        melbeTec.bd.cadastro.ParametrosDB.getInstance().save(app, parametros);
        ((EditText) dialog.findViewById(R.id.Login_txtNomeUsuarioGourmet)).setText("GARCOM");
        ((EditText) dialog.findViewById(R.id.Login_txtSenhaAcessoGourmet)).setText("123");
        dialog.findViewById(R.id.Login_btnConfirmarGourmet).performClick();
        // Main's sync and update check start on window focus, which is delivered by hand here.
        activity.onWindowFocusChanged(true);
        // Back on Main, it syncs the settings and checks for an update: its answer is the next screen.
        dialog = waitDialog(activity, dialog);
        save(dialog.getWindow().getDecorView().getRootView(), "3-Main-update");
        // The update dialog is closed so Main's buttons can be clicked.
        dialog.dismiss();
        String[] entries = {"Main_btnMesa", "Main_btnComanda", "Main_btnDelivery", "Main_btnClientes", "Main_btnJuntarMesa", "Main_btnCardapio",
                "Main_btnReplicacao", "Main_btnParametros", "Main_btnVendas"};
        for (int i = 0; i < entries.length; i++) {
            // The dialog showing before the click is kept, so visit waits for a newer one.
            dialog = ShadowDialog.getLatestDialog();
            activity.findViewById(app.getResources().getIdentifier(entries[i], "id", app.getPackageName())).performClick();
            // Screens from the hub are numbered from 4, and substring(8) drops the "Main_btn"
            // prefix.
            Activity opened = visit(activity, dialog, (4 + i) + "-" + entries[i].substring(8));
            // The order screen's Pizza button (savoury) opens the pizza wizard.
            View pizza = opened == null ? null : opened.findViewById(R.id.PedVendaDigFrag_btnPizza);
            // Index 0 is Main_btnMesa.
            if (i == 0 && pizza != null) {
                pizza.performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
                visit(opened, null, "4-Mesa-Pizza");
            }
            // The new customer's delivery addresses tab (the third): "Novo" opens the address form.
            if (i == 2 && opened != null) {
                ((androidx.viewpager.widget.ViewPager) opened.findViewById(R.id.ViewPagerPadraoCadastroView_vpPrincipal)).setCurrentItem(2, false);
                ShadowLooper.idleMainLooper();
                opened.findViewById(R.id.ClientesCadastroEnderecoEntrega_btnNovo).performClick();
                visit(opened, null, "6-Delivery-address");
            }
            // The settings' search box opens the settings search.
            View search = opened == null ? null : opened.findViewById(R.id.activity_padroes_view_edPesquisa);
            if (search != null) {
                search.performClick();
                visit(opened, null, (4 + i) + "-Parametros-search");
            }
            // The menu's first card opens the product's details.
            View card = opened == null ? null : opened.findViewById(R.id.CardapioFrag_rvPrincipal);
            if (card != null) {
                ((ViewGroup) card).getChildAt(0).performClick();
                visit(opened, null, (4 + i) + "-Cardapio-item");
                // Its pizza tab (the second) lists flavours: a card opens that flavour's sizes.
                androidx.viewpager.widget.ViewPager pages = opened.findViewById(R.id.CardapioConsulta_vpPrincipal);
                pages.setCurrentItem(1, false);
                ShadowLooper.idleMainLooper();
                ViewGroup list = ((androidx.fragment.app.Fragment) pages.getAdapter().instantiateItem(pages, 1)).getView()
                        .findViewById(R.id.CardapioFrag_rvPrincipal);
                // The second page is not laid out yet. Measuring and laying out at 320×400 creates
                // its first card before the click.
                list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 320, 400);
                list.getChildAt(0).performClick();
                visit(opened, null, (4 + i) + "-Cardapio-pizza");
            }
        }
    }

    /** Saves the screen an action opened: the activity it started, or else the dialog it showed (a keypad gets 5 and Confirm). */
    static Activity visit(Activity from, Dialog before, String name) throws Exception {
        Dialog dialog = waitDialog(from, before);
        // A dialog counts only when the action started no activity.
        if (shadowOf(from).peekNextStartedActivity() == null && dialog != null) {
            save(dialog.getWindow().getDecorView().getRootView(), name + "-dialog");
            // The delivery keypad and the input keypad use different id prefixes. Both have a
            // Confirmar button and digit buttons.
            String keypad = dialog.findViewById(R.id.DialogDelivery_btnConfirmar) != null ? "DialogDelivery_btn" : "DialogInput_btn";
            View confirm = dialog.findViewById(from.getResources().getIdentifier(keypad + "Confirmar", "id", from.getPackageName()));
            // A dialog without Confirmar is not a keypad. It is closed after its screenshot.
            if (confirm == null) {
                dialog.dismiss();
                return null;
            }
            dialog.findViewById(from.getResources().getIdentifier(keypad + "5", "id", from.getPackageName())).performClick();
            confirm.performClick();
            Dialog answer = waitDialog(from, dialog);
            if (answer != null)
                save(answer.getWindow().getDecorView().getRootView(), name + "-answer");
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            return null;
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // A longer idle than the start screens, so the screen's data can load before the
        // screenshot.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        save(activity.getWindow().getDecorView().getRootView(), name + "-" + activity.getClass().getSimpleName());
        // The activity is finished so the next entry is clicked on Main again.
        activity.finish();
        return activity;
    }

    /** Waits for the server calls on worker threads until an activity starts or another dialog shows. */
    static Dialog waitDialog(Activity from, Dialog before) throws InterruptedException {
        // At most 300 rounds of 20 ms, about 6 s. It stops early with null once an activity start
        // is pending.
        for (int i = 0; i < 300 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The earlier dialog and progress dialogs are ignored, so only the action's answer is
            // returned.
            if (dialog != null && dialog != before && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog))
                return dialog;
            Thread.sleep(20);
        }
        return null;
    }

    static File save(View view, String name) throws Exception {
        // createBitmap throws for a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
        return file;
    }
}
