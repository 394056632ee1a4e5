/*
 * Shows the customer registration fields (tax id, IE/RG, names, e-mail, notes and four enum
 * spinners) and binds them two ways to a Cadastro. Inicializar must hand over the Cadastro and
 * CadastroDB before onActivityCreated runs, since DataBinding quietly does nothing when no
 * Cadastro is set. onActivityCreated wires the views, binds them, then applies the stored enabled
 * flag. A change of tax id runs a duplicate lookup in CadastroDB and, on a match, shows a dialog
 * that either loads the existing record through the ClientesCadastroView activity or clears the
 * typed value.
 */
package br.com.syrotix.gourmet.fragment.clientes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.view.ClientesCadastroView;
import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.CnpfCpfEditText;

import melbeTec.bd.cadastro.CadastroDB;
import melbeTec.model.geral.Cadastro;

public class ClientesCadastroCadastroFrag extends Fragment implements View.OnClickListener {

    /**
     * Kept so that a setEnabled call made before the view exists is still applied in
     * onActivityCreated.
     */
    private boolean enabled;
    private CnpfCpfEditText edCNPJ;

    private EditText edRGIE;
    private EditText edRazaoSocial;
    private EditText edFantasia;
    private EditText edEmail;
    private EditText edObservacao;
    private Spinner spPessoaTipo;
    private Spinner spRegTrib;
    private Spinner spStatus;
    private Spinner spContribuinte;

    /**
     * Guard set while a duplicate lookup or its dialog is pending, so further tax id changes start
     * no second check; it is released in both dialog buttons, when no match is found, and when the
     * lookup throws.
     */
    private boolean cnpjCpfOnChangeControle = false;
    /**
     * ID returned by the duplicate lookup, read later by the dialog's confirm button.
     */
    private Integer cnpjCpfOnChangeclienteID = null;

    private Cadastro cadastro;
    private CadastroDB cadastroDB;

    /**
     * True from the moment the duplicate dialog is shown until the user answers it, and exposed
     * through getDialogCNPJCPFShow.
     */
    private boolean CNPJ_CPF_IS_SHOWING = false;

