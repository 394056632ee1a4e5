/*
 * Robolectric tests open the table-merge screen from Main against an embedded server holding two
 * occupied tables. The @Before method seeds tables 3 and 4 with open orders 10 and 11, waits for
 * the grid to load both, and lays the grid out so its view holders exist. Taps on the items toggle
 * their selection and the merge button acts on what is selected. The tests then check the screen
 * message and the PEDIDO rows left on the server.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import servidor.Servidor;

/** Occupied tables from the server, merged by selecting two or more. */
@RunWith(RobolectricTestRunner.class)
public class JuntarMesaViewTest {

    private JuntarMesaView tela;
    private RecyclerView grade;

    @Before
    public void abrir() throws Exception {
        Cenario.base();
        Cenario.servidor();
        Servidor.executar("INSERT INTO MESA VALUES (3, 3, 1), (4, 4, 1)");
        // Order 10 (total 10) sits on table 3 and order 11 (total 20) on table 4, and both are
        // open.
        Servidor.executar("INSERT INTO PEDIDO (ID, STATUS, GOURMET_TIPO, FK_EMPRESA, FK_MESA, DATA_HORA_ABERTURA, TOTAL_PEDIDO, PESSOAS_NA_MESA)"
                + " VALUES (10, 1, 0, 1, 3, CURRENT_TIMESTAMP, 10, 2), (11, 1, 0, 1, 4, CURRENT_TIMESTAMP, 20, 3)");
        Intent intent = shadowOf(Cenario.tocarNoMain(R.id.Main_btnJuntarMesa)).getNextStartedActivity();
        tela = Robolectric.buildActivity(JuntarMesaView.class, intent).setup().get();
        grade = tela.findViewById(R.id.JuntarMesa_rvRegistros);
        // The grid loads from the server asynchronously. The wait ends when both occupied tables
        // are listed, and the assertion message shows the app's messages if they are not.
        Cenario.aguardar(() -> grade.getAdapter().getItemCount() == 2);
        assertEquals(Cenario.mensagens().toString(), 2, grade.getAdapter().getItemCount());
        // Without a measure and a layout, findViewHolderForAdapterPosition finds no holder to
        // click.
        grade.measure(0, 0);
        grade.layout(0, 0, 1000, 2000);
    }

    @After
    public void parar() throws Exception {
        Servidor.stop();
    }

    @Test
    public void duasMesasSelecionadasSeJuntamNaPrimeira() throws Exception {
        grade.findViewHolderForAdapterPosition(0).itemView.performClick();
        grade.findViewHolderForAdapterPosition(1).itemView.performClick();
        tela.findViewById(R.id.JuntarMesa_fabJuntar).performClick();
        // A successful merge leaves one table in the grid.
        Cenario.aguardar(() -> grade.getAdapter().getItemCount() == 1);

        assertTrue(Cenario.mensagens().toString(), Cenario.mensagens().contains("Mesas juntadas com sucesso!"));
        List<Map<String, Object>> pedidos = Servidor.consultar("SELECT ID, TOTAL_PEDIDO FROM PEDIDO");
        assertEquals(1, pedidos.size());
        // The first selected order, 10, survives and absorbs the other: 10 + 20 = 30.
        assertEquals(10, ((Number) pedidos.get(0).get("ID")).intValue());
        assertEquals(30.0, ((Number) pedidos.get(0).get("TOTAL_PEDIDO")).doubleValue(), 0.001);
    }

    @Test
    public void umaMesaSelecionadaPedeDuasOuMais() throws Exception {
        grade.findViewHolderForAdapterPosition(0).itemView.performClick();
        grade.findViewHolderForAdapterPosition(1).itemView.performClick();
        grade.findViewHolderForAdapterPosition(1).itemView.performClick(); // a second tap unselects
        tela.findViewById(R.id.JuntarMesa_fabJuntar).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertTrue(Cenario.mensagens().toString(), Cenario.mensagens().contains("Selecione duas ou mais mesas para juntar!"));
        // With one table selected nothing is merged, so both orders are still on the server.
        assertEquals(2, Servidor.consultar("SELECT ID FROM PEDIDO").size());
    }
}
