package melbeTec.bd.pedido;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.geral.PreCaixaItem;
import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;

/**
 * Loads an order (table pedido) with its items (pedido_item, in entry order) and its pre-cash
 * payment lines (pre_caixa_item).
 */
public class PedidoDB {

    private static PedidoDB instance = null;

    public static PedidoDB getInstance() {
        if (instance == null)
            instance = new PedidoDB();
        return instance;
    }

    protected PedidoDB() {
    }

    /**
     * Fills pPedido with the order of the given id; false when there is no such order. The items
     * of a previously loaded order are cleared first.
     */
    public boolean getPedido(Integer pPedidoID, Pedido pPedido) throws Exception {
        // Runs before the lookup, so a missing order leaves pPedido without the previous order's
        // items.
        pPedido.LimpaItens();

        if (!pPedido.LoadDB(pPedidoID))
            return false;

        // Items are added in LOADING state, so adding them does not count as an edit.
        pPedido.setState(BaseCadastro.BaseCadastroState.LOADING);
        try {
            BaseDados vDb = BaseDados.getInstance();
            // The same argument array serves both queries.
            String[] vArgs = {String.valueOf(pPedidoID)};

            // Sorted by sequencia, so items keep their entry order.
            Cursor vCursor = vDb.select("select _id from pedido_item where fk_pedido = ? order by sequencia", vArgs);
            if (vCursor != null) {
                try {
                    if (vCursor.moveToFirst()) {
                        do {
                            PedidoItem vItem = new PedidoItem();
                            vItem.LoadDB(vCursor.getInt(0));
                            pPedido.AddItem(vItem);
                        } while (vCursor.moveToNext());
                    }
                } finally {
                    vCursor.close();
                }
            }

            // There is no order by, so pre-cash lines come in whatever order the database returns.
            vCursor = vDb.select("select _id from pre_caixa_item where fk_pedido = ?", vArgs);
            if (vCursor != null) {
                try {
                    if (vCursor.moveToFirst()) {
                        do {
                            PreCaixaItem vItem = new PreCaixaItem();
                            vItem.LoadDB(vCursor.getInt(0));
                            pPedido.AddPreCaixaItem(vItem);
                        } while (vCursor.moveToNext());
                    }
                } finally {
                    vCursor.close();
                }
            }
        } finally {
            // In finally, so a failing item load does not leave the order in LOADING state. The
            // exception still propagates.
            pPedido.setState(BaseCadastro.BaseCadastroState.BROWSING);
        }
        return true;
    }
}
