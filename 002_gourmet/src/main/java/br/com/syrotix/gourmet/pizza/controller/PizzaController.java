/*
 * Drives a step-by-step pizza builder through size, dough, flavors, add-ons, border and a final
 * step. Each step has its own selection object, and each selection loads its items from a
 * repository built for the given pizza. The controller seeds the selections from the incoming
 * pizza and moves mStep forward or back, passing over steps that resolve themselves. It reports
 * every change through one optional listener. Selections call back into the controller: picking a
 * size reloads the flavor list and swaps the selected flavors, and a single-choice pick advances
 * the wizard by itself. Totals come from the current selections, and finish reports a new Pizza
 * built from them.
 */
package br.com.syrotix.gourmet.pizza.controller;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;
import br.com.syrotix.gourmet.pizza.model.PizzaBorda;
import br.com.syrotix.gourmet.pizza.model.PizzaMassa;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;
import br.com.syrotix.gourmet.pizza.model.PizzaTamanho;
import br.com.syrotix.gourmet.pizza.repository.PizzaAdicionalRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaBaseRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaBordaRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaMassaRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaSaborRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaTamanhoRepository;

import futura.android.application.br.ApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * One wizard session for one pizza; the selections are inner classes, so they reach mPizza, mStep,
 * the listener and each other through this instance.
 */
public class PizzaController {
    private final Pizza mPizza;
    private final TamanhoSelection mTamanhoSelection;
    private final MassaSelection mMassaSelection;
    private final SaborSelection mSaborSelection;
    private final AdicionalSelection mAdicionalSelection;
    private final BordaSelection mBordaSelection;
    /**
     * May stay null; every notify helper checks it, so changes made before setListener reach no
     * one.
     */
    private PizzaControllerListener mListener;
    /**
     * Null until the first step is chosen; stepForward treats null as the position before TAMANHO.
     */
    private PizzaStep mStep;
    private String mObservacao;
    private boolean mEditMode;

    public PizzaController(Pizza pizza) {
        mPizza = pizza;
        // mPizza must be assigned first, because each selection's constructor builds its
        // repository from mPizza and loads its items right away.
        mTamanhoSelection = new TamanhoSelection();
        mMassaSelection = new MassaSelection();
        mSaborSelection = new SaborSelection();
        mAdicionalSelection = new AdicionalSelection();
        mBordaSelection = new BordaSelection();
        // Nonzero flags mark an existing pizza being edited; the flags are copied unchanged into
        // the pizza that finish or delete reports.
        mEditMode = pizza.getFlags() != 0;
        // init runs before the step is chosen because the branch below reads the flavor selection
        // it fills.
        init();
        // Edit mode opens on the summary; a pizza with no flavor starts walking from the current
        // step; otherwise the wizard resumes at the first part the pizza lacks.
        if (mEditMode) {
            mStep = PizzaStep.FINALIZACAO;
        } else if (getSaborSelection().getFirstSelectedItem() == null) {
            stepForward();
        } else {
            mStep = PizzaStep.fromPizza(pizza);
        }
    }

    /**
     * Replays the pizza's parts through the normal selectItem calls, so they carry the same side
     * effects as user picks: a size reloads flavors, and single-choice picks call stepForward,
     * which may already move mStep before the constructor sets it.
     */
    private void init() {
        if (mPizza.getTamanho() != null) {
            getTamanhoSelection().selectItem(mPizza.getTamanho());
        }

        if (mPizza.getMassa() != null) {
            getMassaSelection().selectItem(mPizza.getMassa());
        }

        // Goes through SaborSelection.selectItem, which refuses flavors priced at zero and reports
        // an error instead.
        for (PizzaSabor sabor : mPizza.getSabores()) {
            getSaborSelection().selectItem(sabor);
        }

        for (PizzaAdicional adicional : mPizza.getAdicionais()) {
            getAdicionalSelection().selectItem(adicional);
        }

        if (mPizza.getBorda() != null) {
            getBordaSelection().selectItem(mPizza.getBorda());
        }

        mObservacao = mPizza.getObservacao();
    }

    public void setListener(PizzaControllerListener listener) {
        mListener = listener;
    }

    public PizzaStep getStep() {
        return mStep;
    }

