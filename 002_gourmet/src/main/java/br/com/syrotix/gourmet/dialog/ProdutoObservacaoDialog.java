/*
 * Lets the user edit the free-text observation of an order item, using two collapsible lists that
 * append "RETIRAR:" or "ADICIONAR:" lines naming ingredients. show builds the dialog and wires its
 * buttons. Each list is filled by setAdapterRetirar or setAdapterAdicionar, which pass a query
 * from getScript to setCursor, and getScript calls getProdutos to leave out names the text already
 * holds. After each pick the text grows and the list is queried again, so the chosen ingredient
 * drops out of it. The text is copied into the item only on Save, while fechar and abrir animate
 * the panel heights.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;

import melbeTec.model.produto.Produto;
import melbeTec.model.produto.ProdutoLoockup;

import java.util.Arrays;
import java.util.List;

public class ProdutoObservacaoDialog
{
    /**
     * Holds the last dialog built by show and is shared by every caller; showDialog reads it so
     * that a second copy is not stacked while one is on screen.
     */
    private static Dialog sDialog = null;

    public static Dialog getDialog ()
    {
        return sDialog;
    }

    public static void showDialog (Activity pActivity, final PedidoItemGourmet pPedidoItem) throws Exception
    {
        showDialog (pActivity, pPedidoItem, null);
    }

    public static void showDialog (Activity pActivity, final PedidoItemGourmet pPedidoItem, DialogInterface.OnDismissListener pOnDismissListener) throws Exception
    {
        // A dismissed dialog stays referenced here but no longer reports isShowing, so a new one
        // is built.
        if (sDialog != null && sDialog.isShowing ())
        {
            return;
        }
        new ProdutoObservacaoDialog ().show (pActivity, pPedidoItem, pOnDismissListener);
    }

    private void show (final Activity pActivity, final PedidoItemGourmet pPedidoItem, DialogInterface.OnDismissListener pOnDismissListener) throws Exception
    {
        final Dialog dialog = new Dialog(pActivity, MobileApp.getInstance ().getThemes ());
        ProdutoObservacaoDialog.sDialog = dialog;
        dialog.setOnDismissListener (pOnDismissListener);
        dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_produto_observacao);
        dialog.setCanceledOnTouchOutside (false);

        ColorDrawable color = new ColorDrawable (Color.BLACK);
        // Translucent black backdrop, with alpha 150 out of 255.
        color.setAlpha (150);

        dialog.getWindow ().setBackgroundDrawable (color);

        dialog.getWindow ().getAttributes ().windowAnimations = R.style.dialog_animation;

        final ListView lvRemove = (ListView) dialog.findViewById(R.id.DialogProdutoObservacao_lvRemove);
        final ListView lvAdd = (ListView) dialog.findViewById(R.id.DialogProdutoObservacao_lvAdd);
        final LinearLayout lyRemove = (LinearLayout) dialog.findViewById(R.id.DialogProdutoObservacao_lyRemove);
        final LinearLayout lyAdd = (LinearLayout) dialog.findViewById (R.id.DialogProdutoObservacao_lyAdd);
        final Button btnAdd = (Button) dialog.findViewById(R.id.DialogProdutoObservacao_btnAdd);
        Button btnRemove = (Button) dialog.findViewById(R.id.DialogProdutoObservacao_btnRemove);
        final EditText edObservacao = (EditText) dialog.findViewById(R.id.DialogProdutoObservacao_edObservacao);

        edObservacao.setText (pPedidoItem.getObservacao ());
        edObservacao.requestFocus ();

        // Read before the panels are zeroed further down, so this is the remove panel's height as
        // set in the layout; both panels later open to this same height.
        final int height = lyRemove.getLayoutParams ().height;

        // Toggles the remove panel. An open panel closes; a closed one is refilled from the
        // current text, the add panel closes, and the remove panel opens, so at most one list is
        // expanded after a click.
        View.OnClickListener onClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Any height above zero counts as open, including a panel that is still part-way
                // through its animation.
                if (lyRemove.getLayoutParams ().height > 0)
                {
                    fechar (lyRemove);
                }
                else
                {
                    try
                    {
                        // The list is rebuilt from the text as it stands, so names typed by hand
                        // after a "RETIRAR:" prefix are excluded as well.
                        setAdapterRetirar (lvRemove, pActivity, edObservacao.getText ().toString (), pPedidoItem.getProdutoInteger ());

                        fechar (lyAdd);
                        abrir (lyRemove, height);
                    }
                    catch (Exception e)
                    {
                        MensagemView.show (pActivity, "Erro: " + e.getMessage (), MensagemView.MensageTipo.ERRO);
                    }
                }
            }
        };

        btnRemove.setOnClickListener (onClick);

        // Same toggle for the add panel, which closes the remove panel when it opens.
        onClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (lyAdd.getLayoutParams ().height > 0)
                {
                    fechar (lyAdd);
                }
                else
                {
                    try
                    {
                        setAdapterAdicionar (lvAdd, pActivity, edObservacao.getText ().toString (), pPedidoItem.getProdutoInteger ());

                        fechar (lyRemove);
                        abrir (lyAdd, height);
                    }
                    catch (Exception e)
                    {
                        MensagemView.show (pActivity, "Erro: " + e.getMessage (), MensagemView.MensageTipo.ERRO);
                    }
                }
            }
        };

        btnAdd.setOnClickListener(onClick);

        // Appends the tapped ingredient as a "RETIRAR:<name>." line, then queries the list again
        // with the new text so that name is no longer offered.
        lvRemove.setOnItemClickListener (new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> pAdapterView, View pView, int i, long l)
            {
                try
                {
                    ListView list = ((ListView) pAdapterView);
                    SimpleCursorAdapter adapter = (SimpleCursorAdapter) list.getAdapter ();
                    Cursor cursor = adapter.getCursor ();

                    String descricao = cursor.getString (cursor.getColumnIndex ("descricao"));

                    // The test looks at the caret's line, but the entry is always added at the end
                    // of the text. After a previous pick the text ends in "\n" and the caret sits
                    // after it, at the start of an empty line, so no newline is added. With "sem
                    // sal" typed and the caret after it, the text becomes "sem
                    // sal\nRETIRAR:Cebola.\n".
                    int posicao = edObservacao.getSelectionStart ();
                    int linha = edObservacao.getLayout ().getLineForOffset (posicao);
                    int offset = edObservacao.getLayout ().getLineStart (linha);

                    if (posicao == offset)
                    {
                        edObservacao.setText (edObservacao.getText () + Operacao.RETIRAR.toString () + ":" + descricao + ".\n");
                    }
                    else
                    {
                        edObservacao.setText (edObservacao.getText () + "\n" + Operacao.RETIRAR.toString ()+ ":" + descricao + ".\n");
                    }

                    // Moves the caret to the end, so the next pick starts from a line start and
                    // adds no blank line.
                    edObservacao.setSelection (edObservacao.getText ().length ());

                    setCursor (lvRemove, pActivity, getScript (pPedidoItem.getProdutoInteger (), edObservacao.getText ().toString ().replace (".", ""), Operacao.RETIRAR));
                }
                catch (Exception e)
                {
                    MensagemView.show (pActivity, "Erro: " + e.getMessage (), MensagemView.MensageTipo.ERRO);
                }
            }
        });

        // Same as the remove handler, but writes "ADICIONAR:" lines and refreshes the add list.
        lvAdd.setOnItemClickListener (new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> pAdapterView, View pView, int i, long l)
            {
                try
                {
                    ListView list = ((ListView) pAdapterView);
                    SimpleCursorAdapter adapter = (SimpleCursorAdapter) list.getAdapter ();
                    Cursor cursor = adapter.getCursor ();

                    String descricao = cursor.getString (cursor.getColumnIndex ("descricao"));

                    int posicao = edObservacao.getSelectionStart ();
                    int linha = edObservacao.getLayout ().getLineForOffset (posicao);
                    int offset = edObservacao.getLayout ().getLineStart (linha);

                    if (posicao == offset)
                    {
                        edObservacao.setText (edObservacao.getText () + Operacao.ADICIONAR.toString () + ":" + descricao + ".\n");
                    }
                    else
                    {
                        edObservacao.setText (edObservacao.getText () + "\n" + Operacao.ADICIONAR.toString () + ":" + descricao + ".\n");
                    }

                    edObservacao.setSelection (edObservacao.getText ().length ());

                    setCursor (lvAdd, pActivity, getScript (pPedidoItem.getProdutoInteger (), edObservacao.getText ().toString ().replace (".", ""), Operacao.ADICIONAR));
                }
                catch (Exception e)
                {
                    MensagemView.show (pActivity, "Erro: " + e.getMessage (), MensagemView.MensageTipo.ERRO);
                }
            }
        });

        dialog.findViewById (R.id.DialogProdutoObservacao_btnSalvar).setOnClickListener (new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only Save writes back to the item; any other way of closing leaves the item's
                // earlier observation unchanged.
                pPedidoItem.setObservacao (edObservacao.getText ().toString ());

                dialog.dismiss ();
            }
        });

        dialog.findViewById (R.id.DialogProdutoObservacao_btnFechar).setOnClickListener (new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                 // Closes without copying the edited text into the item.
                 dialog.dismiss ();
            }
        });

        // Both panels start collapsed, so that abrir animates exactly one of them open from zero.
        lyRemove.getLayoutParams ().height = 0;
        lyRemove.requestLayout ();

        lyAdd.getLayoutParams ().height = 0;
        lyAdd.requestLayout ();

        // Products with ingredient rows open on the remove list. Others open on the add list and
        // hide the whole remove section, because the remove query joins produto_ingredientes_item
        // and would find nothing for them.
        if (produtoTemIngrediente (pPedidoItem.getProdutoInteger ()))
        {
            abrir (lyRemove, height);

            setAdapterRetirar (lvRemove, pActivity, edObservacao.getText ().toString (), pPedidoItem.getProdutoInteger ());
        }
        else
        {
            abrir (lyAdd, height);

            setAdapterAdicionar (lvAdd, pActivity, edObservacao.getText ().toString (), pPedidoItem.getProdutoInteger ());

            dialog.findViewById (R.id.DialogProdutoObservacao_lyRemoveMain).setVisibility (View.GONE);
        }

        dialog.show ();
    }

    private boolean produtoTemIngrediente (Integer pProdutoInteger) throws Exception
    {
        // True when the lookup on produto_ingredientes_item by fk_produto, with this product id,
        // returns a non-null value.
        return BaseDados.getInstance ().getLoockup (String.valueOf (pProdutoInteger), "produto_ingredientes_item", "fk_produto", "_id", "") != null;
    }

    /**
     * The constant names are the prefixes written into the text and searched for by getProdutos,
     * so renaming them stops existing observations from matching.
     */
    private enum Operacao
    {
        ADICIONAR,
        RETIRAR
    }

    private void setAdapterAdicionar (ListView pListView, Activity pActivity, String pObservacao, int pProdutoId) throws Exception
    {
        setCursor (pListView, pActivity, getScript (pProdutoId, pObservacao, Operacao.ADICIONAR));
    }

    private void setAdapterRetirar (ListView pListView, Activity pActivity, String pObservacao, int pProdutoId) throws Exception
    {
        setCursor (pListView, pActivity, getScript (pProdutoId, pObservacao, Operacao.RETIRAR));
    }

    /**
     * ADICIONAR lists active ingredient-type products; RETIRAR lists this product's own
     * ingredients. Both leave out names already in the observation and sort by description; the
     * trailing "." of each entry is stripped so that its name matches, whichever path builds the list.
     */
    private String getScript (int pProdutoId, String pObservacao, Operacao pOperacao) throws Exception
    {
        String script = "";
        pObservacao = pObservacao.replace (".", "");

        if (pOperacao == Operacao.ADICIONAR)
        {
            // Status and type are compared as enum ordinals, so reordering those enums changes
            // which rows match.
            script = "select pro._id, pro.descricao from produto pro where pro.status = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal () + " and pro.tipo = " + Produto.ProdutoTipo.REFEICAO_INGREDIENTES.ordinal () + " and pro.descricao not in (" + getProdutos (pObservacao, pOperacao.toString ()) + ")";
        }
        else
        {
            script = "select pro._id, pro.descricao from produto_ingredientes_item pii inner join produto pro on (pii.fk_produto_ingrediente = pro._id) where pii.fk_produto = " + pProdutoId + " and pro.descricao not in (" + getProdutos (pObservacao, pOperacao.toString ()) + ")";
        }

        script += " order by pro.descricao";

        return script;
    }

    private void setCursor (ListView pListView, Activity pActivity, String pScript) throws Exception
    {
        // SimpleCursorAdapter needs a column named _id, and both queries from getScript select it
        // as pro._id.
        Cursor cursor = BaseDados.getInstance ().select (pScript, new String[0]);

        // With no cursor or no rows the adapter is cleared, so the list shows nothing instead of
        // stale entries.
        if (cursor == null || cursor.moveToFirst () == false)
        {
            pListView.setAdapter (null);
        }
        else
        {
            pListView.setAdapter (new SimpleCursorAdapter (pActivity,
                                                           R.layout.dialog_produto_observacao_item,
                                                           cursor,
                                                           new String[] { "descricao" },
                                                           new int[] { R.id.DialogProdutoObservacaoItem_tvDescricao },
                                                           0));
        }
    }

    // Builds the quoted SQL list of the product names already present in the observation for the given operation
    private String getProdutos (String pObservacao, String pOperacao)
    {
        // Splits on line breaks together with any whitespace around them. For example,
        // "RETIRAR:Cebola\n  ADICIONAR:Bacon" with "RETIRAR" gives 'Cebola'.
        String[] linhas = pObservacao.split("\\s*\n\\s*");

        String retorno = "";
        boolean usouVirgula = false;

        List<String> lista = Arrays.asList (linhas);

        for (int i = 0; i < lista.size (); i++)
        {
            String linha = lista.get (i);

            // Uses contains, so a line with text before the prefix still counts. The name is
            // everything after the first ":" on the line, with single quotes doubled for SQL, so
            // "RETIRAR:Pão d'água" gives 'Pão d''água'.
            if (linha.contains (pOperacao + ":"))
            {
                retorno += ((usouVirgula) ? ", '" : "'") + linha.substring (linha.indexOf (":") + 1).replace ("'", "''") + "'";

                usouVirgula = true;
            }
        }

        // Falls back to one empty-string item so that the NOT IN clause always has something
        // inside it.
        if (retorno.equals (""))
        {
            retorno = "''";
        }

        return retorno;
    }

    /**
     * Collapses a panel from its current height to 0 over 250 ms. willChangeBounds returning true
     * tells the animation that the layout changes while it runs.
     */
    private void fechar (final View pView)
    {
        final int height = pView.getLayoutParams ().height;

        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation (float interpolatedTime, Transformation t)
            {
                // The last frame sets exactly 0 so that rounding leaves no sliver; for example,
                // starting from 300, the height at time 0.5 is 150.
                pView.getLayoutParams ().height = (interpolatedTime == 1) ? 0 : (int) (height - (height * interpolatedTime));
                pView.requestLayout ();
            }

            @Override
            public boolean willChangeBounds ()
            {
                return true;
            }
        };
        animation.setDuration (250);
        pView.startAnimation (animation);
    }

    /**
     * Expands a panel from 0 to pHeight over 250 ms, and the last frame sets exactly pHeight.
     */
    public void abrir (final View pView, final int pHeight)
    {
        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation (float interpolatedTime, Transformation t)
            {
                pView.getLayoutParams ().height = (interpolatedTime == 1) ? pHeight : (int) (pHeight * interpolatedTime);
                pView.requestLayout ();
            }

            @Override
            public boolean willChangeBounds ()
            {
                return true;
            }
        };
        animation.setDuration (250);
        pView.startAnimation (animation);
    }
}
