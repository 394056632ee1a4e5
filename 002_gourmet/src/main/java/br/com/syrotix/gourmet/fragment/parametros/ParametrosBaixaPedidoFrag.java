/*
 * Edits the order-closing settings of a Parametros object through two-way bindings to three
 * checkboxes, a cash-register number field and a type spinner. The object is loaded from saved
 * state, the database or a default. Controls are locked while getUsaConfigServidor is set. Field
 * changes reported through onChange recompute which controls are enabled, but only after
 * Inicializar has subscribed this activity. onDestroy unsubscribes it. On back the object is
 * validated and saved.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import bindroid.BindingMode;
import bindroid.ui.CheckBoxCheckedPropertyBoolean;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.SpinnerObjectPropertyInteger;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;
import melbeTec.view.BaseActivity;

import java.util.Arrays;

public class ParametrosBaixaPedidoFrag extends BaseActivity implements BaseCadastro.FieldOnChangeListener
{
    /**
     * Edited parameters. The UI binds to this object, and back saves it.
     */
    protected Parametros mParametros;
    private static final String OBJECT_PARAMETROS = "object_parametros";

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FuncoesUteis.setViewScreen(this, R.layout.fragment_parametros_baixa_pedido_view, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_baixar);

        // Restored state first, then the stored record, then a default instance.
        if (hasSavedInstance())
            mParametros = (Parametros) popObject(OBJECT_PARAMETROS);

        if (mParametros == null)
        {
            mParametros = ParametrosDB.getInstance().LoadParametros(this);
            if (mParametros == null)
                mParametros = Parametros.getInstace();
        }

        try
        {
            DataBinding();
            // When server configuration is in use, the local controls are locked.
            setEnabled(!mParametros.getUsaConfigServidor());
        }

        catch(Exception ex)
        {
            // A binding failure shows the error but leaves the screen open.
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Locks or unlocks the three checkboxes and the type spinner together. The cash-register
     * number field is not changed here.
     */
    public void setEnabled(boolean enable)
    {
        this.findViewById(R.id.ParametrosBaixaPedidoFrag_chkPedidoBaixaUtiliza).setEnabled(enable);
        this.findViewById(R.id.ParametrosBaixaPedidoFrag_chkTrocaOperador).setEnabled(enable);
        this.findViewById(R.id.ParametrosBaixaPedidoFrag_chkControlaCaixa).setEnabled(enable);
        this.findViewById(R.id.ParametrosBaixaPedidoFrag_spPedidoBaixaTipo).setEnabled(enable);
    }

    /**
     * Replaces the edited object and subscribes to its device instance's field changes, which
     * drive onChange.
     */
    public void Inicializar(Parametros parametros)
    {
        mParametros = parametros;
        mParametros.getInstanceDispositivo().addFieldOnChangeListener(this);
    }

    @Override public void onDestroy()
    {
        // Unsubscribes so the parameters object does not keep calling back into a destroyed
        // activity.
        if (mParametros != null)
            mParametros.getInstanceDispositivo().removeFieldOnChangeListener(this);

        super.onDestroy();
    }

    private void DataBinding()
    {
        // Two-way bindings keep the widgets and Parametros in step in both directions. The
        // property names are strings, so the compiler does not check them against Parametros.
        UiBinder.bind(new CheckBoxCheckedPropertyBoolean((CheckBox)this.findViewById(R.id.ParametrosBaixaPedidoFrag_chkPedidoBaixaUtiliza)), mParametros, "PedidoBaixaUtiliza", BindingMode.TWO_WAY);
        UiBinder.bind(new CheckBoxCheckedPropertyBoolean((CheckBox)this.findViewById(R.id.ParametrosBaixaPedidoFrag_chkTrocaOperador)), mParametros, "ControleTrocaOperador", BindingMode.TWO_WAY);
        UiBinder.bind(new CheckBoxCheckedPropertyBoolean((CheckBox)this.findViewById(R.id.ParametrosBaixaPedidoFrag_chkControlaCaixa)), mParametros, "ControleCaixa", BindingMode.TWO_WAY);
        UiBinder.bind(new EditTextTextPropertyInteger((EditText)this.findViewById(R.id.ParametrosBaixaPedidoFrag_edPedidoBaixaNroCaixa)), mParametros, "PedidoBaixaNroCaixa", BindingMode.TWO_WAY);

        Spinner spPedidoBaixaTipo = (Spinner)this.findViewById(R.id.ParametrosBaixaPedidoFrag_spPedidoBaixaTipo);
        // Only PDV and PDV_CONTROLE_CAIXA are offered. The selection is stored through the integer
        // property TipoPedidoBaixaInteger.
        ArrayAdapter<Tipos.PedidoBaixaTipo> adapterPedidoBaixa = new  ArrayAdapter<>(this, android.R.layout.simple_spinner_item, Arrays.asList(Tipos.PedidoBaixaTipo.PDV, Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA));
        adapterPedidoBaixa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPedidoBaixaTipo.setAdapter(adapterPedidoBaixa);
        UiBinder.bind(new SpinnerObjectPropertyInteger(spPedidoBaixaTipo), mParametros, "TipoPedidoBaixaInteger", BindingMode.TWO_WAY);

    }

    public void onChange(String fieldName, Object oldValue)
    {
        // Only changes to the usage flag or to the type recompute the enabled states.
        if (FuncoesUteis.stringIn(fieldName, new String[] {"pedido_baixa_utiliza", "pedido_baixa_tipo"}))
            setCamposBaixaPedidoEnabled();
    }

    private void setCamposBaixaPedidoEnabled()
    {
        // The spinner needs local configuration and closing in use. Operator change and cash
        // control also need a cash-controlled type. The number field needs closing in use with
        // type PDV, regardless of the server flag. For example, with closing in use, type PDV and
        // no server configuration, the spinner and number field are enabled and both checkboxes
        // are disabled.
        findViewById(R.id.ParametrosBaixaPedidoFrag_spPedidoBaixaTipo).setEnabled(!mParametros.getUsaConfigServidor() && mParametros.getPedidoBaixaUtiliza());
        findViewById(R.id.ParametrosBaixaPedidoFrag_chkTrocaOperador).setEnabled(!mParametros.getUsaConfigServidor() && mParametros.getPedidoBaixaUtiliza() && (mParametros.getTipoPedidoBaixa() == Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA || mParametros.getTipoPedidoBaixa() == Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA_MULTIDIAS));
        findViewById(R.id.ParametrosBaixaPedidoFrag_chkControlaCaixa).setEnabled(!mParametros.getUsaConfigServidor() && mParametros.getPedidoBaixaUtiliza() && (mParametros.getTipoPedidoBaixa() == Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA || mParametros.getTipoPedidoBaixa() == Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA_MULTIDIAS));
        findViewById(R.id.ParametrosBaixaPedidoFrag_edPedidoBaixaNroCaixa).setEnabled(mParametros.getPedidoBaixaUtiliza() && mParametros.getTipoPedidoBaixa() == Tipos.PedidoBaixaTipo.PDV);
    }

    @Override public void onBackPressed()
    {
        clearFocus();

        try
        {
            // Validation errors are only logged, and the save below still runs.
            mParametros.validar();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            ParametrosDB.getInstance().save(this, mParametros);
        }

        catch (Exception ex)
        {
            // A save failure keeps the user on the screen by skipping the default back handling.
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
            return;
        }

        super.onBackPressed();
    }
}
