/*
 * Runs the customer search. A single ClienteConsultaDB holds the criteria and is shared by the
 * filter fragment, the filter dialog and the result fragment. Consultar has the filter fragment
 * write its fields into that object and then queries through onSetFiltro. The dialog works on the
 * same object and gets this activity as its FiltrosDialogListener.
 */
package br.com.syrotix.gourmet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.dialog.ClienteFiltrosDialog;
import br.com.syrotix.gourmet.fragment.clientes.ClientesConsultaFiltrosFrag;
import br.com.syrotix.gourmet.fragment.clientes.ClientesConsultaResultadoFrag;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import melbeTec.bd.cadastro.ClienteConsultaDB;
import melbeTec.dialog.FiltrosDialog;
import melbeTec.view.BaseActivity;

/** The customer search, the filter form above the result list; "Filtros" opens ClienteFiltrosDialog; a row opens the customer for editing. */
public class ClientesConsultaView extends BaseActivity implements FiltrosDialog.FiltrosDialogListener, ClientesConsultaResultadoFrag.FragAcoes {

    /**
     * Created with the activity and never replaced, so criteria set by the form and by the dialog
     * add up in one object.
     */
    private final ClienteConsultaDB mConsulta = new ClienteConsultaDB();
    private final ClientesConsultaFiltrosFrag mFiltros = new ClientesConsultaFiltrosFrag();
    private final ClientesConsultaResultadoFrag mResultado = new ClientesConsultaResultadoFrag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_clientes_consulta, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_cliente_titulo);
        mResultado.Inicializar(this);
        getSupportFragmentManager().beginTransaction().add(R.id.ClientesConsulta_lyFiltros, mFiltros)
                .add(R.id.ClientesConsulta_lyResultado, mResultado).commit();
        findViewById(R.id.ClientesConsulta_btnConsultar).setOnClickListener(v -> {
            // The form is copied into the criteria before querying, so the query sees the current
            // field values.
            mFiltros.filtrar(mConsulta);
            onSetFiltro();
        });
        findViewById(R.id.ClientesConsulta_btnFiltros).setOnClickListener(v ->
                new ClienteFiltrosDialog(this, this, mConsulta, findViewById(R.id.ClientesConsulta_tvFiltros)).show());
    }

    @Override
    public void onSetFiltro() {
        try {
            // Any failure of the query is shown as an error message instead of closing the screen.
            mResultado.consultar(mConsulta);
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Nothing needs doing once a query completes.
     */
    @Override
    public void onConsultaCompleta() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's id is the customer id, cast to int, and EDITAR is sent as its ordinal for
        // ClientesCadastroView to read back.
        startActivity(new Intent(this, ClientesCadastroView.class)
                .putExtra(ClientesCadastroView.OPERACAO_EXTRA_NAME, SubMenuDialog.SubMenuTipo.EDITAR.ordinal())
                .putExtra(ClientesCadastroView.CLIENTE_ID_EXTRA_NAME, (int) id));
    }
}
