/*
 * Drives the pizza wizard. A PizzaController owns the pizza and the current step, and this
 * activity turns the controller's events into screen changes. Buttons and Back only call
 * controller methods, and the controller answers through the PizzaControllerListener callbacks:
 * onStepChanged swaps the step fragment, onStateChanged refreshes the buttons and total, and the
 * item callbacks go to the fragment on screen. Fragments reach the same controller back through
 * onGetController, and onFinished hands the pizza back as the activity result.
 */
package br.com.syrotix.gourmet.pizza.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.pizza.PizzaUtils;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.controller.PizzaController.BaseSelection;
import br.com.syrotix.gourmet.pizza.controller.PizzaController.PizzaStep;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;
import br.com.syrotix.gourmet.pizza.view.dialog.PizzaAdicionalDialog;
import br.com.syrotix.gourmet.pizza.view.fragment.PizzaAdicionalFragment;
import br.com.syrotix.gourmet.pizza.view.fragment.PizzaBaseStepFragment;
import br.com.syrotix.gourmet.pizza.view.fragment.PizzaBordaFragment;
import br.com.syrotix.gourmet.pizza.view.fragment.PizzaFinalizacaoFragment;
import br.com.syrotix.gourmet.pizza.view.fragment.PizzaMassaFragment;
import br.com.syrotix.gourmet.pizza.view.fragment.PizzaSaborFragment;
import br.com.syrotix.gourmet.pizza.view.fragment.PizzaTamanhoFragment;
import br.com.syrotix.gourmet.pizza.view.widget.PizzaStepContainer;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.utils.GenericUtils;
import melbeTec.view.BaseActivity;

/**
 * Pizza wizard: size, dough, flavours, add-ons, crust and summary, one step fragment at a time
 * under a step bar. The pizza comes in and goes back (RESULT_OK) in EXTRA_PIZZA; a pizza being
 * edited can also be deleted, which returns an empty pizza with only its flags.
 */
