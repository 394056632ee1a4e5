/*
 * Searches the configuration entries listed in ConfiguracaoInfo.PARAMETROS_TYPES as the user
 * types, and shows the matches in a RecyclerView. Each edit rebuilds mLista from every group's
 * entries, and the adapter renders that list. Tapping a row finds the matching entry again by its
 * displayed title and subtitle, closes the host activity, and opens the activity class given by
 * that entry's group. The interface callbacks it implements are left empty.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.controle.ConfiguracaoInfo;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;

import melbeTec.model.geral.Parametros;

import java.util.ArrayList;

public class ConfiguracaoConsultaFrag  extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, Parametros.IOnChangeUsaConfiguracaoServidorListener, BaseCadastro.FieldOnChangeListener {
    /**
     * Current search matches. The adapter reads this list, and it is cleared and refilled on each
     * text change.
     */
    private ArrayList<ConfiguracaoInfo.ParametrosEntry> mLista;

    /**
     * Marker interface with no methods. ConfiguracaoConsultaView implements it.
     */
    public interface Listener
    {

    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_configuracao_view_consulta, container, false);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Lista dos registros de configuracao encontrados na pesquisa
        mLista = new ArrayList<>();

        // The list's size is treated as fixed and its own nested scrolling is turned off. Its
        // adapter reads mLista directly.
        RecyclerView rvItens = (RecyclerView) getView().findViewById(R.id.ConfiguracaoConsultaFrag_rvItens);
        rvItens.setHasFixedSize(true);
        rvItens.setNestedScrollingEnabled(false);
        rvItens.setFocusable(false);
        rvItens.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvItens.setAdapter(new ConfiguracaoConsultaFrag.RegistrosAdapter());

        TextView edtPesquisa = (TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa);
        edtPesquisa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is rebuilt from scratch on every edit, so deleting characters widens
                // the results again.
                mLista.clear();
                // Filtra os registros cujo titulo ou subtitulo contem o texto pesquisado
                for (ConfiguracaoInfo.ParametrosType pt : ConfiguracaoInfo.PARAMETROS_TYPES)
                {
                    for (ConfiguracaoInfo.ParametrosEntry pe : pt.mEntries)
                    {
                        // The query is read again from the field for each entry. An empty query
                        // adds nothing, so clearing the field empties the list. Otherwise an entry
                        // matches when its title or subtitle contains the query, ignoring case;
                        // for example, "cai" matches "Caixa".
                        if (((TextView)getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().isEmpty()) {

                        } else if ((pe.getTitulo().toLowerCase().contains(((TextView)getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase())) |
                                pe.getSubTitulo().toLowerCase().contains(((TextView)getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase())) {
                            mLista.add(pe);
                        }
                    }
                }
                ((RecyclerView) getView().findViewById(R.id.ConfiguracaoConsultaFrag_rvItens)).getAdapter().notifyDataSetChanged();
            }
        });

        edtPesquisa.setFocusable(true);
    }


    /**
     * Holder with no cached views. Binding looks up the text views in itemView each time.
     */
    private static class RegistrosViewHolder extends RecyclerView.ViewHolder
    {
        private RegistrosViewHolder(View itemView)
        {
            super(itemView);
        }
    }


    private class RegistrosAdapter extends RecyclerView.Adapter<ConfiguracaoConsultaFrag.RegistrosViewHolder>
    {
        @NonNull @Override public ConfiguracaoConsultaFrag.RegistrosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            View registroView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_consulta_configuracao, parent, false);
            return new ConfiguracaoConsultaFrag.RegistrosViewHolder(registroView);
        }

        @Override public void onBindViewHolder(@NonNull ConfiguracaoConsultaFrag.RegistrosViewHolder holder, int position)
        {
            final ConfiguracaoInfo.ParametrosEntry pe = mLista.get(position);

            TextView titulo = (TextView)holder.itemView.findViewById(R.id.ConfigConsultaItem_tvTitulo);
            titulo.setText(pe.getTitulo());

            TextView subTitulo = (TextView) holder.itemView.findViewById(R.id.ConfigConsultaItem_tvSubtitulo);
            subTitulo.setText(pe.getSubTitulo());

            // The click target is the row's content layout, and the title and subtitle views are
            // looked up inside it.
            holder.itemView.findViewById(R.id.ConfItem_lyContent).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tapped row is identified by comparing its displayed title and subtitle
                    // with every configured entry. The first entry equal to both is opened.
                    for (ConfiguracaoInfo.ParametrosType pt : ConfiguracaoInfo.PARAMETROS_TYPES)
                    {
                        for (ConfiguracaoInfo.ParametrosEntry pe : pt.mEntries)
                        {
                            TextView edTitulo = (TextView)v.findViewById(R.id.ConfigConsultaItem_tvTitulo);
                            TextView edSubTitulo = (TextView)v.findViewById(R.id.ConfigConsultaItem_tvSubtitulo);

                            if ((edTitulo.getText().equals(pe.getTitulo())) &&
                                (edSubTitulo.getText().equals(pe.getSubTitulo())))
                            {
                                // Fecha a activity atual antes de abrir a tela da configuracao
                                Activity itemActivity = getActivity();
                                if (itemActivity != null) {
                                    // finish() only schedules closing, so the activity can still
                                    // serve as the Intent's context below.
                                    itemActivity.finish();
                                }
                                // The group's getFragment() value is used as the target activity
                                // class. The entry's component is passed under the "Component"
                                // key.
                                Intent it = new Intent(getActivity(), pt.getFragment());
                                it.putExtra("Component", pe.getComponent());
                                startActivity(it);
                                break;
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // Guards against a count request before onActivityCreated creates the list.
            if (mLista != null)
            {
                return mLista.size();
            }
            else
            return 0;
        }
    }

    /**
     * Callbacks required by the implemented interfaces. This one and the three below are all
     * empty.
     */
    public void onChange(String fieldName, Object oldValue) {

    }

    public void HabilitaCampos(boolean habilita) {

    }

    public void OnResult(Object object, Integer result) {

    }

    @Override
    public void onClick(View v) {

    }
}
