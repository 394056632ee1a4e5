/*
 * Shows a receive-status history that is kept as a JSON array under the key "status" in a private
 * preferences file. atualizarDados reads that string, turns it into ReplicadorStatus objects with
 * Gson, converts them to maps through ReplicadorStatus.getLista and binds them to the list with a
 * SimpleAdapter. onActivityCreated looks up the list before the first refresh. Later refreshes can
 * come from outside, since atualizarDados is public.
 */
package br.com.syrotix.gourmet.fragment.replicacao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import br.com.syrotix.gourmet.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import futura.android.replicador.br.controle.ReplicadorStatus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class ReplicacaoReceberFrag extends Fragment {

    private ListView mListRecebimento;
    /**
     * Name of the preferences file that holds the status JSON. It is package-visible, so other
     * classes in this package can open the same file.
     */
    static final String RECEBER_STATUS_PREFERENCES = "receber_status_preferences";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_replicacao_receber_view, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list must exist before atualizarDados runs, because that method returns early while
        // it is null.
        IniciaComponentes();
        atualizarDados();
    }

    private void IniciaComponentes(){
        mListRecebimento = getView().findViewById(R.id.ReplicacaoReceberFrag_lsRecebimento);
    }

    public void atualizarDados() {
        // Returns early when the fragment is detached or the list has not been looked up yet.
        if (getActivity() == null || mListRecebimento == null)
            return;

        ArrayList<ReplicadorStatus> replicadorStatus;
        SharedPreferences prefs = getContext().getSharedPreferences(RECEBER_STATUS_PREFERENCES, Context.MODE_PRIVATE);
        String status = prefs.getString("status", null);
        // When nothing is stored, the list keeps whatever adapter it had before; nothing is
        // cleared.
        if (status != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type ArrayList<ReplicadorStatus>
            // at runtime. Gson needs it to build typed elements instead of generic maps.
            Type type = new TypeToken<ArrayList<ReplicadorStatus>>() {
            }.getType();
            replicadorStatus = gson.fromJson(status, type);
            ArrayList<Map<String, String>> infoStatus = ReplicadorStatus.getLista(replicadorStatus);

            // SimpleAdapter looks up the keys "DataHora", "Status" and "Mensagem" in each map. A
            // key that is missing leaves its text view blank.
            SimpleAdapter ca = new SimpleAdapter(getActivity(), infoStatus, R.layout.replicacao_item,
                    new String[]{"DataHora", "Status", "Mensagem"}, new int[]{R.id.ReplicacaoItem_tvDataHora, R.id.ReplicacaoItem_tvStatus, R.id.ReplicacaoItem_tvMensagem});

            mListRecebimento.setAdapter(ca);

        }
    }
}
