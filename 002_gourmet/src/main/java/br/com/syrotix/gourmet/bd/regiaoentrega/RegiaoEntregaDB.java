/*
 * Works out an order's delivery fee from the neighbourhood of its delivery address, when the
 * settings charge the fee per region. getTaxaEntrega checks the settings and temRegiaoEntrega,
 * then looks for active regions of the current company whose neighbourhoods match the address. It
 * either passes the single match's value to the listener or lets the user pick from a dialog.
 * Results and errors reach the caller only through OnRegiaoEntregaTaxa callbacks, and the dialog's
 * result arrives after the method has returned.
 */
package br.com.syrotix.gourmet.bd.regiaoentrega;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;

import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.RegiaoEntrega;
import melbeTec.model.pedido.Pedido;

public class RegiaoEntregaDB
{
    protected static RegiaoEntregaDB instance = null;
    /**
     * Parameters are, in order, the neighbourhood pattern, the company id and the status ordinal.
     * The regiao column is the dialog label. Grouping on the first four columns folds several
     * matching neighbourhood rows of one region into one row, so each region is offered once.
     */
    private final String SQL_REGIAO_ENTREGA_BAIRRO = "select regent._id, fk_regiao_entrega, regent.valor, regent.descricao,  (regent.descricao || '- R$:' || cast(regent.valor as numeric(15,2))) as regiao from regiao_entrega_bairro rg inner join regiao_entrega regent on (regent._id = rg.fk_regiao_entrega) where upper(bairro) like ? and regent.fk_empresa = ? and regent.status = ? group by 1,2,3,4 ";
    /**
     * Same label without the neighbourhood filter, so only the company id and then the status
     * ordinal are bound.
     */
    private final String SQL_REGIAO_ENTREGA_ALL = "select  regent._id, fk_regiao_entrega,regent.valor, (regent.descricao || '- R$:' || cast(regent.valor as numeric(15,2))) as regiao   from regiao_entrega_bairro rg inner join regiao_entrega regent on (regent._id = rg.fk_regiao_entrega) where regent.fk_empresa = ? and regent.status = ? group by 1,2,3,4";

    public static RegiaoEntregaDB getInstance()
    {
        if (instance == null)
        {
            instance = new RegiaoEntregaDB();
        }

        return instance;
    }

    protected RegiaoEntregaDB()
    {
    }

    /**
     * A null cursor is read as no active region, and then onError fires if a listener is given.
     * Any other cursor counts as a yes and is closed at once, because only its existence is used.
     */
    public Boolean temRegiaoEntrega(OnRegiaoEntregaTaxa pListener) throws Exception
    {
        Boolean verificacao = false;

        Cursor cursor = BaseDados.getInstance().select("select _id from regiao_entrega where status = ? and fk_empresa = ? ", new String[]{Integer.toString(RegiaoEntrega.StatusTipo.ATIVO.ordinal()), Integer.toString(Parametros.getInstace().getEmpresaInteger())});
        verificacao = cursor != null;
        if (verificacao)
        {
            cursor.close();
        }
        if (verificacao == false && pListener != null)
        {
            pListener.onError("Não há nenhuma Região de Entrega cadastrada!");
        }

        return verificacao;
    }

    public void getTaxaEntrega(final Activity pActivity, Pedido pPedido, final OnRegiaoEntregaTaxa pListener) throws Exception
    {
        // All three conditions must hold, or nothing happens and no callback fires. Because &&
        // stops early, the region query and its possible onError run only when a region-based fee
        // is set up and in use.
        if (ParametrosGourmet.getInstance().getTipoTaxaEntrega() == ParametrosGourmet.TipoTaxaEntregaTipo.PorRegiao && ParametrosGourmet.getInstance().UtilizaTaxaEntrega() && temRegiaoEntrega(pListener))
        {
            BaseDados bd = BaseDados.getInstance();

            // The neighbourhood is trimmed, upper-cased and stripped of accents, then wrapped in %
            // so it matches anywhere in the upper-cased column; " Centro " becomes %CENTRO%. A
            // null neighbourhood puts an empty string between the two % signs.
            Cursor cursor = bd.select(SQL_REGIAO_ENTREGA_BAIRRO, new String[]{
                "%" + FuncoesUteis.getStrSemAcento(pPedido.getEnderecoEntrega().getBairro() != null ? pPedido.getEnderecoEntrega().getBairro().trim().toUpperCase() : "") + "%",
                Parametros.getInstace().getEmpresaInteger().toString(),
                Integer.toString(RegiaoEntrega.StatusTipo.ATIVO.ordinal())});

            // No match, or more than one match, means the user must pick a region, and the fee
            // comes only from that choice. Exactly one match is used directly.
            if (cursor == null || cursor.getCount() > 1)
            {
                if (cursor == null)
                {
                    // No region matches the neighbourhood: offer every active region instead
                    setCursorDialog(bd.select(SQL_REGIAO_ENTREGA_ALL, new String[]{
                        Parametros.getInstace().getEmpresaInteger().toString(),
                        Integer.toString(RegiaoEntrega.StatusTipo.ATIVO.ordinal())}), pActivity, pListener);
                }
                else
                {
                    setCursorDialog(cursor, pActivity, pListener);
                }
            }
            else
            {
                if (pListener != null)
                {
                    // Exactly one region matched, so its valor is reported without asking. The
                    // cursor is released here because no dialog holds it.
                    pListener.onGetTaxa(cursor.getFloat(cursor.getColumnIndex("valor")));
                }
                cursor.close();
            }
        }
    }

    private void setCursorDialog(final Cursor c, Activity pActivity, final OnRegiaoEntregaTaxa pListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
        // Lists each row's regiao label with the first row preselected; a click reports the picked
        // row's fee.
        builder.setSingleChoiceItems(c, 0, "regiao", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                // The clicked index is a row position in the same cursor, so the cursor must not
                // be closed while the dialog is open; it is closed once the dialog is gone.
                c.moveToPosition(item);
                if (pListener != null)
                {
                    pListener.onGetTaxa(c.getFloat(c.getColumnIndex("valor")));
                }

                dialog.dismiss();
                c.close();
            }
        });
        // With no cancel path, choosing a region is the only way out of the dialog, and it is also
        // the only path that closes the cursor.
        builder.setCancelable(false);
        builder.setTitle(R.string.SelecionarRegiao);
        builder.show();
    }

    /**
     * onGetTaxa receives the valor of the chosen or single matching region; onError is called only
     * from temRegiaoEntrega when no active region exists.
     */
    public interface OnRegiaoEntregaTaxa
    {
        public void onGetTaxa(Float pTaxa);

        public void onError(String pMsgErro);
    }
}
