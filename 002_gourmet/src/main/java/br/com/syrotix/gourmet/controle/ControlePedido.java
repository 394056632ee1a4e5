/*
 * Opens a sales order of one of four kinds (table, tab, direct sale or delivery). Abrir builds a
 * filtered query for the open orders and runs it as an asynchronous replication query. On success
 * it either lists the matches in a PedidosDialog or goes straight to a new order. A chosen order
 * is fetched with ControleReplicacaoReceberPedido before PedidoVendaView starts; a new order is
 * saved locally, sent through Envio, and the ID in Envio's result is the one CarregarPedido opens.
 * Every step runs on one shared instance whose ActivityPai and ParametrosCtl are set by Abrir, so
 * Abrir must run before novoPedido or CarregarPedido.
 */
package br.com.syrotix.gourmet.controle;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.dialog.ComandaExtraviadaDialog;
import br.com.syrotix.gourmet.dialog.ComandaInexistenteDialog;
import br.com.syrotix.gourmet.dialog.DeliveryDialog;
import br.com.syrotix.gourmet.dialog.EnderecoEntregaDialog;
import br.com.syrotix.gourmet.dialog.PedidosDialog;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoCnsFmt;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoReceberPedido;
import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;
import br.com.syrotix.gourmet.view.ClientesCadastroEnderecoEntregaView;
import br.com.syrotix.gourmet.view.ClientesCadastroView;
import br.com.syrotix.gourmet.view.PedidoVendaView;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.basedados.br.BaseDados;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.CadastroDB;
import melbeTec.config.SysConfig;
import melbeTec.model.geral.Cadastro;
import melbeTec.model.geral.CadastroEndereco;
import melbeTec.model.geral.Parametros;
import melbeTec.model.pedido.Pedido;

import java.util.ArrayList;

/**
 * A single instance serves the whole process; each Abrir call overwrites the activity and
 * parameters, so callbacks still pending from an earlier flow read the newest values.
 */
public class ControlePedido {

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static ControlePedido controle;

    /**
     * Reused by every Abrir call, which replaces its SQL, field list, types and callback each
     * time; Selecao reads its result list after the query finishes.
     */
    protected ControleReplicacaoCnsFmt ConsultaPedido = new ControleReplicacaoCnsFmt();
    /**
     * One sender shared by the client fetch and the order upload; each use replaces its request
     * and OnFinalizada callback, so on the delivery path the upload is only queued from inside the
     * fetch's success callback.
     */
    protected ControleReplicacaoEnvioRegistro Envio = new ControleReplicacaoEnvioRegistro();

    /**
     * Context for dialogs, messages, replication tasks and startActivityForResult; the results of
     * the activities started here come back to this activity, not to this class.
     */
    protected Activity ActivityPai = null;

    /**
     * State of the current flow; the dialog callbacks and novoPedido also write into it (PedidoID,
     * EnderecoEntregaID, DeliveryBalcao), and later steps read those values back.
     */
    protected ControlePedidoParametros ParametrosCtl = null;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ControlePedido() {

    }

    public static ControlePedido getInstance() {
        if (ControlePedido.controle == null)
            ControlePedido.controle = new ControlePedido();

        return ControlePedido.controle;
    }

