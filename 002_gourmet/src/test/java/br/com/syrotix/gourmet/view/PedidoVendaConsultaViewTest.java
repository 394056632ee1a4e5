/*
 * Robolectric tests cover the sales search that Main opens against an embedded server with four
 * seeded orders. These orders differ in status, order type and age. The filter dialog shows as the
 * screen opens and is kept in a field. inicioHaDias sets the start date through the date picker,
 * and the tests then choose the type or an order number and press Filtrar. The list is filled
 * asynchronously, so each check waits for rows before counting them.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import servidor.Servidor;

/** Main's "Vendas" lists the server's closed sale orders through the filter dialog. */
@RunWith(RobolectricTestRunner.class)
public class PedidoVendaConsultaViewTest {

    private PedidoVendaConsultaView tela;
    /**
     * The filter dialog currently shown; it is replaced when Filtros is opened again.
     */
    private Dialog filtros;

    @Before
    public void abrir() throws Exception {
        Cenario.base();
        Cenario.servidor();
        Servidor.executar("INSERT INTO CADASTRO (ID, FANTASIA, STATUS, CHK_EMPRESA, CHK_CLIENTE) VALUES (1, 'RESTAURANTE MODELO', 0, 'S', 'N'), (2, 'CONSUMIDOR', 0, 'N', 'S')");
        Servidor.executar("INSERT INTO TIPO_PEDIDO VALUES (1, 'VENDA', 0)");
        Servidor.executar("INSERT INTO MESA VALUES (3, 3, 1)");
        // Parameters in order: ID, order number, STATUS, GOURMET_TIPO and a day offset from now
        // for DATA_EMISSAO. Every order has customer 2, type 1, table 3 and total 50.
        String pedido = "INSERT INTO PEDIDO (ID, NRO_PEDIDO, STATUS, GOURMET_TIPO, FK_EMPRESA, FK_CADASTRO, FK_TIPO_PEDIDO, FK_MESA, DATA_EMISSAO, TOTAL_PEDIDO)"
                + " VALUES (?, ?, ?, ?, 1, 2, 1, 3, DATEADD('DAY', ?, CURRENT_TIMESTAMP), 50)";
        Servidor.executar(pedido, 20, "20", 3, 0, -2);   // table, settled 2 days ago
        Servidor.executar(pedido, 21, "21", 3, 1, -2);   // slip
        Servidor.executar(pedido, 22, "22", 1, 0, -2);   // table, still open
        Servidor.executar(pedido, 23, "23", 2, 0, -20);  // table, invoiced 20 days ago
        tela = Robolectric.buildActivity(PedidoVendaConsultaView.class,
                shadowOf(Cenario.tocarNoMain(R.id.Main_btnVendas)).getNextStartedActivity()).setup().get();
        // The filter dialog opens together with the screen.
        filtros = ShadowDialog.getLatestDialog();
    }

    @After
    public void parar() throws Exception {
        Servidor.stop();
    }

    /**
     * Picks today minus dias in the date picker and confirms. Day-of-month arithmetic in Calendar
     * rolls over months and years.
     */
    private void inicioHaDias(int dias) {
        filtros.findViewById(R.id.DialogPedidoVendaFiltros_lyDataIni).performClick();
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar data = Calendar.getInstance();
        data.add(Calendar.DAY_OF_MONTH, -dias);
        calendario.updateDate(data.get(Calendar.YEAR), data.get(Calendar.MONTH), data.get(Calendar.DAY_OF_MONTH));
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void seteDiasDeMesaListaSoOsPedidosDeMesaFechados() throws Exception {
        inicioHaDias(7);
        ((Spinner) filtros.findViewById(R.id.DialogPedidoVendaFiltros_spTipo)).setSelection(1);
        ShadowLooper.idleMainLooper();
        filtros.findViewById(R.id.MelbeFiltros_btnFiltrar).performClick();
        ListView lista = tela.findViewById(R.id.PedidoVendaConsulta_lsPedidos);
        Cenario.aguardar(() -> lista.getAdapter().getCount() > 0);

        assertEquals(Cenario.mensagens().toString() + lista.getAdapter().getItem(0) + lista.getAdapter().getItem(lista.getAdapter().getCount() - 1),
                1, lista.getAdapter().getCount());
        assertTrue(lista.getAdapter().getItem(0).toString(), lista.getAdapter().getItem(0).toString().startsWith("Pedido 20  Mesa"));

        // Filtros again shows "Mesa", and Filtrar keeps it.
        tela.findViewById(R.id.PedidoVendaConsulta_btnFiltrar).performClick();
        filtros = ShadowDialog.getLatestDialog();
        assertEquals("Mesa", ((Spinner) filtros.findViewById(R.id.DialogPedidoVendaFiltros_spTipo)).getSelectedItem().toString());
        ((android.widget.ArrayAdapter<?>) lista.getAdapter()).clear();
        filtros.findViewById(R.id.MelbeFiltros_btnFiltrar).performClick();
        Cenario.aguardar(() -> lista.getAdapter().getCount() > 0);
        assertEquals(1, lista.getAdapter().getCount());
        assertTrue(lista.getAdapter().getItem(0).toString().startsWith("Pedido 20  Mesa"));
    }

    @Test
    public void periodoAcimaDe60DiasERecusado() throws Exception {
        inicioHaDias(90);
        filtros.findViewById(R.id.MelbeFiltros_btnFiltrar).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(Cenario.mensagens().toString(), Cenario.mensagens().contains("O período indicado não pode ser superior à 60 dias."));
        // The 90-day period is refused with the 60-day message, and the dialog stays open.
        assertTrue(filtros.isShowing());

        // An order number alone needs no period.
        filtros.findViewById(R.id.DialogPedidoVendaFiltros_lyNroPedido).performClick();
        AlertDialog numero = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) numero.findViewById(R.id.dialogInputCustom_edInput)).setText("21");
        numero.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        filtros.findViewById(R.id.MelbeFiltros_btnFiltrar).performClick();
        ListView lista = tela.findViewById(R.id.PedidoVendaConsulta_lsPedidos);
        Cenario.aguardar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        assertEquals(1, lista.getAdapter().getCount());
        // An order number alone is accepted even though the start date is still 90 days back, and
        // it returns order 21, which the type filter excluded above.
        assertTrue(lista.getAdapter().getItem(0).toString(), lista.getAdapter().getItem(0).toString().startsWith("Pedido 21"));
    }
}
