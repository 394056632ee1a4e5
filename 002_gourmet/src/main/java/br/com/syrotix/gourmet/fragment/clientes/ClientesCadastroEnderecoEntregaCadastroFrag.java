/*
 * Edits one delivery address (CadastroEndereco) of a customer record through a form of text
 * fields, spinners and lookups. Inicializar has to run before the view is built: it stores the
 * record and the address, and hooks the address's CEP-change callback to a postal-code web lookup.
 * When the activity is created, IniciaComponentes finds the widgets and fills the spinners,
 * DataBinding ties each widget to an address property, and setEnabled applies the stored edit
 * flag. Clicks open CEP, city or country searches, whose picks come back through OnResult, or open
 * the dialer for one of three phone numbers after a CALL_PHONE permission request.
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
import bindroid.ui.EditTextTextPropertyFloat;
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
import melbeTec.model.geral.Parametros;
import melbeTec.view.ConsultaView;

public class ClientesCadastroEnderecoEntregaCadastroFrag extends Fragment  implements View.OnClickListener,
        DinamicaConsultaView.DinamicaConsultaResult
{
  /**
   * Customer record that owns the address; when it is null, DataBinding returns without binding
   * anything.
   */
  private Cadastro cadastro;
  private CadastroDB cadastroDB;
  /**
   * Permission helper used by telefonar; onRequestPermissionsResult passes the system's answer
   * back to this same instance so its callback can fire.
   */
  private SysPermissaoControle SysPermicao = new SysPermissaoControle();
  /**
   * Address being edited, shared by the bindings, the CEP callbacks, the lookups and the call
   * buttons; onClick and OnResult read it without a null check, so Inicializar must have set it.
   */
  private CadastroEndereco cadastroEndereco;

  private EditText edDescricao;
  private CepEditText edEndCEP;
  private EditText edEndTipo;
  private EditText edEndLogradouro;
  private EditText edEndNumero;
  private EditText edEndBairro;
  private EditText edEndCompl;
  private Spinner spEndUf;
  private Getlookup edEndCidade;
  private Getlookup edEndPais;
  private PhoneEditText edEndFone;
  private CelularEditText edEndFoneOutro;
  private CelularEditText edEndCel;
  private EditText edEndContato;
  private Spinner spEndOperadoraCel;
  private Spinner spEndOperadoraOutros;
  private EditText edTaxaEntrega;

  /**
   * Kept so that a setEnabled call made before the view exists still takes effect when
   * onActivityCreated applies it.
   */
  private boolean enabled;

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
  {
    super.onCreateView( inflater, container, savedInstanceState );
    // Inflated without a parent; the returned view is what getView() yields in the other methods.
    return inflater.inflate( R.layout.fragment_clientes_cadastro_endereco_view, null );
  }

  @Override
  public void onActivityCreated( Bundle savedInstanceState )
  {
    super.onActivityCreated( savedInstanceState );
    // Order matters: DataBinding reads the widget fields that IniciaComponentes fills, and
    // setEnabled runs last so it reaches every bound view.
    IniciaComponentes();
    DataBinding();
    setEnabled( enabled );
  }

  private void VerificaCEP()
  {
    // Sends the CEP with only its digits kept to the web service; on a result the address fields
    // are overwritten, and an error from the service leaves the address unchanged.
    WebServiceCEP.getInstance().executeCEP( getActivity(), FuncoesUteis.SomenteNumeros( cadastroEndereco.getCep() ),
            new WebServiceCEP.ServiceCEPListener()
            {
              @Override
              public void onError( String pErro )
              {

              }

              @Override
              public void onGetEndereco( WebServiceCEP.CepRetorno pCepRetorno )
              {
                // The service's logradouro goes into Tipo, and its endereco goes into Logradouro.
                cadastroEndereco.setTipo( pCepRetorno.getLogradouro() );
                cadastroEndereco.setLogradouro( pCepRetorno.getEndereco() );
                cadastroEndereco.setBairro( pCepRetorno.getBairro() );
                cadastroEndereco.setCidade( pCepRetorno.getCidade() );
                cadastroEndereco.setUf( pCepRetorno.getUF() );
                // The country is fixed to BRASIL for any CEP result.
                cadastroEndereco.setPais( "BRASIL" );
                try
                {
                  // Resolves the municipality from the city name with accents removed, plus the
                  // UF; if this throws, the message is shown and the text fields set above stay
                  // filled.
                  cadastroEndereco.setMunicipioIBGEDescricao( FuncoesUteis.removerAcentos( pCepRetorno.getCidade() ),
                          pCepRetorno.getUF() );
                  cadastroEndereco.setPaisesDescricaoRetorno( "BRASIL" );
                }
                catch( Exception ex )
                {
                  MensagemView.show( getActivity(), ex.getMessage(), MensagemView.MensageTipo.ERRO );
                }
              }
            } );
  }

  private void DataBinding()
  {
    if( cadastro == null )
      return;

    // Both records are held in LOADING while the bindings are made, and the finally block returns
    // them to BROWSING even if a bind throws.
    cadastro.setState( BaseCadastro.BaseCadastroState.LOADING );
    cadastroEndereco.setState( BaseCadastro.BaseCadastroState.LOADING );

    try
    {
      UiBinder.bind( new EditTextTextPropertyString( edDescricao ), cadastroEndereco, "Descricao", BindingMode.TWO_WAY );

      // The CEP field is the only text binding built with the FOCUS option.
      UiBinder.bind( new EditTextTextPropertyString( edEndCEP, Property.OnBlinding.FOCUS ),
              cadastroEndereco, "Cep", BindingMode.TWO_WAY );

      UiBinder.bind( new EditTextTextPropertyString( edEndTipo ), cadastroEndereco, "Tipo", BindingMode.TWO_WAY );
      UiBinder.bind( new EditTextTextPropertyString( edEndLogradouro ), cadastroEndereco, "Logradouro", BindingMode.TWO_WAY );
      UiBinder.bind( new EditTextTextPropertyInteger( edEndNumero ), cadastroEndereco, "Numero", BindingMode.TWO_WAY );
      UiBinder.bind( new EditTextTextPropertyString( edEndCompl ), cadastroEndereco, "Complemento", BindingMode.TWO_WAY );
      UiBinder.bind( new EditTextTextPropertyString( edEndBairro ), cadastroEndereco, "Bairro", BindingMode.TWO_WAY );

      // The city lookup has two bindings: a one-way binding that shows the municipality
      // description by view id, and a two-way binding on its integer code.
      UiBinder.bind( getActivity(), R.id.ClientesCadastroEndereco_getLookupCidade, "AutoFitTextViewText",
              cadastroEndereco, "MunicipioIBGEDescricao", BindingMode.ONE_WAY );
      UiBinder.bind( new AutofitTextViewTextPropertyInteger( edEndCidade ), cadastroEndereco,
              "MunicipioIBGEInteger", BindingMode.TWO_WAY );

      UiBinder.bind( getActivity(), R.id.ClientesCadastroEndereco_getLookupPais, "AutoFitTextViewText",
              cadastroEndereco, "PaisesDescricao", BindingMode.ONE_WAY );
      UiBinder.bind( new AutofitTextViewTextPropertyInteger( edEndPais ), cadastroEndereco,
              "PaisesInteger", BindingMode.TWO_WAY );

      // The fee is bound as a float, using the number of decimal places from Parametros.
      UiBinder.bind( new EditTextTextPropertyFloat( edTaxaEntrega,
              Parametros.getInstace().getCasasDecimais() ), cadastroEndereco, "TaxaEntrega", BindingMode.TWO_WAY );

      UiBinder.bind( new EditTextTextPropertyString( edEndContato ), cadastroEndereco, "Contato", BindingMode.TWO_WAY );

      UiBinder.bind( new EditTextTextPropertyString( edEndFone ), cadastroEndereco, "Fone", BindingMode.TWO_WAY );

      UiBinder.bind( new EditTextTextPropertyString( edEndFoneOutro ), cadastroEndereco, "Fone_outro",
              BindingMode.TWO_WAY );

      UiBinder.bind( new EditTextTextPropertyString( edEndCel ), cadastroEndereco, "Celular", BindingMode.TWO_WAY );
      // The spinner position maps to UfInteger, so it follows the order of
      // CadastroEnderecoUF.values() set in IniciaComponentes.
      UiBinder.bind( new SpinnerPositionPropertyInteger( spEndUf ), cadastroEndereco, "UfInteger",
              BindingMode.TWO_WAY );

      UiBinder.bind( new SpinnerPositionPropertyInteger( spEndOperadoraCel ), cadastroEndereco,
              "Celular_operadoraInteger",
              BindingMode.TWO_WAY );

      UiBinder.bind( new SpinnerPositionPropertyInteger( spEndOperadoraOutros ), cadastroEndereco,
              "Fone_outro_operadoraInteger",
              BindingMode.TWO_WAY );

      // The observation field has no cached field and is looked up here.
      UiBinder.bind( new EditTextTextPropertyString( (EditText) getView().findViewById( R.id.ClientesCadastroEndereco_edObservacao )),
              cadastroEndereco, "Observacao", BindingMode.TWO_WAY );
    }
    finally
    {
      cadastroEndereco.setState( BaseCadastro.BaseCadastroState.BROWSING );
      cadastro.setState( BaseCadastro.BaseCadastroState.BROWSING );
    }
  }

  /**
   * Stores the record, the database handle and the address; it must run before onActivityCreated,
   * because DataBinding skips binding while cadastro is null.
   */
  public void Inicializar(Cadastro pCadastro, CadastroDB pCadastroDB, CadastroEndereco pCadastroEndereco )
  {
    cadastro = pCadastro;
    cadastroDB = pCadastroDB;
    cadastroEndereco = pCadastroEndereco;
    if( cadastroEndereco != null )
    {
      // Every CEP change reported by the address starts VerificaCEP.
      cadastroEndereco.setOnChangeCEP( new CadastroEndereco.OnChangeCEP()
      {
        @Override
        public void onChange()
        {
          Log.d( "ClientesCadastroView", "OnChangeCEP" );
          VerificaCEP();
        }
      } );
    }
  }

  private void IniciaComponentes()
  {
    // The CEP button and the two lookups share onClick, which tells them apart by view id.
    getView().findViewById( R.id.ClientesCadastroEndereco_btnBuscaCep ).setOnClickListener( this );
    getView().findViewById( R.id.ClientesCadastroEndereco_getLookupCidade ).setOnClickListener( this );
    getView().findViewById( R.id.ClientesCadastroEndereco_getLookupPais ).setOnClickListener( this );
    edDescricao = (EditText) getView().findViewById( R.id.ClientesCadastroEndereco_edDescricao );
    edEndCEP = (CepEditText) getView().findViewById( R.id.ClientesCadastroEndereco_edCEP );
    edEndTipo = (EditText) getView().findViewById( R.id.ClientesCadastroEndereco_edEnderecoTipo );
    edEndLogradouro = (EditText) getView().findViewById( R.id.ClientesCadastroEndereco_edEnderecoLogradouro );
    edEndNumero = (EditText) getView().findViewById( R.id.ClientesCadastroEndereco_edEnderecoNumero );
    edEndBairro = (EditText) getView().findViewById( R.id.ClientesCadastroEndereco_edEnderecoBairro );
    edEndCompl = (EditText) getView().findViewById( R.id.ClientesCadastroEndereco_edEnderecoCmpl );
    spEndUf = (Spinner) getView().findViewById( R.id.ClientesCadastroEndereco_spEnderecoUF );
    edEndCidade = getView().findViewById( R.id.ClientesCadastroEndereco_getLookupCidade );
    edEndPais = getView().findViewById( R.id.ClientesCadastroEndereco_getLookupPais );
    edEndContato = (EditText) getView().findViewById( R.id.ClientesCadastroEndereco_edEnderecoContato );
    edEndFone = (PhoneEditText) getView().findViewById( R.id.ClientesCadastroEndereco_edEnderecoFone );
    spEndOperadoraCel = (Spinner) getView().findViewById( R.id.ClientesCadastroEndereco_spCelularOperadora );
    edEndCel = (CelularEditText) getView().findViewById( R.id.ClientesCadastroEndereco_edEnderecoCelular );
    spEndOperadoraOutros = (Spinner) getView().findViewById( R.id.ClientesCadastroEndereco_spFoneOutroOperadora );
    edEndFoneOutro = (CelularEditText) getView().findViewById( R.id.ClientesCadastroEndereco_edEnderecoFoneOutro );
    edTaxaEntrega = (EditText) getView().findViewById( R.id.ClientesCadastroEndereco_edTaxaEntrega );

    // The description row is always made visible on this screen.
    getView().findViewById( R.id.ClientesCadastroEndereco_lyDescricao ).setVisibility( View.VISIBLE );

    getView().findViewById( R.id.ClientesCadastroEndereco_fabLigarFone ).setOnClickListener( this );
    getView().findViewById( R.id.ClientesCadastroEndereco_fabLigarCelular ).setOnClickListener( this );
    getView().findViewById( R.id.ClientesCadastroEndereco_fabLigarFoneOutro ).setOnClickListener( this );

    // One adapter serves both operator spinners, so their positions follow the order of
    // CadastroEnderecoFoneOperadora.values().
    ArrayAdapter<CadastroEndereco.CadastroEnderecoFoneOperadora> adapter = new ArrayAdapter<CadastroEndereco.CadastroEnderecoFoneOperadora>(
            getActivity(),
            android.R.layout.simple_spinner_item,
            CadastroEndereco.CadastroEnderecoFoneOperadora.values() );
    adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
    spEndOperadoraCel.setAdapter( adapter );
    spEndOperadoraOutros.setAdapter( adapter );

    ArrayAdapter<CadastroEndereco.CadastroEnderecoUF> adapterUF = new ArrayAdapter<CadastroEndereco.CadastroEnderecoUF>(
            getActivity(),
            android.R.layout.simple_spinner_item,
            CadastroEndereco.CadastroEnderecoUF.values() );
    adapterUF.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
    spEndUf.setAdapter( adapterUF );
  }

  public void setEnabled( boolean pEnabled )
  {
    // The flag is stored first; if the view is not built yet, onActivityCreated applies it later.
    enabled = pEnabled;
    if(getView() != null)
    {
      FuncoesUteis.SetEnableAllItens( getView(), enabled );
      // call buttons stay usable even when editing is disabled
      getView().findViewById( R.id.ClientesCadastroEndereco_fabLigarFone ).setEnabled( true );
      getView().findViewById( R.id.ClientesCadastroEndereco_fabLigarCelular ).setEnabled( true );
      getView().findViewById( R.id.ClientesCadastroEndereco_fabLigarFoneOutro ).setEnabled( true );
    }
  }

  @Override
  public void onClick( View pView )
  {
    // Takes focus away from the field that has it before any action runs.
    clearFocus();
    switch( pView.getId() )
    {
      case R.id.ClientesCadastroEndereco_btnBuscaCep:
        // The result comes back through OnResult, which switches on these same view ids.
        ConsultaView.ConsultaCEP( pView, getActivity(), this );
        break;
      case R.id.ClientesCadastroEndereco_getLookupCidade:
        // The city search is limited to the address's current UF.
        ConsultaView.ConsultaCidade( pView, getActivity(), cadastroEndereco.getUf(), this );
        break;
      case R.id.ClientesCadastroEndereco_getLookupPais:
        ConsultaView.ConsultaPaises( pView, getActivity(), this );
        break;
      case R.id.ClientesCadastroEndereco_fabLigarFone:
        // Dials only when getNumber of the trimmed text is non-empty, so a blank or null phone
        // does nothing.
        if( ( cadastroEndereco.getFone() != null ) && ( !FuncoesUteis.getNumber( cadastroEndereco.getFone().trim() ).equalsIgnoreCase( "" ) ) )
        {
          telefonar( FuncoesUteis.getNumber( cadastroEndereco.getFone().trim() ) );
        }
        break;
      case R.id.ClientesCadastroEndereco_fabLigarCelular:
        if( ( cadastroEndereco.getCelular() != null ) && ( !FuncoesUteis.getNumber( cadastroEndereco.getCelular().trim() ).equalsIgnoreCase( "" ) ) )
        {
          telefonar( FuncoesUteis.getNumber( cadastroEndereco.getCelular().trim() ) );
        }
        break;
      case R.id.ClientesCadastroEndereco_fabLigarFoneOutro:
        if( ( cadastroEndereco.getFone_outro() != null ) && ( !FuncoesUteis.getNumber( cadastroEndereco.getFone_outro().trim() ).equalsIgnoreCase( "" ) ) )
        {
          telefonar( FuncoesUteis.getNumber( cadastroEndereco.getFone_outro().trim() ) );
        }
        break;
    }
  }

  /**
   * Requests CALL_PHONE; on success it opens the dialer with a tel: URI built from pFone, and on
   * refusal it shows the phone-permission error.
   */
  public void telefonar( final String pFone )
  {
    SysPermicao.SolicitarPermissao( getActivity(), Manifest.permission.CALL_PHONE, new SysPermissaoControle.OnPermissaoFinish()
    {
      @Override
      public void OnSucesso()
      {
        try
        {
          Intent callIntent = new Intent( Intent.ACTION_DIAL );
          callIntent.setData( Uri.parse( "tel:" + pFone ) );
          startActivity( callIntent );
        }
        catch( ActivityNotFoundException ex )
        {
          // Raised when no app handles ACTION_DIAL; the exception text is shown instead.
          MensagemView.show( getActivity(), ex.getMessage(), MensagemView.MensageTipo.ERRO );
        }
      }

      @Override
      public void OnErro()
      {
        MensagemView.show( getActivity(), ClientesCadastroEnderecoEntregaCadastroFrag.this.getString( R.string.ErroPermissoesTelefone ), MensagemView.MensageTipo.ERRO );
      }
    } );
  }

  private void clearFocus()
  {
    // getCurrentFocus is null when no view has focus.
    if( getActivity().getCurrentFocus() != null )
      getActivity().getCurrentFocus().clearFocus();
  }

  @Override
  public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
  {
    SysPermicao.SetResult( requestCode, permissions, grantResults );
  }

  @Override
  public void OnResult( Object pObject, Integer pId )
  {
    try
    {
      switch( pId )
      {
        case R.id.ClientesCadastroEndereco_btnBuscaCep:
          inserirEndereco( ( WebServiceCEP.CepRetorno ) pObject );
          break;
        case R.id.ClientesCadastroEndereco_getLookupCidade:
          cadastroEndereco.setMunicipioIBGEInteger( (Integer) pObject );
          // After the code is set, the resolved description is copied into the Cidade text.
          cadastroEndereco.setCidade( cadastroEndereco.getMunicipioIBGEDescricao() );
          ( (Getlookup) getView().findViewById( pId ) ).getEditText().requestFocus();
          break;
        case R.id.ClientesCadastroEndereco_getLookupPais:
          cadastroEndereco.setPaisesInteger( (Integer) pObject );
          // Same as the city case: the code is set first, then its description is copied into
          // Pais.
          cadastroEndereco.setPais( cadastroEndereco.getPaisesDescricao() );
          ( (Getlookup) getView().findViewById( pId ) ).getEditText().requestFocus();
          break;
      }
    }
    catch( Exception ex )
    {
      MensagemView.show( getActivity(), ex.getMessage(), MensagemView.MensageTipo.ERRO );
    }
  }

  /**
   * Fills the address from a CEP search pick; unlike VerificaCEP it also stores the CEP itself and
   * takes Tipo from getTipo.
   */
  private void inserirEndereco( WebServiceCEP.CepRetorno pCepRetorno )
  {
    cadastroEndereco.setCep( pCepRetorno.getCEP() );
    cadastroEndereco.setLogradouro( pCepRetorno.getLogradouro() );
    cadastroEndereco.setTipo( pCepRetorno.getTipo() );
    // This replaces the Logradouro set two lines earlier, so it ends up holding getEndereco.
    cadastroEndereco.setLogradouro( pCepRetorno.getEndereco() );
    cadastroEndereco.setBairro( pCepRetorno.getBairro() );
    cadastroEndereco.setCidade( pCepRetorno.getCidade() );
    cadastroEndereco.setUf( pCepRetorno.getUF() );
    cadastroEndereco.setPais( "BRASIL" );
    try
    {
      cadastroEndereco.setMunicipioIBGEDescricao( FuncoesUteis.removerAcentos( pCepRetorno.getCidade() ), pCepRetorno.getUF() );
      cadastroEndereco.setPaisesDescricaoRetorno( "BRASIL" );
    }
    catch( Exception ex )
    {
      MensagemView.show( getActivity(), ex.getMessage(), MensagemView.MensageTipo.ERRO );
    }
  }

}
