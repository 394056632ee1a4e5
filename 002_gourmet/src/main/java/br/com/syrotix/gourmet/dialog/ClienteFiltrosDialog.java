/*
 * Edits the customer query's filters in a dialog: search text, sort order, status, region, city
 * and an address toggle. loadFiltro copies the values held by the ClienteConsultaDB in mConsulta
 * into the views, the CamposEspecificosClientes holder and mCidadeFiltro. Clicks then change the
 * holder and mCidadeFiltro. setFiltro writes everything back into the query and notifies the
 * listener. limparFiltro resets the views to defaults: razão social order, active status, no
 * region, no city and no address filter. The constructor registers every listener before calling
 * loadFiltro.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.CadastroConsultaDB;
import melbeTec.bd.cadastro.ClienteConsultaDB;
import melbeTec.dialog.FiltrosDialog;
import melbeTec.view.ConsultaView;

public class ClienteFiltrosDialog extends FiltrosDialogGourmet implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, CompoundButton.OnCheckedChangeListener {

    /**
     * Static and shared by every dialog instance, and returned to the base class by
     * onGetCamposComum. The region entry carries the "regiao" and "descricao" strings, while the
     * address checkbox entry has empty strings and a trailing false.
     */
    private static FiltrosDialog.Campo[] CAMPOS_COMUM = new FiltrosDialog.Campo[]{
            new FiltrosDialog.Campo(R.id.DialogClientesFiltros_tvRegiao, R.string.Regiao, "regiao", "descricao"),
            new FiltrosDialog.Campo(R.id.DialogClientesFiltros_CbFiltrarEndereco, R.string.TrazerEndereco, "", "", false)
    };

    /**
     * City typed in the input box and written to the query by setFiltro. It is null after
     * defaults. It keeps the raw text even when that text is blank, in which case only the label
     * is cleared.
     */
    private String mCidadeFiltro;

    /**
     * Links each query sort order to its ImageView id and to the icons shown when unselected and
     * selected. Both entries currently use the same icon pair.
     */
    private enum Ordenacao {
        RAZAO_SOCIAL(CadastroConsultaDB.CadastroOrdem.RAZAO_SOCIAL, R.id.DialogClientesFiltros_tvOrdemRazaoSocial, R.drawable.ic_ordem_descricao, R.drawable.ic_ordem_descricao_selecionado),
        FANTASIA(CadastroConsultaDB.CadastroOrdem.FANTASIA, R.id.DialogClientesFiltros_tvOrdemFantasia, R.drawable.ic_ordem_descricao, R.drawable.ic_ordem_descricao_selecionado);

        private final CadastroConsultaDB.CadastroOrdem mCadastroOrdem;
        private final int mViewId;
        private final int mImgSrc;
        private final int mImgSrcSelecionado;

        Ordenacao(CadastroConsultaDB.CadastroOrdem cadastroOrdem, int viewId, int imgSrc, int imgSrcSelecionado) {
            mCadastroOrdem = cadastroOrdem;
            mViewId = viewId;
            mImgSrc = imgSrc;
            mImgSrcSelecionado = imgSrcSelecionado;
        }
    }

    private enum Status {
        TODOS(null, R.id.DialogClientesFiltros_tvStatusTodos, R.drawable.shape_status_selecionado_left, R.drawable.shape_status_deselecionado_left),
        ATIVO(TiposCadastro.CadastroStatus.ATIVO, R.id.DialogClientesFiltros_tvStatusAtivo, R.drawable.shape_status_selecionado_mid, R.drawable.shape_status_deselecionado_mid),
        INATIVO(TiposCadastro.CadastroStatus.INATIVO, R.id.DialogClientesFiltros_tvStatusInativo, R.drawable.shape_status_selecionado_right, R.drawable.shape_status_deselecionado_right);

        private final TiposCadastro.CadastroStatus mCadastroStatus;
        private final int mViewId;
        private final int mSrcSelecionado;
        private final int mSrcDeselecionado;

        Status(TiposCadastro.CadastroStatus cadastroStatus, int viewId, int srcSelecionado, int srcDeselecionado) {
            mCadastroStatus = cadastroStatus;
            mViewId = viewId;
            mSrcSelecionado = srcSelecionado;
            mSrcDeselecionado = srcDeselecionado;
        }
    }

    /**
     * Held by the base class and reached through getCamposEspecificosClientes. mOrdenacao and
     * mStatus stay null until a setOrdenacao or setStatus call matches a view. setFiltro and
     * onSetCamposEspecificos dereference them, so a selection must exist first.
     */
    private static class CamposEspecificosClientes extends FiltrosDialog.CamposEspecificos {
        private Ordenacao mOrdenacao;
        private Status mStatus;
        private boolean mFiltrarEndereco = false;
    }

    public ClienteFiltrosDialog(Activity activity,
                                FiltrosDialog.FiltrosDialogListener listener,
                                BaseConsulta consultaDB,
                                View snackBarView) {
        // The holder created here is the one getCamposEspecificosClientes later casts back.
        super(activity, listener, consultaDB, snackBarView, R.layout.dialog_clientes_filtros, new CamposEspecificosClientes());
        // One listener serves every status view and routes by the clicked view's id.
        final View.OnClickListener statusOnCliclListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStatus(v.getId());
            }
        };

        for (int index = 0; index < Status.values().length; index++) {
            final Status status = Status.values()[index];
            final View view = findViewById(status.mViewId);
            view.setOnClickListener(statusOnCliclListener);
        }

        final View.OnClickListener ordenacaoOnClieckListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOrdenacao(v.getId());
            }
        };

        // Same wiring for the sort views. setOrdenacao(int) is chosen by the id of the view that
        // was clicked.
        for (int index = 0; index < Ordenacao.values().length; index++) {
            final Ordenacao ordenacao = Ordenacao.values()[index];
            final View view = findViewById(ordenacao.mViewId);
            view.setOnClickListener(ordenacaoOnClieckListener);

        }

        ((CheckBox) findViewById(R.id.DialogClientesFiltros_CbFiltrarEndereco)).setOnCheckedChangeListener(this);

        // Taps on the surrounding rows go to this class's onClick, which dispatches by row id.
        findViewById(R.id.DialogClientesFiltros_lyFiltrarEndereco).setOnClickListener(this);
        findViewById(R.id.DialogClientesFiltros_lyRegiao).setOnClickListener(this);
        findViewById(R.id.DialogClientesFiltros_lyCidade).setOnClickListener(this);
        // Runs last, so every view and listener already exists when the stored filter is shown.
        loadFiltro();
    }

    /**
     * Seleciona o {@link Ordenacao}, dependendo do ViewId passado
     *
     * @param viewId da view clicada
     */
    private void setOrdenacao(int viewId) {

        // Walks every sort view. The match is stored and highlighted, and every other view is
        // reset to the deselected look. An id that matches no entry deselects all views and leaves
        // the stored order unchanged.
        for (int index = 0; index < Ordenacao.values().length; index++) {
            Ordenacao ordenacao = Ordenacao.values()[index];
            ImageView view = (ImageView) findViewById(ordenacao.mViewId);

            if (ordenacao.mViewId == viewId) {
                //Selecionado
                getCamposEspecificosClientes().mOrdenacao = ordenacao;
                view.setBackgroundResource(R.drawable.shape_ordem_selecionado);
                view.setImageResource(ordenacao.mImgSrcSelecionado);
            } else {
                view.setBackgroundResource(R.drawable.shape_ordem_deselecionado);
                view.setImageResource(ordenacao.mImgSrc);
            }

        }
    }

    /**
     * Seleciona o {@link Ordenacao} dependendo do {@link CadastroConsultaDB.CadastroOrdem}, passado
     *
     * @param cadastroOrdem tipo da odenação
     */
    private void setOrdenacao(CadastroConsultaDB.CadastroOrdem cadastroOrdem) {
        // Maps a query order to its view id. With no match, such as null, nothing is selected or
        // changed.
        for (int index = 0; index < Ordenacao.values().length; index++) {
            Ordenacao ordenacao = Ordenacao.values()[index];
            if (ordenacao.mCadastroOrdem == cadastroOrdem)
                setOrdenacao(ordenacao.mViewId);
        }
    }

    /**
     * Seleciona o {@link Status}, dependendo do ViewId passado
     *
     * @param viewId de qual status foi clicado
     */
    private void setStatus(int viewId) {

        // Same pattern as setOrdenacao(int). The matched status gets its selected background and
        // primary text colour, and the others are deselected.
        for (int index = 0; index < Status.values().length; index++) {
            Status status = Status.values()[index];
            TextView view = (TextView) findViewById(status.mViewId);

            if (status.mViewId == viewId) {
                getCamposEspecificosClientes().mStatus = status;
                view.setBackgroundResource(status.mSrcSelecionado);
                view.setTextColor(getColor(R.attr.colorPrimary));
            } else {
                view.setBackgroundResource(status.mSrcDeselecionado);
                view.setTextColor(getColor(android.R.attr.textColorPrimaryInverse));
            }
        }
    }

    /**
     * Seleciona o {@link Status} dependendo do {@link TiposCadastro.CadastroStatus} passado
     *
     * @param cadastroStatus Status do {@link TiposCadastro.CadastroStatus}
     */
    private void setStatus(TiposCadastro.CadastroStatus cadastroStatus) {
        for (int index = 0; index < Status.values().length; index++) {
            Status status = Status.values()[index];
            if (status.mCadastroStatus == cadastroStatus)
                setStatus(status.mViewId);
        }
    }

    @Override
    protected void loadFiltro() {
        // Base fields are restored first, then the customer-specific values in order. If any step
        // throws, the later ones are skipped.
        super.loadFiltro();
        try {
            setPesquisa(getClienteConsultaDB().getSearchFiltroView());
            setOrdenacao(getClienteConsultaDB().getOrdenacao());
            setStatus(getClienteConsultaDB().getStatus());
            setCampoValor(getCampoByID(R.id.DialogClientesFiltros_tvRegiao), getClienteConsultaDB().getRegiao());
            ((CheckBox) findViewById(R.id.DialogClientesFiltros_CbFiltrarEndereco)).setChecked(getClienteConsultaDB().getFiltrarEndereco());

            // Sets visibility directly because setChecked fires onCheckedChanged only when the
            // state actually changes.
            if (getClienteConsultaDB().getFiltrarEndereco()) {
                findViewById(R.id.DialogClientesFiltros_lyEndereco).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.DialogClientesFiltros_lyEndereco).setVisibility(View.GONE);
            }
            // The city is restored with its label, so confirming without retyping keeps it.
            setRegistroDescricao(R.id.DialogClientesFiltros_tvCidade, mCidadeFiltro = getClienteConsultaDB().getCidade());
        } catch (Exception e) {
            // Any failure is shown to the user as an error message instead of being thrown.
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    protected void setFiltro() {
        try {

            getClienteConsultaDB().setSearchFiltroView(getPesquisa());
            getClienteConsultaDB().setStatus(getCamposEspecificosClientes().mStatus.mCadastroStatus);
            getClienteConsultaDB().setOrdenacao(getCamposEspecificosClientes().mOrdenacao.mCadastroOrdem);
            getClienteConsultaDB().setFiltrarEndereco(((CheckBox) findViewById(R.id.DialogClientesFiltros_CbFiltrarEndereco)).isChecked());
            // The region is stored by the registro id kept for the region text view, not by its
            // label.
            getClienteConsultaDB().setRegiao(getRegistroId(R.id.DialogClientesFiltros_tvRegiao));
            getClienteConsultaDB().setCidade(mCidadeFiltro);

            // The listener is only notified after every write succeeds. An exception skips it and
            // shows the error.
            if (mListener != null)
                mListener.onSetFiltro();

        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    protected void onSetCamposEspecificos() {
        // Re-applies the stored status highlight through its view id.
        setStatus(getCamposEspecificosClientes().mStatus.mViewId);
    }

    @Override
    protected FiltrosDialog.Campo[] onGetCamposComum() {
        return CAMPOS_COMUM;
    }

    private CamposEspecificosClientes getCamposEspecificosClientes() {
        return (CamposEspecificosClientes) getCampos().getCamposEspecificos();
    }

    @Override
    public void OnResult(Object result, Integer argumentos) {
        // Only results tagged with the region row's id are handled. Any other id is ignored.
        if (argumentos != R.id.DialogClientesFiltros_lyRegiao)
            return;
        try {
            // The lookup result is treated as an Integer region id.
            setCampoValor(getCampoByID(R.id.DialogClientesFiltros_tvRegiao), (Integer) result);
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public boolean isSearchViewVisible() {
        return true;
    }

    @Override
    protected void limparFiltro() {
        // The base clears its state first, then the field holder is cleared and the defaults are
        // applied. A failure in the defaults is only logged.
        super.limparFiltro();
        getCampos().clear();

        try {
            setFiltrosPadroes();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "limparFiltro", e);
        }
    }

    private void setFiltrosPadroes() throws Exception {
        // Unlike the other defaults, this writes to the query immediately rather than waiting for
        // setFiltro.
        getClienteConsultaDB().setFiltrarEndereco(false);
        ((CheckBox) findViewById(R.id.DialogClientesFiltros_CbFiltrarEndereco)).setChecked(false);
        setOrdenacao(Ordenacao.RAZAO_SOCIAL.mViewId);
        setStatus(Status.ATIVO.mViewId);
        setCampoValor(getCampoByID(R.id.DialogClientesFiltros_tvRegiao), null);
        setRegistroDescricao(R.id.DialogClientesFiltros_tvCidade, null);
        mCidadeFiltro = null;
    }

    @Override
    public void onClick(View view) {
        // The base handles its own views first. The switch then covers only this dialog's rows.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.DialogClientesFiltros_lyFiltrarEndereco:
                // Toggling through performClick fires onCheckedChanged, which shows or hides the
                // address section.
                findViewById(R.id.DialogClientesFiltros_CbFiltrarEndereco).performClick();
                break;
            case R.id.DialogClientesFiltros_lyRegiao:
                // The chosen region comes back through OnResult, which accepts only this row's id.
                ConsultaView.ConsultaRegiao(view, getActivity(), this);
                break;
            case R.id.DialogClientesFiltros_lyCidade:
                showInputBoxDialog();
                break;
        }
    }

    private void showInputBoxDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Digite a cidade");

        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The raw text is stored before the blank check. For example, "  " is kept in
                // mCidadeFiltro, but the label is cleared.
                mCidadeFiltro = input.getText().toString();
                if (!mCidadeFiltro.trim().equals("")) {
                    setRegistroDescricao(R.id.DialogClientesFiltros_tvCidade, mCidadeFiltro);
                } else {
                    setRegistroDescricao(R.id.DialogClientesFiltros_tvCidade, null);
                }
            }
        });

        builder.setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    private ClienteConsultaDB getClienteConsultaDB() {
        // Assumes the consulta passed to the constructor is a ClienteConsultaDB. Any other type
        // fails on this cast.
        return (ClienteConsultaDB) mConsulta;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the address section in step with the checkbox, whether the user clicks it, it is
        // set by loadFiltro, or it is toggled by performClick.
        if (isChecked)
            findViewById(R.id.DialogClientesFiltros_lyEndereco).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.DialogClientesFiltros_lyEndereco).setVisibility(View.GONE);
    }
}
