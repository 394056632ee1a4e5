/*
 * Shows one order item's garnish or add-on options as a multiple-choice list built from the
 * product's option list, with each row pre-checked from the entries the item already holds. A tap
 * looks the option up among the item's entries by product id. It then either removes that entry or
 * builds a new one, going through the item's add and remove methods, and any exception they throw
 * is shown as a warning. After each tap the row's check is set again from the item rather than
 * from the list view. Every dismissal, whether by OK or the back key, notifies the optional
 * listener.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGuarnicaoGourmet;
import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;
import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao.ProdutoGuarnicaoTipo;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;

import futura.android.application.br.MobileApp;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.utils.GenericUtils;

import java.util.ArrayList;

/**
 * Lets the user tick the garnishes (GUARNICAO) or the add-ons (ADICIONAL) of one order item. Each
 * tick is applied to the item at once, so the garnish limit and the add-on price follow the item's
 * own rules. The listener, when given, is told when the dialog closes.
 */
public class PedidoGuarnicaoDialog {

    private PedidoGuarnicaoDialog() {

    }

    /**
     * The item is changed directly while the dialog is open, and closing the dialog does not
     * revert anything.
     */
    public static void showDialog(Activity pActivity, PedidoItemGourmet pPedidoItem, ProdutoGuarnicaoTipo pTipo, PedidoGuarnicaoDialogListener pListener) throws Exception {
        new PedidoGuarnicaoDialog().show(pActivity, pPedidoItem, pTipo, pListener);
    }