    /**
     * Stores the activity and parameters, builds the query for the chosen order kind, and starts
     * it; the outcome is handled in the callback, after this method has returned. Lista and tipos
     * are parallel lists: the column at index i of Lista is read with the format at index i of
     * tipos, so every column added must be added to both, in the same order.
     */
    public void Abrir(Activity pActivityPai, ControlePedidoParametros pParametrosCtl) throws Exception {

        this.ActivityPai = pActivityPai;

        this.ParametrosCtl = pParametrosCtl;

        // Every query is filtered by FK_EMPRESA, so a missing company stops here, before any query
        // or dialog.
        if (Parametros.getInstace().getEmpresaInteger() == null)
            throw new Exception("Empresa não definida!");

        String SQL = "";
        ArrayList<String> Lista = new ArrayList<String>();
        ArrayList<ReplicadorBaseCmd.FormatTipo> tipos = new ArrayList<ReplicadorBaseCmd.FormatTipo>();

        Lista.add("_id");
        tipos.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
        Lista.add("DATA_HORA_ABERTURA");
        tipos.add(ReplicadorBaseCmd.FormatTipo.DATE_TIME);
        Lista.add("TOTAL_PEDIDO");
        tipos.add(ReplicadorBaseCmd.FormatTipo.FLOAT);
        Lista.add("STATUS");
        tipos.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
        Lista.add("CONTA_IMPRESSA");
        tipos.add(ReplicadorBaseCmd.FormatTipo.INTEGER);

        // Each case adds the company filter, an optional narrowing filter and a newest-first
        // order. Example: MESA with company 2 and table 5 gives "... and ped.FK_EMPRESA = 2 and
        // MS.NRO_MESA = 5 order by PED.DATA_HORA_ABERTURA desc".
        switch (ParametrosCtl.getTipo()) {

            case MESA :
                SQL = ControlePedidoTipos.SQL_MESA_OCUPADA;
                SQL += " and ped.FK_EMPRESA = " + String.valueOf(Parametros.getInstace().getEmpresaInteger());

                // Without a table number the query lists every occupied table of the company.
                if (ParametrosCtl.getMesaNro() != null)
                    SQL += " and MS.NRO_MESA = " + ParametrosCtl.getMesaNro();

                SQL += " order by PED.DATA_HORA_ABERTURA desc";

                Lista.add("NRO_MESA");
                tipos.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
                Lista.add("FK_MESA");
                tipos.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
                Lista.add("PESSOAS_NA_MESA");
                tipos.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
                break;

            case COMANDA :
                // Only when a specific tab number is given: a lost tab or an unknown tab ends the
                // flow with a dialog and runs no query; the unknown check runs only if the tab is
                // not lost.
                if (ParametrosCtl.getComandaNro() != null) {
                    if (isComandaExtraviada()) {
                        exibirComandaExtraviada();
                        return;
                    } else {
                        if (isComandaInexistente()) {
                            exibirComandaInexistente();
                            return;
                        }
                    }
                }

                SQL = ControlePedidoTipos.SQL_COMANDA_EXISTENTE;
                SQL += " and PED.FK_EMPRESA = " + String.valueOf(Parametros.getInstace().getEmpresaInteger());

                // aspas simples escapadas para o literal SQL
                if (ParametrosCtl.getComandaNro() != null)
                    SQL += " and PED.NRO_FICHA = '" + ParametrosCtl.getComandaNro().replace("'", "''") + "'";

                SQL += " order by PED.DATA_HORA_ABERTURA desc";

                Lista.add("NRO_FICHA");
                tipos.add(ReplicadorBaseCmd.FormatTipo.STRING);
                break;

            case VENDA_DIRETA :
                SQL = ControlePedidoTipos.SQL_VENDA_DIRETA;
                SQL += " and PED.FK_EMPRESA = " + String.valueOf(Parametros.getInstace().getEmpresaInteger());

                // Doubling single quotes keeps the number inside the SQL literal; for example A'1
                // becomes 'A''1'.
                if (ParametrosCtl.getPedidoNro() != null)
                    SQL += " and PED.NRO_PEDIDO = '" + ParametrosCtl.getPedidoNro().replace("'", "''") + "'";

                SQL += " order by PED.DATA_HORA_ABERTURA desc";

                Lista.add("NRO_PEDIDO");
                tipos.add(ReplicadorBaseCmd.FormatTipo.STRING);
                break;

            case DELIVERY :
                SQL = ControlePedidoTipos.SQL_DELIVERY;
                SQL += " and PED.FK_EMPRESA = " + String.valueOf(Parametros.getInstace().getEmpresaInteger());

                // The client ID is added as a number; without one, every open delivery of the
                // company is listed.
                if (ParametrosCtl.getClienteID() != null) 
                    SQL += " and PED.FK_CADASTRO = " + ParametrosCtl.getClienteID();

                SQL += " order by PED.DATA_HORA_ABERTURA desc";

                Lista.add("NRO_PEDIDO");
                tipos.add(ReplicadorBaseCmd.FormatTipo.STRING);
                Lista.add("CLIENTE");
                tipos.add(ReplicadorBaseCmd.FormatTipo.STRING);
                Lista.add("NRO_TELEFONE");
                tipos.add(ReplicadorBaseCmd.FormatTipo.STRING);
                Lista.add("NRO_CELULAR");
                tipos.add(ReplicadorBaseCmd.FormatTipo.STRING);
                break;

            // Any other order kind throws before the query is set up, so nothing is queued.
            default :
                throw new Exception("Tipo de Pedido não implementado!");
        }

        ConsultaPedido.setSQL(SQL);
        ConsultaPedido.setCampos(Lista);
        ConsultaPedido.setTipos(tipos);
        ConsultaPedido.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {

                // No open order found: if no specific table or tab was given, only a warning is
                // shown. If one was given, or for direct sale and delivery, a new order starts at
                // once. Example: MESA with table 7 and no open order goes to novoPedido, which
                // opens an order at table 7.
                if (ConsultaPedido.getResultado().size() == 0) {
                    switch (ParametrosCtl.getTipo()) {
                        case MESA :
                            if (ParametrosCtl.getMesaNro() == null)
                                MensagemView.show(ActivityPai, "Não há nenhuma mesa em aberto!", MensagemView.MensageTipo.AVISO);
                            else
                                novoPedido();

                            break;
                        case COMANDA :
                            if (ParametrosCtl.getComandaNro() == null)
                                MensagemView.show(ActivityPai, "Não há nenhuma comanda em aberto!", MensagemView.MensageTipo.AVISO);
                            else
                                novoPedido();

                            break;

                        default:
                            novoPedido();
                            break;
                    }

                    return;
                }

                // At least one match: the user picks one or asks for a new order.
                Selecao();
            }

            @Override
            public void OnErro() {
                MensagemView.show(
                        ActivityPai,
                        ActivityPai.getText(R.string.ErroPesquisaPedidos).toString(),
                        MensagemView.MensageTipo.AVISO);
            }
        });

        // Runs asynchronously; the result is handled only in the callback set above.
        ConsultaPedido.execute(ActivityPai);
    }

    /**
     * A tab counts as lost when comanda_extraviada has a row with its nro_ficha in the current
     * company; any _id found gives true. The caller guarantees that ComandaNro is not null.
     */
    private boolean isComandaExtraviada() throws Exception {

        String fieldFilter = "fk_empresa = " + Parametros.getInstace().getEmpresaInteger().toString();

        Object lookup =
                BaseDados.getInstance().
                    getLoockup(ParametrosCtl.getComandaNro().toString(),
                            "comanda_extraviada", "nro_ficha",
                            "_id", fieldFilter);

        return (lookup != null);

    }

    private void exibirComandaExtraviada() throws Exception {

        new ComandaExtraviadaDialog().showDialog(ActivityPai, ParametrosCtl.getComandaNro());

    }


    /**
     * When the company is not set to validate tabs, every number counts as existing. Otherwise the
     * number is unknown when no comanda row of the company has a nro_inicial to nro_final range
     * that contains it.
     */
    private boolean isComandaInexistente() throws Exception {

        if (! SysConfig.getInstance().getEmpresa(Parametros.getInstace().getEmpresaInteger()).validarComanda())
            return false;

        Object lookup =
                BaseDados.getInstance().
                        getLoockup(Parametros.getInstace().getEmpresaInteger().toString(),
                                "comanda", "fk_empresa",
                                "_id",
                                "('" + ParametrosCtl.getComandaNro().replace("'", "''") + "' between nro_inicial and nro_final)");

        return (lookup == null);

    }

    private void exibirComandaInexistente() throws Exception {

        new ComandaInexistenteDialog().showDialog(ActivityPai, ParametrosCtl.getComandaNro());

    }


    /**
     * Lets the user pick from the open orders in ConsultaPedido's result. One listener serves all
     * four kinds: opening fetches the chosen order and then loads it, and new starts a new order.
     */
    private void Selecao() {
        PedidosDialog.OnPedidosDialog listener = new PedidosDialog.OnPedidosDialog() {
            @Override
            public void onCancel() {
                Log.d("ControlePedido", "Operação Cancelada");
            }

            @Override
            public void onOpenPedido(Integer pID) {
                ControleReplicacaoReceberPedido receberPedido = new ControleReplicacaoReceberPedido();

                // The ID is stored before the fetch because CarregarPedido reads it from
                // ParametrosCtl in the success callback.
                ParametrosCtl.setPedidoID(pID);
                receberPedido.setPedidoID(pID);
                receberPedido.execute(ActivityPai);
                receberPedido.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                    @Override
                    public void OnSucesso() {
                        CarregarPedido();
                    }

                    @Override
                    public void OnErro() {
                        MensagemView.show(
                                ActivityPai,
                                ActivityPai.getText(R.string.ErroPesquisaPedidos).toString(),
                                MensagemView.MensageTipo.AVISO);
                    }
                });
            }

            @Override
            public void onNewPedido() {
                novoPedido();
            }
        };

        // For each kind, the column names and view IDs are given in the same order, so column i
        // fills view i. The boolean is true when the search was narrowed to one table, tab or
        // client; for direct sale it is always true.
        switch (ParametrosCtl.getTipo()) {
            case MESA:
                new PedidosDialog()
                        .ShowDialog(
                                ActivityPai,
                                Pedido.GourmetTipo.MESA,
                                (ParametrosCtl.getMesaNro() != null),
                                ConsultaPedido.getResultado(),
                                new String[] {"NRO_MESA", "DATA_HORA_ABERTURA", "PESSOAS_NA_MESA", "TOTAL_PEDIDO"},
                                R.layout.dialog_pedido_mesa_aberta,
                                new int[] {
                                        R.id.DialogPedidoMesaAberta_tvMesa,
                                        R.id.DialogPedidoMesaAberta_tvDataHora,
                                        R.id.DialogPedidoMesaAberta_tvNroPessoas,
                                        R.id.DialogPedidoMesaAberta_tvTotal },
                                listener
                        );
                break;

            case COMANDA:
                new PedidosDialog()
                        .ShowDialog(
                                ActivityPai,
                                Pedido.GourmetTipo.COMANDA,
                                (ParametrosCtl.getComandaNro() != null),
                                ConsultaPedido.getResultado(),
                                new String[] {"NRO_FICHA", "DATA_HORA_ABERTURA", "TOTAL_PEDIDO"},
                                R.layout.dialog_pedido_comanda_aberta,
                                new int[] {
                                        R.id.DialogPedidoComandaAberta_tvNro,
                                        R.id.DialogPedidoComandaAberta_tvDataHora,
                                        R.id.DialogPedidoComandaAberta_tvTotal },
                                listener
                        );
                break;

            case VENDA_DIRETA :
                new PedidosDialog()
                        .ShowDialog(
                                ActivityPai,
                                Pedido.GourmetTipo.VENDA_DIRETA,
                                true,
                                ConsultaPedido.getResultado(),
                                new String[] {"NRO_PEDIDO", "DATA_HORA_ABERTURA", "TOTAL_PEDIDO"},
                                R.layout.dialog_pedido_balcao_aberta,
                                new int[] {
                                        R.id.DialogPedidoBalcaoAberta_tvNro,
                                        R.id.DialogPedidoBalcaoAberta_tvDataHora,
                                        R.id.DialogPedidoBalcaoAberta_tvTotal },
                                        listener
                        );

                break;

            case DELIVERY:
                new PedidosDialog()
                        .ShowDialog(
                                ActivityPai,
                                Pedido.GourmetTipo.DELIVERY,
                                (ParametrosCtl.getClienteID() != null),
                                ConsultaPedido.getResultado(),
                                new String[] {
                                        "NRO_PEDIDO",
                                        "DATA_HORA_ABERTURA",
                                        "CLIENTE",
                                        "NRO_TELEFONE",
                                        "NRO_CELULAR",
                                        "TOTAL_PEDIDO"
                                },
                                R.layout.dialog_pedido_delivery_aberta,
                                new int[] {
                                        R.id.DialogPedidoDeliveryAberta_tvNro,
                                        R.id.DialogPedidoDeliveryAberta_tvDataHora,
                                        R.id.DialogPedidoDeliveryAberta_tvCliente,
                                        R.id.DialogPedidoDeliveryAberta_tvTelefone,
                                        R.id.DialogPedidoDeliveryAberta_tvCelular,
                                        R.id.DialogPedidoDeliveryAberta_tvTotal },
                                listener
                        );

                break;

            default:
                MensagemView.show(
                        ActivityPai, "Tipo de Pedido não implementado!",
                        MensagemView.MensageTipo.AVISO
                );
                break;
        }
    }

    /**
     * Delivery needs a client and either an address or the counter option before an order is
     * created. While neither is set, this method only opens the client registration screen or the
     * address dialog and returns. The address dialog then calls novoPedido again after it stores
     * the choice.
     */
    public void novoPedido() {

        // EnderecoEntregaID starts at 0 in ControlePedidoParametros, so 0 means that no address
        // has been chosen yet.
        if (ParametrosCtl.getTipo() == Pedido.GourmetTipo.DELIVERY
                && ! ParametrosCtl.isDeliveryBalcao()
                && ParametrosCtl.getEnderecoEntregaID() == 0) {

            if (ParametrosCtl.getClienteID() != null)
                showEnderecoEntregaDialog();
            else
                showCadastroCliente();

            return;
        }

        try {
            // The new order is open, has one person and takes ComandaNro as it stands; this is
            // null when no tab number was given.
            final PedidoGourmet vPedido = new PedidoGourmet();

            vPedido.Novo(true);
            vPedido.setStatus(TiposComum.PedidoStatus.ABERTO);
            vPedido.setNroFicha(ParametrosCtl.getComandaNro());
            vPedido.setPessoasNaMesa(1);

            // The table is set only for MESA orders.
            if (ParametrosCtl.getTipo() == Pedido.GourmetTipo.MESA)
                vPedido.setFk_mesaNro(ParametrosCtl.getMesaNro());

            vPedido.setGourmetTipos(ParametrosCtl.getTipo());

            // Delivery orders get a client and, unless they are counter orders, a delivery
            // address.
            if (ParametrosCtl.getTipo() == Pedido.GourmetTipo.DELIVERY) {

                // IDs negativos ainda não replicados: busca o cadastro e resolve os IDs pelo codigo_integracao
                if (ParametrosCtl.getClienteID() < 0
                        || (! ParametrosCtl.isDeliveryBalcao() && ParametrosCtl.getEnderecoEntregaID() < 0)) {

                    // For counter delivery the address ID is 0: any address of the client (its billing
                    // one at least) resolves the client just as well.
                    final String codigoIntegracao = BaseDados.getInstance().getLoockup(ParametrosCtl.isDeliveryBalcao() ? ParametrosCtl.getClienteID().toString() : ParametrosCtl.getEnderecoEntregaID().toString(), "cadastro_endereco",
                            ParametrosCtl.isDeliveryBalcao() ? "fk_cadastro" : "_id", "codigo_integracao", "");

                    // codigo_integracao was read above, while the negative ID still matched a
                    // local row; after the client fetch succeeds, the same code is used to look up
                    // the client and address IDs that now apply.
                    Envio.BuscaCadastro(ParametrosCtl.getClienteID());
                    Envio.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                        @Override
                        public void OnSucesso() {
                            try {

                                String id = BaseDados.getInstance().getLoockup(codigoIntegracao, "cadastro_endereco",
                                        "codigo_integracao", "fk_cadastro", "");

                                String idEntrega = BaseDados.getInstance().getLoockup(codigoIntegracao, "cadastro_endereco",
                                        "codigo_integracao", "_id", "");

                                // If a lookup finds nothing, Integer.valueOf throws; the catch
                                // below reports the error and no order is sent.
                                vPedido.setCadastroInteger(Integer.valueOf(id));
                                if (! ParametrosCtl.isDeliveryBalcao())
                                    vPedido.setEnderecoEntregaInteger(Integer.valueOf(idEntrega));

                                enviarPedido(vPedido);
                            } catch (Exception e) {
                                MensagemView.show(
                                        ActivityPai,
                                        ActivityPai.getText(R.string.ErroAbrirPedido).toString() + " " + FuncoesUteis.getExceptionMessage(e),
                                        MensagemView.MensageTipo.ERRO
                                );
                            }
                        }
                        @Override
                        public void OnErro() {

                            MensagemView.show(
                                    ActivityPai,
                                    ActivityPai.getText(R.string.ErroAbrirPedido).toString(),
                                    MensagemView.MensageTipo.ERRO
                            );
                        }
                    });
                    Envio.execute(ActivityPai);

                    // Returns so that the order is sent only from the fetch's success callback.
                    return;

                } else {
                    // Non-negative IDs are already usable, so they are set on the order directly.
                    Envio.BuscaCadastro(ParametrosCtl.getClienteID());

                    vPedido.setCadastroInteger(ParametrosCtl.getClienteID());
                    if (! ParametrosCtl.isDeliveryBalcao()) {
                        vPedido.setEnderecoEntregaInteger(ParametrosCtl.getEnderecoEntregaID());
                    }
                }
            }

            enviarPedido(vPedido);

        } catch (Exception e) {
            MensagemView.show(
                    ActivityPai,
                    ActivityPai.getText(R.string.ErroAbrirPedido).toString() + " " + FuncoesUteis.getExceptionMessage(e),
                    MensagemView.MensageTipo.ERRO
            );
        }
    }

    /**
     * Saves the order locally, then sends it. On success the first entry of Envio's result carries
     * the new ID (getIDNew), which becomes PedidoID before the order is opened. An empty result or
     * a failed send shows an error and opens nothing.
     */
    private void enviarPedido(final PedidoGourmet vPedido) {
        try {
            vPedido.Save();

            Envio.BuscaPedidos(vPedido.getId());
            Envio.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    if (Envio.getResultado().size() > 0) {

                        // The queued records are cleared once the send has succeeded; the result
                        // list is read after that.
                        Envio.clearRegistros();
                        Envio.clearRegistrosRecalculo();

                        Integer ID = Envio.getResultado().get(0).getIDNew();

                        ParametrosCtl.setPedidoID(ID);

                        CarregarPedido();

                    } else {
                        MensagemView.show(
                                ActivityPai,
                                ActivityPai.getText(R.string.ErroAbrirPedido).toString(),
                                MensagemView.MensageTipo.ERRO
                        );
                    }
                }

                @Override
                public void OnErro() {

                    MensagemView.show(
                            ActivityPai,
                            ActivityPai.getText(R.string.ErroAbrirPedido).toString(),
                            MensagemView.MensageTipo.ERRO
                    );
                }
            });

            Envio.execute(ActivityPai);

        } catch (Exception e) {
            MensagemView.show(
                    ActivityPai,
                    ActivityPai.getText(R.string.ErroAbrirPedido).toString() + " " + FuncoesUteis.getExceptionMessage(e),
                    MensagemView.MensageTipo.ERRO
            );
        }
    }

    /**
     * Opens the new-client screen with an empty phone; its result goes to ActivityPai under
     * DELIVERY_NOVO_CLIENTE, so this flow does not resume here.
     */
    private void showCadastroCliente() {

        Intent intent = new Intent(ActivityPai, ClientesCadastroView.class);
        intent.putExtra(ClientesCadastroView.OPERACAO_EXTRA_NAME, SubMenuDialog.SubMenuTipo.NOVO.ordinal());
        intent.putExtra(ClientesCadastroView.CLIENTE_TELEFONE_EXTRA_NAME, "");

        ActivityPai.startActivityForResult(intent, DeliveryDialog.DELIVERY_NOVO_CLIENTE);
    }

    /**
     * Shows the client's delivery addresses. Choosing counter sets DeliveryBalcao, and choosing an
     * address stores a non-zero ID; either way novoPedido then gets past its address check. New
     * address opens the address screen, and cancel ends the flow.
     */
    private void showEnderecoEntregaDialog() {
        try {
            new EnderecoEntregaDialog().showDialog(ActivityPai, ParametrosCtl.getClienteID(),
                    new EnderecoEntregaDialog.OnDeliveryDialog() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onNewEndereco() {
                            novoEndereco();
                        }

                        @Override
                        public void onSelectBalcao() {
                            ParametrosCtl.setDeliveryBalcao(true);
                            novoPedido();
                        }

                        @Override
                        public void onSelectEndereco(Integer pEnderecoID) {
                            ParametrosCtl.setEnderecoEntregaID(pEnderecoID);
                            novoPedido();
                        }
                    }
            );

        } catch (Exception e) {
            MensagemView.show(
                    ActivityPai, e.getMessage(),
                    MensagemView.MensageTipo.ERRO
            );
        }
    }

    /**
     * Loads the client, attaches a new blank delivery address to it and opens the address screen
     * in order-entry mode; its result goes to ActivityPai under CLIENTE_CADASTRO_NOVA_ENTREGA.
     */
    private void novoEndereco() {
        try {
            Intent intent = new Intent(ActivityPai, ClientesCadastroEnderecoEntregaView.class);
            intent.putExtra("operacao", SubMenuDialog.SubMenuTipo.NOVO.ordinal());
            intent.putExtra("acao_tipo", ClientesCadastroEnderecoEntregaView.AcaoTipo.DIGITACAO_PEDIDO.ordinal());

            Cadastro vCadastro = new Cadastro();
            CadastroDB vDBCadastro = new CadastroDB();
            vDBCadastro.getCadastro(ParametrosCtl.getClienteID(), vCadastro);

            CadastroEndereco vEndereco = new CadastroEndereco();
            vEndereco.setFk_cadastroInteger(vCadastro.getId());
            vEndereco.setTipo_endereco(CadastroEndereco.CadastroEnderecoTipo.ENTREGA);
            vCadastro.AddEnderecoEntrega(vEndereco);

            // The client, its database object and the new address are handed over through this
            // static call, not through the intent, so it must come before the activity starts.
            ClientesCadastroEnderecoEntregaView.Inicializar(vCadastro, vDBCadastro, vEndereco);
            ActivityPai.startActivityForResult(intent, ClientesCadastroEnderecoEntregaView.CLIENTE_CADASTRO_NOVA_ENTREGA);

        } catch (Exception e) {
            MensagemView.show(
                    ActivityPai, e.getMessage(),
                    MensagemView.MensageTipo.ERRO
            );
        }
    }

    /**
     * Opens the order screen for ParametrosCtl's PedidoID; intValue needs that ID to be set, so
     * this runs only after an order was chosen or created. The kind is passed as its enum ordinal,
     * so the receiver must map it back with the same enum order.
     */
    public void CarregarPedido() {

        Intent intent = new Intent(ActivityPai, PedidoVendaView.class);
        intent.putExtra("id", ParametrosCtl.getPedidoID().intValue());
        intent.putExtra("tipo", ParametrosCtl.getTipo().ordinal());

        ActivityPai.startActivityForResult(intent, PedidoVendaView.PEDIDO_VENDA_REQUEST_CODE);
    }
}
