/*
 * Shows the pizza being assembled as a read-only summary with an editable observation field, all
 * read from the controller returned by getController(). notifyDataSetChanged() rebuilds the
 * sections in turn. It runs once when the activity is created and is public so other code can
 * refresh the summary after the controller changes. Each setLayout method looks up its own views
 * and reads the current selection, so the sections share no state beyond the controller. Typing in
 * the observation field sends data the other way, through onTextChanged into the controller.
 */
package br.com.syrotix.gourmet.pizza.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;
import br.com.syrotix.gourmet.pizza.model.PizzaBorda;
import br.com.syrotix.gourmet.pizza.model.PizzaMassa;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;
import br.com.syrotix.gourmet.pizza.model.PizzaTamanho;

import melbeTec.utils.GenericUtils;

/**
 * Implements TextWatcher itself so the observation field can report each edit straight to the
 * controller.
 */
public class PizzaFinalizacaoFragment extends PizzaBaseStepFragment implements TextWatcher {

    // region Life Cycle Methods

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ScrollView scrollView = (ScrollView) getView().findViewById(R.id.PizzaFinalizacaoFrag_scrollView);
        // Disables overscroll effects at the scroll edges of the summary.
        scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        // First fill of the summary, done here because the views it looks up exist only once the
        // fragment's view has been created.
        notifyDataSetChanged();
    }

    // endregion

    // region Public Methods

    public void notifyDataSetChanged() {
        // Every section calls getView().findViewById. A refresh that comes before the view is
        // created, or after it is gone, is ignored instead of throwing.
        if (getView() == null) {
            return;
        }

        setLayoutTamanho();
        setLayoutMassa();
        setLayoutBorda();
        setLayoutSabor();
        setLayoutObservacao();
    }

    // endregion

    // region Private Methods - Layout

    private void setLayoutTamanho() {
        TextView tvDescricao = (TextView) getView().findViewById(R.id.PizzaFinalizacaoTamanhoItem_tvDescricao);

        // Only the first selected tamanho is shown. When none is selected the text view keeps
        // whatever text it already had, and unlike the other sections this one is never hidden.
        PizzaTamanho tamanho = getController().getTamanhoSelection().getFirstSelectedItem();
        if (tamanho != null) {
            tvDescricao.setText(tamanho.getDescricao());
        }
    }

    private void setLayoutMassa() {
        View lyMain = getView().findViewById(R.id.PizzaFinalizacaoMassaItem_lyMain);
        TextView tvDescricao = (TextView) getView().findViewById(R.id.PizzaFinalizacaoMassaItem_tvDescricao);
        TextView tvValor = (TextView) getView().findViewById(R.id.PizzaFinalizacaoMassaItem_tvValor);

        PizzaMassa massa = getController().getMassaSelection().getFirstSelectedItem();
        // The massa row is hidden entirely with GONE when nothing is selected. Its price comes
        // straight from the item's getValor(), not from the controller.
        lyMain.setVisibility(massa == null ? View.GONE : View.VISIBLE);
        if (massa != null) {
            tvDescricao.setText(massa.getDescricao());
            tvValor.setText("R$ " + GenericUtils.formatarValor(massa.getValor()));
        }
    }

    private void setLayoutBorda() {
        View lyMain = getView().findViewById(R.id.PizzaFinalizacaoBordaItem_lyMain);
        TextView tvDescricao = (TextView) getView().findViewById(R.id.PizzaFinalizacaoBordaItem_tvDescricao);
        TextView tvValor = (TextView) getView().findViewById(R.id.PizzaFinalizacaoBordaItem_tvValor);

        PizzaBorda borda = getController().getBordaSelection().getFirstSelectedItem();
        // Same pattern as massa: the whole row is hidden when no borda is selected.
        lyMain.setVisibility(borda == null ? View.GONE : View.VISIBLE);
        if (borda != null) {
            tvDescricao.setText(borda.getDescricao());
            tvValor.setText("R$ " + GenericUtils.formatarValor(borda.getValor()));
        }
    }

    private void setLayoutSabor() {
        LinearLayout lySaboresContainer = (LinearLayout) getView().findViewById(R.id.PizzaFinalizacaoSaborItem_lySaboresContainer);
        TextView tvTotal = (TextView) getView().findViewById(R.id.PizzaFinalizacaoSaborItem_tvTotal);

        // Clearing first lets the method run again on each refresh without appending a second copy
        // of every row.
        lySaboresContainer.removeAllViews();
        List<PizzaSabor> items = getController().getSaborSelection().getSelectedItems();
        // Builds a flat list in which each sabor row is followed by its own adicional rows. For
        // sabores A (with adicional X) and B (none) the container holds A, + X, B.
        for (PizzaSabor sabor : items) {
            addLayoutSaborItem(lySaboresContainer, sabor);
            List<PizzaAdicional> adicionais = getController().getSaborSelection().getSelectedAdicionaisBySabor(sabor);
            for (PizzaAdicional adicional : adicionais) {
                addLayoutAdicionalItem(lySaboresContainer, adicional);
            }
        }
        // The total comes from the controller as a whole. It is not summed from the rows drawn
        // above.
        tvTotal.setText("R$ " + GenericUtils.formatarValor(getController().getTotal()));
    }

    /**
     * Inflates one sabor row, passing parent only for layout parameters (attachToRoot false), then
     * adds it explicitly with match-parent width. The price shown is getSaborValorLiquido from the
     * controller, not the item's own getValor().
     */
    private void addLayoutSaborItem(LinearLayout parent, PizzaSabor sabor) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_pizza_finalizacao_sabor_section_sabor, parent, false);

        TextView tvDescricao = (TextView) view.findViewById(R.id.PizzaFinalizacaoSaborSectionSaborItem_tvDescricao);
        TextView tvValor = (TextView) view.findViewById(R.id.PizzaFinalizacaoSaborSectionSaborItem_tvValor);

        tvDescricao.setText(sabor.getDescricao());
        tvValor.setText("R$ " + GenericUtils.formatarValor(getController().getSaborValorLiquido(sabor)));

        parent.addView(view, layoutParams);
    }

    /**
     * Same as addLayoutSaborItem but for an adicional. The caller places it under its sabor, the
     * description gets a "+ " prefix, and the price is getAdicionalValorLiquido.
     */
    private void addLayoutAdicionalItem(LinearLayout parent, PizzaAdicional adicional) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_pizza_finalizacao_sabor_section_adicional, parent, false);

        TextView tvDescricao = (TextView) view.findViewById(R.id.PizzaFinalizacaoSaborSectionAdicionalItem_tvDescricao);
        TextView tvValor = (TextView) view.findViewById(R.id.PizzaFinalizacaoSaborSectionAdicionalItem_tvValor);

        tvDescricao.setText("+ " + adicional.getDescricao());
        tvValor.setText("R$ " + GenericUtils.formatarValor(getController().getAdicionalValorLiquido(adicional)));

        parent.addView(view, layoutParams);
    }

    private void setLayoutObservacao() {
        TextView tvObservacao = (TextView) getView().findViewById(R.id.PizzaFinalizacaoObservacaoItem_tvObservacao);
        // The text is set before this fragment is registered as watcher, so on the first call the
        // initial setText does not feed back into the controller.
        tvObservacao.setText(getController().getObservacao());
        tvObservacao.addTextChangedListener(this);
    }

    // endregion

    // region Event Listeners - Textwatcher

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit stores the whole current text, so the controller holds the field's latest
        // content. Clearing the field stores an empty string.
        getController().setObservacao(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // endregion

    // region Base Overrides

    @Override
    public int getLayoutId() {
        // Layout id handed to the base step fragment. A findViewById call here returns null, and
        // the method using it fails, if the layout lacks an id looked up above.
        return R.layout.fragment_pizza_finalizacao;
    }

    // endregion
}
