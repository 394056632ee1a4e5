/*
 * Exercises ReplicadorSincrono directly, with a main-looper handler that collects every message
 * whose Status is nonzero. Each test seeds the server by SQL and the local base by ContentValues,
 * turning replication off while writing rows that must not be logged as changes. It then calls one
 * engine method and idles the looper so queued messages reach the list before it is checked.
 * Assertions compare the error list, local columns and server rows: new ids taken from the server,
 * a closed order refused and kept pending, a deletion carried over, a customer without a document
 * blocked unless a parameter allows it, a received order replacing the local copy, and query
 * fields formatted by type.
 */
package br.com.syrotix.gourmet.replicador.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoCnsFmt;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoReceberPedido;
import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.base.ReplicadorBaseCmd.FormatTipo;
import melbeTec.model.geral.Parametros;
import servidor.Servidor;

/** Rules of the sync engine: what is sent and renumbered, the closed-order check, deletions, receiving, formatted queries. */
@RunWith(RobolectricTestRunner.class)
public class ReplicadorSincronoTest {
    /**
     * Texts of failure messages in arrival order; an empty list means the run reported no error.
     */
    private final List<String> erros = new ArrayList<>();
    private ReplicadorSincrono replicador;
    private BaseDados bd;

    @Before
    public void iniciar() throws Exception {
        Cenario.base();
        Cenario.servidor();
        bd = BaseDados.getInstance();
        // Status 0 is success and ignored; any other value appends the message text.
        replicador = new ReplicadorSincrono(new Handler(Looper.getMainLooper(), m -> {
            if (m.getData().getInt("Status") != 0)
                erros.add(m.getData().getString("Mensagem"));
            return true;
        }));
    }

    @After
    public void parar() throws Exception {
        Servidor.stop();
    }