    public void stepForward() {
        if (!canStepForward()) {
            return;
        }

        PizzaStep[] steps = PizzaStep.values();
        // canStepForward is false at FINALIZACAO, so ordinal + 1 never passes the last index; from
        // null the wizard lands on TAMANHO.
        mStep = steps[mStep == null ? 0 : mStep.ordinal() + 1];

        // Steps that can be resolved automatically are passed over, unless resolving one already
        // moved the wizard on (a single-choice pick steps forward by itself)
        PizzaStep passo = mStep;
        if (canSkipStep()) {
            if (mStep == passo)
                stepForward();
            // No notification here: the nested stepForward, run directly or from the skip's
            // selectItem, notifies for the step finally reached. Example: with a single size,
            // trySkip selects it, selectItem advances to MASSA, and mStep no longer equals passo.
            return;
        }

        notifyStepChanged();
        notifyStateChanged();
    }

    /**
     * Not a pure check: trySkip performs the skip, selecting the only item where there is one, and
     * marks the selection as skipped.
     */
    private boolean canSkipStep() {
        if (mStep == PizzaStep.TAMANHO) {
            return mTamanhoSelection.trySkip();
        } else if (mStep == PizzaStep.MASSA) {
            return mMassaSelection.trySkip();
        } else if (mStep == PizzaStep.SABOR) {
            return mSaborSelection.trySkip();
        } else if (mStep == PizzaStep.ADICIONAL) {
            return mAdicionalSelection.trySkip();
        } else if (mStep == PizzaStep.BORDA) {
            return mBordaSelection.trySkip();
        } else {
            return false;
        }
    }

    /**
     * Mirrors stepForward, passing over auto-resolvable steps on the way back.
     */
    public void stepBack() {
        if (!canStepBack()) {
            return;
        }

        PizzaStep[] steps = PizzaStep.values();
        // canStepBack is false at TAMANHO, so the index never goes below zero.
        mStep = steps[mStep.ordinal() - 1];

        // TAMANHO is never passed over going back, so the walk back stops there at the latest.
        if (mStep.ordinal() != 0 && canSkipStep()) {
            stepBack();
            return;
        }

        notifyStepChanged();
        notifyStateChanged();
    }

    /**
     * Only possible once at least one flavor is selected; size, dough and border may still be
     * empty.
     */
    public void finish() {
        if (!canFinish()) {
            return;
        }

        if (mListener != null) {
            mListener.onFinished(createPizza());
        }
    }

    /**
     * Reports a new Pizza that carries only the original flags, with no size, flavors, add-ons or
     * border.
     */
    public void delete() {
        Pizza pizza = new Pizza();
        pizza.setFlags(mPizza.getFlags());

        if (mListener != null) {
            mListener.onFinished(pizza);
        }
    }

    /**
     * The lists are fresh copies, but the add-on objects are the same instances the selection
     * holds, so the flavor links set by AdicionalSelection travel with them.
     */
    private Pizza createPizza() {
        Pizza pizza = new Pizza();
        pizza.setTabelaPrecoId(mPizza.getTabelaPrecoId());
        pizza.setTamanho(getTamanhoSelection().getFirstSelectedItem());
        pizza.setMassa(getMassaSelection().getFirstSelectedItem());
        pizza.getSabores().addAll(getSaborSelection().getSelectedItems());
        pizza.getAdicionais().addAll(getAdicionalSelection().getSelectedItems());
        pizza.setBorda(getBordaSelection().getFirstSelectedItem());
        pizza.setFlags(mPizza.getFlags());
        pizza.setObservacao(mObservacao);
        return pizza;
    }

