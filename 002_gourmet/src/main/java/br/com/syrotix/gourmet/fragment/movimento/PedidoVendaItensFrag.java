/*
 * Shows the items of one order in a list, together with the product, couvert, service, delivery
 * and grand totals, all bound one way to the PedidoGourmet passed to Inicializar. Three buttons
 * call the host activity's bill, print and settle actions. The host must implement
 * PedidoVendaFragListener, which supplies whether the order is closed, its type and the pizza
 * editor; onActivityCreated checks this before wiring listeners and bindings. Tapping a row picks
 * an editor from the item's grouping type. Every dialog it opens gets the order's SetListItens as
 * its close callback, so the list is rebuilt afterwards.
 */
package br.com.syrotix.gourmet.fragment.movimento;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import bindroid.BindingMode;
import bindroid.ValueConverter;
import bindroid.converters.ListViewSimpleAdapterConverter;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.dialog.ProdutoComboInfoDialog;
import br.com.syrotix.gourmet.dialog.ProdutoInfoDialog;
import br.com.syrotix.gourmet.dialog.ProdutoMontagemInfoDialog;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemAgrupamento;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.view.PedidoVendaView;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.fragment.BaseFragment;
import melbeTec.model.pedido.Pedido;
import melbeTec.utils.GenericUtils;

/**
 * "Itens" tab of the order screen: every item of the order (sent and new) with the order totals,
 * and the bill, print and settle actions of the host PedidoVendaView. The list and the totals are
 * bound to the order, so they follow its recalculations.
 */
public class PedidoVendaItensFrag extends BaseFragment implements View.OnClickListener {

    /**
     * Must be set before onActivityCreated, because both the bindings and the row taps read it.
     */
    protected PedidoGourmet mPedido;

    @Override
    public String getTitle() {
        return "Itens";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is inflated without a parent; the fragment manager attaches the returned root.
        return inflater.inflate(R.layout.fragment_ped_venda_itens, null);
    }

    /**
     * Must be called before the fragment's activity is created.
     */
    public void Inicializar(PedidoGourmet pPedido) {
        this.mPedido = pPedido;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Failing here, with a readable message, stops setup before getListener's cast could
            // fail later.
            if (!(getActivity() instanceof PedidoVendaFragListener))
                throw new Exception("Interface PedidoVendaFragListener não implementada!");

            // Listeners come before bindings; both need getView, which exists once onCreateView
            // has returned.
            iniciaComponentes();
            dataBinding();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "onActivityCreated", e);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private PedidoVendaFragListener getListener() {
        // Relies on the interface check made in onActivityCreated.
        return (PedidoVendaFragListener) getActivity();
    }

