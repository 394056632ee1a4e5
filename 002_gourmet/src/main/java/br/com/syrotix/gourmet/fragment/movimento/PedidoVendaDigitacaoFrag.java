/*
 * Lets the user type product codes and lists the order's newly added items as grouped cards. The
 * keypad buttons and the forwarded hardware keys build a code in the data text view. ConfirmarItem
 * turns that code into a new order item, looked up by the configured code type. setItens rebuilds
 * mItems from the order's new items, merging grouped items into one pizza, combo or meal-assembly
 * entry, and the inner adapter draws each entry as a card. Card taps open the matching edit dialog
 * or hand pizzas to the host listener. Inicializar must run before onActivityCreated, because
 * setItens reads the order.
 */
package br.com.syrotix.gourmet.fragment.movimento;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.controle.PedidoItemDinamico;
import br.com.syrotix.gourmet.controle.PedidoItemDinamico.PedidoItemDinamicoCombo;
import br.com.syrotix.gourmet.controle.PedidoItemDinamico.PedidoItemDinamicoComum;
import br.com.syrotix.gourmet.controle.PedidoItemDinamico.PedidoItemDinamicoMontagem;
import br.com.syrotix.gourmet.controle.PedidoItemDinamico.PedidoItemDinamicoPizza;
import br.com.syrotix.gourmet.controle.PedidoItemEspecificacao;
import br.com.syrotix.gourmet.dialog.ProdutoComboInfoDialog;
import br.com.syrotix.gourmet.dialog.ProdutoInfoDialog;
import br.com.syrotix.gourmet.dialog.ProdutoMontagemInfoDialog;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemAgrupamento;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGuarnicaoGourmet;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.parcelable.PedidoItemParcelable;
import br.com.syrotix.gourmet.pizza.PizzaUtils;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;
import br.com.syrotix.gourmet.view.CardapioView;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.fragment.BaseFragment;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.model.pedido.Pedido;
import melbeTec.model.produto.Produto;
import melbeTec.utils.GenericUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener of the meal-assembly, product-info and combo dialogs it opens, so all three
 * report their close through onCloseDialog.
 */
public class PedidoVendaDigitacaoFrag extends BaseFragment implements ProdutoMontagemInfoDialog.ProdutoMontagemInfoDialogListener, View.OnClickListener, ProdutoInfoDialog.ProdutoInfoDialogListener, ProdutoComboInfoDialog.ProdutoComboInfoDialogListener{
    /**
     * Callbacks the host supplies: save the order, start a new pizza, edit an existing pizza, or
     * build a pizza starting from a product.
     */
    public interface PedidoVendaDigitacaoFragListener{
        public void onClickSalvar();
        public void onClickPizza();
        public void onClickPizza(Pizza pPizza);
        public void onClickPizza(ProdutoLoockupGourmet pProduto);
    }
    /**
     * May be null; every call through it is guarded, so a missing listener makes save and pizza
     * actions do nothing.
     */
    protected PedidoVendaDigitacaoFragListener mListener;

    /**
     * Display entries in adapter position order, with the newest first; created empty by loadItens
     * and refilled by setItens, and read directly by the adapter.
     */
    protected ArrayList<PedidoItemDinamico> mItems;

    /**
     * Order being typed, set by Inicializar; its new items feed both the card list and the menu
     * screen's item list.
     */
    protected PedidoGourmet pedido;
    /**
     * Created in IniciaComponentes and attached to every item ConfirmarItem builds; it hands back
     * the current order and redirects pizza products into pizza editing.
     */
    protected PedidoItemEspecificacao PedItEspecificacao;

    @Override
    public String getTitle() {
        return "Digitação";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class result is discarded; the fragment's own layout is what gets returned.
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent, so the root element's layout_ attributes are not applied
        // against the container.
        return inflater.inflate(R.layout.fragment_ped_venda_digitacao, null);
    }

