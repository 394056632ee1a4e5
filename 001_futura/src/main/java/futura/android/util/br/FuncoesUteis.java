package futura.android.util.br;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import futura.android.R;
import futura.android.application.br.ApplicationContext;
import futura.android.application.br.MobileApp;
import futura.android.interfaces.br.InterfacesGerais;

/**
 * Static helpers shared by the screens: dialogs, toolbar and orientation, strings, dates, the
 * app's preferences and files.
 */
public class FuncoesUteis {

    private static final String PREF_VERSAO_DESENVOLVIMENTO = "versao_desenvolvimento";
    /** Tamanho máximo (px) em que as fotos são carregadas para as imagens arredondadas. */
    private static final int TAMANHO_IMAGEM_ARREDONDADA = 256;

    public enum DisplayOrientacao {
        VERTICAL, HORIZONTAL
    }

    public enum TipoDados {
        TEXTO, NUMERO
    }

    // ---------------------------------------------------------------- dialogs and UI

    /**
     * Yes/No question; onNao may be null (the dialog then only closes). It is not cancelable, so
     * one of the two buttons always answers it.
     */
    public static void Confirmacao(String titulo, String mensagem, Context ctx,
                                   DialogInterface.OnClickListener onSim, DialogInterface.OnClickListener onNao) {
        // onSim may also be null; the dialog then only closes.
        new AlertDialog.Builder(ctx)
                .setCancelable(false)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton(R.string.futura_ui_sim, onSim)
                .setNegativeButton(R.string.futura_ui_nao, onNao)
                .show();
    }