public class PizzaActivity extends BaseActivity implements PizzaBaseStepFragment.PizzaBaseFragmentListener,
        PizzaController.PizzaControllerListener, View.OnClickListener {

    /**
     * Key of the pizza in both the starting intent and the result intent; it is converted with
     * PizzaUtils in both directions.
     */
    public static final String EXTRA_PIZZA = "extra_pizza";

    /**
     * Stays null when building it in onCreate fails; the click handlers are wired only after it
     * exists, and onBackPressed checks for null.
     */
    private PizzaController mController;
    /**
     * Replaced by every showStep; as the commit is asynchronous it may not be added yet when
     * controller events arrive.
     */
    private PizzaBaseStepFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_pizza, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_pizza_step_sabor);

        try {
            // Building the controller loads every step's list from the database.
            Pizza pizza = PizzaUtils.parcelableToPizza(getIntent().getParcelableExtra(EXTRA_PIZZA));
            mController = new PizzaController(pizza);
            // The title is the pizza type's toString, so a sweet pizza and a savoury one get
            // different titles.
            setTitle(pizza.getTipoPizza().toString());
        } catch (Exception ex) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
                @Override
                public void OnClickOK() {
                    finish();
                }
            });
            // Returning here skips the listener and button wiring, so nothing can call a null
            // controller while the error waits for OK and finish.
            return;
        }
        // The listener is set only once the controller exists, so the first step and state are
        // drawn by the explicit calls at the end of onCreate.
        mController.setListener(this);

        findViewById(R.id.PizzaActivity_btnVoltar).setOnClickListener(this);
        findViewById(R.id.PizzaActivity_btnAvancar).setOnClickListener(this);
        findViewById(R.id.PizzaActivity_btnFinalizar).setOnClickListener(this);
        findViewById(R.id.PizzaActivity_btnExcluir).setOnClickListener(this);
        // Delete only appears for a pizza opened in edit mode.
        findViewById(R.id.PizzaActivity_btnExcluir).setVisibility(mController.isOnEditMode() ? View.VISIBLE : View.GONE);

        ((PizzaStepContainer) findViewById(R.id.PizzaActivity_stepContainer)).setStep(mController.getStep(), false);
        // The first step bar was set without animation (false), unlike onStepChanged; showStep
        // commits the fragment and onStateChanged then sets the buttons and total.
        showStep();
        onStateChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FuncoesUteis.setAnimacaoFecharActivity(this);
    }

    /**
     * Back goes to the previous step; where there is none (first step, or only auto-skipped steps
     * before it) it leaves without a result.
     */
    @Override
    public void onBackPressed() {
        // A null controller means onCreate failed, and Back then simply closes the screen.
        if (mController != null && mController.canStepBack()) {
            mController.stepBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.PizzaActivity_btnVoltar:
                // Voltar is only clickable when canStepBack held at the last onStateChanged.
                mController.stepBack();
                break;
            case R.id.PizzaActivity_btnAvancar:
                mController.stepForward();
                break;
            case R.id.PizzaActivity_btnFinalizar:
                mController.finish();
                break;
            case R.id.PizzaActivity_btnExcluir:
                // delete runs only from the confirmation's positive button; the result of a delete
                // comes back through the controller's listener.
                FuncoesUteis.Confirmacao("Excluir", "Deseja realmente excluir a pizza?", this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mController.delete();
                    }
                }, null);
                break;
        }
    }

    private void showStep() {
        mFragment = createFragment(mController.getStep());
        // replace drops the previous step's fragment, so each step is rebuilt from the
        // controller's state rather than kept.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.PizzaActivity_flContainer, mFragment)
                .commit();
    }

    private static PizzaBaseStepFragment createFragment(PizzaStep step) {
        switch (step) {
            case TAMANHO:
                return new PizzaTamanhoFragment();
            case MASSA:
                return new PizzaMassaFragment();
            case SABOR:
                return new PizzaSaborFragment();
            case ADICIONAL:
                return new PizzaAdicionalFragment();
            case BORDA:
                return new PizzaBordaFragment();
            case FINALIZACAO:
                return new PizzaFinalizacaoFragment();
            default:
                // A step without a fragment here fails loudly instead of showing an empty
                // container.
                throw new PizzaController.PizzaStepNaoImplementadoException();
        }
    }

    /**
     * Controller events go to the step on screen; a step not yet attached draws the current state
     * when its view is created.
     */
    private boolean isFragmentAtivo() {
        // isAdded is false between the asynchronous commit and attachment, so events in that
        // window are dropped and the fragment draws the state when its view is created.
        return mFragment != null && mFragment.isAdded();
    }

    // region PizzaBaseFragmentListener

    @Override
    public PizzaController onGetController() {
        // Step fragments reach the controller only through this method, so they share the
        // activity's single controller.
        return mController;
    }

    // endregion

    // region PizzaControllerListener

    @Override
    public void onStepChanged() {
        ((PizzaStepContainer) findViewById(R.id.PizzaActivity_stepContainer)).setStep(mController.getStep(), true);
        // A fresh fragment is built on every step change, including a step back to an earlier
        // step.
        showStep();
    }

    @Override
    public void onStateChanged() {
        boolean finalizacao = mController.getStep() == PizzaStep.FINALIZACAO;

        findViewById(R.id.PizzaActivity_btnVoltar).setEnabled(mController.canStepBack());
        // On the last step Avançar is hidden and Finalizar is the way forward.
        findViewById(R.id.PizzaActivity_btnAvancar).setVisibility(finalizacao ? View.GONE : View.VISIBLE);
        findViewById(R.id.PizzaActivity_btnAvancar).setEnabled(mController.canStepForward());
        findViewById(R.id.PizzaActivity_btnFinalizar).setEnabled(mController.canFinish());
        // The total divides by the flavour count, so it is only shown once there is a flavour.
        ((TextView) findViewById(R.id.PizzaActivity_tvTotal)).setText("R$ " + GenericUtils.formatarValor(mController.canFinish() ? mController.getTotal() : 0f));

        // Only the summary step is refreshed on every state change; other steps rely on the
        // specific item callbacks below.
        if (mFragment instanceof PizzaFinalizacaoFragment) {
            ((PizzaFinalizacaoFragment) mFragment).notifyDataSetChanged();
        }
    }

    @Override
    public void onError(Exception ex) {
        // Controller errors are shown as warnings and the wizard stays open at its current step.
        MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.AVISO);
    }

    @Override
    public void onItemsChanged(BaseSelection<?> selection) {
        // Each item and selection callback is forwarded with the same guard, passing the
        // BaseSelection so the fragment can tell which list changed.
        if (isFragmentAtivo()) mFragment.notifyItemsChanged(selection);
    }

    @Override
    public void onItemChanged(BaseSelection<?> selection, int index) {
        if (isFragmentAtivo()) mFragment.notifyItemChanged(selection, index);
    }

    @Override
    public void onItemInserted(BaseSelection<?> selection, int index) {
        if (isFragmentAtivo()) mFragment.notifyItemInserted(selection, index);
    }

    @Override
    public void onItemRemoved(BaseSelection<?> selection, int index) {
        if (isFragmentAtivo()) mFragment.notifyItemRemoved(selection, index);
    }

    @Override
    public void onSelectedItemsChanged(BaseSelection<?> selection) {
        if (isFragmentAtivo()) mFragment.notifySelectedItemsChanged(selection);
    }

    @Override
    public void onSelectedItemChanged(BaseSelection<?> selection, int index, int selectedIndex) {
        if (isFragmentAtivo()) mFragment.notifySelectedItemChanged(selection, index, selectedIndex);
    }

    @Override
    public void onSelectedItemInserted(BaseSelection<?> selection, int index, int selectedIndex) {
        if (isFragmentAtivo()) mFragment.notifySelectedItemInserted(selection, index, selectedIndex);
    }

    @Override
    public void onSelectedItemRemoved(BaseSelection<?> selection, int index, int selectedIndex) {
        if (isFragmentAtivo()) mFragment.notifySelectedItemRemoved(selection, index, selectedIndex);
    }

    @Override
    public void onFinished(Pizza pizza) {
        // The caller reads the pizza back through EXTRA_PIZZA and PizzaUtils, the same way
        // onCreate read it.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PIZZA, PizzaUtils.pizzaToParcelable(pizza)));
        finish();
    }

    @Override
    public void onAdicionalSaboresSelectionRequested(PizzaAdicional adicional) {
        // The dialog gets the controller so the add-on's flavour choices are applied through it.
        PizzaAdicionalDialog.showDialog(this, adicional, mController);
    }

    // endregion
}
