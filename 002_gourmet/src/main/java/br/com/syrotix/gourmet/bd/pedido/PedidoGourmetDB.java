/*
 * Reads, deletes and saves a gourmet order together with its child rows in the local database
 * through the BaseDados singleton. getPedido rebuilds the order graph from ids: items in sequence
 * order, each item's garnishes and additions, then pre-cashier items. The order stays in the
 * LOADING state while the graph is being built. Delete runs DeletePedido under a temporary
 * replication setting and, when replication is off, also removes the matching rows from the change
 * table. Save writes the whole graph inside one transaction, covering both kept and deleted
 * children, and rolls everything back on any exception.
 */
package br.com.syrotix.gourmet.bd.pedido;

import android.database.Cursor;

import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGuarnicaoGourmet;
import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.PreCaixaItem;
import melbeTec.model.pedido.PedidoItem;

import java.util.ArrayList;

public class PedidoGourmetDB
{
    protected static PedidoGourmetDB instance = null;
    protected PedidoGourmetDB()
    {

    }
    public static PedidoGourmetDB getInstance()
    {
        if(instance == null)
            instance = new PedidoGourmetDB();

        return instance;
    }

    /**
     * Loads the order into the caller's object, so the order is filled in place rather than
     * returned. If LoadDB returns false, the item lists are left empty and nothing else happens.
     */
    public void getPedido(Integer pPedidoID, PedidoGourmet pPedido) throws Exception
    {
        // Clearing first means a repeated load on the same object does not append items twice.
        pPedido.LimpaItens();

        if(pPedido.LoadDB(pPedidoID))
        {
            // LOADING is held while children are added and is reset to BROWSING in the finally
            // block, even when a child load throws.
            pPedido.setState(BaseCadastro.BaseCadastroState.LOADING);

            try {
                BaseDados vDb = BaseDados.getInstance();

                String vSql = "select _id from pedido_item where fk_pedido = ? order by sequencia";
                String[] vArgs = {String.valueOf(pPedidoID)};

                Cursor vCursor = vDb.select(vSql, vArgs);

                if(vCursor != null)
                {
                    if(vCursor.moveToFirst())
                    {
                        do
                        {
                            PedidoItemGourmet vItem = new PedidoItemGourmet();

                            //Carrega Item do pedido:
                            vItem.LoadDB(vCursor.getInt(0));
                            vItem.setState(BaseCadastro.BaseCadastroState.LOADING);

                            // Garnishes and additions share one table and are told apart only by
                            // tipo, which stores the enum ordinal. Reordering ProdutoGuarnicaoTipo
                            // would therefore change which stored rows load into which list.
                            try
                            {
                                //Guarnicoes:
                                Cursor vCursorAdc = vDb.select("select _id from pedido_item_guarnicao where (fk_pedido_item = ?) and (tipo = ?  )",
                                        new String[]{
                                                String.valueOf(vItem.getId()),
                                                String.valueOf(ProdutoGuarnicao.ProdutoGuarnicaoTipo.GUARNICAO.ordinal())
                                        });

                                if (vCursorAdc != null) {
                                    if (vCursorAdc.moveToFirst()) {
                                        do {
                                            PedidoItemGuarnicaoGourmet vPedidoItemGuarnicao = new PedidoItemGuarnicaoGourmet();

                                            vPedidoItemGuarnicao.LoadDB(vCursorAdc.getInt(0));

                                            vItem.GuanicoesAdd(vPedidoItemGuarnicao);
                                        }
                                        while (vCursorAdc.moveToNext());
                                    }
                                }

                                if (vCursorAdc != null)
                                    vCursorAdc.close();


                                //Adicionais:
                                vCursorAdc = vDb.select("select _id from pedido_item_guarnicao where (fk_pedido_item = ?) and (tipo = ?)",
                                        new String[]{
                                                String.valueOf(vItem.getId()),
                                                String.valueOf(ProdutoGuarnicao.ProdutoGuarnicaoTipo.ADICIONAL.ordinal())
                                        });

                                if (vCursorAdc != null) {
                                    if (vCursorAdc.moveToFirst()) {
                                        do {
                                            PedidoItemGuarnicaoGourmet vPedidoItemGuarnicao = new PedidoItemGuarnicaoGourmet();

                                            vPedidoItemGuarnicao.LoadDB(vCursorAdc.getInt(0));

                                            vItem.AdcionaisAdd(vPedidoItemGuarnicao);
                                        }
                                        while (vCursorAdc.moveToNext());
                                    }
                                }

                                if (vCursorAdc != null)
                                    vCursorAdc.close();
                            }
                            finally {
                                // The item goes back to BROWSING before it is added to the order,
                                // including when loading its children fails.
                                vItem.setState(BaseCadastro.BaseCadastroState.BROWSING);
                            }

                            pPedido.AddItem(vItem);
                        }
                        while (vCursor.moveToNext());
                    }
                }

                if(vCursor != null)
                    vCursor.close();

                // Pre-cashier items are plain PreCaixaItem records linked directly to the order,
                // with no children of their own.
                vSql = "select _id from pre_caixa_item where fk_pedido = ?";
                vArgs = new String[]{String.valueOf(pPedidoID)};

                vCursor = vDb.select(vSql, vArgs);

                if(vCursor != null)
                {
                    if(vCursor.moveToFirst())
                    {
                        do
                        {
                            PreCaixaItem vItem = new PreCaixaItem();

                            //Carrega item do pre-caixa:
                            vItem.LoadDB(vCursor.getInt(0));
                            pPedido.AddPreCaixaItem(vItem);
                        } while (vCursor.moveToNext());
                    }
                }

                if(vCursor != null)
                    vCursor.close();
            }
            finally
            {
                pPedido.setState(BaseCadastro.BaseCadastroState.BROWSING);
            }
        }
    }

