package br.com.syrotix.gourmet.pizza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.bd.geral.ParametrosGourmetDB;
import br.com.syrotix.gourmet.pizza.view.activity.PizzaActivity;
import br.com.syrotix.gourmet.view.PedidoVendaView;
import servidor.Servidor;

/** J11: the pizza wizard, opened from the order screen, and the order items it leaves. */
@RunWith(RobolectricTestRunner.class)
public class PizzaActivityTest {

    private PedidoVendaView tela;

    @Before
    public void setUp() throws Exception {
        Cenario.pedidoVenda();
        Cenario.local("/cenario/pizza.sql");
        ParametrosGourmetDB.getInstance().LoadParametros(RuntimeEnvironment.getApplication());
        tela = Cenario.abrirMesa(Cenario.main(), 5);
    }

    @After
    public void tearDown() throws Exception {
        Servidor.stop();
    }

    /** Lays the list out and taps the view of its row at that position. */
    private static void tocar(Activity activity, int lista, int posicao, int view) {
        ShadowLooper.idleMainLooper();
        RecyclerView rv = activity.findViewById(lista);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        rv.getChildAt(posicao).findViewById(view).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The order screen's "Pizza" button, the pizza type; the wizard it starts. */
    private ShadowActivity.IntentForResult abrirPizza(int tipo) {
        tela.findViewById(R.id.PedVendaDigFrag_btnPizza).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, tipo, tipo);
        ShadowLooper.idleMainLooper();
        return shadowOf(tela).getNextStartedActivityForResult();
    }

    @Test
    public void pizzaDeDoisSaboresPeloBotaoDaMesaEntraComoUmCartao() {
        ShadowActivity.IntentForResult aberta = abrirPizza(0);
        PizzaActivity pizza = Robolectric.buildActivity(PizzaActivity.class, aberta.intent).setup().get();

        tocar(pizza, R.id.PizzaTamanhoFrag_rvTamanhos, 1, R.id.PizzaTamanhoItem_cardView);
        tocar(pizza, R.id.PizzaMassaFrag_rvMassas, 0, R.id.PizzaMassaItem_cardView);
        tocar(pizza, R.id.PizzaSaborFrag_rvSabores, 0, R.id.PizzaSaborItem_cardView);
        tocar(pizza, R.id.PizzaSaborFrag_rvSabores, 1, R.id.PizzaSaborItem_cardView);
        pizza.findViewById(R.id.PizzaActivity_btnAvancar).performClick();
        pizza.findViewById(R.id.PizzaActivity_btnAvancar).performClick();
        tocar(pizza, R.id.PizzaBordaFrag_rvBordas, 0, R.id.PizzaBordaItem_cardView);

        assertEquals("R$ 40,00", texto(pizza, R.id.PizzaActivity_tvTotal));
        pizza.findViewById(R.id.PizzaActivity_btnFinalizar).performClick();
        shadowOf(tela).receiveResult(aberta.intent, shadowOf(pizza).getResultCode(), shadowOf(pizza).getResultIntent());
        ShadowLooper.idleMainLooper();

        RecyclerView lista = tela.findViewById(R.id.PedVendaDigFrag_recyclerView);
        assertEquals(1, lista.getAdapter().getItemCount());
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 3000);
        View cartao = lista.getChildAt(0);
        assertEquals("Grande", ((TextView) cartao.findViewById(R.id.ListaPedidoItemDinamicoPizza_tvTamanho)).getText().toString());
        assertEquals(2, ((ViewGroup) cartao.findViewById(R.id.ListaPedidoItemDinamicoPizza_lySabores)).getChildCount());
        assertEquals("40,00", ((TextView) cartao.findViewById(R.id.ListaPedidoItemDinamicoPizza_tvTotal)).getText().toString());
    }
}
