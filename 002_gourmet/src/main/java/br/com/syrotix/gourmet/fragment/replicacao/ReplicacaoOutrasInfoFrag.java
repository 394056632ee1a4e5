/*
 * Lists every row of the local "change" table (operation type, key value and table name) in a
 * ListView, or shows a "no information" text when there are none. onActivityCreated first looks up
 * the list view and then calls atualizarDados, which builds a fresh cursor adapter, swaps it in
 * and switches visibility between the list and the text. atualizarDados is public, so it can be
 * called again to refresh.
 */
package br.com.syrotix.gourmet.fragment.replicacao;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;

import br.com.syrotix.gourmet.R;

import futura.android.basedados.br.BaseDados;

public class ReplicacaoOutrasInfoFrag extends Fragment {

    private ListView mListAguardandoEnvio;
    private ListView mListNotificacoes;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated without a parent, so it is not attached here; the fragment
        // framework attaches it.
        return inflater.inflate(R.layout.fragment_replicacao_outrasinfo_view, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list must be looked up first: atualizarDados returns without doing anything while
        // mListAguardandoEnvio is null.
        IniciaComponentes();
        atualizarDados();
    }

    private void IniciaComponentes(){
     mListAguardandoEnvio = getView().findViewById(R.id.ReplicacaoOutrasInfoFrag_lsAguardandoEnvio);
    }

    /**
     * Shows either the list or the dimmed "no information" text, based on the current adapter's
     * row count. For example, zero rows hides the list and shows the text.
     */
    private void verificarInformacoesAguardandoEnvio(){
        if(getView() == null)
            return;

        ((TextView)getView().findViewById(R.id.ReplicacaoItem_tvSemInforacaoAguardandoEnvio)).setAlpha((float)0.5);
        if(mListAguardandoEnvio.getAdapter().getCount() > 0){
            getView().findViewById(R.id.ReplicacaoItem_tvSemInforacaoAguardandoEnvio).setVisibility(View.GONE);
            mListAguardandoEnvio.setVisibility(View.VISIBLE);
        }else{
            getView().findViewById(R.id.ReplicacaoItem_tvSemInforacaoAguardandoEnvio).setVisibility(View.VISIBLE);
            mListAguardandoEnvio.setVisibility(View.GONE);
        }
    }

    public void atualizarDados() {
        // Returns early when the fragment is detached or before IniciaComponentes has run.
        if(getActivity() == null || mListAguardandoEnvio == null)
            return;

        try {
            // Reads every row of "change" with no filter or ordering; the cursor is handed to the
            // adapter, and the previous adapter's cursor is closed.
            Cursor c = BaseDados.getInstance().select("change", new String[]{"_id", "type_operation", "pk_value", "table_name" }, null, null, null, null, null);
            // Maps type_operation, pk_value and table_name to the three text views in order. The
            // "_id" column is selected because a cursor adapter needs one.
            SimpleCursorAdapter ca = new SimpleCursorAdapter(getActivity(),R.layout.dinamica_consulta_linha_padrao_tres_item, c,
                    new String[]{"type_operation", "pk_value", "table_name"}, new int[]{R.id.LinhaPadraoTres_tvID, R.id.LinhaPadraoTres_tvDescricao, R.id.LinhaPadraoTres_tvDescricaoAlternativa });
            if (mListAguardandoEnvio.getAdapter() != null)
                ((SimpleCursorAdapter) mListAguardandoEnvio.getAdapter()).changeCursor(null);
            mListAguardandoEnvio.setAdapter(ca);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        // When no adapter was ever set, for example because the first load failed, the visibility
        // check is skipped, since it reads the adapter's count.
        if(mListAguardandoEnvio.getAdapter() != null)
            verificarInformacoesAguardandoEnvio();
    }
}