    private void iniciaComponentes() {
        getView().findViewById(R.id.PedVendaItensFrag_btnConta).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaItensFrag_btnImprimir).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaItensFrag_btnBaixar).setOnClickListener(this);

        // A closed order is already settled.
        if (getListener().isPedidoFinalizado())
            getView().findViewById(R.id.PedVendaItensFrag_btnBaixar).setVisibility(View.GONE);

        // Couvert and service fee apply to tables and comandas only, the delivery fee to delivery
        // orders only.
        Pedido.GourmetTipo tipo = getListener().getTipoPedido();
        // For example, MESA shows couvert and service, and DELIVERY shows only the delivery fee;
        // any other type hides all three fee rows.
        boolean mesaComanda = (tipo == Pedido.GourmetTipo.MESA || tipo == Pedido.GourmetTipo.COMANDA);
        getView().findViewById(R.id.PedVendaItensFrag_lyCouvert).setVisibility(mesaComanda ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.PedVendaItensFrag_lyServico).setVisibility(mesaComanda ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.PedVendaItensFrag_lyEntrega).setVisibility(tipo == Pedido.GourmetTipo.DELIVERY ? View.VISIBLE : View.GONE);

        ((ListView) getView().findViewById(R.id.PedVendaItensFrag_lvItens)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
                onItemClickPedido(pPosition);
            }
        });
    }

    private void dataBinding() {
        // The rows follow the order's items one to one, so a row position is also the item index.
        UiBinder.bind(getView(), R.id.PedVendaItensFrag_lvItens, "Adapter", mPedido, "ListItens", BindingMode.ONE_WAY,
                new ListViewSimpleAdapterConverter(getActivity(), R.layout.lista_ped_venda_itens,
                        new String[]{"sequencia", "descricao", "quantidade", "valorunit", "valortotal"},
                        new int[]{
                                R.id.ListaPedVendaItens_tvSequencia,
                                R.id.ListaPedVendaItens_tvDescricao,
                                R.id.ListaPedVendaItens_tvQuantidade,
                                R.id.ListaPedVendaItens_tvValorUnit,
                                R.id.ListaPedVendaItens_tvValorTotal}));

        // Formats each total as "R$ " plus GenericUtils.formatarValor; a null total counts as 0,
        // and a non-null value is cast to Float.
        ValueConverter valor = new ValueConverter() {
            @Override
            public Object convertToTarget(Object sourceValue, Class<?> targetType) {
                return "R$ " + GenericUtils.formatarValor(sourceValue == null ? 0f : (Float) sourceValue);
            }
        };

        // Each label follows one order getter, so recalculations of the order update the text.
        UiBinder.bind(getView(), R.id.PedVendaItensFrag_tvTotalProduto, "Text", mPedido, "TotalProduto", BindingMode.ONE_WAY, valor);
        UiBinder.bind(getView(), R.id.PedVendaItensFrag_tvCouvert, "Text", mPedido, "CovertValorTotal", BindingMode.ONE_WAY, valor);
        UiBinder.bind(getView(), R.id.PedVendaItensFrag_tvServico, "Text", mPedido, "ServicoTaxaValor", BindingMode.ONE_WAY, valor);
        UiBinder.bind(getView(), R.id.PedVendaItensFrag_tvEntrega, "Text", mPedido, "EntregaTaxaValor", BindingMode.ONE_WAY, valor);
        UiBinder.bind(getView(), R.id.PedVendaItensFrag_tvTotal, "Text", mPedido, "TotalPedido", BindingMode.ONE_WAY, valor);
    }

    /**
     * While the order is open, tapping an item of a pizza opens that pizza for editing, and tapping
     * any other item opens the info dialog of its card, the entry tab's (where a sent item can be
     * deleted).
     */
    private void onItemClickPedido(int pPosition) {
        // The lookup uses the row position directly, so it depends on the one-to-one mapping set
        // up in dataBinding.
        PedidoItemGourmet item = mPedido.getPedidoItensGourmet().get(pPosition);
        // An item with no grouping gives a null tipo and falls through to ProdutoInfoDialog.
        PedidoItemAgrupamento.AgrupamentoTipo tipo = item.getAgrupamento() == null ? null : item.getAgrupamento().getTipo();

        // On a closed order, taps are ignored for every item, pizzas included.
        if (getListener().isPedidoFinalizado())
            return;
        if (tipo == PedidoItemAgrupamento.AgrupamentoTipo.PIZZA) {
            // Pizzas go to the host's editor instead of a dialog.
            getListener().onClickPizza(item);
            return;
        }
        try {
            // The combo dialog gets a copy of every item in the tapped item's grouping, so tapping
            // any member opens the whole combo.
            if (tipo == PedidoItemAgrupamento.AgrupamentoTipo.COMBO)
                ProdutoComboInfoDialog.showDialog(getActivity(), mPedido::SetListItens, mPedido,
                        new ArrayList<>(mPedido.findPedidoItensByAgrupamento(item.getAgrupamento())));
            else if (tipo == PedidoItemAgrupamento.AgrupamentoTipo.MONTAGEM_REFEICAO)
                ProdutoMontagemInfoDialog.showDialog(getActivity(), mPedido::SetListItens, mPedido, item);
            else
                ProdutoInfoDialog.showDialog(getActivity(), mPedido::SetListItens, mPedido, item);
        } catch (Exception ex) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onClick(View pView) {
        // The three actions are defined on PedidoVendaView itself, not on PedidoVendaFragListener.
        PedidoVendaView pedidoVendaView = (PedidoVendaView) getActivity();
        try {
            switch (pView.getId()) {
                case R.id.PedVendaItensFrag_btnConta:
                    pedidoVendaView.ImprimirContaValidacao();
                    break;
                case R.id.PedVendaItensFrag_btnImprimir:
                    pedidoVendaView.ImprimirPedido();
                    break;
                case R.id.PedVendaItensFrag_btnBaixar:
                    pedidoVendaView.BaixarPedido();
                    break;
            }
        } catch (Exception ex) {
            // An error from any action is shown as a message and does not escape the click.
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }
}
