/*
 * Lists the current company's occupied tables as two-column cards, lets the user tick two or more
 * of them, and sends the ticked order IDs to a join-table replication command. mConsultaPedido
 * holds both the query and its result rows, which the adapter reads by position, while
 * mPedidosOrigem holds the selected order _ID values. Every successful query notifies the adapter
 * and starts a new empty selection. Both outcomes of a join re-run the query through
 * atualizarPesquisa, so the grid and the selection are rebuilt after each attempt.
 */
package br.com.syrotix.gourmet.view;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.controle.ControlePedidoTipos;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoCnsFmt;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoJuntarMesa;
import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Parametros;
import melbeTec.model.pedido.Pedido;
import melbeTec.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class JuntarMesaView extends BaseActivity {

    private RecyclerView mRecyclerView;
    /**
     * Order _ID values of the ticked cards, in tap order; marcarRegistro adds an ID only when
     * hasReg says it is absent, so no ID appears twice.
     */
    private ArrayList<Integer> mPedidosOrigem;
    private boolean mInSelection = false;
    private MesaArrayListAdapter mAdapter;

    /**
     * Holds the occupied-table query and, once it has run, its result rows as column-name to text
     * maps; the adapter takes both its count and its row contents from here.
     */
    protected ControleReplicacaoCnsFmt mConsultaPedido = new ControleReplicacaoCnsFmt();
    /**
     * Join command; it gets the selection only when the button is pressed, and its inputs are
     * reset to a null list and destination 0 after either outcome.
     */
    protected ControleReplicacaoJuntarMesa mJuntar = new ControleReplicacaoJuntarMesa();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else, so the click handler and hasReg never see null, even
        // before the first query returns.
        mPedidosOrigem = new ArrayList<Integer>();

        FuncoesUteis.setViewScreen(this, R.layout.activity_juntar_mesa, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_juntar_mesa);
        FuncoesUteis.exibirActionOverflowMenu(this);

        // Column names and their formats are added in matching pairs, so entry i of aConsulta goes
        // with type i of tTipo; adding to one list without the other would misalign every later
        // column.
        ArrayList<String> aConsulta = new ArrayList<String>();
        ArrayList<ReplicadorBaseCmd.FormatTipo> tTipo = new ArrayList<ReplicadorBaseCmd.FormatTipo>();

        aConsulta.add("_ID");
        tTipo.add(ReplicadorBaseCmd.FormatTipo.INTEGER);

        aConsulta.add("DATA_HORA_ABERTURA");
        tTipo.add(ReplicadorBaseCmd.FormatTipo.DATE_TIME);

        aConsulta.add("TOTAL_PEDIDO");
        tTipo.add(ReplicadorBaseCmd.FormatTipo.FLOAT);

        aConsulta.add("STATUS");
        tTipo.add(ReplicadorBaseCmd.FormatTipo.INTEGER);

        aConsulta.add("CONTA_IMPRESSA");
        tTipo.add(ReplicadorBaseCmd.FormatTipo.INTEGER);

        // Adds a company filter and a sort to the shared occupied-table SQL; for example, company
        // 3 appends " and ped.FK_EMPRESA = 3 order by MS.NRO_MESA", so cards appear in
        // table-number order.
        String query = ControlePedidoTipos.SQL_MESA_OCUPADA + " and ped." + "FK_EMPRESA" +
                " = " + String.valueOf(Parametros.getInstace().getEmpresaInteger());
        query += " order by MS." + "NRO_MESA";

        aConsulta.add("NRO_MESA");
        tTipo.add(ReplicadorBaseCmd.FormatTipo.INTEGER);

        aConsulta.add("FK_MESA");
        tTipo.add(ReplicadorBaseCmd.FormatTipo.INTEGER);

        aConsulta.add("PESSOAS_NA_MESA");
        tTipo.add(ReplicadorBaseCmd.FormatTipo.INTEGER);

        mConsultaPedido.setSQL(query);
        mConsultaPedido.setCampos(aConsulta);
        mConsultaPedido.setTipos(tTipo);
        mConsultaPedido.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                if (mRecyclerView != null) {
                    if (null != mRecyclerView.getAdapter())
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                }
                // The selection is dropped on every successful load, including a refresh from the
                // menu, because the rows and the positions the cards map to may have changed.
                mPedidosOrigem = new ArrayList<Integer>();

            }

            @Override
            public void OnErro() {
                MensagemView.show(JuntarMesaView.this, getText(R.string.ErroPesquisaPedidos).toString(), MensagemView.MensageTipo.AVISO);
            }
        });

        // The adapter is attached before the first query starts, so the completion callback finds
        // it and can notify it.
        mAdapter = new MesaArrayListAdapter();
        mRecyclerView = (RecyclerView) findViewById(R.id.JuntarMesa_rvRegistros);
        GridLayoutManager gl = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gl);
        mRecyclerView.setAdapter(mAdapter);

        atualizarPesquisa();

        findViewById(R.id.JuntarMesa_fabJuntar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least two orders are needed; with zero or one ticked card, a warning is shown
                // and no command runs.
                if (mPedidosOrigem.size() < 2) {
                    MensagemView.show(JuntarMesaView.this, "Selecione duas ou mais mesas para juntar!", MensagemView.MensageTipo.AVISO);
                    return;
                }
                mJuntar.setPedidosArray(mPedidosOrigem);
                // The callback is set again on every press; both outcomes clear the command's
                // inputs and then reload the grid.
                mJuntar.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                    @Override
                    public void OnSucesso() {
                        MensagemView.show(JuntarMesaView.this, "Mesas juntadas com sucesso!", MensagemView.MensageTipo.AVISO);
                        mJuntar.setPedidosArray(null);
                        mJuntar.setPedidoDestinoID(0);
                        atualizarPesquisa();
                    }

                    @Override
                    public void OnErro() {
                        mJuntar.setPedidosArray(null);
                        mJuntar.setPedidoDestinoID(0);
                        atualizarPesquisa();
                        MensagemView.show(JuntarMesaView.this, "Não foi possível juntar as mesas!", MensagemView.MensageTipo.AVISO);
                    }
                });
                mJuntar.execute(JuntarMesaView.this);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_juntar_mesa, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item does anything, but every item is reported as handled by returning
        // true.
        if (item.getItemId() == R.id.menu_juntar_mesa_atualizar) {
            atualizarPesquisa();
        }

        return true;
    }

    private void atualizarPesquisa() {
        mConsultaPedido.execute(this);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CardView mCardView;

        public ViewHolder(CardView c) {
            super(c);
            mCardView = c;
        }
    }

    public class MesaArrayListAdapter extends RecyclerView.Adapter<ViewHolder> {

        public MesaArrayListAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView v = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.juntar_mesa_card, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The position indexes straight into the result rows, so card order follows the SQL
            // order by table number.
            HashMap<String, String> linha = mConsultaPedido.getResultado().get(position);
            ((TextView) holder.mCardView.findViewById(R.id.JuntarMesa_tvMesa)).setText(linha.get("NRO_MESA"));
            ((TextView) holder.mCardView.findViewById(R.id.JuntarMesa_tvDataHora)).setText(linha.get("DATA_HORA_ABERTURA"));
            // A count of zero or below shows as "0"; for example, -1 becomes "0". The value must
            // be integer text, because Integer.valueOf throws NumberFormatException otherwise.
            if (Integer.valueOf(linha.get("PESSOAS_NA_MESA")) <= 0) {
                ((TextView) holder.mCardView.findViewById(R.id.JuntarMesa_tvNroPessoas)).setText("0");
            } else {
                ((TextView) holder.mCardView.findViewById(R.id.JuntarMesa_tvNroPessoas)).setText(linha.get("PESSOAS_NA_MESA"));
            }
            ((TextView) holder.mCardView.findViewById(R.id.JuntarMesa_tvTotal)).setText(linha.get("TOTAL_PEDIDO"));
            Integer key = Integer.valueOf(linha.get("_ID"));

            // The highlight is set again on every bind, because a recycled card keeps the
            // background of the row it showed before.
            marcarLayout(holder.mCardView.findViewById(R.id.JuntarMesa_lyLinear), hasReg(key));
            // The listener is replaced on each bind, so after notifyDataSetChanged it refers to
            // the row now at this position.
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    marcarRegistro(v, position);
                }
            });

        }

        private void marcarRegistro(View view, int position) {
            String id = mConsultaPedido.getResultado().get(position).get("_ID");
            Integer key = Integer.valueOf(id);

            if (!hasReg(key)) {
                mPedidosOrigem.add(key);
            } else {
                // key is an Integer, so this calls remove(Object) and deletes the value, not the
                // element at index key; for example, [7, 12] with key 12 becomes [7].
                mPedidosOrigem.remove(key);
            }
            // The membership check runs again after the change, so the highlight matches the list.
            marcarLayout(view, hasReg(key));
        }


        /**
         * Works whether given the card or the inner layout, because View.findViewById also matches
         * the view's own ID: onBindViewHolder passes the layout and marcarRegistro passes the
         * clicked card.
         */
        private void marcarLayout(View view, Boolean marcado) {
            if (marcado) {
                view.findViewById(R.id.JuntarMesa_lyLinear).setBackgroundColor(getBackgroundColor());
            } else {
                view.findViewById(R.id.JuntarMesa_lyLinear).setBackground(null);
            }
        }

        /**
         * Reads the theme attribute itemSelected; when it does not resolve, getColor returns the
         * given default of 0, which is then mapped to white.
         */
        private int getBackgroundColor() {

            TypedValue typedValue = new TypedValue();
            int[] attrsBack = new int[]{R.attr.itemSelected};
            TypedArray typedArray = obtainStyledAttributes(typedValue.data, attrsBack);
            int tintColor = typedArray.getColor(0, 0);
            typedArray.recycle();
            if (tintColor == 0) {
                return Color.WHITE;
            }
            return tintColor;
        }

        @Override
        public int getItemCount() {
            // The result is null until the first query completes, so the grid starts empty.
            if (mConsultaPedido.getResultado() == null) {
                return 0;
            }
            return mConsultaPedido.getResultado().size();
        }
    }

    /**
     * Uses equals rather than ==, because two Integer objects for the same ID need not be the same
     * instance outside the small cached range.
     */
    private boolean hasReg(Integer id) {
        for (int i = 0; i < mPedidosOrigem.size(); i++)
            if (mPedidosOrigem.get(i).equals(id)) return true;
        return false;
    }

    /**
     * Builds a label from the text of Pedido.GourmetTipo.MESA, a space and the row's NRO_MESA; for
     * example, table 7 gives that text followed by " 7".
     */
    private String getTipo(HashMap<String, String> linha) {
        String tipo = String.valueOf(Pedido.GourmetTipo.MESA);
        tipo += " " + linha.get("NRO_MESA");
        return tipo;
    }

}
