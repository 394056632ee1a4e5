/*
 * Lists sales orders returned by a server query, one text line per result row. onCreate sets up
 * the list adapter, seeds the query with the company from Parametros and null date bounds,
 * registers the completion callbacks and opens the filter dialog straight away. The dialog gets
 * the same mConsulta to edit and, as the listener, calls onSetFiltro, which runs the query. On
 * success the list is rebuilt from the query's rows; on error a message is shown and the list is
 * left as it was.
 */
package br.com.syrotix.gourmet.view;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.HashMap;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.dialog.replicacao.consulta.venda.PedidoVendaFiltrosDialog;
import br.com.syrotix.gourmet.replicador.consulta.PedidoVendaConsultaServidor;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import melbeTec.dialog.FiltrosDialog;
import melbeTec.model.geral.Parametros;
import melbeTec.model.pedido.Pedido;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;
import melbeTec.view.BaseActivity;

/** The closed sales orders on the server, chosen through PedidoVendaFiltrosDialog (company and last 30 days to start). */
public class PedidoVendaConsultaView extends BaseActivity implements FiltrosDialog.FiltrosDialogListener {

    /**
     * Shared by the filter dialog and the callbacks: the dialog writes the filters into it, and
     * OnSucesso reads its result rows.
     */
    private final PedidoVendaConsultaServidor mConsulta = new PedidoVendaConsultaServidor();
    private ArrayAdapter<String> mPedidos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_pedido_venda_consulta, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_replicacao);
        mPedidos = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.PedidoVendaConsulta_lsPedidos)).setAdapter(mPedidos);

        try {
            // If the company can't be read, the error is shown but setup goes on, so the query
            // keeps whatever company it already had.
            mConsulta.setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
        } catch (Exception ex) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
        mConsulta.setDataIni(null);
        mConsulta.setDataFim(null);
        mConsulta.setActivity(this);
        mConsulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // Cleared first so that running the query again replaces the lines instead of
                // appending to them.
                mPedidos.clear();
                // GOURMET_TIPO is parsed as an int and used as an index into
                // Pedido.GourmetTipo.values(), so "0" picks the first constant. A row with
                // NRO_PEDIDO 12 becomes "Pedido 12  <type>  <DATA>  <TOTAL_PEDIDO>", with two
                // spaces between fields.
                for (HashMap<String, String> linha : mConsulta.getResultado())
                    mPedidos.add("Pedido " + linha.get("NRO_PEDIDO") + "  "
                            + Pedido.GourmetTipo.values()[Integer.parseInt(linha.get("GOURMET_TIPO"))] + "  "
                            + linha.get("DATA") + "  " + linha.get("TOTAL_PEDIDO"));
            }

            @Override
            public void OnErro(String mensagem) {
                MensagemView.show(PedidoVendaConsultaView.this, mensagem, MensagemView.MensageTipo.ERRO);
            }
        });

        findViewById(R.id.PedidoVendaConsulta_btnFiltrar).setOnClickListener(v -> filtrar());
        // Called at start so the filter dialog opens with the screen; no query runs until the
        // dialog calls onSetFiltro.
        filtrar();
    }

    private void filtrar() {
        new PedidoVendaFiltrosDialog(this, this, mConsulta, findViewById(R.id.PedidoVendaConsulta_tvFiltros)).show();
    }

    @Override
    public void onSetFiltro() {
        // The call returns before any result exists; the list is filled later, in OnSucesso or
        // OnErro.
        mConsulta.consultar();
    }
}
