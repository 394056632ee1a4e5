/*
 * Lets the user view and edit the billing address (getEnderecoFatura) of a Cadastro record. The
 * address can be filled in from a CEP web lookup or from search dialogs, and its phone numbers can
 * be dialed. Inicializar must supply the record before the activity is created. onActivityCreated
 * then finds the views and fills the spinners, binds each widget to an address property, and
 * applies the stored enabled flag. CEP changes in the model trigger VerificaCEP, and the CEP, city
 * and country buttons open searches whose answers return through OnResult, keyed by the clicked
 * view's id.
 */
package br.com.syrotix.gourmet.fragment.clientes;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.gourmet.R;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.sys.permissao.SysPermissaoControle;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.CelularEditText;
import futura.android.util.br.customizacoes.CepEditText;
import futura.android.util.br.customizacoes.Getlookup;
import futura.android.util.br.customizacoes.PhoneEditText;

import melbeTec.bd.cadastro.CadastroDB;
import melbeTec.geral.WebServiceCEP;
import melbeTec.model.geral.Cadastro;
import melbeTec.model.geral.CadastroEndereco;
import melbeTec.view.ConsultaView;

/**
 * Acts as its own click listener and as the receiver for the search dialogs it opens, so every
 * lookup answer arrives in OnResult.
 */
public class ClientesCadastroEnderecoFaturaFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult  {

//DataBind
    private Cadastro cadastro;
    private CadastroDB cadastroDB;
    /**
     * Lets setEnabled be called before the view exists; it defaults to false, so the form starts
     * disabled unless setEnabled(true) is called first.
     */
    private boolean enabled;

//Permissões
    private SysPermissaoControle SysPermicao = new SysPermissaoControle();

