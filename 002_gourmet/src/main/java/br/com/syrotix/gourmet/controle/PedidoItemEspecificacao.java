/*
 * Handles the product events of an order item: it checks a product before it is added, asks for a
 * weight or a pizza grouping, and turns unknown references or barcodes into pizza sizes, combos or
 * meal assemblies. Lookups go through the shared BaseDados instance, and user choices arrive later
 * through dialog callbacks. Those callbacks then build items and add them to the order returned by
 * the listener's onGetPedido. Errors raised inside callbacks are shown as error messages rather
 * than passed on to the caller.
 */
package br.com.syrotix.gourmet.controle;

import android.app.Activity;
import android.view.View;

import br.com.syrotix.gourmet.dialog.InputDialog;
import br.com.syrotix.gourmet.dialog.PedidoGuarnicaoDialog;
import br.com.syrotix.gourmet.dialog.ProdutoComboDialog;
import br.com.syrotix.gourmet.dialog.ProdutoMontagemDialog;
import br.com.syrotix.gourmet.dialog.ProdutoTamanhoDialog;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemAgrupamento;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGuarnicaoGourmet;
import br.com.syrotix.gourmet.model.produto.ProdutoCombo;
import br.com.syrotix.gourmet.model.produto.ProdutoComboOpcaoItem;
import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;

import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;
import melbeTec.model.produto.Produto;
import melbeTec.model.produto.ProdutoLoockup;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the PedidoItem.onNewProduto hooks, so PedidoItem calls these methods when a product
 * is set, a reference or barcode misses, or an item is about to be added.
 */
public class PedidoItemEspecificacao implements PedidoItem.onNewProduto {


    /**
     * Callback to the owning screen: it receives pizza items that need their flavour grouping, and
     * it supplies the order that combos, assemblies and sized grades are added to.
     */
    public interface PedidoItemEspecificacaoListener {
        void onAddPizza(PedidoItemGourmet pPedidoItem);
        Pedido onGetPedido();
    }


    /**
     * Parent activity; every dialog and error message is shown on it.
     */
    Activity FActivityPai;
    /**
     * May be null; NovoProduto checks for that, but the combo, assembly and grade paths call it
     * without checking.
     */
    PedidoItemEspecificacaoListener  FListener;

    public PedidoItemEspecificacao(Activity pActivity, PedidoItemEspecificacaoListener pListener) {
        FActivityPai = pActivity;
        FListener = pListener;
    }