    /**
     * Converts a BaseDados result code into an exception. Only a result equal to getCodigoErro()
     * is treated as a failure, so any other value, including zero rows affected, passes.
     */
    private void DeleteResultErro(int pResult) throws Exception
    {
        BaseDados vDbCancelar = BaseDados.getInstance();

        if(pResult == vDbCancelar.getCodigoErro())
            throw new Exception("Erro ao Deletar Pedido: /n" + vDbCancelar.getUltimoErro().Menssage);
    }

    /**
     * Must run inside Delete so that the replication flag is already set. For each item it deletes
     * the grouping, then the garnish and addition rows, then the item. The order row is deleted
     * last, all within one transaction.
     */
    private void DeletePedido(Integer pPedidoID, Boolean pReplicar) throws Exception
    {
        BaseDados vDbCancelar = BaseDados.getInstance();

        try {
            vDbCancelar.StartTransaction();

            // Grouping ids come from each item row, so a grouping is deleted once per item that
            // points to it.
            Cursor vCursorCancelar = vDbCancelar.select("select _id, fk_pedido_item_agrupamento from pedido_item where fk_pedido = ?", new String[]{String.valueOf(pPedidoID)});

            // Every item row of the cursor is handled (an item without a grouping reads as grouping 0,
            // which deletes none); the cursor is closed after the last one.
            if ((vCursorCancelar != null) && (vCursorCancelar.moveToFirst()))
            do {
                DeleteResultErro(vDbCancelar.delete("pedido_item_agrupamento", "_id", new String[]{String.valueOf(vCursorCancelar.getInt(vCursorCancelar.getColumnIndex("fk_pedido_item_agrupamento")))}));

                // When not replicating, change entries for the grouping and the item are matched
                // by pk_value. Change entries for garnishes are matched by pk_master_value,
                // meaning the id of the parent item.
                if(pReplicar == false)
                {
                    DeleteResultErro(vDbCancelar.delete("change", "table_name = ? and pk_value = ?", new String[]{"pedido_item_agrupamento", String.valueOf(vCursorCancelar.getInt(vCursorCancelar.getColumnIndex("fk_pedido_item_agrupamento")))}));
                }

                //Excluindo guarnicoes e adicionais:
                DeleteResultErro(vDbCancelar.delete("pedido_item_guarnicao", "fk_pedido_item", new String[]{vCursorCancelar.getString(vCursorCancelar.getColumnIndex("_id"))}));

                if(pReplicar == false)
                {
                    DeleteResultErro(vDbCancelar.delete("change", "table_name = ? and pk_master_value = ?", new String[]{"pedido_item_guarnicao", vCursorCancelar.getString(vCursorCancelar.getColumnIndex("_id"))}));
                }

                //Excluindo Item do pedido:
                DeleteResultErro(vDbCancelar.delete("pedido_item", "_id", new String[]{vCursorCancelar.getString(vCursorCancelar.getColumnIndex("_id"))}));

                if(pReplicar == false)
                {
                    DeleteResultErro(vDbCancelar.delete("change", "table_name = ? and pk_value = ?", new String[]{"pedido_item", vCursorCancelar.getString(vCursorCancelar.getColumnIndex("_id"))}));
                }
            } while (vCursorCancelar.moveToNext());
            if (vCursorCancelar != null)
                vCursorCancelar.close();


            //Excluindo o pedido:
            DeleteResultErro(vDbCancelar.delete("pedido", "_id = ?", new String[]{String.valueOf(pPedidoID)}));

            if(pReplicar == false)
            {
                DeleteResultErro(vDbCancelar.delete("change", "table_name = ? and pk_value = ?", new String[]{"pedido", String.valueOf(pPedidoID)}));
            }

            // The commit happens only after every delete has succeeded. Any exception thrown by
            // DeleteResultErro or by the database rolls back all of the deletes and is rethrown.
            vDbCancelar.CommitTransaction();
        }
        catch (Exception ex) {
            vDbCancelar.RollbackTransaction();
            throw ex;
        }
    }

