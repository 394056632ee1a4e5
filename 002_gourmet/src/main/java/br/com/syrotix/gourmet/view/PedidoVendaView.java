/*
 * Drives the screen for editing one restaurant order: it loads the order from the database into a
 * single PedidoGourmet instance and hands that same instance to up to three tab fragments. Those
 * fragments are order entry, item list and other info, and they call back here to save, add pizzas
 * or pick a delivery address. Results from the menu, pizza and address screens come back through
 * onActivityResult and are merged into the order in memory. Saving first writes the order locally,
 * then replicates it and its customer, and only after replication succeeds reloads the order and
 * prints either the kitchen ticket or the bill. Closing, billing and fiscal-note generation are
 * started from here and usually end by finishing the activity.
 */
package br.com.syrotix.gourmet.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.bd.pedido.PedidoGourmetDB;
import br.com.syrotix.gourmet.bd.regiaoentrega.RegiaoEntregaDB;
import br.com.syrotix.gourmet.controleacesso.gourmetMobileModulos;
import br.com.syrotix.gourmet.dialog.ClienteTaxaEntregaDialog;
import br.com.syrotix.gourmet.dialog.PedidoGuarnicaoDialog;
import br.com.syrotix.gourmet.dialog.PedidoImpressaoTipoDialog;
import br.com.syrotix.gourmet.fragment.movimento.PedidoVendaDigitacaoFrag;
import br.com.syrotix.gourmet.fragment.movimento.PedidoVendaFragListener;
import br.com.syrotix.gourmet.fragment.movimento.PedidoVendaItensFrag;
import br.com.syrotix.gourmet.fragment.movimento.PedidoVendaOutrasInfoFrag;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemAgrupamento;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGuarnicaoGourmet;
import br.com.syrotix.gourmet.model.produto.ProdutoComboOpcaoItem;
import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.parcelable.ComboParcelable;
import br.com.syrotix.gourmet.parcelable.MontagemParcelable;
import br.com.syrotix.gourmet.parcelable.PedidoItemParcelable;
import br.com.syrotix.gourmet.pizza.PizzaUtils;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.view.activity.PizzaActivity;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoImpressao;
import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;
import br.com.syrotix.lib.tipo.TiposComum;

import com.google.android.material.tabs.TabLayout;