    /**
     * Only stores references; call it before the fragment reaches onActivityCreated, or setItens
     * will fail on a null order.
     */
    public void Inicializar( PedidoGourmet pPedido, PedidoVendaDigitacaoFragListener pListener ){
        this.pedido = pPedido;
        this.mListener = pListener;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: loadItens creates mItems and the adapter, and setItens clears and fills
        // mItems, so calling setItens first would fail on the null list. Any failure is shown as
        // an error message instead of crashing.
        try {
            IniciaComponentes();

            loadItens();
            setItens();
        }catch( Exception ex ) {
            MensagemView.show(getActivity(), ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    protected void IniciaComponentes(){
        // The cursor view blinks with a looping animation resource to mimic a text caret after the
        // typed code.
        getView().findViewById(R.id.PedVendaDigFrag_cursor).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.blink_cursor));

        // All keypad, action and navigation buttons share this fragment's onClick, which
        // dispatches on the view id.
        getView().findViewById(R.id.PedVendaDigFrag_btn1).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaDigFrag_btn2).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaDigFrag_btn3).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaDigFrag_btn4).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaDigFrag_btn5).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaDigFrag_btn6).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaDigFrag_btn7).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaDigFrag_btn8).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaDigFrag_btn9).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaDigFrag_btn0).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaDigFrag_btnCancel).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaDigFrag_btnConfirmar).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaDigFrag_btnPesquisar).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaDigFrag_btnPizza).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaDigFrag_btnSalvar).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaDigFrag_btnBackSpace).setOnClickListener(this);

        // onGetPedido lets the specification helper see the live order; onAddPizza receives an
        // item whose product must be edited as a pizza instead.
        PedItEspecificacao = new PedidoItemEspecificacao(getActivity(), new PedidoItemEspecificacao.PedidoItemEspecificacaoListener() {
            @Override
            public Pedido onGetPedido() {
                return pedido;
            }

            @Override
            public void onAddPizza(final PedidoItemGourmet pPedidoItem) {
                // Posted to the view's message queue, so the item is removed and pizza editing
                // starts after the current call returns, not in the middle of the item's product
                // assignment.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        // The typed item is taken back out of the order; the pizza flow started
                        // for its product replaces it.
                        pedido.RemoveItem(pPedidoItem);

                        editarPizza((ProdutoLoockupGourmet) pPedidoItem.getProduto());
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() ){
            case R.id.PedVendaDigFrag_btn1:
            case R.id.PedVendaDigFrag_btn2:
            case R.id.PedVendaDigFrag_btn3:
            case R.id.PedVendaDigFrag_btn4:
            case R.id.PedVendaDigFrag_btn5:
            case R.id.PedVendaDigFrag_btn6:
            case R.id.PedVendaDigFrag_btn7:
            case R.id.PedVendaDigFrag_btn8:
            case R.id.PedVendaDigFrag_btn9:
            case R.id.PedVendaDigFrag_btn0:
                ((TextView) getView().findViewById(R.id.PedVendaDigFrag_tvDados)).setText(((TextView) getView().findViewById(R.id.PedVendaDigFrag_tvDados)).getText().toString() + ((Button) v).getText().toString());
                break;
            case R.id.PedVendaDigFrag_btnCancel:
                ((TextView) getView().findViewById(R.id.PedVendaDigFrag_tvDados)).setText("");
                break;
            case R.id.PedVendaDigFrag_btnBackSpace:
                // Removes only the last character and ignores an empty field. Example: "427" gives
                // index 2 and leaves "42".
                String _txt = ((TextView) getView().findViewById(R.id.PedVendaDigFrag_tvDados)).getText().toString();
                if( !_txt.isEmpty() ){
                    int _index = _txt.toCharArray().length - 1;
                    StringBuilder _str = new StringBuilder(_txt);
                    _str = _str.deleteCharAt(_index);

                    ((TextView) getView().findViewById(R.id.PedVendaDigFrag_tvDados)).setText(_str);
                }
                break;
            case R.id.PedVendaDigFrag_btnConfirmar:
                ConfirmarItem();
                break;
            case R.id.PedVendaDigFrag_btnPesquisar:
                // The menu screen gets the price table, the DIGITACAO_PEDIDO action ordinal and
                // the quantities already typed per product, so it can show what the order already
                // holds.
                Intent intent = new Intent(getActivity(), CardapioView.class);
                intent.putExtra(CardapioView.TABELA_PRECO_EXTRA_NAME, pedido.getTabelaPrecoInteger());
                intent.putExtra(CardapioView.ACAO_TIPO_EXTRA_NAME, CardapioView.AcaoTipo.DIGITACAO_PEDIDO.ordinal());
                intent.putParcelableArrayListExtra(PedidoItemParcelable.ARRAY_LIST_EXTRA_NAME, getPedidoItensParcelable());
                // Started through the activity, so the result with CARDAPIO_REQUEST goes to the
                // activity, not to this fragment.
                getActivity().startActivityForResult(intent, CardapioView.CARDAPIO_REQUEST);
                break;
            case R.id.PedVendaDigFrag_btnSalvar:
                if( mListener != null ) mListener.onClickSalvar();
                break;
            case R.id.PedVendaDigFrag_btnPizza:
                if( mListener != null ) mListener.onClickPizza();
                break;
        }
    }

    /*
    Gera um array parcelable com os produtos
     */
    private ArrayList<PedidoItemParcelable> getPedidoItensParcelable(){
        // Collapses the order's new items into one entry per product id, skipping REVENDA_GRADE
        // products. Example: product 10 with quantity 2 and product 10 with quantity 1 plus
        // additionals give one entry with order and menu quantity 3 and the additional flag set.
        ArrayList<PedidoItemParcelable> resultado = new ArrayList<PedidoItemParcelable>();

        for( int i = 0; i < pedido.getPedidoItensNovos().size(); i++ ){
            PedidoItemGourmet pedItem = (PedidoItemGourmet) pedido.getPedidoItensNovos().get(i);
            if( pedItem.getProduto().getTipo() != Produto.ProdutoTipo.REVENDA_GRADE ){
                //VERIFICA SE O PRODUTO JA ESTA NO ARRAY
                PedidoItemParcelable existe = null;
                // Linear search over the entries built so far; the first entry with the same
                // product id gets the quantity.
                for( int x = 0; x < resultado.size(); x++ ){
                    if( resultado.get(x).getId() == pedItem.getProdutoInteger().intValue() ){
                        existe = resultado.get(x);
                        break;
                    }
                }

                // An item counts as having additionals when its additionals list is non-empty.
                boolean temAdicional = (pedItem.getAdcionais().size() > 0);

                //SE NAO EXISTIA ADICIONA
                if( existe == null ){
                    // A first occurrence starts with both the order quantity and the menu quantity
                    // equal to the item's quantity.
                    resultado.add(new PedidoItemParcelable( pedItem.getProdutoInteger().intValue(), pedItem.getQuantidade(), pedItem.getQuantidade(), temAdicional ));
                }else{      // SE JA EXISTE INCREMENTA A QUANTIDADE
                    existe.setQuantidadePedido( existe.getQuantidadePedido() + pedItem.getQuantidade() );
                    // The menu quantity is copied from the new order total, so the two stay equal
                    // after each merge.
                    existe.setQuantidadeCardapio( existe.getQuantidadePedido() );

                    // The flag is only ever raised, so one item with additionals marks the whole
                    // product.
                    if( temAdicional ) existe.setPossuiAdicicional(true);
                }
            }
        }
        return resultado;
    }

    /**
     * Not a framework override: the host must forward its key events here. It returns true only
     * for Back with an empty field; every other key returns false after acting.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("[PedVendaDigitacaoFrag]", "[setOnKeyListener]" + String.valueOf(keyCode) + " " + event.toString());

        // Key-up events and repeats under other actions fall through to return false untouched.
        if( event.getAction() == KeyEvent.ACTION_DOWN ){
            switch( keyCode ) {
                case KeyEvent.KEYCODE_BACK:
                    // The text is read before Cancel clears it, so the empty check looks at what
                    // was typed. With text, Back only clears it; with no text, it returns true.
                    String _txt = ((TextView) getView().findViewById(R.id.PedVendaDigFrag_tvDados)).getText().toString();
                    getView().findViewById(R.id.PedVendaDigFrag_btnCancel).performClick();
                    if( _txt.equals("") ){
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    ((ImageButton) getView().findViewById(R.id.PedVendaDigFrag_btnConfirmar)).performClick();
                    break;
                case KeyEvent.KEYCODE_DEL:
                    // The Delete key reuses the on-screen backspace logic.
                    getView().findViewById(R.id.PedVendaDigFrag_btnBackSpace).performClick();
                    break;
                default:
                    // Any other key appends its Unicode character in upper case; keys with no
                    // character (Shift and the like) append nothing.
                    if (event.getUnicodeChar() == 0)
                        break;
                    TextView _tvDados = (TextView) getView().findViewById(R.id.PedVendaDigFrag_tvDados);
                    // The character is upper-cased with the app's locale from FuncoesUteis, so a
                    // lowercase "a" from a hardware keyboard becomes "A".
                    _tvDados.setText( ((TextView) getView().findViewById(R.id.PedVendaDigFrag_tvDados)).getText().toString() + new String( new char[] {(char) event.getUnicodeChar()} ).toUpperCase( FuncoesUteis.getLocale() ) );
                    break;
            }
        }
        return false;
    }

    /**
     * Builds a new order item from the trimmed text. Blank input does nothing. The field is
     * cleared before the lookup, so a failed lookup loses the typed code and only the warning
     * message remains.
     */
    public void ConfirmarItem(){
        try{
            String Valor = ((TextView) getView().findViewById(R.id.PedVendaDigFrag_tvDados)).getText().toString().trim();

            if( !Valor.equals("") ){
                ((TextView) getView().findViewById(R.id.PedVendaDigFrag_tvDados)).setText("");

                PedidoItemGourmet ItemPedido = new PedidoItemGourmet();
                ItemPedido.setTabelaPrecoInteger(pedido.getTabelaPrecoInteger());
                // Attached before the product is assigned below, so whatever the setters report
                // through it reaches the specification helper created in IniciaComponentes.
                ItemPedido.setOnNewProduto(PedItEspecificacao);

                // The seller is the logged-in user's employee id when the parameters say the user
                // is the seller; otherwise it is the fixed seller from the parameters.
                if( Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO ){
                    ItemPedido.setVendedorInteger( ControleAcesso.getInstance().getUser_current().getFk_funcionario() );
                }else{
                    ItemPedido.setVendedorInteger( Parametros.getInstace().getVendedorInteger() );
                }

                // The global parameters decide how the code is read: barcode, reference, numeric
                // id, or one of the two combined lookups in either order.
                switch( Parametros.getInstace().getProdutoCodigoTipos() ){
                    case CODIGO_BARRA:
                        ItemPedido.setProdutoCodigoBarra( Valor, true );
                        break;
                    case REFERENCIA:
                        ItemPedido.setProdutoCodigoReferencia( Valor, true );
                        break;
                    case ID:
                        Integer ProdutoId = 0;
                        try {
                            // Integer.valueOf rejects non-numeric text and anything beyond the int
                            // range, for example "3000000000"; both end up as the same "larger
                            // than allowed" warning.
                            ProdutoId = Integer.valueOf( Valor );
                        }catch (Exception ex){
                            throw new Exception( "Valor maior que o permitido para campos do tipo Id!" );
                        }
                        ItemPedido.setProdutoInteger( ProdutoId );
                        break;
                    case CODIGO_BARRA_REFERENCIA:
                        ItemPedido.setProdutoCodigoBarraReferencia( Valor );
                        break;
                    case REFERENCIA_CODIGO_BARRA:
                        ItemPedido.setProdutoReferenciaCodigoBarra( Valor );
                        break;
                }

                // Only an item whose product id was resolved joins the order; an unresolved code
                // is dropped without a message. Any exception from the setters above is shown as a
                // warning.
                if( ItemPedido.getProdutoInteger() != null ) pedido.AddItem( ItemPedido );
            }
        }catch (Exception ex){
            MensagemView.show( getActivity(), ex.getMessage(), MensagemView.MensageTipo.AVISO );
        }
    }

    /**
     * Routes a tapped card to its editor by entry type; an unknown type or any editor failure is
     * shown as an error prefixed with the product-loading message.
     */
    private void onItemClick( PedidoItemDinamico pPedidoItem ){
        try {
            switch (pPedidoItem.getTipo()) {
                case COMUM:
                    // Plain items open the product-info dialog on their single order item.
                    editarProduto(((PedidoItemDinamicoComum) pPedidoItem).getPedidoItem());
                    break;
                case COMBO:
                    editarCombo((PedidoItemDinamicoCombo) pPedidoItem);
                    break;
                case MONTAGEM_REFEICAO:
                    editarMontagem((PedidoItemDinamicoMontagem) pPedidoItem);
                    break;
                case PIZZA:
                    // Pizzas are never edited here; the rebuilt Pizza model goes to the host
                    // listener.
                    editarPizza(((PedidoItemDinamicoPizza) pPedidoItem).getPizza());
                    break;
                default:
                    throw new Exception( "Tipo de item dinâmico não implementado." );
            }
        }catch (Exception ex){
            MensagemView.show( getActivity(), "Erro ao carregar produto: " + ex.getMessage(), MensagemView.MensageTipo.ERRO );
        }
    }

    private void editarMontagem(PedidoItemDinamicoMontagem pMontagem) throws Exception {
        // The dialog gets the whole order plus the assembly's first item, with this fragment as
        // its listener.
        ProdutoMontagemInfoDialog.showDialog( getActivity(), this, pedido, pMontagem.getPedidoItem() );
    }

    private void editarProduto(PedidoItemGourmet pPedidoItem) throws Exception {
        // This fragment receives the dialog's close through onCloseDialog.
        ProdutoInfoDialog.showDialog(getActivity(), this, pedido, pPedidoItem);
    }

    private void editarPizza( Pizza pPizza ) {
        // Used by card taps, with the Pizza already built from the order's grouped items.
        if( mListener != null ) mListener.onClickPizza( pPizza );
    }

    private void editarPizza( ProdutoLoockupGourmet pProduto ) {
        // Used from onAddPizza, where only the product is known and the host builds the pizza.
        if( mListener != null ) mListener.onClickPizza( pProduto );
    }

    private void editarCombo(PedidoItemDinamicoCombo pCombo) throws Exception {
        // Combo editing gets every order item of the group, not just the first.
        ProdutoComboInfoDialog.showDialog(getActivity(), this, pedido, pCombo.getPedidoItens());
    }

    @Override
    public void onCloseDialog() {
        // Shared by all three dialogs, so closing any of them makes the same call on the order.
        pedido.SetListItens();
    }

    public void loadItens() throws Exception {
        // Replaces the list the adapter reads, so any earlier entries are discarded until setItens
        // runs.
        mItems = new ArrayList<PedidoItemDinamico>();
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.PedVendaDigFrag_recyclerView);
        // Fixed size means item changes do not make the RecyclerView re-measure itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager( new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter( new PedidoItemAdapter() );
    }

    /**
     * Rebuilds the display list from the order's new items and refreshes the adapter. It returns
     * quietly when the view or list is gone.
     */
    public void setItens() throws Exception {
        if( getView() != null ){
            final RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.PedVendaDigFrag_recyclerView);
            if( recyclerView != null ) {
                mItems.clear();

                //ORGANIZA TODOS OS PRODUTOS EM DOIS GRUPOS, OS PRODUTOS COMUNS SEM AGRUPAMENTO, OS PRODUTOS COM AGRUPAMENTO
                final HashMap<PedidoItemAgrupamento, ArrayList> mapPedidoItemAgrupamento = new HashMap<PedidoItemAgrupamento, ArrayList>();
                // Holds single items and group lists together; each group sits at the position of
                // its first member, keeping typing order.
                final ArrayList<Object> lista = new ArrayList<Object>();

                for(int i = 0; i < pedido.getPedidoItensNovos().size(); i++){
                    PedidoItemGourmet pedidoItem = (PedidoItemGourmet)pedido.getPedidoItensNovos().get(i);
                    PedidoItemAgrupamento agrupamento = pedidoItem.getAgrupamento();

                    //PRODUTOS SEM AGRUPAMENTO, SÃO COLOCADOS NA LISTA JÁ FINAL JÁ QUE NÃO TEM PROCESSAMENTO ADICIONAL
                    if( agrupamento == null ){
                        lista.add(pedidoItem);
                    }else{
                        //PRODUTOS COM AGRUPAMENTO, PRECISA SEI O TIPO DE AGRUPAMENTO PARA FORMAR O ITEM DE VISÃO CORRETO

                        //CASO O AGRUPAMENTO JÁ ESTEJA NO MAPA ENTÃO PRECISA ADICIONAR O ITEM CORRENTE
                        if( mapPedidoItemAgrupamento.containsKey( agrupamento ) ){
                            ArrayList<PedidoItemGourmet> _lista = mapPedidoItemAgrupamento.get( agrupamento );
                            _lista.add(pedidoItem);
                        }else{
                            //CASO NÃO ESTEJA NO MAPA ENTÃO CLASSIFICA É PRECISA CRIAR UM NOVO GRUPO, NO NOVO GRUPO É ADICIONADO O ITEM CORRENTE
                            ArrayList<PedidoItemGourmet> _lista = new ArrayList<PedidoItemGourmet>();
                            _lista.add(pedidoItem);
                            //ADICIONA O AGRUPAMENTO NO MAPA COM A COLEÇÃO DO AGRUPAMENTO
                            mapPedidoItemAgrupamento.put(agrupamento, _lista);

                            //ADICIONA NA LISTA JÁ FINAL
                            lista.add(_lista);
                        }
                    }
                }

                //VARRE A LISTAFINAL E COLOCA OS PRODUTOS NA LISTA CORRETA DE VISÃO, SE FOR PRODUTO SIMPLES BASTA ADICIONAR, CASO SEJA DE AGRUPAMENTO FAZ O
                //CORRECT
                for (int i = lista.size() - 1; i >= 0; i--) {
                    if (lista.get(i) instanceof PedidoItemGourmet) {
                        mItems.add(new PedidoItemDinamicoComum( (PedidoItemGourmet)lista.get(i) ));
                    } else {
                        ArrayList<PedidoItemGourmet> _lista = (ArrayList<PedidoItemGourmet>) lista.get(i);
                        // The group's type comes from its first member; the group was created from
                        // that member, so the list is never empty.
                        PedidoItemAgrupamento agrupamento = _lista.get(0).getAgrupamento();
                        PedidoItemDinamico pedidoItemDinamico = null;

                        switch( agrupamento.getTipo() ){
                            case PIZZA:
                                PedidoItemDinamicoPizza pizza = new PedidoItemDinamicoPizza();
                                pizza.setAgrupamento( agrupamento );
                                // The pizza is rebuilt from the whole order by group, not from the
                                // collected list.
                                pizza.setPizza( PizzaUtils.pedidoToPizza( pedido, agrupamento) );

                                pedidoItemDinamico = pizza;
                                break;
                            case COMBO:
                                PedidoItemDinamicoCombo combo = new PedidoItemDinamicoCombo();
                                for(int w = 0; w < _lista.size(); w++ ){
                                    PedidoItemGourmet item = _lista.get(w);
                                    PedidoItemDinamicoCombo.Item comboItem = new PedidoItemDinamicoCombo.Item( item );
                                    combo.getItens().add( comboItem );
                                }

                                pedidoItemDinamico = combo;
                                break;
                            case MONTAGEM_REFEICAO:
                                // A meal assembly is shown through its first item only.
                                PedidoItemDinamicoMontagem montagem = new PedidoItemDinamicoMontagem( _lista.get(0) );
                                pedidoItemDinamico = montagem;
                                break;
                            default:
                                // An unknown group type aborts the rebuild part way, skipping the
                                // adapter refresh; onActivityCreated shows the message.
                                throw new Exception( "Tipo de agrupamento não implementado!" );
                        }

                        mItems.add( pedidoItemDinamico );
                    }
                }

                // A full refresh, since the list was rebuilt and item-level changes are not
                // tracked.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Scrolls to the newest entry. The scroll is posted so it runs after any pending layout from a
     * data refresh.
     */
    public void scrollRecyclerView(){
        if( getView() != null ){
            final RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.PedVendaDigFrag_recyclerView);
            if( recyclerView != null ) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(0);
                    }
                });
            }
        }
    }

    /**
     * Renders mItems as cards. The view type is the entry type's ordinal, and onCreateViewHolder
     * maps it back to the type's layout resource.
     */
    private class PedidoItemAdapter extends RecyclerView.Adapter<PedidoItemAdapter.ViewHolder>{
        public class ViewHolder extends RecyclerView.ViewHolder {
            public CardView mCardView;
            public ViewHolder(CardView v) {
                super(v);
                mCardView = v;
            }
        }

        /**
         * Animation state: the entry last animated at the top, and the item count seen at the
         * previous bind.
         */
        private PedidoItemDinamico mUltimoItemAnimacao = null;
        private int mUltimaQuantidadeAnimacao = 0;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // create a new view
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // Here i is the view type from getItemViewType, not a position.
            CardView v = (CardView)inflater.inflate(PedidoItemDinamico.Tipo.values()[i].getResId(), viewGroup, false);

            return (new ViewHolder( v ));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Meal-assembly entries share the plain item card and its binding.
            switch( mItems.get( i ).getTipo() ){
                case COMUM:
                case MONTAGEM_REFEICAO:
                    final PedidoItemDinamicoComum item = (PedidoItemDinamicoComum) mItems.get( i );

                    //CAMPOS
                    TextView tvSequencia = (TextView) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoComum_tvSequencia);
                    TextView tvDescricao = (TextView) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoComum_tvDescricao);
                    TextView tvObservacao = (TextView) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoComum_tvObservacao);
                    TextView tvGuarnicoes = (TextView) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoComum_tvGuarnicoes);
                    TextView tvAdicionais = (TextView) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoComum_tvAdicionais);
                    TextView tvQuantidade = (TextView) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoComum_tvQuantidade);
                    TextView tvValor = (TextView) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoComum_tvValor);
                    TextView tvTotal = (TextView) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoComum_tvTotal);


                    // The item's sequence number, quantity, unit value and gross total are shown
                    // through the shared number formatters.
                    tvSequencia.setText( String.valueOf( item.getPedidoItem().getSequencia() ) );
                    tvDescricao.setText( item.getPedidoItem().getProdutoDescricao() );
                    tvQuantidade.setText( GenericUtils.formatarQuantidade( item.getPedidoItem().getQuantidade() ) );
                    tvValor.setText( GenericUtils.formatarValor( item.getPedidoItem().getUnitValor() ) );
                    tvTotal.setText( GenericUtils.formatarValor(item.getPedidoItem().getTotalUnitBruto() ) );

                    // Observation, garnish and additional rows are hidden when empty, so recycled
                    // cards never keep text from another item.
                    if( item.getPedidoItem().getObservacao().equals( "" ) ){
                        tvObservacao.setVisibility(View.GONE);
                    }else{
                        tvObservacao.setVisibility(View.VISIBLE);
                        tvObservacao.setText( item.getPedidoItem().getObservacao() );
                    }

                    if( item.getPedidoItem().getGuarnicoes().size() == 0 ){
                        tvGuarnicoes.setVisibility(View.GONE);
                    }else{
                        tvGuarnicoes.setVisibility(View.VISIBLE);
                        tvGuarnicoes.setText( getActivity().getString(R.string.Guarnicoes) + ": " + getGuarnicoes( item.getPedidoItem().getGuarnicoes() ) );
                    }

                    if( item.getPedidoItem().getAdcionais().size() == 0 ){
                        tvAdicionais.setVisibility(View.GONE);
                    }else{
                        tvAdicionais.setVisibility(View.VISIBLE);
                        // Additionals are formatted with the same join-and-title-case helper as
                        // garnishes.
                        tvAdicionais.setText( getActivity().getString(R.string.Adicionais) + ": " + getGuarnicoes( item.getPedidoItem().getAdcionais() ) );
                    }

                    //EVENTO
                    viewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onItemClick(item);
                        }
                    });
                    break;
                case PIZZA:
                    final PedidoItemDinamicoPizza pizzaItem = (PedidoItemDinamicoPizza) mItems.get(i);
                    final Pizza pizza = pizzaItem.getPizza();

                    //CAMPOS
                    TextView tvMassa = (TextView) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoPizza_tvMassa);
                    TextView tvBorda = (TextView) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoPizza_tvBorda);
                    TextView tvTamanho = (TextView) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoPizza_tvTamanho);
                    TextView tvTotalPizza = (TextView) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoPizza_tvTotal);
                    TextView tvObservacaoPizza = (TextView) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoPizza_tvObservacao);
                    LinearLayout lyMassa = (LinearLayout) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoPizza_lyMassa);
                    LinearLayout lyBorda = (LinearLayout) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoPizza_lyBorda);
                    LinearLayout lySabores = (LinearLayout) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoPizza_lySabores);

                    // Dough and crust are optional; when absent their text is blank and their row
                    // is hidden below.
                    tvMassa.setText( ( pizza.getMassa() != null ) ? pizza.getMassa().getDescricao() : "" );
                    tvBorda.setText( ( pizza.getBorda() != null ) ? pizza.getBorda().getDescricao() : "" );
                    // The size name is lower-cased and then title-cased for display.
                    tvTamanho.setText( FuncoesUteis.toTitleCase( pizza.getTamanho().getDescricao().toLowerCase() ) );
                    // The total adds up every order item of this pizza's group.
                    tvTotalPizza.setText( GenericUtils.formatarValor( getPizzaValorTotal(pizzaItem.getAgrupamento()) ) );

                    lyMassa.setVisibility( ( pizza.getMassa() == null ) ? View.GONE : View.VISIBLE );
                    lyBorda.setVisibility( ( pizza.getBorda() == null ) ? View.GONE : View.VISIBLE );

                    String observacao = pizza.getObservacao();
                    if( observacao == null || observacao.equals("") ){
                        tvObservacaoPizza.setVisibility( View.GONE );
                    }else {
                        tvObservacaoPizza.setVisibility(View.VISIBLE);
                        tvObservacaoPizza.setText( pizza.getObservacao() );
                    }

                    //SABORES
                    lySabores.removeAllViews();
                    for( int x = 0; x < pizza.getSabores().size(); x++ ){
                        PizzaSabor sabor = pizza.getSabores().get(x);
                        // Additionals are looked up per flavor, so each flavor row lists only its
                        // own.
                        List<PizzaAdicional> adicionais = PizzaUtils.getAdicionais( pizza, sabor );

                        //VISÃO
                        LinearLayout lyPizzaSabor = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.lista_pedido_item_dinamico_pizza_sabor, null );

                        //Campos
                        TextView tvNumero = (TextView) lyPizzaSabor.findViewById(R.id.ListaPedidoItemDinamicoPizzaSabor_tvNumero);
                        TextView tvDescricaoSabor = (TextView) lyPizzaSabor.findViewById(R.id.ListaPedidoItemDinamicoPizzaSabor_tvDescricao);
                        TextView tvAdicionaisSabor = (TextView) lyPizzaSabor.findViewById(R.id.ListaPedidoItemDinamicoPizzaSabor_tvAdicionais);

                        // Flavors are numbered from 1 in list order.
                        tvNumero.setText( String.valueOf( x + 1 ) );
                        tvDescricaoSabor.setText( sabor.getDescricao() );

                        if( adicionais.isEmpty() ){
                            tvAdicionaisSabor.setVisibility( View.GONE );
                        }else{
                            tvAdicionaisSabor.setVisibility( View.VISIBLE );
                            tvAdicionaisSabor.setText( getActivity().getString(R.string.Adicionais) + ": " + getGuarnicoes(adicionais) );
                        }

                        //ADICIONA O SABOR NA VISÃO
                        lySabores.addView( lyPizzaSabor );
                    }

                    //EVENTO
                    viewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onItemClick(pizzaItem);
                        }
                    });
                    break;
                case COMBO:
                    final PedidoItemDinamicoCombo combo = (PedidoItemDinamicoCombo) mItems.get(i);
                    LinearLayout lyComboItem;

                    //CAMPOS
                    TextView tvQuantidadeCombo = (TextView) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoCombo_tvQuantidade);
                    TextView tvTotalCombo = (TextView) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoCombo_tvTotal);
                    TextView tvObservacaoCombo = (TextView) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoCombo_tvObservacao);
                    LinearLayout lyItens = (LinearLayout) viewHolder.mCardView.findViewById(R.id.ListaPedidoItemDinamicoCombo_lyItens);

                    // The combo's quantity shown is its first item's quantity, truncated to an
                    // integer.
                    tvQuantidadeCombo.setText( String.valueOf( combo.getItens().get(0).getPedidoItemGorumet().getQuantidade().intValue() ) );
                    tvTotalCombo.setText( GenericUtils.formatarValor( getComboValorTotal(combo) ) );
                    // Combo cards never show a combo-level observation; each item row shows its
                    // own.
                    tvObservacaoCombo.setVisibility( View.GONE );

                    // Clears item rows left from the combo this recycled card showed before.
                    lyItens.removeAllViews();

                    for (int w = 0; w < combo.getItens().size(); w++){
                        PedidoItemDinamicoCombo.Item itemCombo = combo.getItens().get(w);

                        //CAMPOS
                        lyComboItem = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.lista_pedido_item_dinamico_combo_item, null);
                        TextView tvComboItemSequencia = (TextView) lyComboItem.findViewById(R.id.ListaPedidoItemDinamicoComboItem_tvSequencia);
                        TextView tvComboItemDescricao = (TextView) lyComboItem.findViewById(R.id.ListaPedidoItemDinamicoComboItem_tvDescricao);
                        TextView tvComboItemValor = (TextView) lyComboItem.findViewById(R.id.ListaPedidoItemDinamicoComboItem_tvValor);
                        TextView tvComboItemObservacao = (TextView) lyComboItem.findViewById(R.id.ListaPedidoItemDinamicoComboItem_tvObservacao);

                        tvComboItemSequencia.setText( String.valueOf( itemCombo.getPedidoItemGorumet().getSequencia() ) );
                        tvComboItemDescricao.setText( itemCombo.getPedidoItemGorumet().getProdutoDescricao() );
                        // Row value is unit value times quantity, for example 12.5 × 2 = 25.0.
                        tvComboItemValor.setText( GenericUtils.formatarValor( itemCombo.getPedidoItemGorumet().getUnitValor() * itemCombo.getPedidoItemGorumet().getQuantidade() ) );
                        tvComboItemObservacao.setText( itemCombo.getPedidoItemGorumet().getObservacao() );

                        lyItens.addView( lyComboItem );
                    }

                    //EVENTO
                    viewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onItemClick(combo);
                        }
                    });
                    break;
            }

            // Animates only the top row, only when the item count has grown since the last bind
            // and the top entry is a new one. Example: 3 items bound, then one added: count 4 ≥ 3
            // + 1 and a new top entry, so it slides in; rebinding it later gives 4 ≥ 5, false.
            if (i == 0 && getItemCount() >= mUltimaQuantidadeAnimacao + 1  ){
                if (mItems.get(i) != mUltimoItemAnimacao) {
                    mUltimaQuantidadeAnimacao = getItemCount();

                    mUltimoItemAnimacao = mItems.get(i);

                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_slide_in_left_no_alpha);
                    viewHolder.mCardView.startAnimation(animation);
                }
            }
            // Updated after every bind, so only the first bind after a growth can pass the count
            // check.
            mUltimaQuantidadeAnimacao = getItemCount();
        }

        /**
         * Sums gross totals of the order items found by group in the order itself, so it covers
         * items beyond the single display entry.
         */
        private float getPizzaValorTotal( PedidoItemAgrupamento pAgrupamento ){
            float resultado = 0.0f;
            List<PedidoItemGourmet> items = pedido.findPedidoItensByAgrupamento( pAgrupamento );

            for( PedidoItemGourmet item : items ) resultado += item.getTotalUnitBruto();

            return resultado;
        }

        /**
         * Adds each combo item's gross total; an empty combo gives 0.
         */
        private float getComboValorTotal( PedidoItemDinamicoCombo pCombo ){
            float resultado = 0.0f;

            for( int i = 0; i < pCombo.getItens().size(); i++ ) resultado += pCombo.getItens().get(i).getPedidoItemGorumet().getTotalUnitBruto();

            return resultado;
        }

        /**
         * Joins descriptions with ", ", appends a period, lower-cases and passes the result to
         * FuncoesUteis.toTitleCase. Example: "BACON" and "MILHO" become "bacon, milho." before
         * title-casing. An empty list gives just ".".
         */
        private String getGuarnicoes( List<PizzaAdicional> pAdicionais ){
            String resultado = "";

            for( int i = 0; i < pAdicionais.size(); i++ ) resultado += (i == 0 ? "" : ", ") + pAdicionais.get(i).getDescricao();

            resultado = FuncoesUteis.toTitleCase( ( resultado + "." ).toLowerCase() );

            return resultado;
        }

        /**
         * Same formatting as the pizza version, using each garnish's product description.
         */
        private String getGuarnicoes( ArrayList<PedidoItemGuarnicaoGourmet> pLista ){
            String resultado = "";

            for( int i = 0; i < pLista.size(); i++ ) resultado += (i == 0 ? "" : ", ") + pLista.get(i).getProdutoDescricao();

            resultado = FuncoesUteis.toTitleCase( ( resultado + "." ).toLowerCase() );

            return resultado;
        }

        @Override
        public int getItemViewType(int position) {
            // The entry type's ordinal is the view type; onCreateViewHolder relies on this to pick
            // the layout.
            return mItems.get(position).getTipo().ordinal();
        }

        @Override
        public int getItemCount() {
            // Zero before loadItens has created the list.
            if( mItems == null ) return 0;
            else return mItems.size();
        }
    }
}