    /**
     * Sets the BaseDados replication flag to pReplicar for the duration of the delete. The
     * previous value is restored in finally, whether the delete succeeds or fails.
     */
    public void Delete(Integer pPedidoID, Boolean pReplicar) throws Exception
    {
        BaseDados vDb = BaseDados.getInstance();
        Boolean vStateReplicar = vDb.getReplicacao();

        try
        {
            vDb.setReplicacao(pReplicar);

            DeletePedido(pPedidoID, pReplicar);
        }
        finally
        {
            vDb.setReplicacao(vStateReplicar);
        }
    }

    /**
     * The default delete keeps replication on and leaves the change table untouched.
     */
    public void Delete(Integer pPedidoID) throws Exception
    {
        Delete(pPedidoID, true);
    }

    /**
     * Writes the order and all of its children in one transaction. Every entry in getPedidoItens
     * and getPedidoItensDeletados is cast to PedidoItemGourmet, so any other PedidoItem causes a
     * ClassCastException and a rollback.
     */
    public void Save(PedidoGourmet pPedido) throws Exception
    {
        // Grouping runs before the transaction starts, so the item list that is saved is the
        // grouped one.
        if(Parametros.getInstace().getAgrupamentoProduto())
            pPedido.agruparItens();

        BaseDados vDb = BaseDados.getInstance();

        try
        {
            vDb.StartTransaction();

            // The item count is stored on the order before it is saved, and it is taken after
            // grouping.
            pPedido.setControleItens(pPedido.getPedidoItens().size());
            pPedido.Save();

            // For each item the grouping is saved first, then the item receives the order id. That
            // id is read after pPedido.Save() and then the item is written. Only after that are
            // its garnishes and additions linked to the item id and saved.
            for(PedidoItem vItem : pPedido.getPedidoItens())
            {
                //Salvando Agrupamentos:
                if(((PedidoItemGourmet)vItem).getAgrupamento() != null)
                    ((PedidoItemGourmet)vItem).getAgrupamento().Save();

                ((PedidoItemGourmet)vItem).setFk_pedidoInteger(pPedido.getId());

                //Salvar item do pedido:
                vItem.Save();

                //Salvar guarnicoes:
                for(PedidoItemGuarnicaoGourmet vGuarinicao : ((PedidoItemGourmet)vItem).getGuarnicoes())
                {
                    vGuarinicao.setFk_PedidoItemInteger(vItem.getId());
                    vGuarinicao.Save();
                }

                //Salvar Adicionais:
                for(PedidoItemGuarnicaoGourmet vGuarinicao : ((PedidoItemGourmet)vItem).getAdcionais())
                {
                    vGuarinicao.setFk_PedidoItemInteger(vItem.getId());
                    vGuarinicao.Save();
                }


                //Deletar guarnicoes:
                for(PedidoItemGuarnicaoGourmet vGuarinicao : ((PedidoItemGourmet)vItem).getGuarnicoesDeletadas())
                {
                    vGuarinicao.setFk_PedidoItemInteger(vItem.getId());

                    // A deleted garnish or addition with id 0 was never stored, so it is only
                    // dropped from the list and no delete is issued.
                    if(vGuarinicao.getId() != 0)
                        vGuarinicao.Delete();
                }

                //Deletar Adicionais:
                for(PedidoItemGuarnicaoGourmet vGuarinicao : ((PedidoItemGourmet)vItem).getAdcionaisDeletados())
                {
                    vGuarinicao.setFk_PedidoItemInteger(vItem.getId());

                    if(vGuarinicao.getId() != 0)
                        vGuarinicao.Delete();
                }
            }

            for(PedidoItem vItem : pPedido.getPedidoItensDeletados())
            {
                // Removed items with id 0 are skipped. For stored ones, a grouping is deleted only
                // when the item holds a grouping id.
                if(vItem.getId() != 0)
                {
                    //Deletando relacionamento do agrupamento:
                    if (((PedidoItemGourmet) vItem).getAgrupamentoInteger() != null)
                        ((PedidoItemGourmet) vItem).getAgrupamento().Delete();

                    //Deletar item do pedido:
                    vItem.Delete();
                }
            }

            // Every pre-cashier item is relinked to the order id and saved on each Save, including
            // items that are unchanged.
            for(PreCaixaItem vItem : pPedido.getPreCaixaItens())
            {
                //Salvar item do pre-caixa:
                vItem.setFk_pedidoInteger(pPedido.getId());
                vItem.Save();
            }

            for(PreCaixaItem vItem : pPedido.getPreCaixaItensDeletados())
            {
                if(vItem.getId() != 0)
                    vItem.Delete();
            }

            vDb.CommitTransaction();
        }
        catch (Exception ex) {
            // A failure at any step rolls back the order and all child writes together, and the
            // exception is rethrown to the caller.
            vDb.RollbackTransaction();
            throw ex;
        }
    }

}
