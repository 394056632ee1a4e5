/*
 * Edits the default values held in a Parametros object and saves them through ParametrosDB when
 * Back is pressed. onCreate restores the object from saved state, else loads it, else uses
 * Parametros.getInstace(). It then wires the lookups, binds the views, and disables fields when
 * getUsaConfigServidor() is true. Each default has a numeric EditText bound TWO_WAY to an Integer
 * property and a TextView bound ONE_WAY to a descriptive property. Tapping that TextView opens a
 * ConsultaView lookup, and the value picked comes back through OnResult, which writes the Integer
 * property chosen by the tapped view's id. All of these paths act on the one parametros field.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bindroid.BindingMode;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.gourmet.R;

import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.view.BaseActivity;
import melbeTec.view.ConsultaView;

public  class ParametrosPadraoFrag extends BaseActivity implements DinamicaConsultaView.DinamicaConsultaResult  {


    /**
     * Key passed to popObject when the object is restored after recreation.
     */
    private static final String OBJECT_PARAMETROS="object_parametros";
    protected Parametros parametros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FuncoesUteis.setViewScreen(this, R.layout.fragment_parametros_padrao_view, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_patterns);
        //não esqueça super(savedInstaceSate.. dentro do on create
        if(hasSavedInstance()){
            // A restored object takes priority over the stored record, keeping unsaved edits.
            parametros=(Parametros)popObject(OBJECT_PARAMETROS);
        }
        if(parametros==null){
            parametros= ParametrosDB.getInstance().LoadParametros(this);
            // If both restore and load give null, the shared instance is used, so parametros is
            // non-null from here on.
            if(parametros==null)parametros=Parametros.getInstace();
        }

        // Any exception during setup is shown as an error message instead of ending the activity;
        // the steps after the one that failed are skipped.
        try {

            IniciaComponentes();
            DataBinding();
            // When the server configuration flag is true, the editable defaults are locked; false
            // leaves them editable.
            setEnabled(!parametros.getUsaConfigServidor());
        }catch (Exception ex){
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }



    /**
     * Only sets the field; onCreate loads nothing if the field is already non-null when checked,
     * and DataBinding binds to whichever object the field holds at that time.
     */
    public void Inicializar(Parametros parametros){
        this.parametros=parametros;
    }

    private void IniciaComponentes() {
        // Each lookup gets this activity twice: once as the context and once as the
        // DinamicaConsultaResult that receives the chosen value. The clicked view v carries the id
        // that OnResult later switches on.
        findViewById(R.id.ParametrosPadraoFrag_tvTabelaPreco).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConsultaView.TabelaPreco(v,ParametrosPadraoFrag.this, ParametrosPadraoFrag.this);
            }
        });
        findViewById(R.id.ParametrosPadraoFrag_tvUsuarioPadrao).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConsultaView.Usuario(v,ParametrosPadraoFrag.this, ParametrosPadraoFrag.this);
            }
        });
        ((TextView) findViewById(R.id.ParametrosPadraoFrag_tvEmpresa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConsultaView.ConsultaEmpresa(v, ParametrosPadraoFrag.this, ParametrosPadraoFrag.this);
            }
        });
        ((TextView)findViewById(R.id.ParametrosPadraoFrag_tvCliente)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConsultaView.ConsultaCliente(v, ParametrosPadraoFrag.this, ParametrosPadraoFrag.this);
            }
        });
        ((TextView)findViewById(R.id.ParametrosPadraoFrag_tvVendedor)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConsultaView.ConsultaVendedor(v, ParametrosPadraoFrag.this, ParametrosPadraoFrag.this);
            }
        });
        ((TextView)findViewById(R.id.ParametrosPadraoFrag_tvTipoPedido)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConsultaView.TipoPedidoVenda(v, ParametrosPadraoFrag.this, ParametrosPadraoFrag.this);
            }
        });

        Spinner spinner = (Spinner)findViewById(R.id.Parametros_spUsuarioVendedor);
        // Positions in this spinner follow the UsuarioVendedorTipo.values() order, so position 0
        // maps to the first constant; UsuarioVendedorInteger holds that position.
        ArrayAdapter<ParametrosTipos.UsuarioVendedorTipo> adapter = new ArrayAdapter<ParametrosTipos.UsuarioVendedorTipo>(this, android.R.layout.simple_spinner_item, ParametrosTipos.UsuarioVendedorTipo.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

    }

    private void DataBinding() {
        EditText edit = (EditText)findViewById(R.id.ParametrosPadraoFrag_edTabelaPreco);
        // Bound with Property.OnBlinding.FOCUS; onBackPressed clears focus before saving so the
        // field in use loses focus before the object is written.
        UiBinder.bind(new EditTextTextPropertyInteger( edit,
                Property.OnBlinding.FOCUS
                ),
                    parametros,"TabelaPrecoPadraoInteger", BindingMode.TWO_WAY
        );

        // The TextView shows a description of the chosen value and never writes back, because the
        // binding is ONE_WAY. It is also the tap target that opens the lookup.
        UiBinder.bind(this, R.id.ParametrosPadraoFrag_tvTabelaPreco, "Text",
                parametros, "TabelaPrecoPadraoDescricao", BindingMode.ONE_WAY);

        edit = (EditText)(findViewById(R.id.ParametrosPadraoFrag_edUsuarioPadrao));

        UiBinder.bind(new EditTextTextPropertyInteger( edit,
                            Property.OnBlinding.FOCUS
                ),
                parametros,"UsuarioPadraoInteger", BindingMode.TWO_WAY
        );

        UiBinder.bind(this, R.id.ParametrosPadraoFrag_tvUsuarioPadrao, "Text",
                parametros, "UsuarioPadraoDescricao", BindingMode.ONE_WAY);

        edit= (EditText)(findViewById(R.id.ParametrosPadraoFrag_edEmpresa));
        UiBinder.bind(new EditTextTextPropertyInteger( edit,
                            Property.OnBlinding.FOCUS
                ),
                parametros,"EmpresaInteger", BindingMode.TWO_WAY
        );
        UiBinder.bind(this, R.id.ParametrosPadraoFrag_tvEmpresa, "Text",
                parametros, "EmpresaFantasia", BindingMode.ONE_WAY);

        edit = (EditText)findViewById(R.id.ParametrosPadraoFrag_edCliente);

        UiBinder.bind(new EditTextTextPropertyInteger( edit,
                                Property.OnBlinding.FOCUS
                    ),
                parametros,"ClienteInteger", BindingMode.TWO_WAY
        );
        UiBinder.bind(this, R.id.ParametrosPadraoFrag_tvCliente, "Text",
                parametros, "ClienteFantasia", BindingMode.ONE_WAY);



        edit = (EditText)(findViewById(R.id.ParametrosPadraoFrag_edVendedor));
        UiBinder.bind(new EditTextTextPropertyInteger( edit,
                            Property.OnBlinding.FOCUS
                ),
                parametros,"VendedorInteger", BindingMode.TWO_WAY
        );
        UiBinder.bind(this, R.id.ParametrosPadraoFrag_tvVendedor, "Text",
                parametros, "VendedorFantasia", BindingMode.ONE_WAY);

        edit  = (EditText)(findViewById(R.id.ParametrosPadraoFrag_edTipoPedido));
        UiBinder.bind(new EditTextTextPropertyInteger( edit,
                            Property.OnBlinding.FOCUS
                ),
                parametros,"TipoPedidoInteger", BindingMode.TWO_WAY
        );
        UiBinder.bind(this, R.id.ParametrosPadraoFrag_tvTipoPedido, "Text",
                parametros, "TipoPedidoDescricao", BindingMode.ONE_WAY);

        // Spinner position is bound TWO_WAY, so picking an entry changes UsuarioVendedorInteger,
        // and a change to that property moves the selection.
        UiBinder.bind(new SpinnerPositionPropertyInteger(
                (Spinner) findViewById(R.id.Parametros_spUsuarioVendedor)),
                parametros, "UsuarioVendedorInteger", BindingMode.TWO_WAY);
    }



    /**
     * Receives the value picked in a lookup and the id of the view that opened it. The id decides
     * which Integer setter gets the value; for example, a pick started from tvCliente goes to
     * setClienteInteger. An id that matches no case changes nothing.
     */
    public void OnResult(Object o, Integer idView) {
        try {
            switch (idView) {
                case R.id.ParametrosPadraoFrag_tvTabelaPreco:
                    // The cast expects an Integer; any other object throws ClassCastException,
                    // which is caught below.
                    parametros.setTabelaPrecoPadraoInteger((Integer) o);
                    break;
                case R.id.ParametrosPadraoFrag_tvUsuarioPadrao:
                    parametros.setUsuarioPadraoInteger((Integer) o);
                    break;
                case R.id.ParametrosPadraoFrag_tvEmpresa:
                    parametros.setEmpresaInteger((Integer) o);
                    break;
                case R.id.ParametrosPadraoFrag_tvCliente:
                    parametros.setClienteInteger((Integer) o);
                    break;
                case R.id.ParametrosPadraoFrag_tvVendedor:
                    parametros.setVendedorInteger((Integer) o);
                    break;
                case R.id.ParametrosPadraoFrag_tvTipoPedido:
                    parametros.setTipoPedidoInteger((Integer) o);
                    break;
            }
        }catch (Exception ex){
            // Errors from a cast, from a setter, or from unboxing a null idView in the switch all
            // end here and are shown to the user instead of propagating.
            MensagemView.show(this,"Erro ao consulta:" + FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
            return;
        }
    }

    /**
     * Toggles the price table, company, client and order-type fields together with their lookup
     * views and the user/seller spinner. The UsuarioPadrao and Vendedor views are not changed
     * here.
     */
    public void setEnabled(boolean enable){
        findViewById(R.id.ParametrosPadraoFrag_edTabelaPreco).setEnabled(enable);
        findViewById(R.id.ParametrosPadraoFrag_edEmpresa).setEnabled(enable);
        findViewById(R.id.ParametrosPadraoFrag_edCliente).setEnabled(enable);
        findViewById(R.id.ParametrosPadraoFrag_edTipoPedido).setEnabled(enable);
        findViewById(R.id.ParametrosPadraoFrag_tvTabelaPreco).setEnabled(enable);
        findViewById(R.id.ParametrosPadraoFrag_tvEmpresa).setEnabled(enable);
        findViewById(R.id.ParametrosPadraoFrag_tvCliente).setEnabled(enable);
        findViewById(R.id.ParametrosPadraoFrag_tvTipoPedido).setEnabled(enable);
        findViewById(R.id.Parametros_spUsuarioVendedor).setEnabled(enable);

    }

    public void onBackPressed(){
        // Removes focus so the field being edited hands over its value before validation and save.
        clearFocus();
        try {
            parametros.validar();
        }catch (Exception ex){
            // A validation failure is only printed, and saving still goes ahead.
            ex.printStackTrace();
        }
        try {
            ParametrosDB.getInstance().save(this, parametros);
        }catch (Exception ex){
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
            // Returning skips super.onBackPressed, so the screen stays open after a failed save.
            return;
        }

        super.onBackPressed();
    }

}
