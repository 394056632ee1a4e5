/*
 * Lets the user edit a ParametrosGourmet object on screen and writes it to ParametrosGourmetDB
 * when leaving with Back. onCreate restores the object from saved state if it can, else loads it
 * from the database, else falls back to ParametrosGourmet.getInstance(). Only after that does
 * IniciaComponentes fill the spinners and DataBinding tie each view to a named property of that
 * same object. The one field parametros is the model that every binding reads and writes, and
 * onBackPressed validates and saves it. A sync button, shown only when ParametrosDB reports stored
 * parameters, hands off to ParametrosGourmetDB.Sincronizar.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import bindroid.BindingMode;
import bindroid.ui.EditTextTextPropertyFloat;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.bd.geral.ParametrosGourmetDB;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;
import melbeTec.view.BaseActivity;

public class ParametrosGourmetFrag extends BaseActivity implements Button.OnClickListener {


    /**
     * Key passed to popObject to get the edited object back after the activity is recreated.
     */
    private static final String OBJECT_PARAMETROS="object_parametros";
    /**
     * Model shared by all bindings and by the save in onBackPressed; it must be non-null before
     * DataBinding runs, and the fallbacks in onCreate make sure it is.
     */
    protected ParametrosGourmet parametros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FuncoesUteis.setViewScreen(this, R.layout.fragment_parametros_gourmet, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_gourmet);
        //não esqueça super(savedInstaceSate.. dentro do on create

        if(hasSavedInstance()){
            // A restored object takes priority over the database copy, so edits not yet saved
            // survive recreation.
            parametros=(ParametrosGourmet)popObject(OBJECT_PARAMETROS);
        }

        if(parametros==null){
            // Second fallback is the stored record; if the database returns null, the instance
            // from getInstance() is used, so parametros is non-null after this block.
            parametros= ParametrosGourmetDB.getInstance().LoadParametros(this);
            if(parametros==null)parametros=ParametrosGourmet.getInstance();
        }

        // Adapters are set before binding so each spinner already has entries when its bound
        // position is applied.
        IniciaComponentes();
        DataBinding();
    }



    /**
     * Only replaces the field; onCreate keeps a value that is already non-null, and DataBinding
     * binds to whatever object the field holds when it runs.
     */
    public void Inicializar(ParametrosGourmet parametros){
        this.parametros=parametros;
    }

    protected void IniciaComponentes(){
        // Each adapter lists the enum values() in declaration order, so a spinner position equals
        // the constant's ordinal: position 0 is the first constant, 1 the second, and so on. The
        // Integer properties bound in DataBinding hold these positions.
        ArrayAdapter<ParametrosGourmet.ParametrosGourmetPizza> pizzaAdapter = new ArrayAdapter<ParametrosGourmet.ParametrosGourmetPizza>(this,
                android.R.layout.simple_spinner_item, ParametrosGourmet.ParametrosGourmetPizza.values());
        pizzaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) findViewById(R.id.ParametrosGourmetFrag_spPizza);
        spinner.setAdapter(pizzaAdapter);

        ArrayAdapter<ParametrosGourmet.ParametrosGourmetSimNao> simnaoadapter = new ArrayAdapter<ParametrosGourmet.ParametrosGourmetSimNao>(this,
                android.R.layout.simple_spinner_item, ParametrosGourmet.ParametrosGourmetSimNao.values());
        simnaoadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<ParametrosGourmet.TipoTaxaServicoUtilizaTipo> taxaservicoadapter = new
                ArrayAdapter<ParametrosGourmet.TipoTaxaServicoUtilizaTipo>(this,
                android.R.layout.simple_spinner_item, ParametrosGourmet.TipoTaxaServicoUtilizaTipo.values());
        taxaservicoadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<ParametrosGourmet.TipoTaxaEntregaTipo> taxaentregaadapter = new ArrayAdapter<ParametrosGourmet.TipoTaxaEntregaTipo>(this,
                android.R.layout.simple_spinner_item, ParametrosGourmet.TipoTaxaEntregaTipo.values());
        taxaentregaadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner =  (Spinner) findViewById(R.id.ParametrosGourmetFrag_spTaxaEntregaTipo);
        spinner.setAdapter(taxaentregaadapter);
        // This spinner shows a value but cannot be changed by the user; DataBinding binds it
        // ONE_WAY to match.
        spinner.setEnabled(false);

        spinner =  (Spinner) findViewById(R.id.ParametrosGourmetFrag_spTaxaEntrega);
        spinner.setAdapter(simnaoadapter);
        spinner =  (Spinner) findViewById(R.id.ParametrosGourmetFrag_spTaxaServico);
        spinner.setAdapter(taxaservicoadapter);
        spinner =  (Spinner) findViewById(R.id.ParametrosGourmetFrag_spTaxaCouvert);
        // TaxaServico and TaxaCouvert share one adapter, so both offer the same
        // TipoTaxaServicoUtilizaTipo choices in the same positions.
        spinner.setAdapter(taxaservicoadapter);

        // GONE rather than INVISIBLE, so the button takes no space and cannot be clicked when
        // ParametrosDB has no parameters.
        findViewById(R.id.ParametrosGourmetFrag_btnSincronizar).setVisibility (ParametrosDB.getInstance().hasParametros()?View.VISIBLE:View.GONE);
        findViewById(R.id.ParametrosGourmetFrag_btnSincronizar).setOnClickListener(this);
    }





    protected void DataBinding(){

        UiBinder.bind(new SpinnerPositionPropertyInteger((Spinner) findViewById(R.id.ParametrosGourmetFrag_spPizza)),
                parametros,"PizzaValorInteger", BindingMode.TWO_WAY);
        UiBinder.bind(new SpinnerPositionPropertyInteger((Spinner) findViewById(R.id.ParametrosGourmetFrag_spTaxaServico)),
                parametros,"TaxaServicoInteger", BindingMode.TWO_WAY);
        UiBinder.bind(new SpinnerPositionPropertyInteger((Spinner) findViewById(R.id.ParametrosGourmetFrag_spTaxaEntrega)),
                parametros,"TaxaEntregaInteger", BindingMode.TWO_WAY);
        UiBinder.bind(new SpinnerPositionPropertyInteger((Spinner) findViewById(R.id.ParametrosGourmetFrag_spTaxaEntregaTipo)),
                parametros,"TipoTaxaEntregaInteger", BindingMode.ONE_WAY);
        UiBinder.bind(new SpinnerPositionPropertyInteger((Spinner) findViewById(R.id.ParametrosGourmetFrag_spTaxaCouvert)),
                parametros,"TaxaCouvertInteger", BindingMode.TWO_WAY);
        // Each float field takes its second argument from
        // Parametros.getInstace().getCasasDecimais(), so that global setting is shared by all
        // three text bindings.
        UiBinder.bind(new EditTextTextPropertyFloat((EditText) findViewById(R.id.ParametrosGourmetFrag_edTaxaServico),
                Parametros.getInstace().getCasasDecimais()
                ),
                parametros,"TaxaServicoPercentual", BindingMode.TWO_WAY);
        UiBinder.bind(new EditTextTextPropertyFloat((EditText) findViewById(R.id.ParametrosGourmetFrag_edTaxaEntrega),
                        Parametros.getInstace().getCasasDecimais()
        ),
                parametros,"TaxaEntregaValor", BindingMode.TWO_WAY);
        UiBinder.bind(new EditTextTextPropertyFloat((EditText) findViewById(R.id.ParametrosGourmetFrag_edCouvert),
                        Parametros.getInstace().getCasasDecimais()
        ),
                parametros,"TaxaCouvertValor", BindingMode.TWO_WAY);
    }

    public void onClick(View view) {
        if(view.getId()==R.id.ParametrosGourmetFrag_btnSincronizar){
            // Runs the sync with null and false as the last two arguments; any result handling
            // happens inside ParametrosGourmetDB.
            ParametrosGourmetDB.getInstance().Sincronizar(this, null, false);
        }
    }

    public void onBackPressed(){
        // Focus is dropped first so a field still being edited hands its value to the bound
        // property before validation and save.
        clearFocus();
        try {
            parametros.Validar();
        }catch (Exception ex){
            // A failure in Validar is only printed, and the save below still runs.
            ex.printStackTrace();
        }
        try {
            ParametrosGourmetDB.getInstance().save(this, parametros);
        }catch (Exception ex){
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
            // Returning skips super.onBackPressed, so the screen stays open with the error shown
            // and the edits kept in memory.
            return;
        }

        super.onBackPressed();
    }

}
