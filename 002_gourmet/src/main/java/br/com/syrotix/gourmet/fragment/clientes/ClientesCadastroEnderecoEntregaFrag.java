/*
 * Lists a customer's delivery addresses and routes the actions on them. Inicializar stores the
 * record and the database handle before the view is built; IniciaComponentes binds the list
 * adapter one-way to the record's EnderecoEntregaListItens and builds the action submenu. Tapping
 * a row opens the submenu. Any choice other than cancel or delete starts
 * ClientesCadastroEnderecoEntregaView with the operation's ordinal, passing the data through that
 * class's static Inicializar. Delete removes the row's address from the record, and the New button
 * takes the same path as the submenu with id -1.
 */
package br.com.syrotix.gourmet.fragment.clientes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.converters.ListViewSimpleAdapterConverter;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.view.ClientesCadastroEnderecoEntregaView;

import futura.android.dialog.SubMenuDialog;

import melbeTec.bd.cadastro.CadastroDB;
import melbeTec.model.geral.Cadastro;
import melbeTec.model.geral.CadastroEndereco;

public class ClientesCadastroEnderecoEntregaFrag extends Fragment implements AdapterView.OnItemClickListener, SubMenuDialog.OnSubMenuClick, View.OnClickListener
{
  private Cadastro cadastro;
  private CadastroDB cadastroDB;
  private ListView listEnderecos;
  private SubMenuDialog subMenuDialog;

  /**
   * Remembered so that a setEnabled call made before the view exists reaches the button and the
   * submenu once they are created.
   */
  private boolean enabled;

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
  {
    super.onCreateView( inflater, container, savedInstanceState );
    return inflater.inflate( R.layout.fragment_clientes_cadastro_endereco_entrega_view, null );
  }

  @Override
  public void onActivityCreated( Bundle savedInstanceState )
  {
    super.onActivityCreated( savedInstanceState );
    IniciaComponentes();
    setEnabled( enabled );
  }

  private void IniciaComponentes()
  {
    listEnderecos = (ListView) getView().findViewById( R.id.ClientesCadastroEnderecoEntrega_listaEnderecos );
    listEnderecos.setOnItemClickListener( this );

    getView().findViewById( R.id.ClientesCadastroEnderecoEntrega_btnNovo ).setOnClickListener( this );

    // Each row maps the keys descricao, endereco_completo, bairro and cidade, in that order, to
    // the four text views; the binding reads cadastro, so Inicializar must have run.
    UiBinder.bind( getView(), R.id.ClientesCadastroEnderecoEntrega_listaEnderecos, "Adapter", cadastro,
            "EnderecoEntregaListItens", BindingMode.ONE_WAY, new ListViewSimpleAdapterConverter(
                    getActivity(),
                    R.layout.clientes_cadastro_endereco_entrega_itens,
                    new String[]
                            {
                                    "descricao",
                                    "endereco_completo",
                                    "bairro",
                                    "cidade" },
                    new int[]
                            {
                                    R.id.ClientesCadastroEnderecoEntregaItens_tvDescricao,
                                    R.id.ClientesCadastroEnderecoEntregaItens_tvEnderecoCompleto,
                                    R.id.ClientesCadastroEnderecoEntregaItens_tvBairro,
                                    R.id.ClientesCadastroEnderecoEntregaItens_tvCidade }
            ) );

    // Cancel and view are always offered, whatever the enabled flag.
    subMenuDialog = new SubMenuDialog();
    subMenuDialog.setCancelar( true );
    // The submenu options follow the enabled flag; a later setEnabled updates them too.
    subMenuDialog.setExcluir( enabled );
    subMenuDialog.setEditar( enabled );
    subMenuDialog.setVisualizar( true );
    subMenuDialog.setOnSubMenuClick( this );
  }

  public void Inicializar(Cadastro pCadastro, CadastroDB pCadastroDB )
  {
    cadastro = pCadastro;
    cadastroDB = pCadastroDB;
  }

  public void setEnabled( boolean pEnabled )
  {
    enabled = pEnabled;
    if(getView() != null)
    {
      // The list stays enabled so rows can still be opened for viewing, while the New button is
      // hidden when editing is off.
      getView().findViewById( R.id.ClientesCadastroEnderecoEntrega_listaEnderecos ).setEnabled( true );
      getView().findViewById( R.id.ClientesCadastroEnderecoEntrega_btnNovo ).setVisibility( pEnabled? View.VISIBLE: View.GONE );
    }
    // The submenu is null until onActivityCreated has run.
    if( subMenuDialog != null )
    {
      subMenuDialog.setExcluir( pEnabled );
      subMenuDialog.setEditar( pEnabled );
    }
  }

  @Override
  public void onItemClick( AdapterView<?> parent, View view, int position, long id )
  {
    // The row id is passed to the submenu and comes back in SubMenuClick, where it is used as an
    // index into getEnderecoEntregaItens.
    subMenuDialog.show( getActivity(), (int) id, SubMenuDialog.DialogDescricaoView.CLIENTE_ENTREGA );
  }

  @Override
  public void SubMenuClick( SubMenuDialog.SubMenuTipo pSubMenuTipo, long pId )
  {
    // NOVO, EDITAR and VISUALIZAR open the edit activity, with the choice's ordinal as the
    // "operacao" extra.
    if( pSubMenuTipo != SubMenuDialog.SubMenuTipo.CANCELAR )
    {
      if( pSubMenuTipo != SubMenuDialog.SubMenuTipo.EXCLUIR )
      {
        Intent intent = new Intent( getActivity(), ClientesCadastroEnderecoEntregaView.class );
        intent.putExtra( "operacao", pSubMenuTipo.ordinal() );
        // The static Inicializar runs before startActivity so the activity finds the record and
        // the address already in place.
        ClientesCadastroEnderecoEntregaView.Inicializar( cadastro, cadastroDB, getCadastroEndereco( pId ) );
        startActivity( intent );
      }
    }
    if( pSubMenuTipo == SubMenuDialog.SubMenuTipo.EXCLUIR )
    {
      // Removes the address at position pId from the record; the bound list shows
      // EnderecoEntregaListItens.
      cadastro.RemoveEnderecoEntrega( cadastro.getEnderecoEntregaItens().get( (int) pId ) );
    }
  }

  // -1 means a new address
  private CadastroEndereco getCadastroEndereco( long pId )
  {
    // -1 stands for a new address, so the activity receives null.
    if( pId == - 1 )
      return null;
    return cadastro.getEnderecoEntregaItens().get( (int) pId );
  }

  @Override
  public void onClick( View pView )
  {
    switch( pView.getId() )
    {
      case R.id.ClientesCadastroEnderecoEntrega_btnNovo:
        // The New button reuses the submenu path with NOVO and -1, which getCadastroEndereco turns
        // into null.
        SubMenuClick( SubMenuDialog.SubMenuTipo.NOVO, -1 );
        break;
    }
  }
}