    private void show(final Activity pActivity, final PedidoItemGourmet pPedidoItem, final ProdutoGuarnicaoTipo pTipo, final PedidoGuarnicaoDialogListener pListener) {
        final Dialog dialog = new Dialog(pActivity, MobileApp.getInstance().getThemes());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pedido_guarnicao);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface pDialogInterface) {
                if (pListener != null)
                    pListener.onCloseDialog();
            }
        });

        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        colorDrawable.setAlpha(150);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        // The cast requires the item's product to be a ProdutoLoockupGourmet; any other product
        // type throws ClassCastException before the dialog is shown.
        ProdutoLoockupGourmet produto = (ProdutoLoockupGourmet) pPedidoItem.getProduto();
        // The list is read once, so row i of the list view stands for opcoes.get(i) for as long as
        // the dialog is open.
        final ArrayList<ProdutoGuarnicao> opcoes = (pTipo == ProdutoGuarnicaoTipo.GUARNICAO) ? produto.getGuanicoes() : produto.getAdicionais();

        ((TextView) dialog.findViewById(R.id.DialogPedidoGuarnicao_tvTitulo)).setText(pTipo == ProdutoGuarnicaoTipo.GUARNICAO ? R.string.Guarnicoes : R.string.Adicionais);
        ((TextView) dialog.findViewById(R.id.DialogPedidoGuarnicao_tvProduto)).setText(pPedidoItem.getProdutoDescricao());

        // Only garnishes have a limit: the number the product allows.
        TextView tvLimite = (TextView) dialog.findViewById(R.id.DialogPedidoGuarnicao_tvLimite);
        // The text only tells the user the number the product allows; this dialog does no counting
        // of its own.
        if (pTipo == ProdutoGuarnicaoTipo.GUARNICAO)
            tvLimite.setText("Escolha até " + produto.getGuarnicoes());
        else
            tvLimite.setVisibility(View.GONE);

        // Priced options show their price, e.g. "Bacon  + R$ 3,00".
        String[] descricoes = new String[opcoes.size()];
        for (int i = 0; i < opcoes.size(); i++) {
            ProdutoGuarnicao opcao = opcoes.get(i);
            // Only a value above zero adds the price suffix, while zero shows the bare name.
            descricoes[i] = opcao.getProdutoGuarnicaoDescricao() + (opcao.getValor() > 0 ? "  + R$ " + GenericUtils.formatarValor(opcao.getValor()) : "");
        }

        final ListView lvItens = (ListView) dialog.findViewById(R.id.DialogPedidoGuarnicao_lvItens);
        lvItens.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvItens.setAdapter(new ArrayAdapter<>(pActivity, android.R.layout.simple_list_item_multiple_choice, descricoes));

        // Starting checks come from the item, so an option whose product id is already among the
        // item's entries of this type starts ticked.
        for (int i = 0; i < opcoes.size(); i++)
            lvItens.setItemChecked(i, getSelecionado(pPedidoItem, pTipo, opcoes.get(i)) != null);

        lvItens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
                ProdutoGuarnicao opcao = opcoes.get(pPosition);
                try {
                    // The same lookup that sets the checks decides the action: an existing entry
                    // means remove, and anything else means add.
                    PedidoItemGuarnicaoGourmet selecionado = getSelecionado(pPedidoItem, pTipo, opcao);
                    if (selecionado != null)
                        remover(pPedidoItem, pTipo, selecionado);
                    else
                        adicionar(pPedidoItem, pTipo, opcao);
                } catch (Exception ex) {
                    // The message appears as a warning and the dialog stays open, so the user can
                    // untick another option and try again.
                    MensagemView.show(pActivity, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.AVISO);
                }
                // The check mirrors what the item really holds, so a refused tick (limit reached)
                // is undone.
                lvItens.setItemChecked(pPosition, getSelecionado(pPedidoItem, pTipo, opcao) != null);
            }
        });

        dialog.findViewById(R.id.DialogPedidoGuarnicao_btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The item's entry of that type for the option's product, or null when it is not chosen.
     */
    private static PedidoItemGuarnicaoGourmet getSelecionado(PedidoItemGourmet pPedidoItem, ProdutoGuarnicaoTipo pTipo, ProdutoGuarnicao pOpcao) {
        ArrayList<PedidoItemGuarnicaoGourmet> lista = (pTipo == ProdutoGuarnicaoTipo.GUARNICAO) ? pPedidoItem.getGuarnicoes() : pPedidoItem.getAdcionais();
        for (PedidoItemGuarnicaoGourmet item : lista) {
            // Matching is by product id, and the first match is returned. An option with a null id
            // never matches, so it is shown unchecked.
            if (pOpcao.getProdutoGuarnicaoInteger() != null && pOpcao.getProdutoGuarnicaoInteger().equals(item.getProdutoInteger()))
                return item;
        }
        return null;
    }

    private static void adicionar(PedidoItemGourmet pPedidoItem, ProdutoGuarnicaoTipo pTipo, ProdutoGuarnicao pOpcao) throws Exception {
        // The new entry takes the option's product id, its price and the type. The type matches
        // the list the entry is added to, so getSelecionado finds it there afterwards.
        PedidoItemGuarnicaoGourmet item = new PedidoItemGuarnicaoGourmet();
        item.Novo();
        item.setProdutoInteger(pOpcao.getProdutoGuarnicaoInteger());
        item.setValor(pOpcao.getValor());
        item.setTipo(pTipo);

        // Any exception from the add method goes to the tap handler, which reports it and then
        // re-reads the check.
        if (pTipo == ProdutoGuarnicaoTipo.GUARNICAO)
            pPedidoItem.GuanicoesAdd(item);
        else
            pPedidoItem.AdcionaisAdd(item);
    }

    private static void remover(PedidoItemGourmet pPedidoItem, ProdutoGuarnicaoTipo pTipo, PedidoItemGuarnicaoGourmet pItem) throws Exception {
        // Passes the exact entry object found by getSelecionado, not a new one with the same
        // product id.
        if (pTipo == ProdutoGuarnicaoTipo.GUARNICAO)
            pPedidoItem.GuanicoesRmv(pItem);
        else
            pPedidoItem.AdcionaisRmv(pItem);
    }

    /**
     * Called from the dismiss listener, so it runs on every close, whether by the OK button or the
     * back key.
     */
    public interface PedidoGuarnicaoDialogListener {
        void onCloseDialog();
    }
}
