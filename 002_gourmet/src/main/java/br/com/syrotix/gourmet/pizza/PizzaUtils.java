/*
 * Converts a pizza being edited into the items of a gourmet order, and converts those items back
 * into a pizza. pedidoToPizza rebuilds a Pizza from the items of one grouping. It sorts each item
 * by its product's meal type and loads flavour, dough and crust data from the repositories. The
 * pizza's flags and each part's flags keep hash codes that later locate the grouping and the
 * items. pizzaToPedido rebuilds the old pizza from the order, compares it with the edited one to
 * get insert, update and delete operations, and applies them to the order. Flavour operations run
 * before add-on operations, and the flavour items' quantities and unit values are recomputed last.
 */
package br.com.syrotix.gourmet.pizza;

import android.os.Parcelable;

import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemAgrupamento;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGuarnicaoGourmet;
import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;
import br.com.syrotix.gourmet.pizza.model.PizzaBorda;
import br.com.syrotix.gourmet.pizza.model.PizzaMassa;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;
import br.com.syrotix.gourmet.pizza.model.PizzaTamanho;
import br.com.syrotix.gourmet.pizza.repository.PizzaAdicionalRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaBordaRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaMassaRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaSaborRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaTamanhoRepository;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class PizzaUtils {
    /**
     * Kind of change an Operation makes to the order: INSERT adds a new item, UPDATE rewrites the
     * item matched to the old value, and DELETE removes that item.
     */
    private enum Type {INSERT, UPDATE, DELETE}

    /**
     * Wraps the pizza with the Parceler library so it can travel as a Parcelable;
     * parcelableToPizza unwraps it.
     */
    public static Parcelable pizzaToParcelable(Pizza pizza) {
        return Parcels.wrap(pizza);
    }

    public static Pizza parcelableToPizza(Parcelable p){
        return Parcels.unwrap(p);
    }

    /**
     * The steps run in this order because the comparison needs the old pizza, rebuilt from the
     * same grouping that the operations then write into.
     */
    public static void pizzaToPedido(Pizza pizza, PedidoGourmet pedido) throws Exception {
        PedidoItemAgrupamento agrupamento = getAgrupamento(pedido, pizza);
        Pizza pizzaAntiga = pedidoToPizza(pedido, agrupamento);

        OperationInfo operationInfo = getOperationInfo(pizzaAntiga, pizza);

        executeOperationInfo(operationInfo, pizza, pedido, agrupamento);
    }

    /**
     * Builds an empty pizza with only the order's price table and the chosen sweet or savoury
     * type, so later repository lookups price flavours against that table.
     */
    public static Pizza pedidoToPizza(PedidoGourmet pedido, PizzaController.TipoPizza tipoPizza) throws Exception {
        Pizza pizza = new Pizza();
        pizza.setTabelaPrecoId(pedido.getTabelaPrecoInteger());
        pizza.setTipoPizza(tipoPizza);
        return pizza;
    }

    /**
     * Variant without a type; the type is not set here.
     */
    public static Pizza pedidoToPizza(PedidoGourmet pedido) throws Exception {
        Pizza pizza = new Pizza();
        pizza.setTabelaPrecoId(pedido.getTabelaPrecoInteger());
        return pizza;
    }

    /**
     * Rebuilds the pizza stored under one grouping. A null grouping gives an empty pizza with only
     * the price table set. Each item of the grouping is sorted by its product's meal type; an item
     * that is not a flavour, a dough or a crust makes the whole call throw. With several flavours,
     * the pizza's type, size and note end up taken from the last flavour item visited.
     */
    public static Pizza pedidoToPizza(PedidoGourmet pedido, PedidoItemAgrupamento agrupamento) throws Exception {
        Pizza pizza = new Pizza();
        pizza.setTabelaPrecoId(pedido.getTabelaPrecoInteger());

        if (agrupamento == null) return pizza;

        for (PedidoItemGourmet p : pedido.findPedidoItensByAgrupamento(agrupamento)) {
            if (isSabor(p)) {
                addSabor(pizza, p);
                // The type is set once per flavour: PIZZA gives the savoury type and any other
                // type gives sweet.
                addTipoPizza(pizza, p.getProduto().getId());
            } else if (isMassa(p)) {
                addMassa(pizza, p);
            } else if (isBorda(p)){
                addBorda(pizza, p);
            } else throw new Exception("PedidoItem inválido no agrupamento de Pizza.");
        }

        // Stores the grouping's hash code so getAgrupamento can find this same grouping among the
        // order's items when the edited pizza comes back.
        pizza.setFlags(agrupamento.hashCode());

        return pizza;
    }

    /**
     * Builds a one-flavour pizza from a product id under the given price table. No flags are set
     * here, either on the pizza or on the flavour.
     */
    public static Pizza produtoToPizza(int tabelaPrecoInteger, int produtoInteger) throws Exception {
        Pizza pizza = new Pizza();
        pizza.setTabelaPrecoId(tabelaPrecoInteger);
        addTipoPizza(pizza, produtoInteger);
        addSabor(pizza, produtoInteger);
        return pizza;
    }

    /**
     * The three predicates sort an order item by the meal type of its product, which must be a
     * ProdutoLoockupGourmet or the cast throws. Each predicate accepts both the savoury and the
     * sweet variant of its type.
     */
    private static boolean isSabor(PedidoItemGourmet p) {
        ProdutoLoockupGourmet.ProdutoTipoRefeicao tr = ((ProdutoLoockupGourmet)p.getProduto()).getTipo_refeicao();
        return tr == ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA || tr == ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA_DOCE;
    }

    private static boolean isMassa(PedidoItemGourmet p) {
        ProdutoLoockupGourmet.ProdutoTipoRefeicao tr = ((ProdutoLoockupGourmet)p.getProduto()).getTipo_refeicao();
        return tr == ProdutoLoockupGourmet.ProdutoTipoRefeicao.MASSA || tr == ProdutoLoockupGourmet.ProdutoTipoRefeicao.MASSA_DOCE;
    }

    private static boolean isBorda(PedidoItemGourmet p) {
        ProdutoLoockupGourmet.ProdutoTipoRefeicao tr = ((ProdutoLoockupGourmet) p.getProduto()).getTipo_refeicao();
        return tr == ProdutoLoockupGourmet.ProdutoTipoRefeicao.BORDA || tr == ProdutoLoockupGourmet.ProdutoTipoRefeicao.BORDA_DOCE;
    }

    /**
     * Loads the flavour priced under the pizza's table, along with its size, then merges the
     * item's add-ons into the pizza. getAdicional returns the instance already in the pizza when
     * one with the same id exists. So an add-on shared by two flavours becomes one PizzaAdicional
     * whose flavour list holds both, and the contains check stops it from being listed twice.
     */
    private static void addSabor(Pizza pizza, PedidoItemGourmet p) throws Exception {
        PizzaSabor sabor = PizzaSaborRepository.getSabor(p.getProdutoInteger(), pizza.getTabelaPrecoId());
        PizzaTamanho tamanho = PizzaTamanhoRepository.getTamanho(sabor.getTamanhoId());

        for (PedidoItemGuarnicaoGourmet pg : p.getAdcionais()) {
            PizzaAdicional adicional = getAdicional(pizza, pg);
            adicional.addSabor(sabor);

            if (!pizza.getAdicionais().contains(adicional))
                pizza.getAdicionais().add(adicional);
        }

        // The flags keep the hash code of the order item this flavour came from
        sabor.setFlags(p.hashCode());

        pizza.getSabores().add(sabor);
        pizza.setTamanho(tamanho);
        pizza.setObservacao(p.getObservacao());
    }

    /**
     * Variant that works from a product id: it sets the flavour and size only, with no add-ons,
     * note or flags.
     */
    private static void addSabor(Pizza pizza, int produtoInteger) throws Exception {
        PizzaSabor sabor = PizzaSaborRepository.getSabor(produtoInteger, pizza.getTabelaPrecoId());
        PizzaTamanho tamanho = PizzaTamanhoRepository.getTamanho(sabor.getTamanhoId());

        pizza.getSabores().add(sabor);
        pizza.setTamanho(tamanho);
    }

    /**
     * Reads the meal type from the flavour repository by product id. Only PIZZA maps to savoury,
     * so PIZZA_DOCE and every other value map to sweet.
     */
    private static void addTipoPizza(Pizza pizza, int produtoInteger) throws Exception {
        ProdutoLoockupGourmet.ProdutoTipoRefeicao ptr = PizzaSaborRepository.getTipoRefeicao(produtoInteger);
        pizza.setTipoPizza(ptr == ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA ? PizzaController.TipoPizza.PIZZASALGADA : PizzaController.TipoPizza.PIZZADOCE);
    }

    /**
     * Searches the add-ons already gathered and goes to the repository only on a miss, which is
     * what lets one instance collect several flavours.
     */
    private static PizzaAdicional getAdicional(Pizza pizza, PedidoItemGuarnicaoGourmet pg) throws Exception {
        for (PizzaAdicional a : pizza.getAdicionais()) {
            if ( a.getId() == pg.getProdutoInteger()) return a;
        }

        return PizzaAdicionalRepository.getAdicional(pg.getProdutoInteger());
    }

    /**
     * Dough is a single slot, so a second dough item in the grouping replaces the earlier one. The
     * flags keep the source item's hash code for findPedidoItemByMassa.
     */
    private static void addMassa(Pizza pizza, PedidoItemGourmet p) throws Exception {
        PizzaMassa massa = PizzaMassaRepository.getMassa(p.getProdutoInteger(), pizza.getTabelaPrecoId());
        massa.setFlags(p.hashCode());
        pizza.setMassa(massa);
    }

    /**
     * Works like addMassa for the crust; these flags are what findPedidoItemByBorda matches
     * against.
     */
    private static void addBorda(Pizza pizza, PedidoItemGourmet p) throws Exception {
        PizzaBorda borda = PizzaBordaRepository.getBorda(p.getProdutoInteger(), pizza.getTabelaPrecoId());
        borda.setFlags(p.hashCode());
        pizza.setBorda(borda);
    }

    /**
     * One planned change. INSERT carries only the new value, DELETE only the old one, and UPDATE
     * both; the old value is used to find the item to change.
     */
    private static class Operation<T> {
        T mOldValue, mNewValue;
        Type mType;

        Operation(T oldValue, T newValue, Type type) {
            mOldValue = oldValue;mNewValue = newValue;
            mType = type;
        }
    }

    /**
     * The plan built by getOperationInfo and carried out by executeOperationInfo, with one list
     * per part of the pizza.
     */
    private static class OperationInfo {
        List<Operation<PizzaSabor>> mSaborOps;
        List<Operation<PizzaAdicionalSabor>> mAdicionalOps;
        List<Operation<PizzaMassa>> mMassaOps;
        List<Operation<PizzaBorda>> mBordaOps;
    }

    /**
     * Pairs an add-on with one flavour, because in the order an add-on sits under a specific
     * flavour item and is found through that flavour's product id.
     */
    private static class PizzaAdicionalSabor {
        PizzaAdicional mAdicional;
        PizzaSabor mSabor;

        PizzaAdicionalSabor(PizzaAdicional adicional, PizzaSabor sabor) {
            mAdicional = adicional;
            mSabor = sabor;
        }
    }

    // The pizza flags hold the hash code of the grouping it was loaded from
    private static PedidoItemAgrupamento getAgrupamento(PedidoGourmet pedido, Pizza pizza) {
        List<PedidoItemGourmet> itens = pedido.getPedidoItensGourmet();
        for (PedidoItemGourmet i : itens) {
            if (i.getAgrupamento() != null && i.getAgrupamento().hashCode() == pizza.getFlags())
                return i.getAgrupamento();
        }

        // When no item's grouping matches, as for a pizza not yet in the order, a new empty
        // grouping is returned and the inserts attach it to the new items.
        return new PedidoItemAgrupamento();
    }

    /**
     * Each part is compared on its own, and each list keeps the order in which it was built.
     */
    private static OperationInfo getOperationInfo(Pizza antiga, Pizza nova) {
        OperationInfo operationInfo = new OperationInfo();

        operationInfo.mSaborOps = getOperationSabor(antiga, nova);
        operationInfo.mAdicionalOps = getOperationAdicional(antiga, nova);
        operationInfo.mMassaOps = getOperationMassa(antiga, nova);
        operationInfo.mBordaOps = getOperationBorda(antiga, nova);

        return operationInfo;
    }

    /**
     * Flavours are matched with PizzaSabor equality. Old flavours come first: each becomes DELETE
     * if absent from the new pizza, or UPDATE paired with its equal in the new list. New flavours
     * absent from the old pizza follow as INSERT. Example: old [A, B] and new [B, C] give DELETE
     * A, UPDATE B, INSERT C.
     */
    private static List<Operation<PizzaSabor>> getOperationSabor(Pizza antiga, Pizza nova) {
        List<Operation<PizzaSabor>> pedidoSaborOps = new ArrayList<>();
        List<PizzaSabor> antigaSabores = antiga.getSabores();
        List<PizzaSabor> novaSabores = nova.getSabores();

        for (PizzaSabor s : antigaSabores) {
            if (!novaSabores.contains(s))
                pedidoSaborOps.add(new Operation<>(s, null, Type.DELETE));
            else pedidoSaborOps.add(new Operation<>(s, novaSabores.get(novaSabores.indexOf(s)), Type.UPDATE));
        }

        for (PizzaSabor s : novaSabores) {
            if (!antigaSabores.contains(s))
                pedidoSaborOps.add(new Operation<>(null, s, Type.INSERT));
        }

        return pedidoSaborOps;
    }

    /**
     * Walks only the new pizza's flavours. For a flavour kept from the old pizza, its add-ons are
     * compared the same way as flavours; for a new flavour, every add-on is an INSERT. A flavour
     * that disappeared gets no add-on operations here. Example: kept flavour B with old add-ons
     * [x] and new [x, y] gives UPDATE x and INSERT y.
     */
    private static List<Operation<PizzaAdicionalSabor>> getOperationAdicional(Pizza antigaPizza, Pizza novaPizza) {
        List<Operation<PizzaAdicionalSabor>> adicionais = new ArrayList<>();

        List<PizzaSabor> antigaSabores = antigaPizza.getSabores();
        List<PizzaSabor> novaSabores = novaPizza.getSabores();

        for (PizzaSabor s : novaSabores) {
            if (antigaSabores.contains(s)) {
                // Uses the old pizza's own instance, because the old side's add-on lists and flags
                // belong to it.
                PizzaSabor antigaSabor = antigaSabores.get(antigaSabores.indexOf(s));

                List<PizzaAdicional> antigaAdicionais = getAdicionais(antigaPizza, antigaSabor);
                List<PizzaAdicional> novaAdicionais = getAdicionais(novaPizza, s);

                for (PizzaAdicional a : antigaAdicionais) {
                    if ( ! novaAdicionais.contains(a)) {
                        adicionais.add(new Operation<>(new PizzaAdicionalSabor(a, antigaSabor), null, Type.DELETE));
                    } else {
                        adicionais.add(new Operation<>(new PizzaAdicionalSabor(a, antigaSabor), new PizzaAdicionalSabor(novaAdicionais.get(novaAdicionais.indexOf(a)), s), Type.UPDATE));
                    }
                }

                for (PizzaAdicional a : novaAdicionais) {
                    if (!antigaAdicionais.contains(a)) {
                        adicionais.add(new Operation<>(null, new PizzaAdicionalSabor(a, s), Type.INSERT));
                    }
                }
            } else {
                List<PizzaAdicional> novaAdicionais = getAdicionais(novaPizza, s);
                for (PizzaAdicional a : novaAdicionais) adicionais.add(new Operation<>(null, new PizzaAdicionalSabor(a, s), Type.INSERT));
            }
        }

        return adicionais;
    }

    /**
     * Keeps the pizza's add-ons whose flavour list contains the given flavour, by PizzaSabor
     * equality, and returns them in a new list that is empty when none match.
     */
    public static List<PizzaAdicional> getAdicionais(Pizza pizza, PizzaSabor sabor) {
        List<PizzaAdicional> adicionais = new ArrayList<>();

        for (PizzaAdicional a : pizza.getAdicionais()) {
            if (a.getSabores().contains(sabor)) adicionais.add(a);
        }

        return adicionais;
    }


    /**
     * Dough gives at most one operation: UPDATE whenever both pizzas have one, even if it is
     * unchanged; DELETE when only the old one has it; INSERT when only the new one has it; and
     * nothing when neither has it.
     */
    private static List<Operation<PizzaMassa>> getOperationMassa(Pizza antiga, Pizza nova) {
        List<Operation<PizzaMassa>> operations = new ArrayList<>();

        PizzaMassa antigaMassa = antiga.getMassa();
        PizzaMassa novaMassa = nova.getMassa();

        if (antigaMassa != null && novaMassa != null)
            operations.add(new Operation<>(antigaMassa, novaMassa, Type.UPDATE));
        else if (antigaMassa != null)
            operations.add(new Operation<>(antigaMassa, null, Type.DELETE));
        else if (novaMassa != null)
            operations.add(new Operation<>(null, novaMassa, Type.INSERT));

        return operations;
    }

    /**
     * Same rule as getOperationMassa, applied to the crust.
     */
    private static List<Operation<PizzaBorda>> getOperationBorda(Pizza antiga, Pizza nova) {
        List<Operation<PizzaBorda>> operations = new ArrayList<>();

         PizzaBorda antigaBorda = antiga.getBorda();
         PizzaBorda novaBorda = nova.getBorda();

        if (antigaBorda != null && novaBorda != null)
            operations.add(new Operation<>(antigaBorda, novaBorda, Type.UPDATE));
        else if (antigaBorda != null)
            operations.add(new Operation<>(antigaBorda, null, Type.DELETE));
        else if (novaBorda != null)
            operations.add(new Operation<>(null, novaBorda, Type.INSERT));

        return operations;
    }

    /**
     * Flavour operations must run first, because add-on inserts look up flavour items by product
     * id inside the grouping. A flavour inserted in this same call therefore has to be in the
     * order already. The controls are re-enabled in finally, even when an operation throws.
     */
    private static void executeOperationInfo(OperationInfo operationInfo, Pizza pizza, PedidoGourmet pedido, PedidoItemAgrupamento agrupamento) throws Exception {
        pedido.disableConstrols();

        try {
            executeOperationSabor(operationInfo.mSaborOps, pizza, pedido, agrupamento);
            executeOperationAdicional(operationInfo.mAdicionalOps, pizza, pedido, agrupamento);
            executeOperationMassa(operationInfo.mMassaOps, pizza, pedido, agrupamento);
            executeOperationBorda(operationInfo.mBordaOps, pizza, pedido, agrupamento);

            // Runs after every part is written, so the split and the prices reflect the final set
            // of flavour items.
            updateSaboresValorQuantidade(pizza, pedido, agrupamento);
        } finally {
            pedido.enableConstrols();
        }
    }

    /**
     * INSERT builds a new item and adds it to the order. UPDATE and DELETE locate the existing
     * item through the hash code kept in the old flavour's flags.
     */
    private static void executeOperationSabor(List<Operation<PizzaSabor>> saboresOps, Pizza pizza, PedidoGourmet pedido, PedidoItemAgrupamento agrupamento) throws Exception {
        for (Operation<PizzaSabor> o : saboresOps) {
            switch (o.mType) {
                case INSERT:
                    PedidoItemGourmet newItem = new PedidoItemGourmet();
                    updatePedidoItemBySabor(pizza, pedido, newItem, agrupamento, o.mNewValue);
                    pedido.AddItem(newItem);
                    break;
                case UPDATE:
                    updatePedidoItemBySabor(pizza, pedido, findPedidoItemBySabor(pedido, o.mOldValue), agrupamento, o.mNewValue);
                    break;
                case DELETE:
                    pedido.RemoveItem(findPedidoItemBySabor(pedido, o.mOldValue));
                    break;
            }
        }
    }

    /**
     * Returns the order item whose hash code equals the flags recorded by addSabor, or null when
     * none does.
     */
    private static PedidoItemGourmet findPedidoItemBySabor(PedidoGourmet pedido, PizzaSabor oldValue) {
        for (PedidoItemGourmet i : pedido.getPedidoItensGourmet()) {
            if (i.hashCode() == oldValue.getFlags()) return i;
        }

        return null;
    }

    /**
     * Fills a flavour item with the pizza's note, the order's price table, the seller, the
     * flavour's product id and the grouping that ties it to the pizza. The seller is the current
     * user's employee when the parameters say sellers are users; otherwise it is the seller set in
     * the parameters.
     */
    private static void updatePedidoItemBySabor(Pizza pizza, PedidoGourmet pedido, PedidoItemGourmet pedidoItemGourmet, PedidoItemAgrupamento agrupamento, PizzaSabor sabor) throws Exception {
        pedidoItemGourmet.setObservacao(pizza.getObservacao());
        pedidoItemGourmet.setTabelaPrecoInteger(pedido.getTabelaPrecoInteger());

        pedidoItemGourmet.setVendedorInteger(Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO ?
                ControleAcesso.getInstance().getUser_current().getFk_funcionario() :
                Parametros.getInstace().getVendedorInteger());

        pedidoItemGourmet.setProdutoInteger(sabor.getId());
        pedidoItemGourmet.setAgrupamento(agrupamento);
    }

    /**
     * Each operation acts on the flavour item of the same grouping. UPDATE rewrites the existing
     * add-on in place, and DELETE removes it from its flavour item.
     */
    private static void executeOperationAdicional(List<Operation<PizzaAdicionalSabor>> adicionaisOps, Pizza pizza, PedidoGourmet pedido, PedidoItemAgrupamento agrupamento) throws Exception {
        for (Operation<PizzaAdicionalSabor> o : adicionaisOps) {
            switch (o.mType) {
                case INSERT:
                    // The target item is found by flavour product id within this pizza's grouping.
                    PedidoItemGourmet item = findPedidoItemByAdicionalSabor(pedido, agrupamento, o.mNewValue);
                    PedidoItemGuarnicaoGourmet pg = new PedidoItemGuarnicaoGourmet();
                    updatePedidoItemGuarnicaoByAdicional(pg, o.mNewValue.mAdicional);
                    item.AdcionaisAdd(pg);
                    break;
                case UPDATE:
                    updatePedidoItemGuarnicaoByAdicional(findPedidoItemAdicionalByAdicional(pedido, agrupamento, o.mNewValue), o.mNewValue.mAdicional);
                    break;
                case DELETE:
                    PedidoItemGourmet p = findPedidoItemByAdicionalSabor(pedido, agrupamento, o.mOldValue);
                    p.AdcionaisRmv(findPedidoItemAdicionalByAdicional(pedido, agrupamento, o.mOldValue));
                    break;
            }
        }
    }

    /**
     * Copies the add-on's product id and price into the entry and marks it as a pizza add-on.
     */
    private static void updatePedidoItemGuarnicaoByAdicional(PedidoItemGuarnicaoGourmet pg, PizzaAdicional adicional) throws Exception {
        pg.setProdutoInteger(adicional.getId());
        pg.setValor(adicional.getValor());
        pg.setTipo(ProdutoGuarnicao.ProdutoGuarnicaoTipo.ADICIONAL_PIZZA);
    }

    /**
     * Matches on flavour product id among the items of the pizza's grouping.
     */
    private static PedidoItemGourmet findPedidoItemByAdicionalSabor(PedidoGourmet pedido, PedidoItemAgrupamento agrupamento, PizzaAdicionalSabor pas) {
        for (PedidoItemGourmet i : pedido.findPedidoItensByAgrupamento(agrupamento)) {
            if (i.getProdutoInteger() == pas.mSabor.getId()) return i;
        }

        return null;
    }

    private static PedidoItemGuarnicaoGourmet findPedidoItemAdicionalByAdicional(PedidoGourmet pedido, PedidoItemAgrupamento agrupamento, PizzaAdicionalSabor pas) {
        for (PedidoItemGourmet i : pedido.findPedidoItensByAgrupamento(agrupamento)) {
            // Finds the add-on under the pizza's first item whose product is the flavour and whose add-on
            // product matches. The result is null if there is none.
            if (i.getProdutoInteger().equals(pas.mSabor.getId())) {
                for (PedidoItemGuarnicaoGourmet pg : i.getAdcionais()) {
                    if (pg.getProdutoInteger().equals(pas.mAdicional.getId())) return pg;
                }
            }
        }

        return null;
    }

    /**
     * Follows the same pattern as executeOperationSabor, for the dough item.
     */
    private static void executeOperationMassa(List<Operation<PizzaMassa>> massaOps, Pizza pizza, PedidoGourmet pedido, PedidoItemAgrupamento agrupamento) throws Exception {
        for (Operation<PizzaMassa> o : massaOps) {
            switch (o.mType) {
                case INSERT:
                    PedidoItemGourmet newItem = new PedidoItemGourmet();
                    updatePedidoItemByMassa(pizza, pedido, newItem, agrupamento, o.mNewValue);
                    pedido.AddItem(newItem);
                    break;
                case UPDATE:
                    updatePedidoItemByMassa(pizza, pedido, findPedidoItemByMassa(pedido, o.mOldValue), agrupamento, o.mNewValue);
                    break;
                case DELETE:
                    pedido.RemoveItem(findPedidoItemByMassa(pedido, o.mOldValue));
                    break;
            }
        }
    }

    /**
     * Same lookup as findPedidoItemBySabor, against the flags set in addMassa.
     */
    private static PedidoItemGourmet findPedidoItemByMassa(PedidoGourmet pedido, PizzaMassa oldValue) {
        for (PedidoItemGourmet i : pedido.getPedidoItensGourmet()) {
            if (i.hashCode() == oldValue.getFlags()) return i;
        }

        return null;
    }

    /**
     * Like updatePedidoItemBySabor but without the note, which only flavour items keep.
     */
    private static void updatePedidoItemByMassa(Pizza pizza, PedidoGourmet pedido, PedidoItemGourmet pedidoItemGourmet, PedidoItemAgrupamento agrupamento, PizzaMassa massa) throws Exception {
        pedidoItemGourmet.setTabelaPrecoInteger(pedido.getTabelaPrecoInteger());

        pedidoItemGourmet.setVendedorInteger(Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO ?
                ControleAcesso.getInstance().getUser_current().getFk_funcionario() :
                Parametros.getInstace().getVendedorInteger());

        pedidoItemGourmet.setProdutoInteger(massa.getId());
        pedidoItemGourmet.setAgrupamento(agrupamento);
    }

    /**
     * Follows the same pattern as executeOperationSabor, for the crust item.
     */
    private static void executeOperationBorda(List<Operation<PizzaBorda>> bordaOps, Pizza pizza, PedidoGourmet pedido, PedidoItemAgrupamento agrupamento) throws Exception{
        for (Operation<PizzaBorda> o : bordaOps) {
            switch (o.mType) {
                case INSERT:
                    PedidoItemGourmet newItem = new PedidoItemGourmet();
                    updatePedidoItemByBorda(pizza, pedido, newItem, agrupamento, o.mNewValue);
                    pedido.AddItem(newItem);
                    break;
                case UPDATE:
                    updatePedidoItemByBorda(pizza, pedido, findPedidoItemByBorda(pedido, o.mOldValue), agrupamento, o.mNewValue);
                    break;
                case DELETE:
                    pedido.RemoveItem(findPedidoItemByBorda(pedido, o.mOldValue));
                    break;
            }
        }
    }

    /**
     * Same lookup as findPedidoItemBySabor, against the flags set in addBorda.
     */
    private static PedidoItemGourmet findPedidoItemByBorda(PedidoGourmet pedido, PizzaBorda oldValue) {
        for (PedidoItemGourmet i : pedido.getPedidoItensGourmet()) {
            if (i.hashCode() == oldValue.getFlags()) return i;
        }

        return null;
    }

    /**
     * Sets the same fields as the dough item, with the crust's product id.
     */
    private static void updatePedidoItemByBorda(Pizza pizza, PedidoGourmet pedido, PedidoItemGourmet pedidoItemGourmet, PedidoItemAgrupamento agrupamento, PizzaBorda borda) throws Exception {
        pedidoItemGourmet.setTabelaPrecoInteger(pedido.getTabelaPrecoInteger());

        pedidoItemGourmet.setVendedorInteger(Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO ?
                ControleAcesso.getInstance().getUser_current().getFk_funcionario() :
                Parametros.getInstace().getVendedorInteger());

        pedidoItemGourmet.setProdutoInteger(borda.getId());
        pedidoItemGourmet.setAgrupamento(agrupamento);
    }

    /**
     * Splits one whole pizza across the flavour items of the grouping. Each item but the last gets
     * 1.00 divided by the flavour count, rounded half up to two decimals, and the last gets 1.00
     * minus the running sum, so the two-decimal quantities add up to 1.00. Example: three flavours
     * give 0.33, 0.33 and 1.00 - 0.66 = 0.34, and one flavour gets 1.00. The divisor comes from
     * the Pizza and the loop from the order's items, so both must hold the same flavours.
     */
    private static void updateSaboresValorQuantidade(Pizza pizza, PedidoGourmet pedido, PedidoItemAgrupamento agrupamento) throws Exception {
        List<PedidoItemGourmet> sabores = pedido.getPizzaSabores(agrupamento);
        float maiorValor = getMaiorValorPizza(pizza);
        RoundingMode roundingMode = RoundingMode.HALF_UP;
        BigDecimal qtdePizza = new BigDecimal(pizza.getSabores().size()).setScale(2, roundingMode);
        BigDecimal somaDecimals = new BigDecimal(0.0).setScale(2, roundingMode);

        for (int i = 0;i < sabores.size();i++) {
            PedidoItemGourmet p = sabores.get(i);
            // The unit value starts at the product's sale price and is replaced by the highest
            // flavour value only under the MAIOR_VALOR parameter.
            p.setUnitValor(p.getProduto().getValorVenda());

            if (i < sabores.size() - 1) {
                // divide keeps the dividend's scale of 2, which is what rounds 1/3 to 0.33.
                BigDecimal qtde = new BigDecimal(1.0).setScale(2, roundingMode).divide(qtdePizza, roundingMode);
                somaDecimals = somaDecimals.add(qtde);
                p.setQuantidade(qtde.floatValue());
            } else {
                p.setQuantidade(new BigDecimal(1.0).setScale(2, roundingMode).subtract(somaDecimals).floatValue());
            }

            if (ParametrosGourmet.getInstance().getPizzaValor() == ParametrosGourmet.ParametrosGourmetPizza.MAIOR_VALOR)
                p.setUnitValor(maiorValor);

            // Called only once this item's quantity and unit value are final.
            p.calcAdicionais();
        }
    }

    /**
     * Returns the highest flavour value, or 0 when the price mode is MEIA_A_MEIO. With no flavours
     * the result is also 0, and since the search starts at 0 a negative value is never chosen.
     */
    private static float getMaiorValorPizza(Pizza pizza) {
        if (ParametrosGourmet.getInstance().getPizzaValor() ==
                ParametrosGourmet.ParametrosGourmetPizza.MEIA_A_MEIO) return 0f;

        float result = 0f;

        for (PizzaSabor s : pizza.getSabores()) {
            if (s.getValor() > result) result = s.getValor();
        }

        return result;
    }
}