    /**
     * Runs when a product is assigned to the item; throwing here rejects the product with the
     * given message.
     */
    @Override
    public void NovoProduto(final PedidoItem pPedidoItem) throws Exception {
        if (pPedidoItem.getProduto() instanceof ProdutoLoockupGourmet) {
            ProdutoLoockupGourmet lProduto = (ProdutoLoockupGourmet) pPedidoItem.getProduto();
            // A missing or zero unit price is accepted only for courtesy meals; for example, a
            // dish priced 0 that is not CORTESIA is refused.
            if ((pPedidoItem.getUnitValor() == null || pPedidoItem.getUnitValor() == 0) && (lProduto.getTipo_refeicao() != ProdutoLoockupGourmet.ProdutoTipoRefeicao.CORTESIA)) {
                throw new Exception("Produto sem Valor de Venda Cadastrado!");
            }
            // Consumption, raw material and ingredient products cannot be sold as items; they
            // raise the dedicated exception type so callers can tell this case apart.
            if (Arrays.asList(new Produto.ProdutoTipo[] {Produto.ProdutoTipo.CONSUMO, Produto.ProdutoTipo.MATERIA_PRIMA, Produto.ProdutoTipo.REFEICAO_INGREDIENTES} ).contains(lProduto.getTipo())) {
               throw new PedidoItem.ProdutoMateriaPrimaException("Produto do tipo Matéria Prima ou Consumo!");
            }
            // Reads the product's unit id from the produto table; with no unit, the weighing step
            // is skipped.
            String id_produto_unidade = BaseDados.getInstance().getLoockup(lProduto.getId().toString(),"produto","_id","fk_produto_unidade",null);
            if (id_produto_unidade != null) {
                // Asks for a weight only when the product has no scale weight yet, so weighed
                // products are not asked again.
                if (pPedidoItem.getProduto().getPesoBalanca() == null) {
                    String lUtilizaBalanca = BaseDados.getInstance().getLoockup(id_produto_unidade.trim(), "produto_unidade", "_id", "utiliza_balanca", null);
                    // The unit's utiliza_balanca flag must be "S" (any case) to prompt for a
                    // weight.
                    if (lUtilizaBalanca != null && lUtilizaBalanca.equalsIgnoreCase("S")) {
                        final InputDialog dialog = new InputDialog();
                        dialog.ShowDialog(FActivityPai, "Peso: " + pPedidoItem.getProduto().getDescricao(),
                                InputDialog.InputDialogType.DECIMAL, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The typed weight becomes the item quantity only
                                            // inside this click handler; entering 0 leaves the
                                            // existing quantity unchanged.
                                            if (dialog.getValueDecimal()!=0) {
                                                pPedidoItem.setQuantidade(dialog.getValueDecimal());
                                            }
                                        } catch (Exception e) {
                                            MensagemView.show(FActivityPai,"Erro:"+ FuncoesUteis.getExceptionMessage(e),
                                                    MensagemView.MensageTipo.ERRO);
                                        }
                                    }
                                });

                    }
                }
            }
            // Pizza items, savoury or sweet, get a fresh grouping so the listener can attach
            // flavours to it; a non-gourmet item here would fail the cast.
            if (lProduto.getTipo_refeicao() == ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA
                    || lProduto.getTipo_refeicao() == ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA_DOCE) {
                PedidoItemGourmet lPedidoItem = (PedidoItemGourmet)pPedidoItem;
                lPedidoItem.setAgrupamento(new PedidoItemAgrupamento());
                if (FListener!=null)
                    FListener.onAddPizza(lPedidoItem);
                else
                    return;
            }
        }
    }



    /**
     * Resolves a typed reference that matched no product: first as a product grade that needs a
     * size, otherwise as an active combo code.
     */
    @Override
    public void ReferenciaNaoEncontrada(String pRef, final PedidoItem pPedidoItem) throws Exception {
        // Looks up the grade whose referencia equals the trimmed text; a hit makes the grade path
        // the only one tried.
        final String idGrade = BaseDados.getInstance().getLoockup(pRef.trim(),"produto_grade","referencia","_id",null);
        if (idGrade != null) {
            final String tipoRefeicao = BaseDados.getInstance().getLoockup(idGrade.trim(),"produto_grade","_id","tipo_refeicao",null);
            // tipo_refeicao is stored as the enum ordinal, so it is compared against ordinal(); a
            // non-numeric value would throw NumberFormatException.
            if ((tipoRefeicao!=null) && (Integer.valueOf(tipoRefeicao)==ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA.ordinal()||
                    Integer.valueOf(tipoRefeicao)==ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA_DOCE.ordinal()||
                    Integer.valueOf(tipoRefeicao)==ProdutoLoockupGourmet.ProdutoTipoRefeicao.PORCAO.ordinal())) {
                // Only pizza (savoury or sweet) and portion grades ask for a size; the product for
                // the chosen size is resolved in addProdutoGrade.
                ProdutoTamanhoDialog.showDialog(FActivityPai, Integer.parseInt(idGrade), new ProdutoTamanhoDialog.ProdutoTamanhoListener() {
                    @Override
                    public void onSelectTamanho(int pIDTamanho) {
                        try {
                            addProdutoGrade(Integer.parseInt(idGrade),pIDTamanho,pPedidoItem);
                        } catch (Exception e) {
                            MensagemView.show(FActivityPai,"Erro:"+ FuncoesUteis.getExceptionMessage(e),
                                    MensagemView.MensageTipo.ERRO);
                        }
                    }
                });
                return;
            } else {
                // A grade of any other meal type is not handled and is reported as not found.
                throw new Exception("Referencia não encontrada!");
            }
        } else {
            // Both combo lookups are limited to rows whose status equals the ATIVO ordinal, so
            // inactive combos are treated as not found.
            String id_combo = BaseDados.getInstance().getLoockup(pRef.trim(),"produto_combo","codigo_combo","_id",
                    "status = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal());
            String lTipoStr = BaseDados.getInstance().getLoockup(pRef.trim(),"produto_combo","codigo_combo","tipo",
                    "status = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal());
            // When the tipo column is absent or null, the code defaults to a plain combo;
            // otherwise the stored number indexes ComboTipo.values().
            ProdutoCombo.ComboTipo lTipo = ProdutoCombo.ComboTipo.COMBO;
            if (lTipoStr!=null) {
                lTipo = ProdutoCombo.ComboTipo.values()[Integer.valueOf(lTipoStr)];
            }
            // Checked after the type lookup, so an unknown code always ends here with the
            // not-found message.
            if (id_combo==null)
                throw new Exception("Referencia não encontrada!");
            switch (lTipo) {
                case COMBO:
                    addCombo(Integer.valueOf(id_combo));
                    break;
                case MONTAGEM_REFEICAO:
                    addMontagem(Integer.valueOf(id_combo));
                    break;
                default:
                    throw new Exception("Tipo de Combo não implementado em PedidoItemEspecificacao");
            }

        }
    }


    /**
     * Shows the assembly dialog; any failure, whether in showing it or in building the item
     * afterwards, is reported as a message and not rethrown.
     */
    private void addMontagem(Integer pCodMontagem) {
        try {
            ProdutoMontagemDialog.showDialog(FActivityPai, pCodMontagem, new ProdutoMontagemDialog.ProdutoMontagemListener() {
                @Override
                public void onSelectMontagem(ArrayList<ProdutoComboOpcaoItem> pItems) {
                    try {
                        setMontagemToPedido(pItems);
                    } catch (Exception e) {
                        MensagemView.show(FActivityPai,"Erro:"+ FuncoesUteis.getExceptionMessage(e),
                                MensagemView.MensageTipo.ERRO);
                    }

                }
            });
        } catch (Exception e) {
            MensagemView.show(FActivityPai,"Erro:"+ FuncoesUteis.getExceptionMessage(e),
                    MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Builds one order item for the whole assembly: its product is the combo's own product, and
     * each chosen option becomes a MONTAGEM_REFEICAO garnish on it. An empty list makes get(0)
     * throw, and addMontagem reports that as an error.
     */
    private void setMontagemToPedido(ArrayList<ProdutoComboOpcaoItem> pItems) throws Exception {
        PedidoGourmet lPedido = (PedidoGourmet) FListener.onGetPedido();
        PedidoItemAgrupamento lAgrupamento = new PedidoItemAgrupamento();
        PedidoItemGourmet lItem =  new PedidoItemGourmet();
        lAgrupamento.setTipo(PedidoItemAgrupamento.AgrupamentoTipo.MONTAGEM_REFEICAO);
        // Running total of option prices; for example, options (extra 2.0, option 1.5) and (extra
        // 0, option 3.0) give 6.5.
        float vlAdicional = 0;
        lItem.setProdutoInteger(pItems.get(0).getProdutoComboOpcao().getProdutoCombo().getProdutoInteger());
        for (int i = 0; i < pItems.size(); i++) {
            ProdutoComboOpcaoItem lComboItem =  pItems.get(i);
            vlAdicional += lComboItem.getValorAdicional()+lComboItem.getProdutoComboOpcao().getValorOpcao();
            // The seller is the logged-in user's employee when the parameter says USUARIO;
            // otherwise it is the fixed seller from the parameters.
            if (Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO)
                lItem.setVendedorInteger(ControleAcesso.getInstance().getUser_current().getFk_funcionario());
            else
                lItem.setVendedorInteger(Parametros.getInstace().getVendedorInteger());
            PedidoItemGuarnicaoGourmet lItemGuarnicao = new PedidoItemGuarnicaoGourmet();
            lItemGuarnicao.Novo();
            // Each garnish carries its own share of the price, extra plus option value, which
            // matches what it added to vlAdicional.
            lItemGuarnicao.setValor(lComboItem.getValorAdicional() + lComboItem.getProdutoComboOpcao().getValorOpcao());
            lItemGuarnicao.setProdutoInteger(lComboItem.getProdutoInteger());
            lItemGuarnicao.setTipo(ProdutoGuarnicao.ProdutoGuarnicaoTipo.MONTAGEM_REFEICAO);
            lItemGuarnicao.setOpcao(lComboItem.getProdutoComboOpcao().getOpcao());
            // Links the garnish to whatever id the item holds at this point.
            lItemGuarnicao.setFk_PedidoItemInteger(lItem.getId());
            lItem.AddMontagemGuarnicao(lItemGuarnicao);
        }
        // Adds the summed option prices on top of the unit value the item holds after its product
        // was set, so the 6.5 in the example raises that price by 6.5.
        lItem.setUnitValor(lItem.getUnitValor()+vlAdicional);
        lItem.setAgrupamento(lAgrupamento);
        lPedido.AddItem(lItem);
    }

    /**
     * Same combo and assembly resolution as the combo branch of ReferenciaNaoEncontrada, but keyed
     * by barcode and without the grade lookup.
     */
    @Override
    public void CodBarrasNaoEncontrado(String pCodBarras, PedidoItem pPedidoItem) throws Exception {
        String id_combo = BaseDados.getInstance().getLoockup(pCodBarras.trim(),"produto_combo","codigo_combo","_id",
                "status = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal());
        String lTipoStr = BaseDados.getInstance().getLoockup(pCodBarras.trim(),"produto_combo","codigo_combo","tipo",
                "status = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal());
        ProdutoCombo.ComboTipo lTipo = ProdutoCombo.ComboTipo.COMBO;
        if (lTipoStr!=null) {
            lTipo = ProdutoCombo.ComboTipo.values()[Integer.valueOf(lTipoStr)];
        }
        if (id_combo==null)
            throw new Exception("Produto não encontrado!");
        switch (lTipo) {
            case COMBO:
                addCombo(Integer.valueOf(id_combo));
                break;
            case MONTAGEM_REFEICAO:
                addMontagem(Integer.valueOf(id_combo));
                break;
            default:
                throw new Exception("Tipo de Combo não implementado em PedidoItemEspecificacao");
        }
    }

    /**
     * Returning false tells the caller not to add the item yet; pListener.addItem adds it later,
     * once the garnish dialog closes.
     */
    @Override
    public boolean BeforeAddItem(final PedidoItem pPedidoItem, final PedidoItem.PedidoItemListener pListener) {
        if (pPedidoItem.getProduto() instanceof ProdutoLoockupGourmet) {
            ProdutoLoockupGourmet lProduto = (ProdutoLoockupGourmet) pPedidoItem.getProduto();
            // Both the product's garnish count and its loaded garnish list must be non-empty, and
            // the item must be a gourmet item for the dialog cast.
            if ((lProduto.getGuarnicoes()>0) && (lProduto.getGuanicoes().size()>0) && (pPedidoItem instanceof PedidoItemGourmet)) {
                try {
                    PedidoGuarnicaoDialog.showDialog(FActivityPai,(PedidoItemGourmet)pPedidoItem, ProdutoGuarnicao.ProdutoGuarnicaoTipo.GUARNICAO, new PedidoGuarnicaoDialog.PedidoGuarnicaoDialogListener() {
                        @Override
                        public void onCloseDialog() {
                            pListener.addItem(pPedidoItem);
                        }
                    });
                    return false;
                } catch (Exception e) {
                    // The interface method declares no checked exception, so dialog failures are
                    // wrapped in an unchecked one.
                    throw new RuntimeException(e);
                }
            }
        }
        return true;
    }

    /**
     * Shows the combo dialog; errors from showing it or from adding the chosen items are
     * displayed, not propagated.
     */
    private void addCombo(int pIDCombo) {
        try {
            ProdutoComboDialog.showDialog(FActivityPai, pIDCombo, new ProdutoComboDialog.ProdutoComboListener() {
                @Override
                public void onSelectCombo(ArrayList<ProdutoComboOpcaoItem> pItems) {
                    try {
                        setComboToPedido(pItems);
                    } catch (Exception e) {
                        MensagemView.show(FActivityPai,"Erro:"+ FuncoesUteis.getExceptionMessage(e),
                                MensagemView.MensageTipo.ERRO);
                    }

                }
            });
        } catch (Exception e) {
            MensagemView.show(FActivityPai,"Erro:"+ FuncoesUteis.getExceptionMessage(e),
                    MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Adds one order item per chosen option; all of them share a single COMBO grouping instance,
     * which ties them together as one combo.
     */
    private void setComboToPedido(ArrayList<ProdutoComboOpcaoItem> pItems) throws Exception {
        PedidoGourmet lPedido = (PedidoGourmet) FListener.onGetPedido();
        PedidoItemAgrupamento lAgrupamento = new PedidoItemAgrupamento();
        lAgrupamento.setTipo(PedidoItemAgrupamento.AgrupamentoTipo.COMBO);
        for (int i = 0; i < pItems.size(); i++) {
            PedidoItemGourmet lItem =  new PedidoItemGourmet();
            ProdutoComboOpcaoItem lComboItem =  pItems.get(i);
            lItem.setProdutoInteger(lComboItem.getProdutoInteger());
            // Each item is priced as its option value plus its extra; for example, option 10.0
            // with extra 1.5 gives 11.5.
            lItem.setUnitValor(lComboItem.getProdutoComboOpcao().getValorOpcao()+lComboItem.getValorAdicional());
            if (Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO)
                lItem.setVendedorInteger(ControleAcesso.getInstance().getUser_current().getFk_funcionario());
            else
                lItem.setVendedorInteger(Parametros.getInstace().getVendedorInteger());
            lItem.setAgrupamento(lAgrupamento);
            lPedido.AddItem(lItem);
        }
    }

    /**
     * Maps a grade and the chosen size to a concrete product through produto_grade_item, then adds
     * the item to the listener's order.
     */
    public void addProdutoGrade(int pIdProdutoGrade, int pIdTamanho, PedidoItem pPedidoItem) throws Exception {
        String lIdProdutoStr = BaseDados.getInstance().getLoockup(String.valueOf(pIdProdutoGrade),
                "produto_grade_item", "fk_produto_grade", "fk_produto", "fk_produto_tamanho = " + pIdTamanho);
        // No grade row for this size means the grade has no product in that size.
        if (lIdProdutoStr == null)
            throw  new Exception("Produto não encontrado para este tamanho!");
        pPedidoItem.setProdutoInteger(Integer.parseInt(lIdProdutoStr));
        FListener.onGetPedido().AddItem(pPedidoItem);
    }
}
