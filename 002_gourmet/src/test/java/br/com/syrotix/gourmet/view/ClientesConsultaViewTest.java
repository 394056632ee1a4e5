/*
 * Robolectric tests open the customer search from Main and exercise its filter fields, result list
 * and filter dialog. setUp loads the base and customers scenarios, taps Clientes on Main and
 * builds the search from the intent Main started. consultar fills the three filter fields and runs
 * the search; resultado and linha read the list, and linha builds each row view on demand. A row
 * can also be opened for editing, and a saved change then shows up in the list as pending upload.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import futura.android.dialog.SubMenuDialog;

/** Main's "Clientes" opens the customer search. */
@RunWith(RobolectricTestRunner.class)
public class ClientesConsultaViewTest {

    private ClientesConsultaView tela;

    @Before
    public void setUp() throws Exception {
        Cenario.base();
        Cenario.local("/cenario/clientes.sql");
        // tocarNoMain returns Main after the Clientes tap, and its next started intent is the one
        // that opens the search.
        Main main = Cenario.tocarNoMain(R.id.Main_btnClientes);
        Intent it = shadowOf(main).getNextStartedActivity();
        tela = Robolectric.buildActivity(ClientesConsultaView.class, it).setup().get();
    }

    private void consultar(String nome, String cpf, String cidade) {
        ((EditText) tela.findViewById(R.id.ClientesConsultaFiltrosFrag_edNomeRazaoSocial)).setText(nome);
        ((EditText) tela.findViewById(R.id.ClientesConsultaFiltrosFrag_edCpfCnpj)).setText(cpf);
        ((EditText) tela.findViewById(R.id.ClientesConsultaFiltrosFrag_edCidade)).setText(cidade);
        tela.findViewById(R.id.ClientesConsulta_btnConsultar).performClick();
        ShadowLooper.idleMainLooper();
    }

    private ListView resultado() {
        ListView lista = tela.findViewById(R.id.ClientesConsultaResultadoFrag_listaClientes);
        return lista;
    }

    private String linha(int posicao, int id) {
        // Passing a null convertView makes the adapter build a new row, so the text read is the
        // current data for that position.
        View v = resultado().getAdapter().getView(posicao, null, resultado());
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void nomeComCidadeListaSoOsQueCombinamEPendenteDeEnvioAparece() throws Exception {
        consultar("silva", "", "");
        // "silva" alone matches two customers, and adding the city "campinas" narrows the result
        // to one.
        assertEquals(2, resultado().getAdapter().getCount());
        consultar("silva", "", "campinas");
        assertEquals(1, resultado().getAdapter().getCount());
        // Filtros → Filtrar keeps the city in force.
        tela.findViewById(R.id.ClientesConsulta_btnFiltros).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.MelbeFiltros_btnFiltrar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, resultado().getAdapter().getCount());
        assertEquals("ANA SILVA", linha(0, R.id.ListaCadastro_tvRazaoSocial));
        // A customer already sent to the server has the pending label hidden.
        assertEquals(View.GONE, resultado().getAdapter().getView(0, null, resultado()).findViewById(R.id.ListaCadastro_tvCadastroEnvio).getVisibility());

        // Editing from the result: the registration opens in edit mode; a saved change waits to be sent.
        resultado().performItemClick(null, 0, resultado().getAdapter().getItemId(0));
        Intent it = shadowOf(tela).getNextStartedActivity();
        assertEquals(SubMenuDialog.SubMenuTipo.EDITAR.ordinal(), it.getIntExtra("operacao", -1));
        ClientesCadastroView cadastro = Robolectric.buildActivity(ClientesCadastroView.class, it).setup().get();
        EditText fantasia = cadastro.findViewById(R.id.ClientesCadastroFrag_edFantasia);
        fantasia.setText("ANINHA");
        // Moving the focus to Razão Social binds Fantasia before the save.
        cadastro.findViewById(R.id.ClientesCadastroFrag_edRazaoSocial).requestFocus();
        ((androidx.appcompat.widget.Toolbar) cadastro.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_cadastro_salvar, 0);
        assertTrue(Cenario.mensagem(), cadastro.isFinishing());
        tela.findViewById(R.id.ClientesConsulta_btnConsultar).performClick();
        // After the edit is saved, running the search again shows the row waiting to be sent.
        assertEquals("DADOS PENDENTE DE ENVIO!", linha(0, R.id.ListaCadastro_tvCadastroEnvio));
    }

    @Test
    public void cpfInvalidoMostraAMensagemEFiltroSemResultadoAvisa() throws Exception {
        consultar("", "123.456.789-00", "");
        // An invalid CPF is reported on the field itself as an error, not as a result.
        assertEquals("CNPJ / CPF Invalido!", ((EditText) tela.findViewById(R.id.ClientesConsultaFiltrosFrag_edCpfCnpj)).getError().toString());

        // The filter dialog: inactive customers only; there is none.
        consultar("", "", "");
        tela.findViewById(R.id.ClientesConsulta_btnFiltros).performClick();
        AlertDialog filtros = (AlertDialog) ShadowDialog.getLatestDialog();
        // Selecting only the inactive status matches no customer in the scenario, so the search
        // ends with the no-result toast.
        filtros.findViewById(R.id.DialogClientesFiltros_tvStatusInativo).performClick();
        filtros.findViewById(R.id.MelbeFiltros_btnFiltrar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(tela.getString(R.string.ConsultaSemResultado), ShadowToast.getTextOfLatestToast());
    }
}
