package melbeTec.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Parametros;

import java.io.File;
import java.text.NumberFormat;

/**
 * Formatting and screen helpers shared by the screens.
 */
public final class GenericUtils {

    private GenericUtils() {
    }

    /** Money value with the configured number of decimals, e.g. "1.234,50"; null counts as 0. */
    public static String formatarValor(Float valor) {
        // The decimals setting is read on every call, so a change applies at once.
        return formatar(valor, Parametros.getInstace().getCasasDecimais());
    }

    /** Quantity with the configured number of quantity decimals; null counts as 0. */
    public static String formatarQuantidade(Float quantidade) {
        return formatar(quantidade, Parametros.getInstace().getCasasDecimaisQuantidade());
    }

    private static String formatar(Float valor, int casas) {
        NumberFormat formato = NumberFormat.getNumberInstance(FuncoesUteis.getLocale());
        formato.setGroupingUsed(true);
        // Minimum and maximum decimals are equal, so 1234.5 with 3 decimals in a pt-BR locale
        // prints "1.234,500".
        formato.setMinimumFractionDigits(casas);
        formato.setMaximumFractionDigits(casas);
        // The value is widened to double, and its float error vanishes after rounding: 0.1f with 2
        // decimals prints "0,10".
        return formato.format(valor == null ? 0f : valor.doubleValue());
    }

    /** Keeps the screen in its current orientation until unlockOrientationChange. */
    public static void lockOrientationChange(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /** Lets the screen follow the device orientation again. */
    public static void unlockOrientationChange(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Opens a product photo in the device's image viewer. foto is a local file path or a
     * content/http URI. From Android 7 on a local file is shared through the app's FileProvider
     * (authority "<package>.provider", folder files/futura), so it is copied there first.
     */
    public static void abrirFotoGaleria(Activity activity, String foto) throws Exception {
        if (foto == null || foto.trim().length() == 0)
            throw new Exception("Produto sem foto!");
        foto = foto.trim();

        Uri uri;
        // Anything containing "://" is used as a URI as it is, without checking that it exists.
        if (foto.contains("://")) {
            uri = Uri.parse(foto);
        } else {
            File arquivo = new File(foto);
            if (!arquivo.exists())
                throw new Exception("Foto n\u00e3o encontrada: " + foto);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File pasta = new File(activity.getFilesDir(), "futura");
                File destino = new File(pasta, arquivo.getName());
                // Canonical paths are compared so a photo already in files/futura is never copied
                // onto itself.
                if (!arquivo.getCanonicalPath().equals(destino.getCanonicalPath())) {
                    if (!pasta.exists())
                        pasta.mkdirs();
                    FuncoesUteis.copiarArquivo(arquivo, destino);
                }
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", destino);
            } else {
                uri = Uri.fromFile(arquivo);
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        // Without this grant the viewer cannot read the FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
