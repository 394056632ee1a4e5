/*
 * Runs the home screen. onCreate wires the buttons, then either asks for an import token, until
 * the import-completed preference is set, or goes straight to login. Whether someone is logged in
 * is read back in onWindowFocusChanged, which shows the operator and starts the parameter sync
 * once. Each button passes its access check through permitido before opening a screen or building
 * ControlePedidoParametros for ControlePedido. Results from other screens restart the delivery
 * flow, continue the pending order with a new address, or print a settled order.
 */
package br.com.syrotix.gourmet.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.bd.geral.ParametrosGourmetDB;
import br.com.syrotix.gourmet.controle.ControlePedido;
import br.com.syrotix.gourmet.controle.ControlePedidoParametros;
import br.com.syrotix.gourmet.controleacesso.gourmetMobileModulos;
import br.com.syrotix.gourmet.dialog.DeliveryDialog;
import br.com.syrotix.gourmet.dialog.InputDialog;
import br.com.syrotix.gourmet.dialog.LoginDialogGourmet;
import br.com.syrotix.gourmet.dialog.PedidoImpressaoTipoDialog;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoAtualizacao;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoImpressao;
import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import futura.android.interfaces.br.InterfacesGerais;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.util.br.FuncoesUteis;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleacesso.ModuloAcesso;
import melbeTec.geral.GerarNotaFiscal;
import melbeTec.importardados.ImportarDados;
import melbeTec.model.pedido.Pedido;
import melbeTec.replicador.api.interactor.ImportDataInteractor;
import melbeTec.replicador.controle.ControleReplicacaoGerarNota;
import melbeTec.view.BaseActivity;

/**
 * The app's hub, opened by the splash. On a new install it first loads the data by token; then the
 * operator logs in, and each entry, gated by its access module, opens its screen or order flow.
 */
public class Main extends BaseActivity implements View.OnClickListener, ParametrosGourmetDB.OnParametrosGourmetFinalizado {

