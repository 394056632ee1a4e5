/*
 * Holds the customer search filters for name, CNPJ/CPF and city and copies them into a
 * ClienteConsultaDB when filtrar is called. filtrar needs onActivityCreated to have run first,
 * since that is where the three EditText fields are found.
 */
package br.com.syrotix.gourmet.fragment.clientes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import br.com.syrotix.gourmet.R;

import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.validador.CNPJCPFValidator;

import melbeTec.bd.cadastro.ClienteConsultaDB;

public class ClientesConsultaFiltrosFrag extends Fragment {


    //Componentes
    private EditText  txtFantasia, txtCNPJ_CPF;
    private EditText txtCidade;
    private View.OnClickListener onClickListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_clientes_consulta_filtros_view, null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IniciaComponentes();

    }

    public void Inicializar(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    private void IniciaComponentes(){


        txtFantasia = (EditText) getView().findViewById(R.id.ClientesConsultaFiltrosFrag_edNomeRazaoSocial);
        txtCNPJ_CPF = (EditText) getView().findViewById(R.id.ClientesConsultaFiltrosFrag_edCpfCnpj);
        txtCidade = (EditText) getView().findViewById(R.id.ClientesConsultaFiltrosFrag_edCidade);

    }



    /**
     * Values are trimmed and written in order. An invalid CNPJ/CPF stops the method before the
     * city is set, so db keeps its earlier city while name and CNPJ/CPF already hold the new
     * input. The caller gets no return value to tell which happened.
     */
    public void filtrar(ClienteConsultaDB db) {
        db.setFantasiaRazao(txtFantasia.getText().toString().trim());
        db.setCNPJ_CPF(txtCNPJ_CPF.getText().toString().trim());

        try {
            // The CNPJ/CPF check runs only when CampoSemMascaraValido accepts the raw text;
            // otherwise the value is passed on unchecked.
            if (Formatadores.getInstance().CampoSemMascaraValido(txtCNPJ_CPF.getText().toString())) {
                if (!CNPJCPFValidator.getInstance().validaCnpjCpf(txtCNPJ_CPF.getText().toString().trim())) {
                    throw new Exception();
                }
            }
        } catch (Exception e) {
            // The error is shown on the field itself and focus moves there so the user can correct
            // it.
            FuncoesUteis.setTextViewError(txtCNPJ_CPF, "CNPJ / CPF Invalido!");
            txtCNPJ_CPF.requestFocus();
            return;
        }

        db.setCidade(txtCidade.getText().toString().trim());

    }


}