    /**
     * Takes field and value pairs in turn, storing each value as a string and keeping null as
     * null; pairs are read two at a time, so the array needs an even length.
     */
    private void inserir(String tabela, Object... camposValores) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < camposValores.length; i += 2)
            v.put((String) camposValores[i], camposValores[i + 1] == null ? null : camposValores[i + 1].toString());
        bd.insert(tabela, v);
    }

    /**
     * Joins the first column of every row with commas, or returns "" when select gives null, which
     * these tests treat as no rows; the do-while reads before moving, relying on select returning
     * the cursor already on its first row.
     */
    private String coluna(String sql) {
        Cursor c = bd.select(sql, null);
        StringBuilder s = new StringBuilder();
        if (c != null) {
            do s.append(s.length() == 0 ? "" : ",").append(c.getString(0)); while (c.moveToNext());
            c.close();
        }
        return s.toString();
    }

    /**
     * Sends the given order and then the customer records, and idles the looper so the handler has
     * delivered its messages before the caller reads erros.
     */
    private ControleReplicacaoEnvioRegistro enviarPedido(int pedidoId) {
        ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
        envio.BuscaPedidos(pedidoId);
        envio.BuscaCadastro();
        replicador.EnviarRegistros(envio);
        ShadowLooper.idleMainLooper();
        return envio;
    }

    @Test
    public void pedidoNovoEItensGanhamOsIdsDoServidor() throws Exception {
        // The server already holds id 40, so the new order is expected to get 41.
        Servidor.executar("INSERT INTO PEDIDO (ID, STATUS) VALUES (40, 1)");
        inserir("pedido", "_id", -1, "status", 1, "fk_mesa", 1);
        inserir("pedido_item", "_id", -1, "fk_pedido", -1, "fk_produto", 1, "quantidade", 2);
        inserir("pedido_item", "_id", -2, "fk_pedido", -1, "fk_produto", 2, "quantidade", 1);

        enviarPedido(-1);

        assertEquals(Arrays.asList(), erros);
        // Local -1 becomes 41, and nro_pedido takes the same value.
        assertEquals("41", coluna("select _id || '' from pedido"));
        assertEquals("41", coluna("select nro_pedido || '' from pedido"));
        // Items -1 and -2 become 1 and 2, both pointing at the renumbered order 41.
        assertEquals("1:41,2:41", coluna("select _id || ':' || fk_pedido from pedido_item order by _id"));
        assertEquals("[{FK_PEDIDO=41, FK_PRODUTO=1}, {FK_PEDIDO=41, FK_PRODUTO=2}]",
                Servidor.consultar("SELECT FK_PEDIDO, FK_PRODUTO FROM PEDIDO_ITEM ORDER BY ID").toString());
        assertNull(bd.select("select _id from change", null));
    }

    @Test
    public void pedidoFechadoNoCaixaNaoEEnviado() throws Exception {
        Servidor.executar("INSERT INTO PEDIDO (ID, STATUS, TOTAL_PEDIDO) VALUES (7, 2, 10)");
        // Replication off keeps the seeded order out of the log; only the later total update is a
        // change to send.
        bd.setReplicacao(false);
        inserir("pedido", "_id", 7, "status", 1, "total_pedido", 10);
        bd.setReplicacao(true);
        ContentValues total = new ContentValues();
        total.put("total_pedido", 25);
        bd.update("pedido", total, "_id = ?", new String[]{"7"});

        enviarPedido(7);

        // The server's copy has status 2, so the engine reports it and refuses the send.
        assertEquals(Arrays.asList("Pedido Fechado", "Erro: Não foi possivel enviar, Pedido já foi FECHADO no CAIXA !"), erros);
        // The server total stays 10 rather than the local 25.
        assertEquals(10.0, ((Number) Servidor.consultar("SELECT TOTAL_PEDIDO FROM PEDIDO WHERE ID = 7").get(0).get("TOTAL_PEDIDO")).doubleValue(), 0);
        // The refused change is still in the log, so it remains pending for a later send.
        assertEquals("pedido:7", coluna("select table_name || ':' || pk_value from change"));
    }

    @Test
    public void itemExcluidoNoAparelhoEApagadoNoServidor() throws Exception {
        Servidor.executar("INSERT INTO PEDIDO (ID, STATUS) VALUES (7, 1)");
        Servidor.executar("INSERT INTO PEDIDO_ITEM (ID, FK_PEDIDO, FK_PRODUTO) VALUES (70, 7, 1), (71, 7, 2)");
        bd.setReplicacao(false);
        inserir("pedido", "_id", 7, "status", 1);
        inserir("pedido_item", "_id", 70, "fk_pedido", 7, "fk_produto", 1);
        inserir("pedido_item", "_id", 71, "fk_pedido", 7, "fk_produto", 2);
        bd.setReplicacao(true);
        // Deleting with replication on logs the removal of item 71, which the send then applies on
        // the server.
        bd.delete("pedido_item", "_id", new String[]{"71"});

        enviarPedido(7);

        assertEquals(Arrays.asList(), erros);
        assertEquals("[{ID=70}]", Servidor.consultar("SELECT ID FROM PEDIDO_ITEM").toString());
        assertNull(bd.select("select _id from change", null));
    }

    @Test
    public void clienteSemCpfSoSegueQuandoOParametroPermite() throws Exception {
        // With cadastro 1 on the server, the new customer is expected to land on id 2.
        Servidor.executar("INSERT INTO CADASTRO (ID, RAZAO_SOCIAL) VALUES (1, 'RESTAURANTE MODELO LTDA')");
        inserir("cadastro", "_id", -1, "razao_social", "JOAO DA SILVA", "chk_cliente", "S");

        enviarPedido(0);
        // Without the parameter, customer -1 with no CPF/CNPJ is refused and its change stays
        // logged.
        assertEquals(Arrays.asList("Erro: Cadastro -1 sem CNPJ/CPF!"), erros);
        assertEquals("cadastro:-1", coluna("select table_name || ':' || pk_value from change"));

        // Allowing a null document lets the same pending change through on the next send,
        // renumbered to 2 on both sides.
        Parametros.getInstace().setCpfCnpjNulo(true);
        erros.clear();
        enviarPedido(0);
        assertEquals(Arrays.asList(), erros);
        assertEquals("[{RAZAO_SOCIAL=JOAO DA SILVA}]", Servidor.consultar("SELECT RAZAO_SOCIAL FROM CADASTRO WHERE ID = 2").toString());
        assertEquals("JOAO DA SILVA", coluna("select razao_social from cadastro where _id = 2"));
    }

    @Test
    public void pedidoRecebidoSubstituiACopiaLocal() throws Exception {
        Servidor.executar("INSERT INTO PEDIDO (ID, STATUS, NRO_PEDIDO, TOTAL_PEDIDO) VALUES (9, 1, '9', 48.5)");
        Servidor.executar("INSERT INTO PEDIDO_ITEM (ID, FK_PEDIDO, FK_PRODUTO, QUANTIDADE) VALUES (90, 9, 1, 1), (91, 9, 2, 1)");
        bd.setReplicacao(false);
        // The local copy differs from the server: total 6.5 and an item 89 the server doesn't
        // have.
        inserir("pedido", "_id", 9, "status", 1, "total_pedido", 6.5);
        inserir("pedido_item", "_id", 89, "fk_pedido", 9, "fk_produto", 1);
        bd.setReplicacao(true);
        ControleReplicacaoReceberPedido receber = new ControleReplicacaoReceberPedido();
        receber.setPedidoID(9);

        replicador.getDadosPedido(receber);
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(), erros);
        // The received data replaces the local order and its items, so 89 disappears, 90 and 91
        // take its place, and nothing is logged as a change.
        assertEquals("48.5", coluna("select total_pedido from pedido"));
        assertEquals("90,91", coluna("select _id from pedido_item order by _id"));
        assertNull(bd.select("select _id from change", null));
    }

    @Test
    public void consultaFormataCadaCampoPeloTipo() throws Exception {
        ControleReplicacaoCnsFmt consulta = new ControleReplicacaoCnsFmt();
        // One column per format type plus a NULL; the field names are lower case while the SQL
        // aliases are upper case, and values are still found for each.
        consulta.setSQL("SELECT 1234.5 VALOR, CAST('2026-03-04' AS DATE) DIA, TIMESTAMP '2026-03-04 13:05:09' HORA,"
                + " 7.0 QTD, NULL NADA, 'MESA 5' NOME");
        consulta.setCampos(new ArrayList<>(Arrays.asList("valor", "dia", "hora", "qtd", "nada", "nome")));
        consulta.setTipos(new ArrayList<>(Arrays.asList(FormatTipo.FLOAT, FormatTipo.DATE, FormatTipo.DATE_TIME,
                FormatTipo.INTEGER, FormatTipo.FLOAT, FormatTipo.STRING)));

        ArrayList<HashMap<String, String>> linhas = replicador.getConsultaFormatada(consulta);

        HashMap<String, String> esperado = new HashMap<>();
        // FLOAT uses dot thousands, comma decimals and two places: 1234.5 becomes "1.234,50".
        esperado.put("valor", "1.234,50");
        esperado.put("dia", "04/03/2026");
        // DATE gives day/month/year, and DATE_TIME drops the seconds: 13:05:09 becomes 13:05.
        esperado.put("hora", "04/03/2026 13:05");
        // INTEGER shows 7.0 as "7", and a NULL under FLOAT becomes "".
        esperado.put("qtd", "7");
        esperado.put("nada", "");
        esperado.put("nome", "MESA 5");
        assertEquals(Arrays.asList(esperado), linhas);

        consulta.setSQL("SELECT X FROM TABELA_QUE_NAO_EXISTE");
        // A failing query returns null and posts one error message, which reaches erros only after
        // the looper idles.
        assertNull(replicador.getConsultaFormatada(consulta));
        ShadowLooper.idleMainLooper();
        assertEquals(1, erros.size());
        assertEquals(true, erros.get(0).startsWith("Erro:Table \"TABELA_QUE_NAO_EXISTE\" not found"));
    }
}