    /**
     * Parameters of the last order started; onActivityResult adds a new delivery address to them.
     * Null until the first abrir.
     */
    private ControlePedidoParametros mParametrosPedido;
    /**
     * Focus returns many times, after every dialog, so this keeps the parameter sync to one run
     * per activity instance.
     */
    private boolean mSincronizado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.main, FuncoesUteis.getOrientation(this));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // The menu icon changes the operator.
        toolbar.setNavigationOnClickListener(v -> login());

        // Shows the installed version name; if the package lookup fails, the label is left empty.
        try {
            ((TextView) findViewById(R.id.Main_version_textview)).setText("versao: "
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            ((TextView) findViewById(R.id.Main_version_textview)).setText("");
        }

        // All eleven entry buttons share onClick, which tells them apart by id.
        for (int id : new int[]{R.id.Main_btnMesa, R.id.Main_btnComanda, R.id.Main_btnBalcao, R.id.Main_btnDelivery,
                R.id.Main_btnJuntarMesa, R.id.Main_btnCardapio, R.id.Main_btnReplicacao, R.id.Main_btnParametros,
                R.id.Main_btnAtualizacao, R.id.Main_btnVendas, R.id.Main_btnClientes})
            findViewById(id).setOnClickListener(this);

        // The preference flag decides whether this start needs a data import before the login.
        if (FuncoesUteis.getBooleanSharedpreferences(ImportarDados.PREF_IMPORTACAO_CONCLUIDA))
            login();
        else
            importarDados();
    }

    /** The empty database is loaded from the cloud API with the device token. */
    private void importarDados() {
        // Asks for the token; SetText runs with the typed value only when the operator confirms.
        FuncoesUteis.InputText(getString(R.string.ImportarDados), "", FuncoesUteis.TipoDados.TEXTO,
                getString(R.string.Token), this, new InterfacesGerais.OnSetText() {
                    @Override
                    public void SetText(String token) {
                        // Indeterminate progress whose message follows the table being imported.
                        final ProgressDialog progresso = ProgressDialog.show(Main.this, getString(R.string.ImportarDados), "", true);
                        ImportDataInteractor importacao = ImportDataInteractor.Companion.getInstance();
                        // The interactor's LiveData keep the last attempt's values: observers of an earlier
                        // attempt are removed and the values handed at once on observing are skipped.
                        final boolean[] iniciada = {false};
                        // Observers are removed by owner, so every earlier attempt's observers on
                        // this activity go; without this, each retry would stack another set of
                        // dismiss and login handlers.
                        importacao.getCurrentTable().removeObservers(Main.this);
                        importacao.getSimpleErrorMessage().removeObservers(Main.this);
                        importacao.getRestartErrorMessage().removeObservers(Main.this);
                        importacao.getImportDataStateEvent().removeObservers(Main.this);
                        // The table-name observer has no iniciada guard, so a stale table name
                        // from a previous attempt may show at first.
                        importacao.getCurrentTable().observe(Main.this, progresso::setMessage);
                        importacao.getSimpleErrorMessage().observe(Main.this, erro -> {
                            if (!iniciada[0])
                                return;
                            progresso.dismiss();
                            // Confirming the error reopens the token prompt, so the operator can
                            // retry.
                            MensagemView.show(Main.this, erro, MensagemView.MensageTipo.ERRO, () -> importarDados());
                        });
                        importacao.getRestartErrorMessage().observe(Main.this, erro -> {
                            if (!iniciada[0])
                                return;
                            progresso.dismiss();
                            MensagemView.show(Main.this, erro, MensagemView.MensageTipo.ERRO, () -> importarDados());
                        });
                        // Any state event ends the import and opens login; the state value itself
                        // is not inspected.
                        importacao.getImportDataStateEvent().observe(Main.this, estado -> {
                            if (!iniciada[0])
                                return;
                            progresso.dismiss();
                            login();
                        });
                        iniciada[0] = true;
                        // The import only starts after every observer is attached, so none of its
                        // events are missed.
                        importacao.getDataByToken(token);
                    }
                });
    }

    /**
     * Opens the login dialog for the GourmetMobile module, offering both the user-and-password and
     * the access-code layouts.
     */
    private void login() {
        new LoginDialogGourmet().ShowLogin(this, R.layout.melbe_login_usuario_senha, R.layout.melbe_login_codigo_acesso,
                gourmetMobileModulos.SysModulo_GourmetMobile);
    }

    /** The login dialog has no callback: the hub refreshes the user card when it gets the focus back. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Nothing to show while the window lacks focus or before anyone has logged in.
        if (!hasFocus || ControleAcesso.getInstance().getUser_current() == null)
            return;
        findViewById(R.id.Main_cvUser).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.Main_tvUsuario)).setText(ControleAcesso.getInstance().getUser_current().getNome());
        if (!mSincronizado) {
            mSincronizado = true;
            // The activity is its own OnParametrosGourmetFinalizado listener for the sync.
            ParametrosGourmetDB.getInstance().Sincronizar(this, this);
        }
    }

    @Override
    public void verificarAtualizacaoAutomatica() {
        // Starts the automatic update check, separate from the manual one on the Atualizacao
        // button.
        new ControleReplicacaoAtualizacao().VerificacaoAutomatica(this);
    }

    /**
     * Shows the restricted-access message itself, so callers only branch on the result.
     */
    private boolean permitido(ModuloAcesso modulo) {
        if (ControleAcesso.getInstance().permicao(modulo))
            return true;
        MensagemView.show(this, R.string.AcessoRestrito, MensagemView.MensageTipo.ERRO);
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The id is tested before permitido, so the access check and its message only happen for
        // the button that was tapped.
        if (id == R.id.Main_btnMesa && permitido(gourmetMobileModulos.SysModulo_Mesa)) {
            final InputDialog input = new InputDialog();
            input.ShowDialog(this, getString(R.string.Mesa), InputDialog.InputDialogType.NUMERO,
                    view -> abrir(new ControlePedidoParametros(Pedido.GourmetTipo.MESA, input.getValueInt(), null, null, null)));
        } else if (id == R.id.Main_btnComanda && permitido(gourmetMobileModulos.SysModulo_Comanda)) {
            final InputDialog input = new InputDialog();
            // Text, as a scanned card may carry letters; a blank number lists the open comandas.
            input.ShowDialog(this, getString(R.string.Comanda), InputDialog.InputDialogType.TEXTO,
                    view -> abrir(new ControlePedidoParametros(Pedido.GourmetTipo.COMANDA, null, input.getValueString(), null, null)));
        } else if (id == R.id.Main_btnBalcao && permitido(gourmetMobileModulos.SysModulo_Balcao)) {
            // The balcão sale opens with no table, comanda or customer.
            abrir(new ControlePedidoParametros(Pedido.GourmetTipo.VENDA_DIRETA, null, null, null, null));
        } else if (id == R.id.Main_btnDelivery && permitido(gourmetMobileModulos.SysModulo_Delivery)) {
            new DeliveryDialog().showDialog(this, new DeliveryDialog.OnDeliveryDialog() {
                @Override
                public void onSelectCliente(Integer pClienteId) {
                    // Only a chosen customer starts a delivery; cancelling the dialog does
                    // nothing.
                    abrirDelivery(pClienteId);
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (id == R.id.Main_btnClientes && permitido(gourmetMobileModulos.SysModulo_Cliente)) {
            startActivity(new Intent(this, ClientesConsultaView.class));
        } else if (id == R.id.Main_btnJuntarMesa && permitido(gourmetMobileModulos.SysModulo_Mesa)) {
            startActivity(new Intent(this, JuntarMesaView.class));
        } else if (id == R.id.Main_btnCardapio && permitido(gourmetMobileModulos.SysModulo_Cardapio)) {
            startActivity(new Intent(this, CardapioView.class));
        } else if (id == R.id.Main_btnReplicacao && permitido(gourmetMobileModulos.SysModulo_Replicacao)) {
            startActivity(new Intent(this, ReplicacaoView.class));
        } else if (id == R.id.Main_btnParametros && permitido(gourmetMobileModulos.SysModulo_Parametros)) {
            startActivity(new Intent(this, ParametrosView.class));
        } else if (id == R.id.Main_btnAtualizacao) {
            new ControleReplicacaoAtualizacao().VerificacarAtualizacao(this);
        } else if (id == R.id.Main_btnVendas) {
            startActivity(new Intent(this, PedidoVendaConsultaView.class));
        }
    }

    private void abrir(ControlePedidoParametros parametros) {
        // Stored before the attempt, so it is kept even when Abrir throws.
        mParametrosPedido = parametros;
        try {
            ControlePedido.getInstance().Abrir(this, parametros);
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void abrirDelivery(Integer clienteId) {
        // The customer goes in the last parameter, the only one set for a delivery.
        abrir(new ControlePedidoParametros(Pedido.GourmetTipo.DELIVERY, null, null, null, clienteId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for every request.
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == DeliveryDialog.DELIVERY_NOVO_CLIENTE && data.hasExtra(ClientesCadastroView.CLIENTE_ID_EXTRA_NAME)) {
            // hasExtra is checked first, so the default 0 is never used as a customer id.
            abrirDelivery(data.getIntExtra(ClientesCadastroView.CLIENTE_ID_EXTRA_NAME, 0));
        } else if (requestCode == ClientesCadastroEnderecoEntregaView.CLIENTE_CADASTRO_NOVA_ENTREGA
                && data.hasExtra(ClientesCadastroEnderecoEntregaView.CLIENTE_CADASTRO_ENTREGA_ID_EXTRA_NAME) && mParametrosPedido != null) {
            // The new address completes the pending order's parameters, and novoPedido continues
            // it on the shared ControlePedido.
            mParametrosPedido.setEnderecoEntregaID(data.getIntExtra(ClientesCadastroEnderecoEntregaView.CLIENTE_CADASTRO_ENTREGA_ID_EXTRA_NAME, 0));
            ControlePedido.getInstance().novoPedido();
        } else if (requestCode == PedidoVendaView.PEDIDO_VENDA_REQUEST_CODE
                && data.getBooleanExtra(PedidoVendaView.PEDIDO_VENDA_IMPRIMIR_EXTRA_NAME, false)) {
            // PedidoVendaView asks for printing through a boolean extra and sends the order id
            // with it.
            imprimir(data.getIntExtra(PedidoVendaView.PEDIDO_VENDA_ID_EXTRA_NAME, 0));
        }
    }

    /** After a settlement the order closed on the server is printed: the bill, or a fiscal note. */
    private void imprimir(final int pedidoId) {
        // Offers the bill and two fiscal note types for the settled order.
        PedidoImpressaoTipoDialog.show(this, pedidoId, new PedidoImpressaoTipoDialog.PedidoImpressaoTipo[]{
                PedidoImpressaoTipoDialog.PedidoImpressaoTipo.CONTA,
                PedidoImpressaoTipoDialog.PedidoImpressaoTipo.NFCE,
                PedidoImpressaoTipoDialog.PedidoImpressaoTipo.SAT}, new PedidoImpressaoTipoDialog.Listener() {
            @Override
            public void onGetPedidoImpressaoTipo(PedidoImpressaoTipoDialog.PedidoImpressaoTipo tipo, boolean reimprimir,
                                                 String impressora, ReplicadorConfig.ReplicadorTipoImpressao tipoImpressao, Integer nroDeVias) {
                // The bill goes through the replicator print job and returns early, so no fiscal
                // note is generated for it.
                if (tipo == PedidoImpressaoTipoDialog.PedidoImpressaoTipo.CONTA) {
                    ControleReplicacaoImpressao impressao = new ControleReplicacaoImpressao();
                    impressao.setPedidoID(pedidoId);
                    impressao.setImpressaoTipo(ControleReplicacaoImpressao.ReplicacaoImpressaoTipo.PEDIDO);
                    impressao.setImpressaoMiniTipo(ControleReplicacaoImpressao.ReplicacaoImpressaoMiniTipoTipo.MINI_IMPRESSORA_GOURMET);
                    // A successful print stays silent; only a failure shows a message.
                    impressao.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                        @Override
                        public void OnSucesso() {
                        }

                        @Override
                        public void OnErro() {
                            MensagemView.show(Main.this, getString(R.string.ErroNaImpressaoConta), MensagemView.MensageTipo.ERRO);
                        }
                    });
                    impressao.execute(Main.this);
                    return;
                }
                // For NFCE and SAT, a note is built with the chosen type's model and reprint flag.
                ControleReplicacaoGerarNota nota = new ControleReplicacaoGerarNota();
                nota.setPedidoID(pedidoId);
                nota.setModelo(tipo.getModelo());
                nota.setReimprimir(reimprimir);
                try {
                    GerarNotaFiscal.execute(Main.this, nota, null, new GerarNotaFiscal.Listener() {
                        @Override
                        public void onSucesso(int idNota, String texto) {
                            MensagemView.show(Main.this, "Nota Fiscal gerada com sucesso.\n\n" + texto, MensagemView.MensageTipo.AVISO);
                        }

                        @Override
                        public void onErro(Exception e) {
                            MensagemView.show(Main.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                        }

                        @Override
                        public void afterAtualizarPedido() {
                        }
                    });
                } catch (Exception e) {
                    // Catches exceptions thrown by execute itself; failures reported later arrive
                    // through onErro instead.
                    MensagemView.show(Main.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }

            @Override
            public void onErro(Exception e) {
                // A failure inside the print-type dialog is shown the same way as a note failure.
                MensagemView.show(Main.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
        }, true);
    }
}