import futura.android.basedados.br.BaseDados;
import futura.android.dialog.EnumSelectorDialog;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.CadastroDB;
import melbeTec.controleacesso.ControleAcesso;
import melbeTec.fragment.BaseFragment;
import melbeTec.geral.GerarNotaFiscal;
import melbeTec.geral.PedidoBaixa;
import melbeTec.model.geral.Cadastro;
import melbeTec.model.geral.CadastroEndereco;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.model.geral.PreCaixaItem;
import melbeTec.model.geral.TipoPagamento;
import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;
import melbeTec.replicador.controle.ControleReplicacaoGerarNota;
import melbeTec.view.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class PedidoVendaView extends BaseActivity implements PedidoVendaOutrasInfoFrag.PedidoVendaOutrasInfoFragListener, PedidoGourmet.OnRecalculoGetTaxa, MenuItem.OnMenuItemClickListener, RegiaoEntregaDB.OnRegiaoEntregaTaxa, PedidoVendaDigitacaoFrag.PedidoVendaDigitacaoFragListener, PedidoVendaFragListener {

    /**
     * Request code that callers can use when starting this screen for a result.
     */
    public static final int PEDIDO_VENDA_REQUEST_CODE = 1;
    /**
     * Result extra that BaixarPedido sets to true after a successful close, together with the
     * order id under PEDIDO_VENDA_ID_EXTRA_NAME.
     */
    public static final String PEDIDO_VENDA_IMPRIMIR_EXTRA_NAME = "pedido_venda_imprimir_extra_name";
    public static final String PEDIDO_VENDA_ID_EXTRA_NAME = "pedido_venda_id_extra_name";

    /**
     * Filled from the "id" intent extra in VerificaParametrosInicializacao; it stays null when the
     * intent has no extras, and then no order is loaded.
     */
    protected Integer PedidoID = null;
    /**
     * Decoded from the "tipo" extra as an ordinal of Pedido.GourmetTipo; it picks the toolbar
     * icon, the title and whether delivery fees apply.
     */
    protected Pedido.GourmetTipo PedidoTipo = null;
    /**
     * The one order object for this screen: getPedido and RecarregarPedido fill it in place, and
     * each fragment is initialised with this reference, so a reload is seen by all of them.
     */
    protected PedidoGourmet pedidoGourmet = new PedidoGourmet();
    /**
     * Pages in tab order; SectionsPagerAdapter indexes straight into this list, so its order is
     * the order of the tabs.
     */
    protected ArrayList<BaseFragment> mFragments = null;
    /**
     * Stays null when the order is finalised, because the entry tab is created only for orders
     * that can still be edited.
     */
    protected PedidoVendaDigitacaoFrag DigitacaoFrag = null;
    protected PedidoVendaItensFrag ItensFrag = null;
    protected PedidoVendaOutrasInfoFrag OutraInfoFrag = null;
    /**
     * Request code for PizzaActivity; onActivityResult checks it to turn the returned pizza into
     * order items.
     */
    private static final int PIZZA_REQUEST = 300;

    protected SectionsPagerAdapter mSectionsPagerAdapter;
    protected ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the toolbar is configured and before the pager and tabs
        // are looked up by id further down.
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_viewpager_padrao_cadastro_view, FuncoesUteis.getOrientation(this));
        try {
            // Reads the intent first, because loading the order and choosing the title both depend
            // on PedidoID and PedidoTipo.
            VerificaParametrosInicializacao();
            if (PedidoID != null) {
                // Fills the existing pedidoGourmet object instead of replacing it, so every
                // reference to it stays valid.
                PedidoGourmetDB.getInstance().getPedido(PedidoID, pedidoGourmet);

                switch (PedidoTipo) {
                    case MESA:
                        FuncoesUteis.setToolbar(this, R.drawable.ic_mesa_titulo);
                        setTitle("Mesa: " + pedidoGourmet.getFk_mesa().getNroMesa());
                        break;
                    case COMANDA:
                        FuncoesUteis.setToolbar(this, R.drawable.ic_comanda_titulo);
                        setTitle("Cmd.: " + pedidoGourmet.getNroFicha());
                        break;
                    case VENDA_DIRETA:
                        FuncoesUteis.setToolbar(this, R.drawable.ic_balcao_titulo);
                        setTitle("Venda: " + pedidoGourmet.getNroPedido());
                        break;
                    case DELIVERY:
                        FuncoesUteis.setToolbar(this, R.drawable.ic_delivery_titulo);
                        setTitle("Delivery: " + pedidoGourmet.getNroPedido());

                        // The delivery fee is worked out only when the parameters enable fees and
                        // the order has none yet. A fee already stored on the order is kept as it
                        // is and remembered as the region fee instead.
                        if (ParametrosGourmet.getInstance().UtilizaTaxaEntrega()) {
                            if (pedidoGourmet.getEntregaTaxaValor() == 0){
                                switch (ParametrosGourmet.getInstance().getTipoTaxaEntrega()){
                                    case Fixa:
                                        // Fixed fee: the configured value is copied as is.
                                        pedidoGourmet.setEntregaTaxaValor(ParametrosGourmet.getInstance().getTaxaEntregaValor());
                                        break;
                                    case PorRegiao:
                                        // Region fee arrives later through the onGetTaxa callback,
                                        // or through onError if the lookup fails.
                                        RegiaoEntregaDB.getInstance().getTaxaEntrega(this, pedidoGourmet, this);
                                        break;
                                    case Percentual:
                                        // Percentage of the product total: with a parameter of 10
                                        // and a product total of 50, the fee is (10 / 100) * 50 =
                                        // 5.
                                        pedidoGourmet.setEntregaTaxaValor((ParametrosGourmet.getInstance().getTaxaEntregaValor() / 100) * pedidoGourmet.getTotalProduto());
                                        break;
                                    case PorCliente:
                                        // Per-customer fee comes from the customer's delivery
                                        // address and may open a dialog.
                                        TaxaEntregaCliente();
                                        break;
                                    default:
                                        // Reaches the catch below, so an unknown fee type ends as
                                        // an error message and the screen still builds its tabs.
                                        throw new RuntimeException("[PedidoGourmet.java] Tipo de Entrega não implementado! ");
                                }
                            }
                            else
                                TaxaEntregaRegiao = pedidoGourmet.getEntregaTaxaValor();
                        }

                        // Registers this activity as the fee source used when the order
                        // recalculates its totals.
                        pedidoGourmet.setOnrecaulculoTaxaListener(this);
                        break;
                }
            }
        } catch (Exception ex) {
            // Any failure while loading only shows a message; the code below still builds the tabs
            // around whatever state the order reached.
            MensagemView.show(this, "Erro ao abrir pedido! " + FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }

        mFragments = new ArrayList<>();

        // Finalised orders get no entry tab and no item listeners, so only the item list and
        // other-info tabs are shown.
        if (!isPedidoFinalizado()) {
            DigitacaoFrag = new PedidoVendaDigitacaoFrag();
            DigitacaoFrag.Inicializar(pedidoGourmet, this);
            mFragments.add(DigitacaoFrag);

            // Keeps the entry tab in step with the order: a rebuilt item list is redrawn, and a
            // new item scrolls the list.
            pedidoGourmet.setPedidoGourmetListener(new PedidoGourmet.PedidoGourmetListener() {
                @Override
                public void onSetListItens() {
                    try {
                        DigitacaoFrag.setItens();
                    } catch (Exception ex) {
                        Log.e("PedidoVendaView", "startPizzaActivity", ex);
                        MensagemView.show(PedidoVendaView.this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
                    }
                }

                @Override
                public void onAddItem(PedidoItemGourmet item) {
                    DigitacaoFrag.scrollRecyclerView();
                }
            });

            // A second hook for items added through the base Pedido type; it also redraws the
            // entry tab list.
            pedidoGourmet.setPedidoListener(new Pedido.PedidoListener() {
                @Override
                public void afterAddItem(PedidoItem item) {
                    try {
                        DigitacaoFrag.setItens();
                    } catch (Exception ex) {
                        MensagemView.show(PedidoVendaView.this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
                    }
                }
            });
        }

        // Lock errors and warnings raised by the order model are shown as messages for every
        // order, finalised or not.
        pedidoGourmet.setTravaListener(new Pedido.PedidoItemTravaListener() {
            @Override
            public void onError(String msg) {
                MensagemView.show(PedidoVendaView.this, msg, MensagemView.MensageTipo.ERRO);
            }
        });

        pedidoGourmet.setPedidoAviso(new Pedido.PedidoAviso() {
            @Override
            public void onAviso(String msg) {
                MensagemView.show(PedidoVendaView.this, msg, MensagemView.MensageTipo.AVISO);
            }
        });

        ItensFrag = new PedidoVendaItensFrag();
        ItensFrag.Inicializar(pedidoGourmet);
        mFragments.add(ItensFrag);

        OutraInfoFrag = new PedidoVendaOutrasInfoFrag();
        // Choosing a delivery address in the other-info tab works out the per-customer fee again
        // for the address now set on the order.
        OutraInfoFrag.Inicializar(pedidoGourmet, this, new PedidoVendaOutrasInfoFrag.IOnClienteTaxaEntrega() {
            @Override
            public void onSelectEndereco() {
                TaxaEntregaCliente();
            }
        });
        mFragments.add(OutraInfoFrag);

        // The adapter reads mFragments, so the list must be complete before this line.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.ViewPagerPadraoCadastroView_vpPrincipal);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.ViewPagerPadraoCadastroView_tabLayout);
        // Links the tabs to the pager; their titles come from SectionsPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Sets the order's delivery fee from the fee stored on the customer's delivery address that
     * the order uses. When that address has no fee, it asks the user whether to copy the order's
     * current fee to the address or to type a new one. Saving happens in dialog callbacks, so the
     * fee may change after this method returns.
     */
    private void TaxaEntregaCliente(){
        Float taxaEntrega = 0.0F;
        final Cadastro cadastro = new Cadastro();
        final CadastroDB cadastroDB = new CadastroDB();

        try {
            // The customer is loaded into a fresh Cadastro; a load error is shown but the method
            // goes on with that object.
            cadastroDB.getCadastro(pedidoGourmet.getCadastroInteger(), cadastro);
        } catch (Exception ex) {
            MensagemView.show(this, "Erro: " + ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }

        // Looks up the address by the order's delivery address and reads its fee; null and 0 both
        // count as no fee.
        final CadastroEndereco cadastroEndereco = cadastro.getEnderecoEntrega(pedidoGourmet.getEnderecoEntrega());
        taxaEntrega = cadastroEndereco.getTaxaEntrega();

        if (taxaEntrega == null || taxaEntrega == 0 ){
            // The order already has a fee, so the user is offered the choice of storing it on the
            // address; declining changes nothing.
            if (pedidoGourmet.getEntregaTaxaValor() != null && pedidoGourmet.getEntregaTaxaValor() != 0){
                FuncoesUteis.Confirmacao("Taxa de Entrega", "Não foi encontrada nenhuma taxa de entrega para o endereço do cadastro, deseja atualizar com a taxa atual do pedido?", PedidoVendaView.this
                ,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The address is fetched from the cadastro again here because this runs
                        // later, when the user confirms.
                        cadastro.getEnderecoEntrega(pedidoGourmet.getEnderecoEntrega()).setTaxaEntrega(pedidoGourmet.getEntregaTaxaValor());
                        try {
                            cadastroDB.save(cadastro);
                        } catch (Exception ex) {
                            MensagemView.show(PedidoVendaView.this, "Erro: " + ex.getMessage(), MensagemView.MensageTipo.ERRO);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
            else {
                // Neither the address nor the order has a fee, so the user may enter one; the
                // value goes to both the address and the order.
                FuncoesUteis.Confirmacao("Taxa de Entrega", "Não foi encontrada nenhuma taxa de entrega para o endereço deste cliente, deseja inserir uma nova?", PedidoVendaView.this
                        ,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    ClienteTaxaEntregaDialog.show(PedidoVendaView.this, new ClienteTaxaEntregaDialog.ClienteTaxaEntregaListener() {
                                        @Override
                                        public void onSetTaxa(float valor) {
                                            try {
                                                cadastro.getEnderecoEntrega(pedidoGourmet.getEnderecoEntrega()).setTaxaEntrega(valor);
                                                pedidoGourmet.setEntregaTaxaValor(valor);
                                                // CPF/CNPJ validation is switched off only for this
                                                // save, so storing a fee is not blocked by document
                                                // checks; it is switched back on in both the success
                                                // path and the error path.
                                                cadastro.setCNPJCPFValidate(false);
                                                cadastroDB.save(cadastro);
                                                cadastro.setCNPJCPFValidate(true);
                                            } catch (Exception ex) {
                                                cadastro.setCNPJCPFValidate(true);
                                                MensagemView.show(PedidoVendaView.this, "Erro: " + ex.getMessage(), MensagemView.MensageTipo.ERRO);
                                            }
                                        }
                                    });

                                } catch (Exception ex) {
                                    MensagemView.show(PedidoVendaView.this, "Erro: " + ex.getMessage(), MensagemView.MensageTipo.ERRO);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        }
        else
            pedidoGourmet.setEntregaTaxaValor(taxaEntrega);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base class always sees the key first; while the entry tab is showing, that tab's
        // answer takes the place of the base result.
        boolean result = super.onKeyDown(keyCode, event);

        // Page indexes match mFragments. When the order is finalised DigitacaoFrag is null, so the
        // comparison below never matches.
        Fragment frag = mFragments.get(mViewPager.getCurrentItem());
        if (frag == DigitacaoFrag)
            return DigitacaoFrag.onKeyDown(keyCode, event);

        return result;
    }

    /**
     * Reads the order id and type from the intent extras. Bundle.getInt returns 0 for a missing
     * key, so PedidoID is non-null whenever there are extras. "tipo" must be a valid ordinal of
     * Pedido.GourmetTipo, or values()[...] throws an index error.
     */
    public void VerificaParametrosInicializacao() {
        Intent it = getIntent();
        if (it != null) {
            Bundle params = it.getExtras();
            if (params != null) {
                PedidoID = params.getInt("id");
                PedidoTipo = Pedido.GourmetTipo.values()[params.getInt("tipo")];
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Finalised orders get an empty menu, so there is no save action for them.
        if (isPedidoFinalizado())
            return true;

        getMenuInflater().inflate(R.menu.menu_cadastro, menu);

        // Save is handled through this activity's onMenuItemClick rather than through
        // onOptionsItemSelected.
        menu.findItem(R.id.menu_cadastro_salvar).setOnMenuItemClickListener(this);

        return true;
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_cadastro_salvar) {
            // The menu save uses the default flow: save, replicate, then print the kitchen ticket.
            salvar();
        }
        // Returning false leaves the click unconsumed, so Android still passes it on to
        // onOptionsItemSelected.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs the close animation whenever the activity pauses.
        FuncoesUteis.setAnimacaoFecharActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Finalised orders close at once; editable ones ask for confirmation and then finish
        // without saving, so unsaved items are dropped.
        if (isPedidoFinalizado()) {
            super.onBackPressed();
            return;
        }

        FuncoesUteis.Confirmacao(getString(R.string.Cancelar), getString(R.string.TemCertezaQueDesejaCancelar), this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PedidoVendaView.this.finish();
                    }
                },
                null);
    }


    @Override
    public void onNovoEndereco() {
        try {
            Intent it = new Intent(this, ClientesCadastroEnderecoEntregaView.class);
            it.putExtra("operacao", SubMenuDialog.SubMenuTipo.NOVO.ordinal());
            it.putExtra("acao_tipo", ClientesCadastroEnderecoEntregaView.AcaoTipo.DIGITACAO_PEDIDO.ordinal());

            Cadastro cadastro = new Cadastro();
            CadastroDB cadastroDB = new CadastroDB();
            cadastroDB.getCadastro(pedidoGourmet.getCadastroInteger(), cadastro);

            CadastroEndereco cadastroEndereco = new CadastroEndereco();
            cadastroEndereco.setFk_cadastroInteger(cadastro.getId());
            cadastroEndereco.setTipo_endereco(CadastroEndereco.CadastroEnderecoTipo.ENTREGA);
            cadastro.AddEnderecoEntrega(cadastroEndereco);

            ClientesCadastroEnderecoEntregaView.Inicializar(cadastro, cadastroDB, cadastroEndereco);
            startActivityForResult(it, ClientesCadastroEnderecoEntregaView.CLIENTE_CADASTRO_NOVA_ENTREGA);
        } catch (Exception ex){
            MensagemView.show(this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onClickSalvar() {
        salvar();
    }

    /**
     * These four overloads are fragment callbacks that forward to the matching startPizzaActivity
     * variant.
     */
    @Override
    public void onClickPizza() {
        startPizzaActivity();
    }

    @Override
    public void onClickPizza(PedidoItemGourmet value) {
        startPizzaActivity(value.getAgrupamento());
    }

    @Override
    public void onClickPizza(Pizza value) {
        startPizzaActivity(value);
    }

    @Override
    public void onClickPizza(ProdutoLoockupGourmet value) {
        startPizzaActivity(value);
    }

    /**
     * Starts a new pizza: the user must pick a pizza type (the selector is not optional), and the
     * pizza is then built from the order for that type.
     */
    private void startPizzaActivity() {
        EnumSelectorDialog dialog = new EnumSelectorDialog(this,
                "Selecione o tipo de pizza",
                null,
                PizzaController.TipoPizza.class);
        dialog.setOpcional(false);
        dialog.openSingleChoiceSelection(null, new EnumSelectorDialog.OnSingleChoiceSelectionListener() {
            @Override
            public void onItemSelected(Enum value) {
                try {
                    startPizzaActivity(PizzaUtils.pedidoToPizza(pedidoGourmet, (PizzaController.TipoPizza) value));
                } catch (Exception e) {
                    MensagemView.show(PedidoVendaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Edits an existing pizza by rebuilding it from the item group the selected item belongs to.
     */
    private void startPizzaActivity(PedidoItemAgrupamento value) {
        try {
            startPizzaActivity(PizzaUtils.pedidoToPizza(pedidoGourmet, value));
        } catch (Exception e) {
            MensagemView.show(PedidoVendaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Starts a pizza from a product, using the order's price table to build it.
     */
    private void startPizzaActivity(ProdutoLoockupGourmet value) {
        try {
            startPizzaActivity(PizzaUtils.produtoToPizza(pedidoGourmet.getTabelaPrecoInteger(), value.getId()));
        } catch (Exception e) {
            MensagemView.show(PedidoVendaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Every pizza path ends here: the pizza is sent as a parcelable, and the edited one returns
     * under the same extra to onActivityResult with PIZZA_REQUEST.
     */
    private void startPizzaActivity(Pizza value) {
        Intent it = new Intent(this, PizzaActivity.class);
        it.putExtra(PizzaActivity.EXTRA_PIZZA, PizzaUtils.pizzaToParcelable(value));
        startActivityForResult(it, PIZZA_REQUEST);
    }

    /**
     * Closes the order. It saves first, so the close works on the current data, then runs
     * PedidoBaixa with the close-order module code. On success it returns RESULT_OK with the print
     * flag and the order id and finishes; on error it finishes once the message is acknowledged.
     * Saving errors are thrown to the caller.
     */
    public void BaixarPedido() throws Exception {
        PedidoGourmetDB.getInstance().Save(pedidoGourmet);
        PedidoBaixa.execute(this, pedidoGourmet.getId(), gourmetMobileModulos.SysModulo_BaixaPedido, new PedidoBaixa.Listener() {
            @Override
            public void onSucesso(int pedidoID) {
                Toast.makeText(PedidoVendaView.this, "Baixa efetuada com sucesso", Toast.LENGTH_LONG).show();
                Intent it = new Intent();
                it.putExtra(PEDIDO_VENDA_IMPRIMIR_EXTRA_NAME, true);
                it.putExtra(PEDIDO_VENDA_ID_EXTRA_NAME, pedidoID);
                PedidoVendaView.this.setResult(RESULT_OK, it);
                PedidoVendaView.this.finish();
            }

            @Override
            public void onErro(Exception e) {
                MensagemView.show(PedidoVendaView.this,
                        FuncoesUteis.getExceptionMessage(e),
                        MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
                            @Override
                            public void OnClickOK() {
                                finish();
                            }
                        });
            }

            // PedidoBaixa can change the order on its side, so it is reloaded into pedidoGourmet
            // here.
            @Override
            public void afterAtualizarPedido() {
                RecarregarPedido();
            }

            // After validation the kitchen ticket is printed without finishing, because the close
            // flow is still running.
            @Override
            public void afterValidarPedido() {
                ImprimirCozinha(false);
            }

            // Payment types listed here are not offered during this close.
            @Override
            public ArrayList<TiposComum.TipoPgto> onGetTiposPagamentoNaoSuportados() {
                return new ArrayList<>(Arrays.asList(TiposComum.TipoPgto.TEF,
                        TiposComum.TipoPgto.TEF_CARTEIRA_DIGITAL,
                        TiposComum.TipoPgto.TEF_DEBITO,
                        TiposComum.TipoPgto.TEF_CREDITO,
                        TiposComum.TipoPgto.PIX,
                        TiposComum.TipoPgto.PIXESTATICO,
                        TiposComum.TipoPgto.CREDITOENCOMENDA,
                        TiposComum.TipoPgto.TROCADEVOLUCAO,
                        TiposComum.TipoPgto.CONVENIO,
                        TiposComum.TipoPgto.VENDAFUNC));
            }
        });
    }

    /**
     * Lets the user choose between the bill, NFC-e or SAT. The bill is printed directly. The other
     * two produce a fiscal note with the model given by the chosen type, and the reprint flag is
     * passed along.
     */
    public void ImprimirPedido() {
        PedidoImpressaoTipoDialog.show(this, pedidoGourmet.getId(),
                new PedidoImpressaoTipoDialog.PedidoImpressaoTipo[]{
                        PedidoImpressaoTipoDialog.PedidoImpressaoTipo.CONTA,
                        PedidoImpressaoTipoDialog.PedidoImpressaoTipo.NFCE,
                        PedidoImpressaoTipoDialog.PedidoImpressaoTipo.SAT},
                new PedidoImpressaoTipoDialog.Listener() {

            @Override
            public void onGetPedidoImpressaoTipo(PedidoImpressaoTipoDialog.PedidoImpressaoTipo tipo, boolean reimprimir, String impressora, ReplicadorConfig.ReplicadorTipoImpressao tipoImpressao, Integer nroDeVias) {
                try {
                    if (tipo == PedidoImpressaoTipoDialog.PedidoImpressaoTipo.CONTA) {
                        ImprimirConta();
                        return;
                    }
                    gerarNotaFiscal(pedidoGourmet.getId(), tipo.getModelo(), reimprimir);
                } catch (Exception ex) {
                    MensagemView.show(PedidoVendaView.this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
                }
            }

            @Override
            public void onErro(Exception e) {
                MensagemView.show(PedidoVendaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
        }, true);
    }

    /**
     * Generates the fiscal note through replication. When the result has note text it is shown and
     * the screen closes on OK. When it has none, only a toast appears and the screen stays open.
     */
    private void gerarNotaFiscal(int pedidoID, TiposComum.NotaFiscalModelo modelo, boolean reimprimir) throws Exception {

        ControleReplicacaoGerarNota controleReplicacaoGerarNota = new ControleReplicacaoGerarNota();
        controleReplicacaoGerarNota.setPedidoID(pedidoID);
        controleReplicacaoGerarNota.setModelo(modelo);
        controleReplicacaoGerarNota.setReimprimir(reimprimir);

        GerarNotaFiscal.execute(this, controleReplicacaoGerarNota, null, new GerarNotaFiscal.Listener() {
            @Override
            public void onSucesso(int idNota, String nota) {
                if (nota != null && !nota.trim().equals("")){
                    MensagemView.show(PedidoVendaView.this, "Nota Fiscal gerada com sucesso.\n\n" + nota, MensagemView.MensageTipo.AVISO, new MensagemView.OnMensageClickOK() {
                        @Override
                        public void OnClickOK() {
                            finish();
                        }
                    });
                }else
                    Toast.makeText(PedidoVendaView.this, "Nota Fiscal gerada com sucesso", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onErro(Exception e) {
                MensagemView.show(PedidoVendaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }

            @Override
            public void afterAtualizarPedido() {
                RecarregarPedido();
            }
        });
    }

    /**
     * Prints the bill. A finalised order is printed as it is. Otherwise every item must already be
     * saved: if getListItensNovos is not empty, an error is shown and nothing is printed. In the
     * normal case the user first picks the payment types.
     */
    public void ImprimirContaValidacao() {
        try {
            if (isPedidoFinalizado()) {
                ImprimirConta();
                return;
            }

            if (pedidoGourmet.getListItensNovos().size() > 0) {
                MensagemView.show(this, getString(R.string.ValidacaoImpressaoConta), MensagemView.MensageTipo.ERRO);
                return;
            }
            getFormaPagamento();
        } catch (Exception ex) {
            MensagemView.show(PedidoVendaView.this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onGetTaxa(Float taxa){
        pedidoGourmet.setEntregaTaxaValor(taxa);

        TaxaEntregaRegiao = taxa;
    }

    @Override
    public void onError(String msg){
        MensagemView.show(this, msg, MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
            @Override
            public void OnClickOK() {
                finish();
            }
        });
    }

    /**
     * Last known delivery fee, set from the stored order fee or from a region lookup; it stays
     * null when neither happened.
     */
    private Float TaxaEntregaRegiao;

    @Override
    public Float getTaxa(){
        return TaxaEntregaRegiao;
    }

    @Override
    public boolean isPedidoFinalizado() {
        return
                pedidoGourmet.getStatus() == TiposComum.PedidoStatus.BAIXADO ||
                        pedidoGourmet.getStatus() == TiposComum.PedidoStatus.FATURADO ||
                        pedidoGourmet.getStatus() == TiposComum.PedidoStatus.CANCELADO;
    }

    @Override
    public Pedido.GourmetTipo getTipoPedido() {
        return PedidoTipo;
    }

    /**
     * One row of the payment-type dialog: its current tick, the id of its pre-till item (0 when
     * none exists yet) and the payment type id.
     */
    private class TipoPagamentoItem {
        private boolean mSelecionado;
        private int mPreCaixaItemId;
        private int mTipoPagamentoId;
    }

    /**
     * Lists the active payment types usable in sales, ticking those that already have a pre-till
     * item for this order, and sends the user's choice to gerarPreCaixa. When no type is found,
     * the bill is saved and printed with no dialog.
     */
    private void getFormaPagamento() throws Exception {
        // The LEFT JOIN keeps every payment type; PCI._ID is non-null only where this order
        // already has a pre-till item, which gives SELECIONADO 1 and the item id, and 0 otherwise.
        Cursor cursor = BaseDados.getInstance().select("SELECT TP._id, " +
                        "(TP.DESCRICAO)DESCRICAO, " +
                        "(CASE WHEN PCI._ID IS NULL THEN 0 ELSE 1 END)SELECIONADO, " +
                        "(COALESCE(PCI._ID, 0))ID_PRE_CAIXA_ITEM " +
                        "FROM TIPO_PAGAMENTO TP " +
                        "LEFT JOIN PRE_CAIXA_ITEM PCI ON (PCI.FK_TIPO_PAGAMENTO = TP._ID AND PCI.FK_PEDIDO = ?) " +
                        "WHERE TP.VENDA_UTILIZA = ? and TP.STATUS = ?" +
                        "ORDER BY TP._ID DESC",
                new String[] {
                        String.valueOf(pedidoGourmet.getId()),
                        "S",
                        String.valueOf(TipoPagamento.TipoPagamentoStatus.ATIVO.ordinal())
                });
        if ((cursor != null) && cursor.moveToFirst()) {
            // The labels, ticks and itens all use the cursor position as their index, so the
            // dialog's "which" points to the same row in itens.
            final CharSequence[] cs = new CharSequence[cursor.getCount()];
            final boolean[] checkedItems = new boolean[cursor.getCount()];
            final ArrayList<TipoPagamentoItem> itens = new ArrayList<>();

            cursor.moveToFirst();
            do {
                cs[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex("DESCRICAO"));
                checkedItems[cursor.getPosition()] = (cursor.getInt(cursor.getColumnIndex("SELECIONADO")) == 1);
                TipoPagamentoItem item = new TipoPagamentoItem();
                item.mSelecionado = checkedItems[cursor.getPosition()];
                item.mPreCaixaItemId = cursor.getInt(cursor.getColumnIndex("ID_PRE_CAIXA_ITEM"));
                item.mTipoPagamentoId = cursor.getInt(cursor.getColumnIndex("_id"));

                itens.add(item);
            } while (cursor.moveToNext());
            cursor.close();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMultiChoiceItems(cs, checkedItems,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // Only the in-memory tick changes here; nothing is saved until OK is
                            // pressed.
                            itens.get(which).mSelecionado = isChecked;
                        }
                    });

            builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gerarPreCaixa(itens);
                }
            });

            builder.setNegativeButton(R.string.Cancelar, null);

            // The dialog cannot be dismissed by tapping outside; Cancel leaves the order as it was
            // and prints nothing.
            builder.setCancelable(false);

            builder.setTitle(R.string.Tipo_Pagamento);
            builder.show();
        }else salvar(TipoImpressao.CONTA);
    }

    /**
     * Brings the order's pre-till items in line with the dialog, then saves and prints the bill.
     * For example, a type ticked with no existing item adds a new PreCaixaItem, while a type
     * unticked that had item 7 removes the pre-till item with id 7. Rows ticked with an item, or
     * unticked with none, are left alone.
     */
    private void gerarPreCaixa(ArrayList<TipoPagamentoItem> itens){
        for (int i = 0; i < itens.size(); i++){
            // Já existe e continua selecionado
            if (itens.get(i).mPreCaixaItemId != 0 && itens.get(i).mSelecionado)
                continue;

            if (itens.get(i).mPreCaixaItemId != 0 && !itens.get(i).mSelecionado){
                // Searches the order's pre-till items by id and stops after the first match, since
                // removing changes the list.
                for (int x = 0; x < pedidoGourmet.getPreCaixaItens().size(); x++){
                    PreCaixaItem p = pedidoGourmet.getPreCaixaItens().get(x);
                    if (p.getId() == itens.get(i).mPreCaixaItemId){
                        pedidoGourmet.RemovePreCaixaItem(p);
                        break;
                    }
                }
            }
            else if (itens.get(i).mPreCaixaItemId == 0 && itens.get(i).mSelecionado) {
                PreCaixaItem pci = new PreCaixaItem();

                pci.setFk_tipo_pagamentoInteger(itens.get(i).mTipoPagamentoId);
                pedidoGourmet.AddPreCaixaItem(pci);
            }
        }

        salvar(TipoImpressao.CONTA);
    }

    /**
     * Kitchen print that closes the screen on success.
     */
    public void ImprimirCozinha() {
        ImprimirCozinha(true);
    }


    /**
     * Kitchen print for the whole order; 0 is passed as the item id.
     */
    public void ImprimirCozinha(boolean pFinalizarOnSucesso) {
        ImprimirCozinha(pFinalizarOnSucesso, 0);
    }

    /**
     * Replicates a kitchen print request for this order and the given item id. The screen closes
     * on success only when pFinalizarOnSucesso is true, and on error a message is shown and the
     * screen stays open.
     */
    public void ImprimirCozinha(final boolean pFinalizarOnSucesso, int pPedidoItemID) {
        ControleReplicacaoImpressao ctrRepImpressao = new ControleReplicacaoImpressao();
        ctrRepImpressao.setPedidoID(pedidoGourmet.getId());
        ctrRepImpressao.setPedidoItemID(pPedidoItemID);
        ctrRepImpressao.setImpressaoTipo(ControleReplicacaoImpressao.ReplicacaoImpressaoTipo.COZINHA);
        ctrRepImpressao.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                if (pFinalizarOnSucesso) {
                    PedidoVendaView.this.finish();
                }
            }

            @Override
            public void OnErro() {
                MensagemView.show(PedidoVendaView.this, getString(R.string.ErroNaImpressaoDoPedido), MensagemView.MensageTipo.ERRO);
            }
        });
        ctrRepImpressao.execute(this);
    }

    /**
     * Replicates a bill print on the gourmet mini-printer and closes the screen on success.
     */
    public void ImprimirConta() {
        ControleReplicacaoImpressao ctrRepImpressao = new ControleReplicacaoImpressao();
        ctrRepImpressao.setPedidoID(pedidoGourmet.getId());
        ctrRepImpressao.setImpressaoTipo(ControleReplicacaoImpressao.ReplicacaoImpressaoTipo.PEDIDO);
        ctrRepImpressao.setImpressaoMiniTipo(ControleReplicacaoImpressao.ReplicacaoImpressaoMiniTipoTipo.MINI_IMPRESSORA_GOURMET);
        ctrRepImpressao.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                PedidoVendaView.this.finish();
            }

            @Override
            public void OnErro() {
                MensagemView.show(PedidoVendaView.this, getString(R.string.ErroNaImpressaoConta), MensagemView.MensageTipo.ERRO);
            }
        });
        ctrRepImpressao.execute(this);
    }

    /**
     * The default save prints the kitchen ticket afterwards.
     */
    private void salvar() {
        salvar(TipoImpressao.COZINHA);
    }

    /**
     * The print that follows a successful save and replication.
     */
    private enum TipoImpressao{
        COZINHA,
        CONTA,
    }

    /**
     * Saves the order, replicates it and its customer, then reloads and prints. The bill path adds
     * one to the copy count before saving, so each bill printed this way is counted. When
     * replication fails, the order is still reloaded so the screen shows what was saved, and an
     * error is shown instead of printing.
     */
    private void salvar(final TipoImpressao pTipoImpressao){
        // Focus is cleared on the current view, if any, before the order is written.
        if (getCurrentFocus() != null)
            getCurrentFocus().clearFocus();
        try {
            if (pTipoImpressao == TipoImpressao.CONTA)
                pedidoGourmet.setPedidoNroVias(pedidoGourmet.getPedidoNroVias() + 1);

            PedidoGourmetDB.getInstance().Save(pedidoGourmet);
            ControleReplicacaoEnvioRegistro cer = new ControleReplicacaoEnvioRegistro();
            cer.BuscaPedidos(pedidoGourmet.getId());
            cer.BuscaCadastro(pedidoGourmet.getCadastroInteger());
            cer.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    try {
                        // Reloads before printing so the tabs show the stored state, including ids
                        // assigned by the save.
                        PedidoVendaView.this.RecarregarPedido();

                        switch (pTipoImpressao) {
                            case CONTA:
                                ImprimirConta();
                                break;
                            case COZINHA:
                                ImprimirCozinha();
                                break;
                            default:
                                throw new Exception("Tipo de impressão não implementada!");
                        }
                    } catch (Exception e) {
                        MensagemView.show(PedidoVendaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                    }
                }

                @Override
                public void OnErro() {
                    PedidoVendaView.this.RecarregarPedido();
                    MensagemView.show(PedidoVendaView.this, getString(R.string.ErroEnviarPedidoReplicacao), MensagemView.MensageTipo.ERRO);
                }
            });
            cer.execute(this);
        } catch (Exception ex) {
            MensagemView.show(this, "Erro ao salvar pedido: " + ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Reads the order again by id into the same object, then rebuilds its item list, which fires
     * onSetListItens so the entry tab redraws.
     */
    public void RecarregarPedido() {
        try {
            PedidoGourmetDB.getInstance().getPedido(pedidoGourmet.getId(), pedidoGourmet);
            pedidoGourmet.SetListItens();
        } catch (Exception ex) {
            MensagemView.show(this, getString(R.string.ErroRecarregarPedidoEnvio) + FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. The request codes are tested one after another, and
        // each reads its own extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == CardapioView.CARDAPIO_REQUEST) {
                // Pegar os produtos do cardapio
                if (data.hasExtra(PedidoItemParcelable.ARRAY_LIST_EXTRA_NAME)) {
                    ArrayList<PedidoItemParcelable> produtosCardapio = data.getExtras().getParcelableArrayList(PedidoItemParcelable.ARRAY_LIST_EXTRA_NAME);
                    setProdutosCardapio(produtosCardapio);
                }
            }

            if (requestCode == PIZZA_REQUEST) {
                if (data.hasExtra(PizzaActivity.EXTRA_PIZZA)) {
                    setProdutosPizza(PizzaUtils.parcelableToPizza(data.getParcelableExtra(PizzaActivity.EXTRA_PIZZA)));
                }
            }

            if (requestCode == ClientesCadastroEnderecoEntregaView.CLIENTE_CADASTRO_NOVA_ENTREGA) {
                if (data.hasExtra(ClientesCadastroEnderecoEntregaView.CLIENTE_CADASTRO_ENTREGA_ID_EXTRA_NAME)) {
                    try {
                        // The new delivery address becomes the order's address and the other-info
                        // tab redraws it. A result without an address id reopens the address
                        // picker instead.
                        pedidoGourmet.setEnderecoEntregaInteger(data.getIntExtra(ClientesCadastroEnderecoEntregaView.CLIENTE_CADASTRO_ENTREGA_ID_EXTRA_NAME, 0));
                        OutraInfoFrag.setLayoutEnderecoEntrega();
                    }catch (Exception ex){
                        MensagemView.show(this, getString(R.string.ErroNaImpressaoDoPedido), MensagemView.MensageTipo.ERRO);
                        return;
                    }
                } else
                    OutraInfoFrag.showEnderecoEntregaDialog();
            }
        }
    }

    /**
     * Merges the menu selection into the unsaved items. For plain products, the quantity chosen on
     * the menu becomes the new total for that product: a lower total takes the difference from the
     * matching items, and a higher one adds a single item for the difference. Grid, combo and
     * assembly products are always added as new entries. New items whose product has garnishes are
     * queued for the garnish dialogs, which open after the loop.
     */
    private void setProdutosCardapio(ArrayList<PedidoItemParcelable> pProdutos) {
        if (pProdutos == null)
            return;

        try {
            float totalQuantAtual;
            float quantNova;
            float quantAjuste;

            PedidoItemGourmet pedidoItem;
            ArrayList<PedidoItemGourmet> itensNovos = new ArrayList<>();
            for (int x = 0; x < pProdutos.size(); x++) {
                PedidoItemParcelable item = pProdutos.get(x);
                switch (item.getTipo()) {
                    case PRODUTO:
                        totalQuantAtual = getTotalQuantAtual(item.getId());
                        quantNova = item.getQuantidadeCardapio();
                        // Lowering the total: the negative difference is applied to the matching
                        // items in order, and any part left over moves on. For example, items of 2
                        // and 3 with a new total of 1 give -4; the first becomes -2 and is
                        // removed, leaving -2 for the second, which becomes 1.
                        if (quantNova < totalQuantAtual) {
                            quantAjuste = (quantNova - totalQuantAtual);
                            for (int y = 0; y < pedidoGourmet.getPedidoItensNovos().size(); y++) {
                                if (((PedidoItemGourmet) pedidoGourmet.getPedidoItensNovos().get(y)).getProdutoInteger().intValue() == item.getId()) {
                                    float quantItem = (((PedidoItemGourmet) pedidoGourmet.getPedidoItensNovos().get(y)).getQuantidade() + quantAjuste);
                                    quantAjuste = 0;
                                    if (quantItem < 0)
                                        quantAjuste = quantItem;
                                    ((PedidoItemGourmet) pedidoGourmet.getPedidoItensNovos().get(y)).setQuantidade(quantItem);
                                    // An item is removed when the integer part of its quantity is
                                    // zero or less; the index steps back because removal shifts
                                    // the next item into slot y.
                                    if (((PedidoItemGourmet) pedidoGourmet.getPedidoItensNovos().get(y)).getQuantidade().intValue() <= 0) {
                                        pedidoGourmet.RemoveItem(((PedidoItemGourmet) pedidoGourmet.getPedidoItensNovos().get(y)));
                                        // The next item moved into slot y.
                                        y--;
                                    }
                                }
                            }
                        }

                        // Raising the total: a single new item carries only the difference, so a
                        // total of 2 raised to 5 adds an item with quantity 3.
                        if (quantNova > totalQuantAtual) {
                            pedidoItem = new PedidoItemGourmet();
                            pedidoItem.setTabelaPrecoInteger(pedidoGourmet.getTabelaPrecoInteger());
                            // The seller is the logged-in user's employee when the parameters say
                            // so, and otherwise the configured default seller.
                            if (Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO)
                                pedidoItem.setVendedorInteger(ControleAcesso.getInstance().getUser_current().getFk_funcionario());
                            else
                                pedidoItem.setVendedorInteger(Parametros.getInstace().getVendedorInteger());
                            pedidoItem.setProdutoInteger(item.getId());
                            pedidoItem.setQuantidade(quantNova - totalQuantAtual);
                            // Only products that have garnishes configured and a non-empty garnish
                            // list go on to the garnish dialogs.
                            if (((ProdutoLoockupGourmet) pedidoItem.getProduto()).getGuarnicoes() > 0 && ((ProdutoLoockupGourmet) pedidoItem.getProduto()).getGuanicoes().size() > 0)
                                itensNovos.add(pedidoItem);
                            pedidoGourmet.AddItem(pedidoItem);
                        }
                        break;
                    case PRODUTO_GRADE:
                        setPizzaToPedidoItem(item.getPizza());
                        break;
                    case PRODUTO_COMBO:
                        setComboParcelableToPedidoItem(item.getComboParcelable());
                        break;
                    case PRODUTO_MONTAGEM:
                        setMontagemParcelableToPedidoItem(item.getMontagemParcelable());
                        break;
                }
            }

            // Runs after the loop so that all items are already in the order before any garnish
            // dialog opens.
            setGuarnicoesItensNovos(itensNovos);
        } catch (Exception ex) {
            MensagemView.show(this, "Erro ao incluir produtos do cardápio: " + ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    private void setPizzaToPedidoItem(Pizza pizza) throws Exception {
        PizzaUtils.pizzaToPedido(pizza, pedidoGourmet);
    }

    /**
     * Turns a meal assembly into one order item: each chosen option becomes a garnish of that
     * item, its value being the option's extra value plus the option value. The item's unit value
     * goes up by the sum of those values; for example, options worth 2 + 10 and 0 + 5 add 17. The
     * product comes from the first option's combo, and stays 0 if the assembly has no options.
     */
    private void setMontagemParcelableToPedidoItem(MontagemParcelable montagemParcelable) throws Exception {
        PedidoItemAgrupamento agrupamento = new PedidoItemAgrupamento();
        agrupamento.setTipo(PedidoItemAgrupamento.AgrupamentoTipo.MONTAGEM_REFEICAO);
        float valorTotal = 0;

        PedidoItemGourmet pedidoItem = new PedidoItemGourmet();
        Integer produtoID = 0;

        for (int i = 0; i < montagemParcelable.getItens().size(); i++) {
            ProdutoComboOpcaoItem opcaoItem = new ProdutoComboOpcaoItem();
            opcaoItem.LoadDB(montagemParcelable.getItens().get(i).getID());

            valorTotal += opcaoItem.getValorAdicional() + opcaoItem.getProdutoComboOpcao().getValorOpcao();

            if (Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO)
                pedidoItem.setVendedorInteger(ControleAcesso.getInstance().getUser_current().getFk_funcionario());
            else pedidoItem.setVendedorInteger(Parametros.getInstace().getVendedorInteger());

            if (produtoID != null && produtoID == 0)
                produtoID = opcaoItem.getProdutoComboOpcao().getProdutoCombo().getProdutoInteger();

            // guanicao
            PedidoItemGuarnicaoGourmet guarnicao = new PedidoItemGuarnicaoGourmet();
            // The garnish is linked to the item's id as it stands at this moment, before the item
            // is added to the order.
            guarnicao.Novo();
            guarnicao.setValor(opcaoItem.getValorAdicional() + opcaoItem.getProdutoComboOpcao().getValorOpcao());
            guarnicao.setProdutoInteger(opcaoItem.getProdutoInteger());
            guarnicao.setTipo(ProdutoGuarnicao.ProdutoGuarnicaoTipo.MONTAGEM_REFEICAO);
            guarnicao.setOpcao(opcaoItem.getProdutoComboOpcao().getOpcao());
            guarnicao.setFk_PedidoItemInteger(pedidoItem.getId());
            pedidoItem.AddMontagemGuarnicao(guarnicao);
        }

        pedidoItem.setProdutoInteger(produtoID);
        pedidoItem.setUnitValor(pedidoItem.getUnitValor() + valorTotal);
        pedidoItem.setAgrupamento(agrupamento);
        pedidoGourmet.AddItem(pedidoItem);
    }

    /**
     * Turns a combo into one order item per chosen option, each priced at the option value plus
     * its extra value. All of them share the same agrupamento instance, which keeps them grouped
     * as one combo.
     */
    private void setComboParcelableToPedidoItem(ComboParcelable comboParcelable) throws Exception {
        PedidoItemAgrupamento agrupamento = new PedidoItemAgrupamento();
        agrupamento.setTipo(PedidoItemAgrupamento.AgrupamentoTipo.COMBO);

        for (int i = 0; i < comboParcelable.getItens().size(); i++) {
            PedidoItemGourmet pedidoItem = new PedidoItemGourmet();
            ProdutoComboOpcaoItem opcaoItem = new ProdutoComboOpcaoItem();
            opcaoItem.LoadDB(comboParcelable.getItens().get(i).getID());

            pedidoItem.setProdutoInteger(opcaoItem.getProdutoInteger());
            pedidoItem.setUnitValor(opcaoItem.getProdutoComboOpcao().getValorOpcao() + opcaoItem.getValorAdicional());

            if (Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO)
                pedidoItem.setVendedorInteger(ControleAcesso.getInstance().getUser_current().getFk_funcionario());
            else pedidoItem.setVendedorInteger(Parametros.getInstace().getVendedorInteger());
            pedidoItem.setAgrupamento(agrupamento);
            pedidoGourmet.AddItem(pedidoItem);
        }
    }

    /**
     * Adds up the quantities of the unsaved items for one product; for example, items of 2 and 3
     * of that product give 5. Items of other products, and items already saved, are not counted.
     */
    private float getTotalQuantAtual(Integer pProdutoID) {
        float toReturn = 0;
        for (int x = 0; x < pedidoGourmet.getPedidoItensNovos().size(); x++) {
            PedidoItemGourmet pi = ((PedidoItemGourmet) pedidoGourmet.getPedidoItensNovos().get(x));
            if (pProdutoID.intValue() == pi.getProdutoInteger().intValue()) {
                toReturn += pi.getQuantidade();
            }
        }
        return toReturn;
    }

    /**
     * Opens the garnish dialog for the last queued item. Its close handler removes that item and
     * calls this method again, so the dialogs open one after another from last to first. The
     * order's item list is rebuilt only after the last dialog closes; an empty queue returns at
     * once.
     */
    private void setGuarnicoesItensNovos(final ArrayList<PedidoItemGourmet> pItensNovos) throws Exception {
        if (pItensNovos.size() == 0)
            return;

        final PedidoItemGourmet pedidoItem = pItensNovos.get(pItensNovos.size() - 1);
        PedidoGuarnicaoDialog.showDialog(this, pedidoItem, ProdutoGuarnicao.ProdutoGuarnicaoTipo.GUARNICAO, new PedidoGuarnicaoDialog.PedidoGuarnicaoDialogListener() {
            @Override
            public void onCloseDialog() {
                try {
                    pItensNovos.remove(pedidoItem);
                    setGuarnicoesItensNovos(pItensNovos);

                    if (pItensNovos.size() == 0)
                        pedidoGourmet.SetListItens();
                } catch (Exception ex) {
                    MensagemView.show(PedidoVendaView.this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
                }
            }

        });
    }

    /**
     * Adds the pizza returned by PizzaActivity to the order; a failure is logged and shown, and
     * the order is left as it stood when the error happened.
     */
    private void setProdutosPizza(Pizza pizza) {
        try {
            setPizzaToPedidoItem(pizza);
        } catch (Exception ex) {
            Log.e("PedidoVendaView", "setProdutosPizza", ex);
            MensagemView.show(this, "Erro ao incluir pizza: " + ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragments.get(position).getTitle();
        }
    }
}