    /**
     * Each wizard step defers to its selection's canFinish; null means not started, and
     * FINALIZACAO is the only case that returns false here.
     */
    public boolean canStepForward() {
        if (mStep == PizzaStep.TAMANHO) {
            return mTamanhoSelection.canFinish();
        } else if (mStep == PizzaStep.MASSA) {
            return mMassaSelection.canFinish();
        } else if (mStep == PizzaStep.SABOR) {
            return mSaborSelection.canFinish();
        } else if (mStep == PizzaStep.ADICIONAL) {
            return mAdicionalSelection.canFinish();
        } else if (mStep == PizzaStep.BORDA) {
            return mBordaSelection.canFinish();
        } else if (mStep == null || mStep.ordinal() < PizzaStep.values().length - 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Back is allowed unless the step behind would be skipped anyway. Example: with one size and
     * one dough, neither MASSA nor SABOR can go back, since stepBack would only skip to TAMANHO,
     * which cannot be left backward.
     */
    public boolean canStepBack() {
        if (mStep == PizzaStep.TAMANHO) {
            return mTamanhoSelection.canCancel();
        } else if (mStep == PizzaStep.MASSA) {
            return mMassaSelection.canCancel();
        } else if (mStep == PizzaStep.SABOR) {
            return mSaborSelection.canCancel();
        } else if (mStep == PizzaStep.ADICIONAL) {
            return mAdicionalSelection.canCancel();
        } else if (mStep == PizzaStep.BORDA) {
            return mBordaSelection.canCancel();
        } else {
            return true;
        }
    }

    public boolean canFinish() {
        return mSaborSelection.canFinish();
    }

    /**
     * Sum of the flavor shares, each add-on weighted by how many selected flavors it covers, plus
     * the dough and border prices. Example: flavors priced 40 and 30, not half-and-half: both
     * shares are 40/2 = 20, so 40; an add-on of 6 on one of the two flavors adds 6 * 1 / 2 = 3,
     * giving 43 before dough and border.
     */
    public float getTotal() {
        float total = 0;

        for (PizzaSabor sabor : getSaborSelection().getSelectedItems()) {
            total += getSaborValorLiquido(sabor);
        }

        for (PizzaAdicional adicional : getAdicionalSelection().getSelectedItems()) {
            // Multiplies before dividing, so the share is the add-on price times the fraction of
            // flavors it covers.
            total += (adicional.getValor() * adicional.getSabores().size() / getSaborSelection().getSelectedItems().size());
        }

        if (getMassaSelection().getFirstSelectedItem() != null) {
            total += getMassaSelection().getFirstSelectedItem().getValor();
        }

        if (getBordaSelection().getFirstSelectedItem() != null) {
            total += getBordaSelection().getFirstSelectedItem().getValor();
        }

        return total;
    }

    /**
     * Each flavor is charged at the larger of its own price and getMaiorValorPizza, split evenly
     * among the selected flavors. In MEIA_A_MEIO mode the floor is 0, so flavors of 40 and 30 give
     * 20 + 15 = 35 instead of 40.
     */
    public float getSaborValorLiquido(PizzaSabor sabor) {
        return Math.max(sabor.getValor(), getMaiorValorPizza()) / getSaborSelection().getSelectedItems().size();
    }

    /**
     * Splits the add-on price by the number of selected flavors alone; the count of flavors the
     * add-on covers is not part of this value.
     */
    public float getAdicionalValorLiquido(PizzaAdicional adicional) {
        return adicional.getValor() / getSaborSelection().getSelectedItems().size();
    }

    /**
     * Returns 0 in MEIA_A_MEIO mode so Math.max falls back to each flavor's own price; otherwise
     * returns the highest selected flavor price, or 0 with no flavors.
     */
    private float getMaiorValorPizza() {
        if (ParametrosGourmet.getInstance().getPizzaValor() == ParametrosGourmet.ParametrosGourmetPizza.MEIA_A_MEIO) {
            return 0;
        }

        float maiorValor = 0;

        for (PizzaSabor sabor : getSaborSelection().getSelectedItems()) {
            if (sabor.getValor() > maiorValor) {
                maiorValor = sabor.getValor();
            }
        }

        return maiorValor;
    }

    public String getObservacao() {
        return mObservacao;
    }

    public void setObservacao(String observacao) {
        mObservacao = observacao;
    }

    public boolean isOnEditMode() {
        return mEditMode;
    }

    public TamanhoSelection getTamanhoSelection() {
        return mTamanhoSelection;
    }

    public MassaSelection getMassaSelection() {
        return mMassaSelection;
    }

    public SaborSelection getSaborSelection() {
        return mSaborSelection;
    }

    public AdicionalSelection getAdicionalSelection() {
        return mAdicionalSelection;
    }

    public BordaSelection getBordaSelection() {
        return mBordaSelection;
    }

    /**
     * Each helper forwards to the listener and does nothing while none is set.
     */
    private void notifyError(Exception ex) {
        if (mListener != null) {
            mListener.onError(ex);
        }
    }

    private void notifyStepChanged() {
        if (mListener != null) {
            mListener.onStepChanged();
        }
    }

    private void notifyStateChanged() {
        if (mListener != null) {
            mListener.onStateChanged();
        }
    }

    private void notifyItemsChanged(BaseSelection<?> selection) {
        if (mListener != null) {
            mListener.onItemsChanged(selection);
        }
    }

    private void notifyItemChanged(BaseSelection<?> selection, int index) {
        if (mListener != null) {
            mListener.onItemChanged(selection, index);
        }
    }

    private void notifyItemInserted(BaseSelection<?> selection, int index) {
        if (mListener != null) {
            mListener.onItemInserted(selection, index);
        }
    }

    private void notifyItemRemoved(BaseSelection<?> selection, int index) {
        if (mListener != null) {
            mListener.onItemRemoved(selection, index);
        }
    }

    private void notifySelectedItemsChanged(BaseSelection<?> selection) {
        if (mListener != null) {
            mListener.onSelectedItemsChanged(selection);
        }
    }

    private void notifySelectedItemChanged(BaseSelection<?> selection, int index, int selectedIndex) {
        if (mListener != null) {
            mListener.onSelectedItemChanged(selection, index, selectedIndex);
        }
    }

    private void notifySelectedItemInserted(BaseSelection<?> selection, int index, int selectedIndex) {
        if (mListener != null) {
            mListener.onSelectedItemInserted(selection, index, selectedIndex);
        }
    }

    private void notifySelectedItemRemoved(BaseSelection<?> selection, int index, int selectedIndex) {
        if (mListener != null) {
            mListener.onSelectedItemRemoved(selection, index, selectedIndex);
        }
    }

    /**
     * Lets the listener ask the user which flavors an add-on applies to; the answer comes back
     * through toggleSaborSelection.
     */
    private void notifyAdicionalSaboresSelectionRequested(PizzaAdicional adicional) {
        if (mListener != null) {
            mListener.onAdicionalSaboresSelectionRequested(adicional);
        }
    }

    /**
     * Index arguments come from indexOf on the selection's item and selected lists, so they are -1
     * when the item is not in that list, for example after a filter.
     */
    public interface PizzaControllerListener {
        void onStepChanged();

        void onStateChanged();

        void onError(Exception ex);

        void onItemsChanged(BaseSelection<?> selection);

        void onItemChanged(BaseSelection<?> selection, int index);

        void onItemInserted(BaseSelection<?> selection, int index);

        void onItemRemoved(BaseSelection<?> selection, int index);

        void onSelectedItemsChanged(BaseSelection<?> selection);

        void onSelectedItemChanged(BaseSelection<?> selection, int index, int selectedIndex);

        void onSelectedItemInserted(BaseSelection<?> selection, int index, int selectedIndex);

        void onSelectedItemRemoved(BaseSelection<?> selection, int index, int selectedIndex);

        void onFinished(Pizza pizza);

        void onAdicionalSaboresSelectionRequested(PizzaAdicional adicional);
    }

    /**
     * Declaration order is the wizard order: stepping uses ordinal arithmetic and canStepForward
     * treats the last constant as the end, so reordering changes navigation.
     */
    public enum PizzaStep {
        TAMANHO,
        MASSA,
        SABOR,
        ADICIONAL,
        BORDA,
        FINALIZACAO;

        /**
         * Returns the first missing part in wizard order. A null flavor list passes the SABOR
         * check, and add-ons stop the wizard only when the list is null, not when it is empty.
         */
        static PizzaStep fromPizza(Pizza pizza) {
            if (pizza.getTamanho() == null) {
                return TAMANHO;
            } else if (pizza.getMassa() == null) {
                return MASSA;
            } else if (pizza.getSabores() != null && pizza.getSabores().size() == 0) {
                return SABOR;
            } else if (pizza.getAdicionais() == null) {
                return ADICIONAL;
            } else if (pizza.getBorda() == null) {
                return BORDA;
            } else {
                return FINALIZACAO;
            }
        }
    }

    /**
     * Exactly one size is required, and choosing one reloads the flavors for that size.
     */
    public class TamanhoSelection extends BaseSelection<PizzaTamanho> {
        public TamanhoSelection() {
            super();
        }

        @Override
        boolean onCanFinish() {
            return getSelectedItems().size() == getMaxSelectionCount();
        }

        @Override
        boolean onCanSkip() {
            // Passed over only with exactly one size; with none the step can neither be skipped
            // nor finished.
            return getItems().size() == 1;
        }

        @Override
        void onSkip() {
            selectItem(getItems().get(0));
        }

        @Override
        Class<? extends PizzaBaseRepository<PizzaTamanho>> getRepositoryClass() {
            return PizzaTamanhoRepository.class;
        }

        @Override
        public void selectItem(PizzaTamanho tamanho) {
            super.selectItem(tamanho);
            // Runs after super, which may already have advanced the wizard; the new size sits at
            // index 0 because the one-item limit deselected the old size first.
            getSaborSelection().updateAllItems();
        }

        @Override
        boolean canCancel() {
            // TAMANHO is the first step, so going back from it is always refused.
            return false;
        }

        @Override
        int getMaxSelectionCount() {
            return 1;
        }

        @Override
        boolean stepForwardOnCompleteSelection() {
            return true;
        }
    }

    /**
     * Dough is optional: onCanFinish is always true, and zero or one choice is resolved
     * automatically.
     */
    public class MassaSelection extends BaseSelection<PizzaMassa> {
        public MassaSelection() {
            super();
        }

        @Override
        boolean onCanSkip() {
            return getItems().size() == 0 || getItems().size() == 1;
        }

        @Override
        void onSkip() {
            // With zero items the skip selects nothing and the pizza gets no dough.
            if (!getItems().isEmpty()) {
                selectItem(getItems().get(0));
            }
        }

        @Override
        boolean canCancel() {
            // Going back would land on TAMANHO, so it is refused when the size step would only be
            // skipped again.
            return !getTamanhoSelection().onCanSkip();
        }

        @Override
        Class<? extends PizzaBaseRepository<PizzaMassa>> getRepositoryClass() {
            return PizzaMassaRepository.class;
        }

        @Override
        int getMaxSelectionCount() {
            return 1;
        }

        @Override
        boolean onCanFinish() {
            return true;
        }

        @Override
        boolean stepForwardOnCompleteSelection() {
            return true;
        }
    }

    /**
     * Up to four flavors; picking does not advance the wizard, so the user moves on explicitly.
     */
    public class SaborSelection extends BaseSelection<PizzaSabor> {
        /**
         * Last filter text, reused when a size change reloads the list; null until filter is
         * called.
         */
        private String mQuery;

        public SaborSelection() {
            super();
        }

        @Override
        boolean onCanFinish() {
            return !getSelectedItems().isEmpty();
        }

        @Override
        boolean onCanSkip() {
            // Never passed over, so the wizard always stops here for a choice.
            return false;
        }

        @Override
        void onSkip() {
        }

        @Override
        boolean canCancel() {
            // Dough that is a real choice can be returned to; otherwise it depends on whether the
            // dough step itself can go back.
            return !getMassaSelection().onCanSkip() || getMassaSelection().canCancel();
        }

        @Override
        Class<? extends PizzaBaseRepository<PizzaSabor>> getRepositoryClass() {
            return PizzaSaborRepository.class;
        }

        private PizzaSaborRepository getSaborRepository() {
            // Safe to cast because the base constructor built mRepository from
            // PizzaSaborRepository.class.
            return (PizzaSaborRepository) mRepository;
        }

        /**
         * Also unlinks the flavor from every selected add-on; removeSabor drops an add-on from the
         * selection once it covers no flavor.
         */
        @Override
        public void deselectItem(PizzaSabor sabor) {
            super.deselectItem(sabor);
            for (PizzaAdicional adicional : getSelectedAdicionaisBySabor(sabor)) {
                getAdicionalSelection().removeSabor(adicional, sabor);
            }
        }

        @Override
        public void selectItem(PizzaSabor sabor) {
            // A zero-priced flavor is refused: the row is reported as changed, with a selected
            // index of -1 when the flavor is not selected, and an error is sent instead.
            if (sabor.getValor() == 0) {
                notifySelectedItemChanged(this, mItems.indexOf(sabor), mSelectedItems.indexOf(sabor));
                notifyError(new Exception("Não é possível selecionar sabor com valor zerado."));
                return;
            }

            super.selectItem(sabor);
        }

        /**
         * Selects a replacement flavor and links the given add-ons to it; used when a size change
         * swaps flavors.
         */
        private void selectSaborAdicionais(PizzaSabor sabor, List<PizzaAdicional> adicionais) {
            selectItem(sabor);
            for (PizzaAdicional adicional : adicionais) {
                getAdicionalSelection().addSabor(adicional, sabor);
            }
        }

        public void filter(String query) {
            mQuery = query;
            updateItems();
        }

        /**
         * Called by TamanhoSelection.selectItem after a new size is chosen.
         */
        private void updateAllItems() {
            updateItems();
            updateSelectedItems();
        }

        private void updateItems() {
            PizzaTamanho tamanho = getTamanhoSelection().getSelectedItems().get(0);
            mItems.clear();

            // With no size the list is left empty and no change is reported.
            if (tamanho == null) {
                return;
            }

            // Loads only the flavors for the chosen size matching mQuery, then reports the new
            // list.
            mItems.addAll(getSaborRepository().getFiltered(tamanho, mQuery));
            notifyItemsChanged(this);
        }

        // Replaces the selected flavors with their equivalents for the newly selected size
        private void updateSelectedItems() {
            PizzaTamanho tamanho = getTamanhoSelection().getSelectedItems().get(0);
            // Walks a copy because deselecting and selecting replacements change mSelectedItems.
            for (PizzaSabor sabor : new ArrayList<>(mSelectedItems)) {
                if (sabor.getTamanhoId() == tamanho.getId()) {
                    break;
                }

                // Looks for the flavor with the same grade id in the new size.
                PizzaSabor saborEncontrado = findSabor(tamanho.getId(), sabor.getGradeId());

                if (saborEncontrado == null) {
                    // No equivalent for the new size: the flavor is dropped along with its add-on
                    // links.
                    deselectItem(sabor);
                } else {
                    // Add-ons are read before deselecting, because deselectItem strips the flavor
                    // from them. With four flavors a, b, c, d selected, selecting a' first evicts
                    // a, the oldest entry, giving [b, c, d, a']; the deselect below then finds a
                    // gone, and the next pass evicts b the same way.
                    selectSaborAdicionais(saborEncontrado, getSelectedAdicionaisBySabor(sabor));
                    deselectItem(sabor);
                }
            }
        }

        /**
         * Linear scan over the whole catalog, not the filtered list; returns the first match or
         * null.
         */
        private PizzaSabor findSabor(int tamanhoId, int gradeId) {
            for (PizzaSabor sabor : getSaborRepository().getAll()) {
                if (sabor.getTamanhoId() == tamanhoId && sabor.getGradeId() == gradeId) {
                    return sabor;
                }
            }

            return null;
        }

        /**
         * Gathers the selected add-ons whose flavor links include this flavor.
         */
        public List<PizzaAdicional> getSelectedAdicionaisBySabor(PizzaSabor sabor) {
            ArrayList<PizzaAdicional> adicionais = new ArrayList<>();

            for (PizzaAdicional adicional : getAdicionalSelection().getSelectedItems()) {
                if (adicional.containsSabor(sabor)) {
                    adicionais.add(adicional);
                }
            }

            return adicionais;
        }

        @Override
        int getMaxSelectionCount() {
            // At most four; a fifth pick deselects the oldest one in the base selectItem.
            return 4;
        }

        @Override
        boolean stepForwardOnCompleteSelection() {
            return false;
        }
    }

    /**
     * An add-on is selected while it is linked to at least one flavor; the links, not the toggle,
     * decide membership.
     */
    public class AdicionalSelection extends BaseSelection<PizzaAdicional> {
        public AdicionalSelection() {
            super();
        }

        @Override
        boolean onCanFinish() {
            return true;
        }

        @Override
        boolean onCanSkip() {
            // Passed over only when no add-ons are offered.
            return getItems().isEmpty();
        }

        @Override
        void onSkip() {
        }

        @Override
        Class<? extends PizzaBaseRepository<PizzaAdicional>> getRepositoryClass() {
            return PizzaAdicionalRepository.class;
        }

        /**
         * With several flavors the listener is asked which flavors to link; otherwise the first
         * selected flavor is toggled directly.
         */
        @Override
        public void toggleItemSelection(PizzaAdicional adicional) {
            if (shouldRequestSaborSelection()) {
                requestSaborSelection(adicional);
            } else {
                toggleSaborSelection(adicional, getSaborSelection().getSelectedItems().get(0));
            }
        }

        public void toggleSaborSelection(PizzaAdicional adicional, PizzaSabor sabor) {
            if (adicional.containsSabor(sabor)) {
                removeSabor(adicional, sabor);
            } else {
                addSabor(adicional, sabor);
            }
        }

        /**
         * Bypasses the base selectItem, so no selection limit or auto-advance applies; an add-on
         * already selected only gets the new link.
         */
        private void addSabor(PizzaAdicional adicional, PizzaSabor sabor) {
            adicional.addSabor(sabor);

            if (mSelectedItems.contains(adicional)) {
                notifyStateChanged();
                return;
            }

            mSelectedItems.add(adicional);
            notifySelectedItemInserted(this, mItems.indexOf(adicional), mSelectedItems.indexOf(adicional));
            notifyStateChanged();
        }

        private void removeSabor(PizzaAdicional adicional, PizzaSabor sabor) {
            adicional.removeSabor(sabor);

            // Still linked to another flavor, so it stays selected.
            if (adicional.getSaboresCount() > 0) {
                notifyStateChanged();
                return;
            }

            // Index taken before removal so the callback reports where the add-on was.
            int index = mSelectedItems.indexOf(adicional);
            mSelectedItems.remove(adicional);
            notifySelectedItemRemoved(this, mItems.indexOf(adicional), index);
            notifyStateChanged();
        }

        @Override
        public void deselectItem(PizzaAdicional adicional) {
            super.deselectItem(adicional);
            // Clears the links so a later selection starts with no flavors attached.
            adicional.clearSabores();
        }

        @Override
        int getMaxSelectionCount() {
            // Zero means no limit: the base selectItem evicts only when the maximum is positive.
            return 0;
        }

        @Override
        boolean stepForwardOnCompleteSelection() {
            return false;
        }

        public void requestSaboresSelectionIfNeeded(PizzaAdicional adicional) {
            if (shouldRequestSaborSelection()) {
                requestSaborSelection(adicional);
            }
        }

        private void requestSaborSelection(PizzaAdicional adicional) {
            notifyAdicionalSaboresSelectionRequested(adicional);
            // Also reports the add-on row as changed.
            notifyItemChanged(this, mItems.indexOf(adicional));
        }

        private boolean shouldRequestSaborSelection() {
            return getSaborSelection().getSelectedItems().size() > 1;
        }

        /**
         * Reloads the offered add-ons from the query and reports the new list; current selections
         * are kept.
         */
        public void filter(String query) {
            PizzaAdicionalRepository repository = (PizzaAdicionalRepository) mRepository;
            mItems.clear();
            mItems.addAll(repository.filter(query));
            notifyItemsChanged(this);
        }
    }

    /**
     * Optional single-choice border, resolved automatically with zero or one option and advancing
     * as soon as one is picked.
     */
    public class BordaSelection extends BaseSelection<PizzaBorda> {
        public BordaSelection() {
            super();
        }

        @Override
        boolean onCanFinish() {
            return true;
        }

        @Override
        boolean onCanSkip() {
            return getItems().size() == 0 || getItems().size() == 1;
        }

        @Override
        void onSkip() {
            if (!getItems().isEmpty()) {
                selectItem(getItems().get(0));
            }
        }

        @Override
        Class<? extends PizzaBaseRepository<PizzaBorda>> getRepositoryClass() {
            return PizzaBordaRepository.class;
        }

        @Override
        int getMaxSelectionCount() {
            return 1;
        }

        @Override
        boolean stepForwardOnCompleteSelection() {
            return true;
        }
    }

    /**
     * Common list and selection logic. getRepositoryClass is called from this constructor, before
     * subclass fields are initialized, so implementations must not depend on their own fields.
     */
    public abstract class BaseSelection<T> {
        final List<T> mItems = new ArrayList<>();
        final List<T> mSelectedItems = new ArrayList<>();
        final PizzaBaseRepository<T> mRepository;
        /**
         * Set only by trySkip; lets a skippable step advance once before its own completion rule
         * applies.
         */
        boolean mHasSkipped;

        private BaseSelection() {
            Class<? extends PizzaBaseRepository<T>> clazz = getRepositoryClass();

            try {
                // The repository needs a public constructor taking a Pizza; any reflection failure
                // becomes a RuntimeException and the controller cannot be built.
                mRepository = clazz.getConstructor(Pizza.class).newInstance(mPizza);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }

            loadAllItems();
        }

        private void loadAllItems() {
            mItems.clear();
            mItems.addAll(mRepository.getAll());
        }

        // A skippable step that has not been skipped yet may still be advanced
        boolean canFinish() {
            // && binds before ||. Example: a dough list with one item that was not yet skipped
            // gives true from the first clause.
            return onCanSkip() && !mHasSkipped || onCanFinish();
        }

        /**
         * Returns whether the step was resolved automatically; onSkip may select the only item,
         * which can itself advance the wizard.
         */
        boolean trySkip() {
            if (!onCanSkip()) {
                return false;
            }

            onSkip();
            mHasSkipped = true;
            return true;
        }

        abstract Class<? extends PizzaBaseRepository<T>> getRepositoryClass();

        abstract boolean onCanFinish();

        abstract boolean onCanSkip();

        abstract void onSkip();

        abstract int getMaxSelectionCount();

        abstract boolean stepForwardOnCompleteSelection();

        /**
         * Both getters return copies, so callers cannot change the internal lists.
         */
        public List<T> getItems() {
            return new ArrayList<>(mItems);
        }

        public List<T> getSelectedItems() {
            return new ArrayList<>(mSelectedItems);
        }

        public void selectItem(T item) {
            if (mSelectedItems.contains(item)) {
                return;
            }

            // Example: with a one-item limit and one item held, the old one is deselected first
            // through the overridable deselectItem.
            if (mSelectedItems.size() >= getMaxSelectionCount() && getMaxSelectionCount() > 0) {
                deselectItem(mSelectedItems.get(0));
            }

            mSelectedItems.add(item);
            notifySelectedItemInserted(this, mItems.indexOf(item), mSelectedItems.indexOf(item));
            notifyStateChanged();

            // Single-choice selections advance the wizard as soon as their one item is picked.
            if (stepForwardOnCompleteSelection() && mSelectedItems.size() == getMaxSelectionCount()) {
                stepForward();
            }
        }

        public void deselectItem(T item) {
            if (!mSelectedItems.contains(item)) {
                return;
            }

            // Index taken before removal so the callback reports where the item was.
            int index = mSelectedItems.indexOf(item);

            mSelectedItems.remove(item);
            notifySelectedItemRemoved(this, mItems.indexOf(item), index);
            notifyStateChanged();
        }

        public void toggleItemSelection(T item) {
            if (isItemSelected(item)) {
                deselectItem(item);
            } else {
                selectItem(item);
            }
        }

        public boolean isItemSelected(T item) {
            return mSelectedItems.contains(item);
        }

        public T getFirstSelectedItem() {
            return mSelectedItems.isEmpty() ? null : mSelectedItems.get(0);
        }

        /**
         * Default for steps with no special rule for going back.
         */
        boolean canCancel() {
            return true;
        }
    }

    public static class PizzaStepNaoImplementadoException extends RuntimeException {
        public PizzaStepNaoImplementadoException() {
            super("PizzaStep não implementado.");
        }
    }

    /**
     * Pizza kinds with a string resource id for their label.
     */
    public enum TipoPizza {
        PIZZASALGADA(R.string.PizzaSalgada),
        PIZZADOCE(R.string.PizzaDoce);

        private final int mDescricao;

        TipoPizza(int descricao) {
            mDescricao=descricao;
        }

        @Override
        public String toString() {
            // Resolves the label through the application context each time, so it needs that
            // context to be available.
            return ApplicationContext.get().getString(mDescricao);
        }
    }
}