    public boolean getDialogCNPJCPFShow() {
        return CNPJ_CPF_IS_SHOWING;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_clientes_cadastro_cadastro_view, null);
    }

    /**
     * Needs the view from onCreateView. Each spinner adapter is filled from its enum's values(),
     * so a spinner position is the enum's declaration index.
     */
    private void IniciaComponentes() {
        spContribuinte = getView().findViewById(R.id.ClientesCadastroFrag_spContribuinte);
        spStatus = getView().findViewById(R.id.ClientesCadastroFrag_spStatus);
        spPessoaTipo = getView().findViewById(R.id.ClientesCadastroFrag_spTipo);
        spRegTrib = getView().findViewById(R.id.ClientesCadastroFrag_spTRegTrib);

        edCNPJ = getView().findViewById(R.id.ClientesCadastroFrag_edCnpjCPF);
        edRGIE = getView().findViewById(R.id.ClientesCadastroFrag_edIERG);
        edRazaoSocial = getView().findViewById(R.id.ClientesCadastroFrag_edRazaoSocial);
        edFantasia = getView().findViewById(R.id.ClientesCadastroFrag_edFantasia);
        edEmail = getView().findViewById(R.id.ClientesCadastroFrag_edEmail);
        edObservacao = getView().findViewById(R.id.ClientesCadastroFrag_edObservacao);

        ArrayAdapter<TiposCadastro.CadastroContribuinteIcms> contribuinteIcms = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, TiposCadastro.CadastroContribuinteIcms.values());
        contribuinteIcms.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spContribuinte.setAdapter(contribuinteIcms);

        ArrayAdapter<TiposCadastro.CadastroFisicoJuridico> arrayPesooaTipo = new ArrayAdapter<TiposCadastro.CadastroFisicoJuridico>(getActivity(), android.R.layout.simple_spinner_item, TiposCadastro.CadastroFisicoJuridico.values());
        arrayPesooaTipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPessoaTipo.setAdapter(arrayPesooaTipo);

        ArrayAdapter<TiposCadastro.CadastroStatus> arraystatus = new ArrayAdapter<TiposCadastro.CadastroStatus>(getActivity(), android.R.layout.simple_spinner_item, TiposCadastro.CadastroStatus.values());
        arraystatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spStatus.setAdapter(arraystatus);

        spStatus.setEnabled(false);


        ArrayAdapter<TiposCadastro.CadastroRegimeTributacao> arrayregTrib = new ArrayAdapter<TiposCadastro.CadastroRegimeTributacao>(getActivity(), android.R.layout.simple_spinner_item, TiposCadastro.CadastroRegimeTributacao.values());
        arrayregTrib.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRegTrib.setAdapter(arrayregTrib);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Views must be found before DataBinding binds them, and setEnabled comes last so the flag
        // applies to views that now exist.
        IniciaComponentes();
        DataBinding();

        setEnabled(enabled);
    }

    /**
     * Runs on every tax id change reported by the Cadastro; it is skipped in view-only mode and
     * while a previous check is still pending.
     */
    private void VerificaCnpjCPF(){

        if (((ClientesCadastroView) getActivity()).getOperacao() == SubMenuDialog.SubMenuTipo.VISUALIZAR){
            return;
        }

        if (cnpjCpfOnChangeControle){
            return;
        }

        cnpjCpfOnChangeControle = true;

        try {
            // Passes the record's own id along with the tax id, and any non-null result counts as
            // an existing registration.
            if ((cnpjCpfOnChangeclienteID = cadastroDB.getCadastroID(cadastro.getCnpj_cpf(), cadastro.getId())) != null){
                CNPJ_CPF_IS_SHOWING = true;

                // Confirm loads the matching record through the activity using the saved ID.
                // Cancel clears the tax id and leaves the current record open.
                FuncoesUteis.Confirmacao(
                        (String) getText(R.string.CNPJ_CPF_Existente),
                        (String) getText(R.string.CNPJ_CPF_Existente_Pergunta)  + "(" + cadastro.getCnpj_cpf() + ")",
                        getActivity(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                cnpjCpfOnChangeControle = false;
                                CNPJ_CPF_IS_SHOWING = false;

                                ((ClientesCadastroView) getActivity()).CarregaCadastro(cnpjCpfOnChangeclienteID);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                cnpjCpfOnChangeControle = false;
                                try {

                                    // The guard is released before this assignment, so clearing
                                    // the tax id can start a new check.
                                    cadastro.setCnpj_cpf("");
                                    CNPJ_CPF_IS_SHOWING = false;

                                } catch (Exception e) {
                                    Log.e(ClientesCadastroView.class.getName(), e.getMessage(), e);
                                }
                            }
                        }
                );

            } else {
                // No match: the guard is released at once because no dialog will answer.
                cnpjCpfOnChangeControle = false;
            }
        } catch (Exception e) {
            // Lookup failure: the guard is released and the error is shown, otherwise later
            // changes would never be checked.
            cnpjCpfOnChangeControle = false;
            MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
        }

    }

    /**
     * Registers the change listeners first, then binds each view to a named Cadastro property
     * inside a LOADING window.
     */
    private void DataBinding() {

        if (cadastro == null) {
            return;
        }

        cadastro.setOnChange(new Cadastro.OnChangeCpfCnpj() {
            @Override
            public void onChange() {
                VerificaCnpjCPF();
            }
        });

        cadastro.setOnChangeFisicaJuridica(new Cadastro.OnChangeFisicaJuridica() {
            @Override
            public void onChange() {
                // Apart from view-only mode, this listener acts only in BROWSING state, so values
                // pushed while binding leave the contribuinte spinner alone. Example: switching to
                // JURIDICO enables it, and any other type disables it.
                if (((ClientesCadastroView) getActivity()).getOperacao() == SubMenuDialog.SubMenuTipo.VISUALIZAR){
                    return;
                }

                if (cadastro.getState() != BaseCadastro.BaseCadastroState.BROWSING){
                    return;
                }

                spContribuinte.setEnabled(cadastro.getFisica_juridicaTipo() == TiposCadastro.CadastroFisicoJuridico.JURIDICO);
            }
        });

        // The finally block restores BROWSING even if a bind throws, so the state is never left at
        // LOADING.
        cadastro.setState(BaseCadastro.BaseCadastroState.LOADING);

        try {
            UiBinder.bind(new SpinnerPositionPropertyInteger(spContribuinte), cadastro, "Contribuinte_icmsIndex", BindingMode.TWO_WAY);
            UiBinder.bind(new SpinnerPositionPropertyInteger(spStatus), cadastro, "StatusInteger", BindingMode.TWO_WAY);
            UiBinder.bind(new SpinnerPositionPropertyInteger(spPessoaTipo), cadastro, "Fisica_juridicaInteger", BindingMode.TWO_WAY);
            // The tax id field alone uses the FOCUS binding option; the other text fields use the
            // default.
            UiBinder.bind(new EditTextTextPropertyString(edCNPJ, Property.OnBlinding.FOCUS), cadastro, "Cnpj_cpf", BindingMode.TWO_WAY);
            UiBinder.bind(new EditTextTextPropertyString(edRGIE), cadastro, "Inscricao_rg", BindingMode.TWO_WAY);
            UiBinder.bind(new SpinnerPositionPropertyInteger(spRegTrib), cadastro, "Regime_apuracao_icmsInteger", BindingMode.TWO_WAY);
            UiBinder.bind(new EditTextTextPropertyString(edRazaoSocial), cadastro, "Razao_social", BindingMode.TWO_WAY);
            UiBinder.bind(new EditTextTextPropertyString(edFantasia), cadastro, "Fantasia", BindingMode.TWO_WAY);
            UiBinder.bind(new EditTextTextPropertyString(edEmail), cadastro, "E_mail", BindingMode.TWO_WAY);
            UiBinder.bind(new EditTextTextPropertyString(edObservacao), cadastro, "Observacao", BindingMode.TWO_WAY);
        } finally {
            cadastro.setState(BaseCadastro.BaseCadastroState.BROWSING);
        }
    }

    /**
     * Stores the references as given and must run before onActivityCreated for binding to happen.
     */
    public void Inicializar(Cadastro cadastro, CadastroDB cadastroDB) {
        this.cadastro = cadastro;
        this.cadastroDB = cadastroDB;
    }

    /**
     * Applies the flag to every item at once only when the view exists; otherwise
     * onActivityCreated applies it later.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        if (getView() != null) {
            FuncoesUteis.SetEnableAllItens(getView(), enabled);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