    /** Yes/No question with a third, neutral button whose text is textoNeutro. */
    public static void Confirmacao(int titulo, int mensagem, Activity activity,
                                   DialogInterface.OnClickListener positivo, DialogInterface.OnClickListener negativo,
                                   DialogInterface.OnClickListener neutro, int textoNeutro) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton(R.string.futura_ui_sim, positivo)
                .setNegativeButton(R.string.futura_ui_nao, negativo)
                .setNeutralButton(textoNeutro, neutro)
                .show();
    }

    /** Asks for a text (or a number, for NUMERO) and hands it to callback when OK is tapped. */
    public static void InputText(String titulo, String valorInicial, TipoDados tipo, String rotulo,
                                 Activity activity, final InterfacesGerais.OnSetText callback) {
        final EditText edit = new EditText(activity);
        // NUMERO allows digits only, with no sign or decimal separator.
        edit.setInputType(tipo == TipoDados.NUMERO ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        edit.setHint(rotulo);
        edit.setText(valorInicial);
        edit.setSelectAllOnFocus(true);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titulo)
                .setView(edit)
                .setPositiveButton(R.string.futura_ui_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Hands over the text as typed, possibly empty. Cancel never calls the
                        // callback.
                        callback.SetText(edit.getText().toString());
                    }
                })
                .setNegativeButton(R.string.futura_ui_cancelar, null)
                .create();
        // Set before show() so the keyboard opens with the dialog.
        dialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        edit.requestFocus();
    }

    /** Enables or disables every view under root. */
    public static void SetEnableAllItens(View root, boolean enabled) {
        // Only descendants change. root itself keeps its state.
        if (root instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) root;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                View filho = grupo.getChildAt(i);
                filho.setEnabled(enabled);
                SetEnableAllItens(filho, enabled);
            }
        }
    }

    public static void setTextViewError(EditText view, int mensagem) {
        view.setError(view.getContext().getString(mensagem));
    }

    public static void setTextViewError(EditText view, String mensagem) {
        view.setError(mensagem);
    }

    /** Focuses campo and opens the soft keyboard for it. */
    public static void exibirTeclado(Activity activity, EditText campo) {
        campo.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(campo, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Shows the overflow (three dots) menu even on devices with a hardware menu key. */
    public static void exibirActionOverflowMenu(Activity activity) {
        try {
            ViewConfiguration config = ViewConfiguration.get(activity);
            // Reads a private framework field by reflection. Any failure is ignored.
            Field menuKey = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKey.setAccessible(true);
            menuKey.setBoolean(config, false);
        } catch (Exception ignored) {
            // Not available on this Android version: the toolbar already shows the overflow.
        }
    }

    /**
     * Makes the layout's Toolbar (id toolbar) the action bar, with icone as its navigation icon;
     * tapping the icon acts as the back key.
     */
    public static void setToolbar(final Activity activity, int icone) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar == null)
            return;
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(icone);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    /** Tablets (smallest width of 600dp or more) run in landscape, phones in portrait. */
    public static DisplayOrientacao getOrientation(Activity activity) {
        // Uses smallestScreenWidthDp, so the result is the same in either rotation.
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600
                ? DisplayOrientacao.HORIZONTAL : DisplayOrientacao.VERTICAL;
    }

    public static void setDisplayOrientacao(Activity activity, DisplayOrientacao orientacao) {
        activity.setRequestedOrientation(orientacao == DisplayOrientacao.HORIZONTAL
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Fixes the orientation, then sets the layout; a layout with a landscape variant comes up in
     * that variant when the orientation is HORIZONTAL.
     */
    public static void setViewScreen(Activity activity, int layout, DisplayOrientacao orientacao) {
        setDisplayOrientacao(activity, orientacao);
        activity.setContentView(layout);
    }

    /** Close transition; applied only when the activity is really finishing. */
    public static void setAnimacaoFecharActivity(Activity activity) {
        // Skipped otherwise, so a plain pause does not take the close animation.
        if (activity.isFinishing())
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /** The photo as a circle, or null when it cannot be loaded. Safe off the main thread. */
    public static Drawable getImagemArredondada(String foto, Resources res) {
        Bitmap imagem = getImagemRedimensionada(foto, TAMANHO_IMAGEM_ARREDONDADA, TAMANHO_IMAGEM_ARREDONDADA);
        if (imagem == null)
            return null;
        // Center crop to a square so the circle is not stretched: 500x375 gives a 375x375 crop
        // starting 62 px from the left.
        int lado = Math.min(imagem.getWidth(), imagem.getHeight());
        Bitmap quadrada = Bitmap.createBitmap(imagem, (imagem.getWidth() - lado) / 2,
                (imagem.getHeight() - lado) / 2, lado, lado);
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(res, quadrada);
        drawable.setCircular(true);
        drawable.setAntiAlias(true);
        return drawable;
    }

    /**
     * Loads the photo (a file path or a content/file URI) scaled to fit largura x altura, keeping
     * its proportions; null when it cannot be loaded.
     */
    public static Bitmap getImagemRedimensionada(String foto, int largura, int altura) {
        if (foto == null || foto.trim().isEmpty())
            return null;
        try {
            BitmapFactory.Options opcoes = new BitmapFactory.Options();
            // This first pass reads only the size and returns no bitmap.
            opcoes.inJustDecodeBounds = true;
            decodificar(foto, opcoes);
            if (opcoes.outWidth <= 0 || opcoes.outHeight <= 0)
                return null;

            int amostra = 1;
            // Doubles the sample while both halved sizes still reach the target. For 4000x3000
            // into 256x256, 8 decodes as 500x375 and 16 would give 375 < 256 width... not reached
            // since 3000/16 = 187 < 256.
            while (opcoes.outWidth / (amostra * 2) >= largura && opcoes.outHeight / (amostra * 2) >= altura)
                amostra *= 2;
            // New options, because inJustDecodeBounds would still be set on the old ones.
            opcoes = new BitmapFactory.Options();
            opcoes.inSampleSize = amostra;
            Bitmap imagem = decodificar(foto, opcoes);
            if (imagem == null)
                return null;

            // The smaller ratio keeps the proportions: 500x375 into 256x256 gives 0.512, so
            // 256x192.
            float escala = Math.min((float) largura / imagem.getWidth(), (float) altura / imagem.getHeight());
            // Never scales up; an image already within the bounds is returned as decoded.
            if (escala >= 1f)
                return imagem;
            // At least 1 px on each side, since createScaledBitmap rejects a zero size.
            return Bitmap.createScaledBitmap(imagem, Math.max(1, Math.round(imagem.getWidth() * escala)),
                    Math.max(1, Math.round(imagem.getHeight() * escala)), true);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap decodificar(String foto, BitmapFactory.Options opcoes) throws IOException {
        // Any "://" opens through the content resolver, anything else as a file path.
        InputStream in = foto.contains("://")
                ? ApplicationContext.get().getContentResolver().openInputStream(Uri.parse(foto))
                : new FileInputStream(foto);
        try {
            return BitmapFactory.decodeStream(in, null, opcoes);
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- strings and locale

    /** A string resource read through the application context (works outside any Activity). */
    public static String getString(int resId) {
        return ApplicationContext.get().getString(resId);
    }

    /** Text to show for an error: its message, or its class name when it has none. */
    public static String getExceptionMessage(Throwable e) {
        String mensagem = e.getMessage();
        // Falls back to the cause's message, then to the class name, so the result is never empty.
        if (mensagem == null || mensagem.trim().isEmpty())
            mensagem = e.getCause() != null && e.getCause().getMessage() != null
                    ? e.getCause().getMessage() : e.getClass().getSimpleName();
        return mensagem;
    }

    public static Locale getLocale() {
        return new Locale("pt", "BR");
    }

    /** Only the digits of s: "(11) 3333-4444" gives "1133334444". */
    public static String getNumber(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    public static String SomenteNumeros(String s) {
        return getNumber(s);
    }

    public static String getStrSemAcento(String s) {
        return removerAcentos(s);
    }

    /** "São João" gives "Sao Joao". */
    public static String removerAcentos(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** Upper-cases the first letter of every word. */
    public static String toTitleCase(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        boolean inicioPalavra = true;
        for (char c : s.toCharArray()) {
            // Only letters right after whitespace are upper-cased: "ana maria" gives "Ana Maria".
            // The rest stays as it is, so "JOÃO" is unchanged.
            sb.append(inicioPalavra ? Character.toUpperCase(c) : c);
            inicioPalavra = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    public static boolean stringIn(String s, String[] lista) {
        // Exact, case-sensitive match.
        for (String item : lista)
            if (item.equals(s))
                return true;
        return false;
    }

    // ---------------------------------------------------------------- dates

    public static Date getCurrentDate() {
        return new Date();
    }

    /** Now, dias days ago. */
    public static Date getDateRetroativo(int dias) {
        Calendar c = Calendar.getInstance();
        // Keeps the time of day.
        c.add(Calendar.DAY_OF_MONTH, -dias);
        return c.getTime();
    }

    /** Whole hours from anterior to atual; Long.MAX_VALUE when there is no anterior. */
    public static long getDiferencaHora(Date atual, Date anterior) {
        if (anterior == null)
            return Long.MAX_VALUE;
        // Integer division truncates: 90 minutes gives 1. An anterior after atual gives a negative
        // result.
        return (atual.getTime() - anterior.getTime()) / (60L * 60L * 1000L);
    }

    // ---------------------------------------------------------------- app preferences

    /** The app's preferences file (MobileApp.getSharedPreferencesName()), or null without a context. */
    public static SharedPreferences getSharedPreferences() {
        Context ctx = ApplicationContext.get();
        if (ctx == null)
            return null;
        return ctx.getSharedPreferences(MobileApp.getInstance().getSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    public static boolean getBooleanSharedpreferences(String key) {
        return getSharedPreferences().getBoolean(key, false);
    }

    public static void setBooleanSharedPreferences(String key, boolean value) {
        // commit writes synchronously, so the value is on disk when this returns.
        getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    /** Never null: "" when the key is absent. */
    public static String getStringSharedpreferences(String key) {
        return getSharedPreferences().getString(key, "");
    }

    public static void setStringSharedPreferences(String key, String value) {
        getSharedPreferences().edit().putString(key, value).commit();
    }

    /** The stored date, or null when none was stored. */
    public static Date getDateSharedPreferences(String key) {
        SharedPreferences prefs = getSharedPreferences();
        // contains() decides absence, because a stored 0 is a valid epoch value.
        return prefs.contains(key) ? new Date(prefs.getLong(key, 0)) : null;
    }

    public static void setDateSharedPreferences(String key, Date value) {
        getSharedPreferences().edit().putLong(key, value.getTime()).commit();
    }

    // ---------------------------------------------------------------- app and build

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isDebugBuild() {
        return (ApplicationContext.get().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The developer ("[TESTE]") mode, kept in the app's preferences. */
    public static boolean isVersaoDesenvolvimento() {
        return getBooleanSharedpreferences(PREF_VERSAO_DESENVOLVIMENTO);
    }

    public static void setVersaoDesenvolvimento(boolean value) {
        setBooleanSharedPreferences(PREF_VERSAO_DESENVOLVIMENTO, value);
    }

    /** Deletes every database of the app and empties all its preferences files. */
    public static void limparDadosApp() {
        Context ctx = ApplicationContext.get();
        for (String banco : ctx.databaseList())
            ctx.deleteDatabase(banco);

        // Preference names are the file names minus ".xml". The files stay, but they are left
        // empty.
        String[] preferencias = new File(ctx.getApplicationInfo().dataDir, "shared_prefs").list();
        if (preferencias != null)
            for (String arquivo : preferencias)
                if (arquivo.endsWith(".xml"))
                    ctx.getSharedPreferences(arquivo.substring(0, arquivo.length() - 4), Context.MODE_PRIVATE)
                            .edit().clear().commit();
    }

    /**
     * Starts the launcher activity on a new task and ends the process, so the app comes back up
     * from scratch (database and singletons included).
     */
    public static void reiniciarApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TASK drops the old back stack, so the launcher activity is the only one left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finishAffinity();
        // Ends the process so static state such as singletons starts over. startActivity must come
        // before it.
        Runtime.getRuntime().exit(0);
    }

    /** Copies origem over destino, creating destino's folder if needed. */
    public static void copiarArquivo(File origem, File destino) throws IOException {
        File pasta = destino.getParentFile();
        // A folder that cannot be created fails before either file is opened.
        if (pasta != null && !pasta.exists() && !pasta.mkdirs())
            throw new IOException("Não foi possível criar a pasta " + pasta.getAbsolutePath());
        InputStream in = new FileInputStream(origem);
        try {
            OutputStream out = new FileOutputStream(destino);
            try {
                byte[] buffer = new byte[8192];
                int lidos;
                // Overwrites destino. The nested finally blocks close both streams even when a
                // write fails.
                while ((lidos = in.read(buffer)) > 0)
                    out.write(buffer, 0, lidos);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