    //componentes
    private CepEditText edEndCEP;
    private EditText edEndLogradouro, edEndTipo,edEndNumero,edEndCompl,edEndContato;
    private EditText edEndBairro;
    private Spinner spEndUf;
    private Spinner spEndOperadoraCel, spEndOperadoraOutros;
    private Getlookup edEndPais, edEndCidade;
    private PhoneEditText edEndFone;
    private CelularEditText edEndCel, edEndFoneOutro;
    private EditText edEndRamal;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_clientes_cadastro_endereco_view, null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: IniciaComponentes must find the views and give the spinners their
        // adapters before DataBinding attaches bindings to them, and setEnabled comes last so it
        // also covers the bound widgets.
        IniciaComponentes();
        DataBinding();
        setEnabled(enabled);
    }

    private void VerificaCEP() {
        // The reply arrives later through the listener; a failure goes to onError, which does
        // nothing, so the address keeps its current values.
        WebServiceCEP.getInstance().executeCEP(getActivity(), FuncoesUteis.SomenteNumeros(cadastro.getEnderecoFatura().getCep()), new WebServiceCEP.ServiceCEPListener() {
            @Override
            public void onError(String mensage) {

            }

            @Override
            public void onGetEndereco(WebServiceCEP.CepRetorno cepRetorno) {

                    // The service's logradouro value goes to Tipo and its endereco value to
                    // Logradouro, and the country is set to the fixed text BRASIL.
                    cadastro.getEnderecoFatura().setTipo(cepRetorno.getLogradouro());
                    cadastro.getEnderecoFatura().setLogradouro(cepRetorno.getEndereco());
                    cadastro.getEnderecoFatura().setBairro(cepRetorno.getBairro());
                    cadastro.getEnderecoFatura().setCidade(cepRetorno.getCidade());
                    cadastro.getEnderecoFatura().setUf(cepRetorno.getUF());
                    cadastro.getEnderecoFatura().setPais("BRASIL");

                // The IBGE city is resolved from the accent-free city name plus the UF; if that
                // throws, the error is shown and the country description step is skipped, while
                // the text fields set above stay filled.
                try {
                    cadastro.getEnderecoFatura().setMunicipioIBGEDescricao(FuncoesUteis.removerAcentos(cepRetorno.getCidade()), cepRetorno.getUF());
                    cadastro.getEnderecoFatura().setPaisesDescricaoRetorno("BRASIL");
                } catch (Exception e) {
                    MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
                    return;
                }

            }
        });
    }

    private void DataBinding(){

        // Without a record from Inicializar nothing is bound and the CEP listener is never
        // attached.
        if(cadastro==null)
            return;

        // Ties the model's CEP change notification to VerificaCEP, so each CEP change starts a web
        // lookup.
        cadastro.getEnderecoFatura().setOnChangeCEP(new CadastroEndereco.OnChangeCEP() {
            @Override
            public void onChange() {
                Log.d("ClientesCadastroView", "OnChangeCEP");
                VerificaCEP();
            }
        });

        // The record and its billing address are held in LOADING while bindings are attached; the
        // finally block returns both to BROWSING even if a bind throws, address first and record
        // second.
        cadastro.setState(BaseCadastro.BaseCadastroState.LOADING);
        cadastro.getEnderecoFatura().setState(BaseCadastro.BaseCadastroState.LOADING);
        try {

            // Only the CEP binding passes the FOCUS option; every other text field uses the plain
            // constructor.
            UiBinder.bind(new EditTextTextPropertyString(edEndCEP, Property.OnBlinding.FOCUS), cadastro.getEnderecoFatura(), "Cep", BindingMode.TWO_WAY);
            UiBinder.bind(new EditTextTextPropertyString(edEndTipo), cadastro.getEnderecoFatura(), "Tipo", BindingMode.TWO_WAY);
            UiBinder.bind(new EditTextTextPropertyString(edEndLogradouro), cadastro.getEnderecoFatura(), "Logradouro", BindingMode.TWO_WAY);
            UiBinder.bind(new EditTextTextPropertyInteger(edEndNumero), cadastro.getEnderecoFatura() , "Numero", BindingMode.TWO_WAY);
            UiBinder.bind(new EditTextTextPropertyString(edEndCompl), cadastro.getEnderecoFatura(), "Complemento", BindingMode.TWO_WAY);
            UiBinder.bind(new EditTextTextPropertyString(edEndBairro), cadastro.getEnderecoFatura(), "Bairro", BindingMode.TWO_WAY);
            // Each lookup widget gets two bindings: its shown description is one-way by view id,
            // while its numeric code is two-way through the widget itself.
            UiBinder.bind(getActivity(), R.id.ClientesCadastroEndereco_getLookupCidade, "AutoFitTextViewText", cadastro.getEnderecoFatura(), "MunicipioIBGEDescricao", BindingMode.ONE_WAY);
            UiBinder.bind(new AutofitTextViewTextPropertyInteger(edEndCidade), cadastro.getEnderecoFatura() , "MunicipioIBGEInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.ClientesCadastroEndereco_getLookupPais, "AutoFitTextViewText", cadastro.getEnderecoFatura(), "PaisesDescricao", BindingMode.ONE_WAY);
            UiBinder.bind(new AutofitTextViewTextPropertyInteger(edEndPais), cadastro.getEnderecoFatura() , "PaisesInteger", BindingMode.TWO_WAY);
            UiBinder.bind(new EditTextTextPropertyString(edEndContato), cadastro.getEnderecoFatura(), "Contato", BindingMode.TWO_WAY);
            UiBinder.bind(new EditTextTextPropertyString(edEndFone), cadastro.getEnderecoFatura(), "Fone", BindingMode.TWO_WAY);
            UiBinder.bind(new EditTextTextPropertyString(edEndFoneOutro), cadastro.getEnderecoFatura(), "Fone_outro", BindingMode.TWO_WAY);
            UiBinder.bind(new EditTextTextPropertyString(edEndCel), cadastro.getEnderecoFatura(), "Celular", BindingMode.TWO_WAY);
            // Spinners bind by position, so the integer in UfInteger and the two operator
            // properties is the index p of values()[p] in the enum array set as that spinner's
            // adapter in IniciaComponentes.
            UiBinder.bind(new SpinnerPositionPropertyInteger(spEndUf), cadastro.getEnderecoFatura(), "UfInteger", BindingMode.TWO_WAY);
            UiBinder.bind(new SpinnerPositionPropertyInteger(spEndOperadoraCel), cadastro.getEnderecoFatura(), "Celular_operadoraInteger", BindingMode.TWO_WAY);
            UiBinder.bind(new SpinnerPositionPropertyInteger(spEndOperadoraOutros), cadastro.getEnderecoFatura(), "Fone_outro_operadoraInteger", BindingMode.TWO_WAY);
            // The observation field has no member and is looked up here directly.
            UiBinder.bind(new EditTextTextPropertyString((EditText) getView().findViewById(R.id.ClientesCadastroEndereco_edObservacao)), cadastro.getEnderecoFatura(), "Observacao", BindingMode.TWO_WAY);

        } finally {
            cadastro.getEnderecoFatura().setState(BaseCadastro.BaseCadastroState.BROWSING);
            cadastro.setState(BaseCadastro.BaseCadastroState.BROWSING);
        }
    }


    /**
     * Must run before onActivityCreated; DataBinding reads cadastro only then, so a later call
     * does not rebind the views.
     */
    public void Inicializar(Cadastro cadastro, CadastroDB cadastroDB){
        this.cadastro = cadastro;
        this.cadastroDB = cadastroDB;
    }

    private void IniciaComponentes(){

        // These clicks, and the three dial buttons below, are all handled in onClick and told
        // apart by view id.
        getView().findViewById(R.id.ClientesCadastroEndereco_btnBuscaCep).setOnClickListener(this);
        getView().findViewById(R.id.ClientesCadastroEndereco_getLookupCidade).setOnClickListener(this);
        getView().findViewById(R.id.ClientesCadastroEndereco_getLookupPais).setOnClickListener(this);


        edEndCEP = (CepEditText) getView().findViewById(R.id.ClientesCadastroEndereco_edCEP);
        edEndTipo = (EditText) getView().findViewById(R.id.ClientesCadastroEndereco_edEnderecoTipo);
        edEndLogradouro = (EditText) getView().findViewById(R.id.ClientesCadastroEndereco_edEnderecoLogradouro);
        edEndNumero = (EditText) getView().findViewById(R.id.ClientesCadastroEndereco_edEnderecoNumero);
        edEndBairro = (EditText) getView().findViewById(R.id.ClientesCadastroEndereco_edEnderecoBairro);
        edEndCompl = (EditText) getView().findViewById(R.id.ClientesCadastroEndereco_edEnderecoCmpl);
        spEndUf = (Spinner) getView().findViewById(R.id.ClientesCadastroEndereco_spEnderecoUF);
        edEndCidade = (Getlookup) getView().findViewById(R.id.ClientesCadastroEndereco_getLookupCidade);
        edEndPais = (Getlookup) getView().findViewById(R.id.ClientesCadastroEndereco_getLookupPais);

        edEndContato = (EditText) getView().findViewById(R.id.ClientesCadastroEndereco_edEnderecoContato);
        edEndFone = (PhoneEditText) getView().findViewById(R.id.ClientesCadastroEndereco_edEnderecoFone);
        spEndOperadoraCel = (Spinner) getView().findViewById(R.id.ClientesCadastroEndereco_spCelularOperadora);
        edEndCel = (CelularEditText) getView().findViewById(R.id.ClientesCadastroEndereco_edEnderecoCelular);
        spEndOperadoraOutros = (Spinner) getView().findViewById(R.id.ClientesCadastroEndereco_spFoneOutroOperadora);
        edEndFoneOutro = (CelularEditText) getView().findViewById(R.id.ClientesCadastroEndereco_edEnderecoFoneOutro);


        getView().findViewById(R.id.ClientesCadastroEndereco_fabLigarFone).setOnClickListener(this);
        getView().findViewById(R.id.ClientesCadastroEndereco_fabLigarCelular).setOnClickListener(this);
        getView().findViewById(R.id.ClientesCadastroEndereco_fabLigarFoneOutro).setOnClickListener(this);

        // One adapter instance serves both operator spinners, each listing every
        // CadastroEnderecoFoneOperadora value in declaration order.
        ArrayAdapter<CadastroEndereco.CadastroEnderecoFoneOperadora> operadoras = new ArrayAdapter<CadastroEndereco.CadastroEnderecoFoneOperadora>(getActivity(), android.R.layout.simple_spinner_item, CadastroEndereco.CadastroEnderecoFoneOperadora.values());
        operadoras.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spEndOperadoraCel.setAdapter(operadoras);
        spEndOperadoraOutros.setAdapter(operadoras);


        ArrayAdapter<CadastroEndereco.CadastroEnderecoUF> ufs = new ArrayAdapter<CadastroEndereco.CadastroEnderecoUF>(getActivity(), android.R.layout.simple_spinner_item, CadastroEndereco.CadastroEnderecoUF.values());
        ufs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spEndUf.setAdapter(ufs);


    }

    /**
     * When the view does not exist yet, only the flag is stored, and onActivityCreated applies it
     * later.
     */
    public void setEnabled(boolean pValue){
        enabled = pValue;
        if(getView()==null)
            return;

        FuncoesUteis.SetEnableAllItens(getView(), pValue);

        //manter sempre habilitado para permitir fazer a Ligação
        getView().findViewById(R.id.ClientesCadastroEndereco_fabLigarFone).setEnabled(true);
        getView().findViewById(R.id.ClientesCadastroEndereco_fabLigarFoneOutro).setEnabled(true);
        getView().findViewById(R.id.ClientesCadastroEndereco_fabLigarCelular).setEnabled(true);


    }

    @Override
    public void onClick(View v) {
        // Focus is dropped from whichever view holds it before any lookup or dial starts.
        clearFocus();
        switch (v.getId()){
            case R.id.ClientesCadastroEndereco_btnBuscaCep:
                ConsultaView.ConsultaCEP(v,getActivity(), this);
                break;
            case R.id.ClientesCadastroEndereco_getLookupCidade:
                // The city search receives the billing address's current UF.
                ConsultaView.ConsultaCidade(v,getActivity(),cadastro.getEnderecoFatura().getUf(), this);
                break;
            case R.id.ClientesCadastroEndereco_getLookupPais:
                ConsultaView.ConsultaPaises(v,getActivity(), this);
                break;
            case R.id.ClientesCadastroEndereco_fabLigarFone:
                // Dials only when the number, trimmed and passed through getNumber, is non-empty;
                // a null or blank phone does nothing, and the same rule holds for the other two
                // buttons.
                if(cadastro.getEnderecoFatura().getFone()!=null && !FuncoesUteis.getNumber(cadastro.getEnderecoFatura().getFone().trim()).equalsIgnoreCase(""))
                    telefonar(FuncoesUteis.getNumber(cadastro.getEnderecoFatura().getFone().trim()));
                break;
            case R.id.ClientesCadastroEndereco_fabLigarCelular:
                if(cadastro.getEnderecoFatura().getCelular()!=null && !FuncoesUteis.getNumber(cadastro.getEnderecoFatura().getCelular().trim()).equalsIgnoreCase(""))
                    telefonar(FuncoesUteis.getNumber(cadastro.getEnderecoFatura().getCelular().trim()));
                break;
            case R.id.ClientesCadastroEndereco_fabLigarFoneOutro:
                if(cadastro.getEnderecoFatura().getFone_outro()!=null && !FuncoesUteis.getNumber(cadastro.getEnderecoFatura().getFone_outro().trim()).equalsIgnoreCase(""))
                    telefonar(FuncoesUteis.getNumber(cadastro.getEnderecoFatura().getFone_outro().trim()));
                break;
        }
    }

    public void telefonar(String pFone)
    {
        // The dialer opens only after CALL_PHONE is granted; if it is refused, OnErro shows the
        // phone-permission message instead.
        SysPermicao.SolicitarPermissao(getActivity(), Manifest.permission.CALL_PHONE, new SysPermissaoControle.OnPermissaoFinish() {
            @Override
            public void OnSucesso() {
                try {
                    // ACTION_DIAL opens the dialer with the number filled in, and the user still
                    // has to place the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + pFone));
                    startActivity(callIntent);
                } catch (ActivityNotFoundException activityException) {
                    MensagemView.show(getActivity(), activityException.getMessage(), MensagemView.MensageTipo.ERRO);
                }
            }

            @Override
            public void OnErro() {
                MensagemView.show(getActivity(), getString(R.string.ErroPermissoesTelefone), MensagemView.MensageTipo.ERRO);

            }
        });
    }
    private void clearFocus() {
        // Nothing happens when no view in the activity holds focus; getActivity() is expected to
        // be non-null here.
        if(getActivity().getCurrentFocus()!=null)
            getActivity().getCurrentFocus().clearFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the permission answer to the same SysPermicao that telefonar used, so its pending
        // OnSucesso or OnErro callback can run.
        SysPermicao.SetResult(requestCode, permissions, grantResults );
    }

    @Override
    public void OnResult(Object result, Integer viewId) {
        // A result of the wrong type fails its cast and is reported through the catch block like
        // any other error.
        try {
            switch (viewId) {
                case R.id.ClientesCadastroEndereco_getLookupCidade:
                    // The code is set first, then the Cidade text is copied from the description
                    // the model returns for that code, keeping the two in step; focus then moves
                    // to the lookup's edit box.
                    cadastro.getEnderecoFatura().setMunicipioIBGEInteger((Integer) result);
                    cadastro.getEnderecoFatura().setCidade(cadastro.getEnderecoFatura().getMunicipioIBGEDescricao());
                    ((Getlookup) getView().findViewById(viewId)).getEditText().requestFocus();
                    break;
                case R.id.ClientesCadastroEndereco_getLookupPais:
                    cadastro.getEnderecoFatura().setPaisesInteger((Integer) result);
                    cadastro.getEnderecoFatura().setPais(cadastro.getEnderecoFatura().getPaisesDescricao());
                    ((Getlookup) getView().findViewById(viewId)).getEditText().requestFocus();
                    break;
                case R.id.ClientesCadastroEndereco_btnBuscaCep:
                    // The CEP search answers with a CepRetorno, which replaces the stored CEP as
                    // well as the address fields.
                    inserirEndereco((WebServiceCEP.CepRetorno) result);
                    break;
            }
        }catch (Exception e){
            MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Mirrors VerificaCEP's reply handler, except that the CEP itself is overwritten and Tipo
     * comes from getTipo.
     */
    private void inserirEndereco(WebServiceCEP.CepRetorno cepRetorno){
        cadastro.getEnderecoFatura().setCep(cepRetorno.getCEP());
        cadastro.getEnderecoFatura().setLogradouro(cepRetorno.getLogradouro());
            cadastro.getEnderecoFatura().setTipo(cepRetorno.getTipo());
            cadastro.getEnderecoFatura().setLogradouro(cepRetorno.getEndereco());
            cadastro.getEnderecoFatura().setBairro(cepRetorno.getBairro());
            cadastro.getEnderecoFatura().setCidade(cepRetorno.getCidade());
            cadastro.getEnderecoFatura().setUf(cepRetorno.getUF());
            cadastro.getEnderecoFatura().setPais("BRASIL");

        // A failure to resolve the IBGE city is only reported; the text fields set above keep
        // their new values.
        try {
            cadastro.getEnderecoFatura().setMunicipioIBGEDescricao(FuncoesUteis.removerAcentos(cepRetorno.getCidade()), cepRetorno.getUF());
            cadastro.getEnderecoFatura().setPaisesDescricaoRetorno("BRASIL");
        } catch (Exception e) {
            MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }
}
