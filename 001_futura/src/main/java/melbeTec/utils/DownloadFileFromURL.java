/*
 * Downloads one file over HTTP through AsyncTask. onPreExecute shows the dialog, and
 * doInBackground streams the body to disk and publishes percentages. onProgressUpdate makes the
 * bar determinate. onPostExecute closes the dialog, then passes the path to the listener or shows
 * the error. mErro carries the failure text from the background thread to onPostExecute.
 */
package melbeTec.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import futura.android.mensage.br.MensagemView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file in the background with a progress dialog on the activity, then hands the saved
 * file's path to the listener. The file goes to the app's external files folder (readable by the
 * package installer), or to its internal files folder when there is no external storage.
 */
@SuppressWarnings("deprecation")
public class DownloadFileFromURL extends AsyncTask<DownloadFile, Integer, String> {

    /** Called on the UI thread with the path of the downloaded file. */
    public interface onDownloadFinish {
        void OnFinish(String caminho);
    }

    private final Activity mActivity;
    private final onDownloadFinish mListener;
    private ProgressDialog mProgresso;
    private String mErro;

    public DownloadFileFromURL(Activity activity, onDownloadFinish listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mProgresso = new ProgressDialog(mActivity);
        mProgresso.setMessage("Baixando arquivo...");
        mProgresso.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgresso.setIndeterminate(true);
        mProgresso.setCancelable(false);
        mProgresso.show();
    }

    @Override
    protected String doInBackground(DownloadFile... arquivos) {
        // Only the first DownloadFile is used; any further arguments are ignored.
        DownloadFile arquivo = arquivos[0];
        HttpURLConnection conexao = null;
        try {
            File pasta = mActivity.getExternalFilesDir(null);
            if (pasta == null)
                pasta = mActivity.getFilesDir();
            // A file already saved under this name is overwritten, because FileOutputStream
            // truncates it.
            File destino = new File(pasta, arquivo.FileName);

            conexao = (HttpURLConnection) new URL(arquivo.URL).openConnection();
            conexao.setConnectTimeout(30000);
            conexao.setReadTimeout(60000);
            conexao.connect();
            // Any status other than 200 fails with the code and message as the error text.
            if (conexao.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new Exception("HTTP " + conexao.getResponseCode() + " " + conexao.getResponseMessage());

            // The length is -1 when the server sends none; then no progress is published and the
            // dialog stays indeterminate.
            int tamanho = conexao.getContentLength();
            try (InputStream in = conexao.getInputStream();
                 OutputStream out = new FileOutputStream(destino)) {
                byte[] buffer = new byte[8192];
                // total is a long so total * 100 does not overflow an int on large files; for
                // example, 4096 of 8192 bytes gives 50.
                long total = 0;
                int lidos;
                while ((lidos = in.read(buffer)) != -1) {
                    out.write(buffer, 0, lidos);
                    total += lidos;
                    if (tamanho > 0)
                        publishProgress((int) (total * 100 / tamanho));
                }
            }
            return destino.getAbsolutePath();
        } catch (Exception ex) {
            mErro = ex.getMessage() == null ? ex.toString() : ex.getMessage();
            // null tells onPostExecute that the download failed and mErro holds the reason.
            return null;
        } finally {
            // The connection is released in finally, so it closes after errors too.
            if (conexao != null)
                conexao.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progresso) {
        mProgresso.setIndeterminate(false);
        mProgresso.setMax(100);
        mProgresso.setProgress(progresso[0]);
    }

    @Override
    protected void onPostExecute(String caminho) {
        // Dismissing is skipped when the activity is finishing, but the listener still gets the
        // path.
        if (mProgresso.isShowing() && !mActivity.isFinishing())
            mProgresso.dismiss();

        if (caminho != null) {
            if (mListener != null)
                mListener.OnFinish(caminho);
        } else {
            // mErro was set in doInBackground when it returned null.
            MensagemView.show(mActivity, "Erro ao baixar o arquivo: " + mErro, MensagemView.MensageTipo.ERRO);
        }
    }
}
