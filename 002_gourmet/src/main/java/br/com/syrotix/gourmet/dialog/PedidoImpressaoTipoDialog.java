/*
 * Shows a print-setup dialog for an order and reports the choice through a Listener: what to print
 * (order, bill, NFC-e or SAT), the printer kind, a printer and a copy count. The static show
 * stores the activity, order id, allowed types and listener in static fields, then builds an
 * instance. Its constructor inflates the layout and starts an asynchronous printer lookup. A
 * non-empty printer list triggers a second server query for the order's fiscal document model,
 * which narrows the offered types; only then does dataBinding wire the views and display the
 * dialog. Last choices are saved in shared preferences and restored on the next showing, and a
 * failed lookup clears the singleton so a later show can start over.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.CheckableCardView;

import melbeTec.bd.pedido.PedidoDB;
import melbeTec.model.pedido.Pedido;
import melbeTec.replicador.consulta.NotaFiscalConsultaServidor;
import melbeTec.replicador.controle.ControleReplicacaoGetImpressoras;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PedidoImpressaoTipoDialog {
    /**
     * Print types offered by the dialog, each with a display label and the fiscal document model
     * it belongs to; PEDIDO and CONTA carry a null model, which getConsultaNotaTipos treats as
     * compatible with any model.
     */
    public enum PedidoImpressaoTipo {

        PEDIDO("Pedido", null),
        CONTA("Conta", null),
        NFCE("NFC-e", TiposComum.NotaFiscalModelo.NOTA_FISCAL_ELETRONICA_CONSUMIDOR_FINAL),
        SAT("SAT", TiposComum.NotaFiscalModelo.CUPOM_FISCAL_ELETRONICO);

        private final String mValue;
        /**
         * Compared by identity against the model found for the order when filtering the offered
         * types and when disabling the other fiscal card on reprint.
         */
        private final TiposComum.NotaFiscalModelo mModelo;

        /**
         * Constructs PedidoImpressaoTipo with the specified text.
         *
         * @param value Text
         */
        PedidoImpressaoTipo(String value, TiposComum.NotaFiscalModelo modelo) {
            mValue = value;
            mModelo = modelo;
        }

        /**
         * Get PedidoImpressaoTipo text.
         *
         * @return Text of the print type
         */
        @Override
        public String toString() {
            return mValue;
        }

        /**
         * Returns null for the non-fiscal types, so callers must allow a null model.
         */
        public TiposComum.NotaFiscalModelo getModelo() {
            return mModelo;
        }
    }

    /**
     * Callbacks to the caller; onErro receives failures of the fiscal query or of the OK handler,
     * while an empty or failed printer lookup only shows a message and calls neither method.
     */
    public interface Listener {
        void onErro(Exception ex);

        /**
         * reimprimir is true when the server reported a fiscal model for the order; tipoImpressao
         * may be null when no printer kind was saved or tapped, and nroDeVias stays 1 in gourmet
         * mode.
         */
        void onGetPedidoImpressaoTipo(PedidoImpressaoTipo impressaoTipo,
                                      boolean reimprimir,
                                      String impressora,
                                      ReplicadorConfig.ReplicadorTipoImpressao tipoImpressao,
                                      Integer nroDeVias);
    }

    /**
     * Preference keys; the two enums are stored by ordinal, so reordering either enum changes what
     * a saved value restores to, while the printer is stored by its name.
     */
    private static final String SHARED_ENUM_TIPO_IMPRESSAO = "tipo_impressao_choose_option";
    private static final String SHARED_ENUM_TIPO_IMPRESSORA = "tipo_impressora_choose_option";
    private static final String SHARED_IMPRESSORA = "impressora_choose_option";
    private static final String SHARED_ENUM_TIPO_IMPRESSORA_FISCAL = "tipo_impressora_fiscal_choose_option";

    /**
     * Static state is shared by every instance, so each show call overwrites it; the constructor
     * and the lookup callbacks read it rather than taking parameters.
     */
    private static PedidoImpressaoTipoDialog mInstance = null;
    private static View mView;
    private static Activity mActivity;
    private static Integer mPedidoId;
    private static PedidoImpressaoTipo[] mImpressaoTipo;
    private static Listener mListener;
    private static ControleReplicacaoGetImpressoras mControleReplicacaoGetImpressoras;
    /**
     * Created only in showInternal, so it stays null while the lookups run; show uses that to tell
     * a pending call from a shown dialog.
     */
    private AlertDialog mDialog;
    /**
     * Remains null until a type card is tapped or a saved type is restored, and the OK button
     * refuses to close while it is null.
     */
    private PedidoImpressaoTipo mImpressaoTipoChoose;
    /**
     * Default copy count, kept when the copies field is hidden in gourmet mode.
     */
    private Integer mNroDeVias = 1;
    private String mImpressoraChoose;
    /**
     * Set from the saved preference or a printer-kind tap; null if neither happened.
     */
    private ReplicadorConfig.ReplicadorTipoImpressao mTipoImpressaoChoose;
    /**
     * Filled by setImpressoras from the printer lookup; the spinner adapter and its selection
     * listener both index this same list, so positions line up.
     */
    private ArrayList<String> Impressoras;
    private static boolean mGourmet;
    /**
     * Set from the fiscal query: true when the order already has a fiscal model, which also drives
     * which fiscal card is disabled.
     */
    private boolean mReimprimir;
    private static Pedido mPedido;
    /**
     * Types the user may choose, built from mImpressaoTipo (or all values) after the fiscal query;
     * dataBinding enables only cards whose type is in it.
     */
    private static List<PedidoImpressaoTipo> mTiposOut;


    /**
     * Requires show to have assigned mActivity and mControleReplicacaoGetImpressoras first, since
     * both are read here; building an instance starts the whole lookup chain.
     */
    public PedidoImpressaoTipoDialog() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.dialog_pedido_impressao, null);
        getImpressora();

    }

    /**
     * Returns without doing anything when a dialog from the previous call is still showing, or
     * still waiting for its lookups, on the same activity, so repeated taps do not stack dialogs.
     */
    public static void show(Activity activity, int pedidoId, PedidoImpressaoTipo[] impressaoTipo,
                            Listener listener, boolean gourmet) {
        // A dialog that exists but was dismissed fails isShowing and falls through, so a new one
        // is built; a showing dialog on another activity also falls through.
        if (mInstance != null && mInstance.mDialog != null) {
            if (mInstance.mDialog.isShowing() && activity != null)//Se está na mesma tela, não exibe o diálogo
            {
                if (activity == mInstance.mDialog.getOwnerActivity())
                    return;

            }
        }
        // The previous call's printer and fiscal lookups still run; a failed one clears mInstance.
        else if (mInstance != null && activity != null && activity == mActivity)
            return;

        // These assignments must precede construction because the constructor and the asynchronous
        // callbacks read only the static fields.
        mActivity = activity;
        mPedidoId = pedidoId;
        mImpressaoTipo = impressaoTipo;
        mListener = listener;
        mGourmet = gourmet;
        mTiposOut = new ArrayList<>();
        mPedido = new Pedido();
        try {
            // A failed load is printed and ignored, leaving mPedido as a fresh Pedido.
            PedidoDB.getInstance().getPedido(mPedidoId, mPedido);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mControleReplicacaoGetImpressoras = new ControleReplicacaoGetImpressoras();
        // Replaces any previous instance, so its callbacks still pending keep writing to the
        // shared static fields.
        mInstance = new PedidoImpressaoTipoDialog();
    }

    public static void show(Activity activity, int pedidoId, PedidoImpressaoTipo[] impressaoTipo,
                            Listener listener) {
        show(activity, pedidoId, impressaoTipo, listener, false);
    }

    /**
     * Called at the end of dataBinding, after every listener is attached.
     */
    private void showInternal() {
        /**
         * Cria AlertDialog
         */
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Configuração de Impressão");
        builder.setView(mView);
        mDialog = builder.create();
        // The owner activity set here is what show compares against to skip duplicate dialogs.
        mDialog.setOwnerActivity(mActivity);
        mDialog.show();
    }

    /**
     * The three setters write at once with commit and quietly skip when no preferences object is
     * available.
     */
    private void setSharedPreferenceImpressora(String impressora) {
        SharedPreferences prefs = FuncoesUteis.getSharedPreferences();
        if (prefs != null)
            prefs.edit().putString(SHARED_IMPRESSORA, impressora).commit();
    }

    private void setSharedPreferenceReplicadorTipoImpressao(ReplicadorConfig.ReplicadorTipoImpressao tipo) {
        SharedPreferences prefs = FuncoesUteis.getSharedPreferences();
        if (prefs != null)
            prefs.edit().putInt(SHARED_ENUM_TIPO_IMPRESSORA, tipo.ordinal()).commit();
    }

    private void setSharedPreferencePedidoImpressaoTipo(PedidoImpressaoTipo tipo) {
        SharedPreferences prefs = FuncoesUteis.getSharedPreferences();
        if (prefs != null)
            prefs.edit().putInt(SHARED_ENUM_TIPO_IMPRESSAO, tipo.ordinal()).commit();
    }

    /**
     * Reads the stored ordinal and indexes values(); with nothing stored the default 0 gives
     * PEDIDO, the first constant.
     */
    private PedidoImpressaoTipo getSharedPreferencePedidoImpressaoTipo() {
        return PedidoImpressaoTipo.values()[FuncoesUteis.getSharedPreferences().getInt(SHARED_ENUM_TIPO_IMPRESSAO, 0)];
    }

    /**
     * Same ordinal lookup for the printer kind; the default 0 picks the enum's first constant.
     */
    private ReplicadorConfig.ReplicadorTipoImpressao getSharedPreferenceReplicadorTipoImpressao() {
        return ReplicadorConfig.ReplicadorTipoImpressao.values()[FuncoesUteis.getSharedPreferences().getInt(SHARED_ENUM_TIPO_IMPRESSORA, 0)];
    }

    private String getSharedPreferenceImpressora() {
        // An empty string means no printer was ever saved, and dataBinding then resets the views
        // via setDefault.
        return FuncoesUteis.getSharedPreferences().getString(SHARED_IMPRESSORA, "");
    }

    /**
     * Resets the spinner to its first printer, unchecks all five cards and gives each card the OK
     * button's text colour as its original colour.
     */
    private void setDefault() {
        ((Spinner) mView.findViewById(R.id.DialogPedidoImpressao_spImpressora)).setSelection(0);
        ((CheckableCardView) mView.findViewById(R.id.DialogPedidoImpressao_chkcardprintconta)).setChecked(false);
        ((CheckableCardView) mView.findViewById(R.id.DialogPedidoImpressao_chkcardprintnfce)).setChecked(false);
        ((CheckableCardView) mView.findViewById(R.id.DialogPedidoImpressao_chkcardprintsat)).setChecked(false);
        ((CheckableCardView) mView.findViewById(R.id.DialogPedidoImpressao_chkcardimplaser)).setChecked(false);
        ((CheckableCardView) mView.findViewById(R.id.DialogPedidoImpressao_chkcardimpmini)).setChecked(false);
        ((CheckableCardView) mView.findViewById(R.id.DialogPedidoImpressao_chkcardprintconta)).setColorOriginal(((Button) mView.findViewById(R.id.DialogPedidoImpressao_Ok)).getCurrentTextColor());
        ((CheckableCardView) mView.findViewById(R.id.DialogPedidoImpressao_chkcardprintnfce)).setColorOriginal(((Button) mView.findViewById(R.id.DialogPedidoImpressao_Ok)).getCurrentTextColor());
        ((CheckableCardView) mView.findViewById(R.id.DialogPedidoImpressao_chkcardprintsat)).setColorOriginal(((Button) mView.findViewById(R.id.DialogPedidoImpressao_Ok)).getCurrentTextColor());
        ((CheckableCardView) mView.findViewById(R.id.DialogPedidoImpressao_chkcardimplaser)).setColorOriginal(((Button) mView.findViewById(R.id.DialogPedidoImpressao_Ok)).getCurrentTextColor());
        ((CheckableCardView) mView.findViewById(R.id.DialogPedidoImpressao_chkcardimpmini)).setColorOriginal(((Button) mView.findViewById(R.id.DialogPedidoImpressao_Ok)).getCurrentTextColor());
    }

    /**
     * Runs once the printer list, mTiposOut, mModelo and mReimprimir are set by the two lookups;
     * it builds the spinner, restores saved choices, attaches the listeners and shows the dialog.
     */
    public void dataBinding() {
        final EditText edNroVias = (EditText) mView.findViewById(R.id.DialogPedidoImpressao_edNroVias);
        final Spinner spImpressoras = (Spinner) mView.findViewById(R.id.DialogPedidoImpressao_spImpressora);

        // Takes the list set by the printer lookup, which OnSucesso only accepts when it has at
        // least one entry.
        ArrayAdapter<String> adapterImpressoras = new ArrayAdapter<>(mActivity,
                android.R.layout.simple_spinner_item, getImpressoras());
        adapterImpressoras.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spImpressoras.setAdapter(adapterImpressoras);
        final CheckableCardView chkConta = (CheckableCardView) mView.findViewById(R.id.DialogPedidoImpressao_chkcardprintconta);
        final CheckableCardView chkSAT = (CheckableCardView) mView.findViewById(R.id.DialogPedidoImpressao_chkcardprintsat);
        final CheckableCardView chkNFCE = (CheckableCardView) mView.findViewById(R.id.DialogPedidoImpressao_chkcardprintnfce);

        // Each card's original colour is taken from the OK button's current text colour so the
        // cards match the dialog theme.
        chkConta.setColorOriginal(((Button) mView.findViewById(R.id.DialogPedidoImpressao_Ok)).getCurrentTextColor());
        chkSAT.setColorOriginal(((Button) mView.findViewById(R.id.DialogPedidoImpressao_Ok)).getCurrentTextColor());
        chkNFCE.setColorOriginal(((Button) mView.findViewById(R.id.DialogPedidoImpressao_Ok)).getCurrentTextColor());

        final CheckableCardView chkImpLaser = (CheckableCardView) mView.findViewById(R.id.DialogPedidoImpressao_chkcardimplaser);
        final CheckableCardView chkImpMini = (CheckableCardView) mView.findViewById(R.id.DialogPedidoImpressao_chkcardimpmini);
        chkImpLaser.setColorOriginal(((Button) mView.findViewById(R.id.DialogPedidoImpressao_Ok)).getCurrentTextColor());
        chkImpMini.setColorOriginal(((Button) mView.findViewById(R.id.DialogPedidoImpressao_Ok)).getCurrentTextColor());

        // Only the types left in mTiposOut are offered.
        chkConta.setEnabled(mTiposOut.contains(PedidoImpressaoTipo.CONTA));
        chkNFCE.setEnabled(mTiposOut.contains(PedidoImpressaoTipo.NFCE));
        chkSAT.setEnabled(mTiposOut.contains(PedidoImpressaoTipo.SAT));

        // A saved PEDIDO matches no case below, so no type card starts checked and the user must
        // tap one before OK is accepted.
        if (getSharedPreferencePedidoImpressaoTipo() != null) {
            PedidoImpressaoTipo tipo = getSharedPreferencePedidoImpressaoTipo();

            // On reprint, the fiscal card of the other model is disabled; e.g. a
            // CUPOM_FISCAL_ELETRONICO order disables NFC-e so the saved NFCE case below is
            // skipped.
            if (mReimprimir)
                if (mModelo == TiposComum.NotaFiscalModelo.CUPOM_FISCAL_ELETRONICO)
                    chkNFCE.setEnabled(false);
                else if (mModelo == TiposComum.NotaFiscalModelo.NOTA_FISCAL_ELETRONICA_CONSUMIDOR_FINAL)
                    chkSAT.setEnabled(false);

            // Each case repeats the exclusive card selection of its click handler and saves it
            // again; the fiscal cases also clear and disable the printer-kind cards, spinner and
            // copy field.
            switch (tipo) {
                case CONTA:
                    // As with SAT and NFCE, a saved CONTA is restored only when its card is offered.
                    if (!chkConta.isEnabled())
                        break;
                    chkConta.setChecked(true);
                    chkNFCE.setChecked(false);
                    chkSAT.setChecked(false);
                    mImpressaoTipoChoose = PedidoImpressaoTipo.CONTA;
                    setSharedPreferencePedidoImpressaoTipo(mImpressaoTipoChoose);
                    spImpressoras.setEnabled(true);
                    edNroVias.setEnabled(true);
                    break;
                case SAT:
                    if (chkSAT.isEnabled()) {
                        chkConta.setChecked(false);
                        chkNFCE.setChecked(false);
                        chkSAT.setChecked(true);
                        mImpressaoTipoChoose = PedidoImpressaoTipo.SAT;
                        setSharedPreferencePedidoImpressaoTipo(mImpressaoTipoChoose);
                        chkImpLaser.setChecked(false);
                        chkImpMini.setChecked(false);
                        chkImpLaser.setEnabled(false);
                        chkImpMini.setEnabled(false);
                        spImpressoras.setEnabled(false);
                        edNroVias.setEnabled(false);
                    }
                    break;
                case NFCE:
                    if (chkNFCE.isEnabled()) {
                        chkConta.setChecked(false);
                        chkNFCE.setChecked(true);
                        chkSAT.setChecked(false);
                        mImpressaoTipoChoose = PedidoImpressaoTipo.NFCE;
                        setSharedPreferencePedidoImpressaoTipo(mImpressaoTipoChoose);
                        chkImpLaser.setChecked(false);
                        chkImpMini.setChecked(false);
                        chkImpLaser.setEnabled(false);
                        chkImpMini.setEnabled(false);
                        spImpressoras.setEnabled(false);
                        edNroVias.setEnabled(false);
                    }
                    break;
            }
        }

        // Restores the printer kind after the type so that LASER can test whether the bill card
        // was checked just above.
        ReplicadorConfig.ReplicadorTipoImpressao tipoImpressao = getSharedPreferenceReplicadorTipoImpressao();
        switch (tipoImpressao) {
            // A saved LASER is restored only when CONTA is checked; otherwise no printer kind is
            // selected and mTipoImpressaoChoose stays null.
            case LASER:
                if (chkConta.isChecked()) {
                    chkImpLaser.setChecked(true);
                    chkImpMini.setChecked(false);
                    mTipoImpressaoChoose = ReplicadorConfig.ReplicadorTipoImpressao.LASER;
                    setSharedPreferenceReplicadorTipoImpressao(mTipoImpressaoChoose);
                    spImpressoras.setEnabled(true);
                    edNroVias.setEnabled(true);
                }
                break;
            // MINIIMPRESSORA is restored whatever type card is checked, and it re-enables the
            // spinner and copy field.
            case MINIIMPRESSORA:
                chkImpLaser.setChecked(false);
                chkImpMini.setChecked(true);
                mTipoImpressaoChoose = ReplicadorConfig.ReplicadorTipoImpressao.MINIIMPRESSORA;
                setSharedPreferenceReplicadorTipoImpressao(mTipoImpressaoChoose);
                spImpressoras.setEnabled(true);
                edNroVias.setEnabled(true);
                break;
        }

        //Selecionar a impressora
        if (!getSharedPreferenceImpressora().equals("")) {
            // Searches the adapter for the saved name by display text; a saved name no longer in
            // the list selects nothing here, leaving the spinner's current position.
            String impressoraChoose = getSharedPreferenceImpressora();
            for (int count = 0; count < spImpressoras.getAdapter().getCount(); count++) {
                if (impressoraChoose.equals(spImpressoras.getItemAtPosition(count).toString())) {
                    spImpressoras.setSelection(count);
                    break;
                }
            }
        } else {
            setDefault();
        }


        // Android also reports the initial selection after layout, so mImpressoraChoose and its
        // preference are normally set even without a tap.
        spImpressoras.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int posicao, long id) {
                // Uses the same list as the adapter, so the position maps directly to a printer
                // name.
                mImpressoraChoose = Impressoras.get(posicao);
                setSharedPreferenceImpressora(mImpressoraChoose);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // An empty name, not null, is passed to the listener when nothing is selected.
                mImpressoraChoose = "";
            }
        });

        // The type cards behave as radio buttons: each handler checks its own card, unchecks the
        // other two and saves the choice; choosing the bill re-enables the printer kind, spinner
        // and copies.
        chkConta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkConta.setChecked(true);
                chkNFCE.setChecked(false);
                chkSAT.setChecked(false);
                mImpressaoTipoChoose = PedidoImpressaoTipo.CONTA;
                setSharedPreferencePedidoImpressaoTipo(mImpressaoTipoChoose);
                spImpressoras.setEnabled(true);
                edNroVias.setEnabled(true);
                chkImpLaser.setEnabled(true);
                chkImpMini.setEnabled(true);

            }
        });

        // A fiscal type needs no printer or copies here, so those controls are disabled and both
        // printer-kind cards cleared; mTipoImpressaoChoose keeps its last value.
        chkNFCE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkConta.setChecked(false);
                chkNFCE.setChecked(true);
                chkSAT.setChecked(false);
                mImpressaoTipoChoose = PedidoImpressaoTipo.NFCE;
                setSharedPreferencePedidoImpressaoTipo(mImpressaoTipoChoose);
                spImpressoras.setEnabled(false);
                edNroVias.setEnabled(false);
                chkImpLaser.setChecked(false);
                chkImpMini.setChecked(false);
                chkImpLaser.setEnabled(false);
                chkImpMini.setEnabled(false);

            }
        });

        chkSAT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkConta.setChecked(false);
                chkNFCE.setChecked(false);
                chkSAT.setChecked(true);
                mImpressaoTipoChoose = PedidoImpressaoTipo.SAT;
                setSharedPreferencePedidoImpressaoTipo(mImpressaoTipoChoose);
                spImpressoras.setEnabled(false);
                edNroVias.setEnabled(false);
                chkImpLaser.setChecked(false);
                chkImpMini.setChecked(false);
                chkImpLaser.setEnabled(false);
                chkImpMini.setEnabled(false);
            }
        });

        // The two printer-kind cards are likewise exclusive, and each tap saves its kind and
        // re-enables printer and copy entry.
        chkImpLaser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkImpLaser.setChecked(true);
                chkImpMini.setChecked(false);
                spImpressoras.setEnabled(true);
                edNroVias.setEnabled(true);
                mTipoImpressaoChoose = ReplicadorConfig.ReplicadorTipoImpressao.LASER;
                setSharedPreferenceReplicadorTipoImpressao(mTipoImpressaoChoose);

            }
        });

        chkImpMini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkImpLaser.setChecked(false);
                chkImpMini.setChecked(true);
                spImpressoras.setEnabled(true);
                edNroVias.setEnabled(true);
                mTipoImpressaoChoose = ReplicadorConfig.ReplicadorTipoImpressao.MINIIMPRESSORA;
                setSharedPreferenceReplicadorTipoImpressao(mTipoImpressaoChoose);
            }
        });
        //Botão Cancelar -->//
        (mView.findViewById(R.id.DialogPedidoImpressao_Cancelar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without OK calls neither listener method.
                mDialog.dismiss();
            }
        });

        //Botão ok - onclick-->
        (mView.findViewById(R.id.DialogPedidoImpressao_Ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the dialog open until a type card has been chosen or restored.
                if (mImpressaoTipoChoose == null) {
                    MensagemView.show(mActivity, R.string.selecione_opcao, MensagemView.MensageTipo.AVISO);
                } else {
                    try {
                        // In gourmet mode the copies field is hidden, so mNroDeVias keeps its
                        // default of 1.
                        if (!mGourmet) {
                            mNroDeVias = Integer.valueOf(((EditText) mView.findViewById(R.id.DialogPedidoImpressao_edNroVias)).getText().toString());
                        }

                        mDialog.dismiss();
                        // Dismisses before calling back, so the listener may open another dialog;
                        // show will then not see this one as showing.
                        mListener.onGetPedidoImpressaoTipo(mImpressaoTipoChoose, mReimprimir, mImpressoraChoose, mTipoImpressaoChoose, mNroDeVias);

                    } catch (NumberFormatException e) {
                        MensagemView.show(mActivity, "Nro de vias inválido!", MensagemView.MensageTipo.ERRO);
                    } catch (Exception e) {
                        mListener.onErro(e);
                    }
                }

            }
        });

        // The copies row visibility is applied after the dialog is shown, on the same inflated
        // view.
        showInternal();
        mView.findViewById(R.id.lyNroVias).setVisibility(mGourmet ? View.GONE : View.VISIBLE);
    }

    /**
     * Registers the completion callbacks before execute so the result of the printer lookup cannot
     * be missed.
     */
    public void getImpressora() {
        mControleReplicacaoGetImpressoras.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {

            @Override
            public void OnSucesso() {
                // An empty or null list counts as failure: the dialog is never shown and only an
                // error message appears.
                if (mControleReplicacaoGetImpressoras.getImpressoras() != null
                        && mControleReplicacaoGetImpressoras.getImpressoras().size() > 0) {
                    setImpressoras(mControleReplicacaoGetImpressoras.getImpressoras());

                    getConsultaNotaTipos();


                } else {
                    // Clearing the singleton lets the next show call start again instead of being
                    // blocked as a pending request.
                    mInstance = null;
                    MensagemView.show(mActivity,
                            mActivity.getString(R.string.ErroImrimirPedido),
                            MensagemView.MensageTipo.ERRO
                    );
                }
            }

            @Override
            public void OnErro(String Mensagem) {
                mInstance = null;
                MensagemView.show(mActivity,
                        mActivity.getString(R.string.ErroImrimirPedido),
                        MensagemView.MensageTipo.ERRO
                );
            }
        });
        // Runs asynchronously; the rest of the flow continues in the callbacks above.
        mControleReplicacaoGetImpressoras.execute(mActivity);
    }

    /**
     * Keeps the reference as given; the spinner adapter later reads this same list.
     */
    private void setImpressoras(ArrayList<String> impressoras) {
        Impressoras = impressoras;
    }

    private ArrayList<String> getImpressoras() {
        return Impressoras;
    }


    /**
     * Fiscal model found for the order by the server query, or null when none was reported; it
     * decides mReimprimir and the type filter.
     */
    private TiposComum.NotaFiscalModelo mModelo;

    /**
     * Called only after a successful printer lookup; on success it fills mModelo, mReimprimir and
     * mTiposOut and then calls dataBinding, on error it clears the singleton and reports to the
     * listener.
     */
    public void getConsultaNotaTipos() {
        final NotaFiscalConsultaServidor consultaNota = new NotaFiscalConsultaServidor();
        consultaNota.setPedidoId(mPedidoId);
        consultaNota.setActivity(mActivity);
        consultaNota.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {

            @Override
            public void OnSucesso() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("Selecione a Impressão");
                // Only the first row's MODELO_DOC_FISCAL field is used.
                ArrayList<HashMap<String, String>> resultado = consultaNota.getResultado();
                PedidoImpressaoTipo[] tipos = null;

                // No rows or a blank model field both mean the order has no fiscal document.
                if (resultado.size() > 0) {
                    if (!resultado.get(0).get("MODELO_DOC_FISCAL").trim().equals("")) {
                        // The field is parsed as an index into NotaFiscalModelo.values(); e.g. "1"
                        // selects the enum's second constant.
                        mModelo = TiposComum.NotaFiscalModelo.values()[Integer.valueOf(resultado.get(0).get("MODELO_DOC_FISCAL"))];
                    } else {
                        mModelo = null;
                    }

                } else {
                    mModelo = null;
                }

                // Any recognized model marks the print as a reprint.
                mReimprimir = mModelo != null;

                // The caller's list limits the choices; without one, every type is eligible.
                if (mImpressaoTipo != null)
                    tipos = mImpressaoTipo;
                else
                    tipos = PedidoImpressaoTipo.values();

                // Keeps types with no model or the order's model; e.g. with
                // CUPOM_FISCAL_ELETRONICO and all types eligible, mTiposOut becomes PEDIDO, CONTA
                // and SAT.
                if (mModelo != null) {
                    for (PedidoImpressaoTipo pedidoImpressaoTipo : tipos) {
                        if ((pedidoImpressaoTipo.getModelo() == null) ||
                                (pedidoImpressaoTipo.getModelo() == mModelo))
                            mTiposOut.add(pedidoImpressaoTipo);
                    }
                } else {
                    // Without a model every eligible type is offered, including both fiscal ones.
                    mTiposOut = Arrays.asList(tipos);
                }

                // Binding here, after both lookups succeed, is what finally displays the dialog.
                dataBinding();
            }

            @Override
            public void OnErro(String Mensagem) {
                // Clears the singleton so a later show is not blocked, then forwards the message
                // to the caller.
                mInstance = null;
                mListener.onErro(new Exception(Mensagem));
            }
        });
        // Starts the query; the dialog appears only from its success callback.
        consultaNota.consultar();
    }
}
