/*
 * Shows a read-only list of a Cadastro's negativation entries, each row giving operation, user,
 * date and time, and note. Inicializar must supply the record before the activity is created;
 * onActivityCreated then binds the list and applies the stored enabled flag.
 */
package br.com.syrotix.gourmet.fragment.clientes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.converters.ListViewSimpleAdapterConverter;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.CadastroDB;
import melbeTec.model.geral.Cadastro;

public class ClientesCadastroNegativacaoFrag extends Fragment  {

//DataBind
    private Cadastro cadastro;
    private CadastroDB cadastroDB;
    /**
     * Defaults to false, so the view starts disabled unless setEnabled(true) was called earlier.
     */
    private boolean enabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_clientes_cadastro_negativacao_view, null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IniciaComponentes();
        DataBinding();
        setEnabled(enabled);
    }

    private void DataBinding(){
        }


    /**
     * Must run before onActivityCreated, otherwise the list is never bound.
     */
    public void Inicializar(Cadastro cadastro, CadastroDB cadastroDB){
        this.cadastro = cadastro;
        this.cadastroDB = cadastroDB;
    }

    private void IniciaComponentes(){
        // The list binding happens here rather than in DataBinding, and is skipped when no record
        // was given.
        if(cadastro==null)
            return;

        cadastro.setState(BaseCadastro.BaseCadastroState.LOADING);

        try {
            // One-way: the list's adapter is built from NegativacaoListItens, and the key and id
            // arrays pair up by index, so operacao fills tvOperacao, usuario fills tvUsuario, and
            // so on.
            UiBinder.bind(getActivity(), R.id.ClientesCadastro_lsNegativacao, "Adapter", cadastro, "NegativacaoListItens", BindingMode.ONE_WAY, new ListViewSimpleAdapterConverter(getActivity(),R.layout.clientes_cadastro_negativacao_itens,
                                    new String[]{"operacao", "usuario", "data_hora", "observacao_tablet"},
                                    new int[]{R.id.ClientesCadastroNegativacaoItens_tvOperacao, R.id.ClientesCadastroNegativacaoItens_tvUsuario, R.id.ClientesCadastroNegativacaoItens_tvDataHora, R.id.ClientesCadastroNegativacaoItens_tvObservacao}
                            ));
        } finally {
            // The record returns to BROWSING even if the bind throws.
            cadastro.setState(BaseCadastro.BaseCadastroState.BROWSING);
        }
    }

    public void setEnabled(boolean pValue){
        enabled = pValue;
        if(getView()==null)
            return;

        FuncoesUteis.SetEnableAllItens(getView(), pValue);

        // Disabling also drops focus from whichever view holds it, so no disabled field keeps
        // focus.
        if(!pValue && getActivity().getCurrentFocus()!=null)
            getActivity().getCurrentFocus().clearFocus();
    }


}
