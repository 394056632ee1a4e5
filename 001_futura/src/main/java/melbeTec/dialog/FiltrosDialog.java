package melbeTec.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import futura.android.R;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.view.ConsultaView;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Diálogo de filtros de uma consulta ({@link BaseConsulta}). A subclasse fornece o layout dos
 * campos, os campos comuns ({@link Campo}: view, rótulo, tabela e coluna de descrição da
 * consulta) e um objeto com o seu estado próprio ({@link CamposEspecificos}). Os valores
 * escolhidos ficam guardados por consulta: reabrir o diálogo para a mesma consulta restaura o que
 * foi escolhido antes e avisa a subclasse por {@link #onSetCamposEspecificos()}.
 * "Filtrar" valida ({@link #validarFiltro()}), grava na consulta ({@link #setFiltro()}) e mostra
 * o resumo dos filtros na view informada.
 */
public abstract class FiltrosDialog implements View.OnClickListener {

    /** Campos escolhidos em cada consulta, para restaurar quando o diálogo é reaberto. */
    private static final WeakHashMap<BaseConsulta, Campos> CAMPOS_POR_CONSULTA = new WeakHashMap<>();

    public interface FiltrosDialogListener {
        void onSetFiltro();
    }

    /**
     * Estado próprio de cada diálogo; as subclasses acrescentam os seus campos.
     */
    public static class CamposEspecificos {
        /**
         * Campos.clear rebuilds this state through the class's no-argument constructor by
         * reflection. A subclass without one makes clear throw IllegalStateException.
         */
        public CamposEspecificos() {
        }
    }

    /**
     * Campo comum: view onde aparece, rótulo, e tabela/coluna de onde vem a descrição do registro
     * escolhido. Campos de data não consultam tabela.
     */
    public static class Campo {
        private final int mViewId;
        private final int mLabelId;
        private final String mTabela;
        private final String mCampoDescricao;
        private final boolean mData;

        /**
         * Non-date field: the value is a record id looked up in tabela.
         */
        public Campo(int viewId, int labelId, String tabela, String campoDescricao) {
            this(viewId, labelId, tabela, campoDescricao, false);
        }

        /**
         * With data true, the value is a Date shown as dd/MM/yyyy, and tabela and campoDescricao
         * are not read.
         */
        public Campo(int viewId, int labelId, String tabela, String campoDescricao, boolean data) {
            mViewId = viewId;
            mLabelId = labelId;
            mTabela = tabela;
            mCampoDescricao = campoDescricao;
            mData = data;
        }
    }

    /**
     * Valores escolhidos (id do registro ou data) e textos exibidos, por id de view, e o estado
     * próprio do diálogo.
     */
    public static class Campos {
        /**
         * Both maps are keyed by view id. guardarValor and removerValor change both together.
         * setRegistroId and setRegistroDescricao each change only one.
         */
        private final HashMap<Integer, Object> mValores = new HashMap<>();
        private final HashMap<Integer, String> mDescricoes = new HashMap<>();
        private CamposEspecificos mCamposEspecificos;

        Campos(CamposEspecificos camposEspecificos) {
            mCamposEspecificos = camposEspecificos;
        }

        public CamposEspecificos getCamposEspecificos() {
            return mCamposEspecificos;
        }

        /**
         * Esvazia os valores e troca o estado próprio por uma instância nova da mesma classe.
         */
        public void clear() {
            mValores.clear();
            mDescricoes.clear();
            try {
                // A private no-argument constructor also works because of setAccessible. A class
                // with no such constructor, such as a non-static inner class, ends in
                // IllegalStateException.
                Constructor<? extends CamposEspecificos> construtor = mCamposEspecificos.getClass().getDeclaredConstructor();
                construtor.setAccessible(true);
                mCamposEspecificos = construtor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected BaseConsulta mConsulta;
    protected FiltrosDialogListener mListener;

    private final Activity mActivity;
    private final View mInfoView;
    private final View mView;
    private final EditText mEdPesquisa;
    private final AlertDialog mDialog;
    private final Campos mCampos;
    private final boolean mRestaurado;

    public FiltrosDialog(Activity activity, FiltrosDialogListener listener, BaseConsulta consulta, View infoView,
                         int layoutId, CamposEspecificos camposEspecificos) {
        mActivity = activity;
        mListener = listener;
        mConsulta = consulta;
        mInfoView = infoView;

        // Inflated without a parent; the AlertDialog supplies the container through setView.
        mView = activity.getLayoutInflater().inflate(R.layout.melbe_dialog_filtros, null);
        // attachToRoot true puts the subclass layout inside MelbeFiltros_lyCampos.
        activity.getLayoutInflater().inflate(layoutId, (ViewGroup) mView.findViewById(R.id.MelbeFiltros_lyCampos), true);
        mEdPesquisa = mView.findViewById(R.id.MelbeFiltros_edPesquisa);
        // This runs inside the base constructor, before the subclass's own fields are set.
        // isSearchViewVisible must not depend on those fields.
        mEdPesquisa.setVisibility(isSearchViewVisible() ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.MelbeFiltros_btnLimpar).setOnClickListener(this);
        mView.findViewById(R.id.MelbeFiltros_btnFiltrar).setOnClickListener(this);

        Campos salvos = CAMPOS_POR_CONSULTA.get(consulta);
        // Saved state is reused only when its class is exactly the one passed in. Otherwise the
        // new Campos replaces the saved entry. Keys are weak, so an entry goes away once its query
        // is no longer referenced.
        mRestaurado = salvos != null && salvos.mCamposEspecificos.getClass() == camposEspecificos.getClass();
        mCampos = mRestaurado ? salvos : new Campos(camposEspecificos);
        // The entry always points at the latest dialog's Campos. Two dialogs for the same query
        // and state class share one object.
        CAMPOS_POR_CONSULTA.put(consulta, mCampos);

        mDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.melbe_filtros)
                .setView(mView)
                .create();
    }

    /** Grava os valores das views na consulta e avisa mListener. */
    protected abstract void setFiltro();

    /** Chamado quando o estado próprio foi restaurado de uma abertura anterior. */
    protected abstract void onSetCamposEspecificos();

    protected abstract Campo[] onGetCamposComum();

    public abstract boolean isSearchViewVisible();

    /**
     * show does not call loadFiltro. Restored texts appear only after the subclass calls it.
     */
    public void show() {
        mDialog.show();
    }

    /**
     * Validação antes de gravar o filtro; lança a mensagem a mostrar. Sem regras na base.
     */
    public void validarFiltro() throws Exception {
    }

    /**
     * Mostra nas views os textos guardados (restaurados de uma abertura anterior).
     */
    protected void loadFiltro() {
        // Texts go back to the views first. onSetCamposEspecificos runs only for restored state,
        // never on a first opening.
        for (Map.Entry<Integer, String> descricao : mCampos.mDescricoes.entrySet())
            setTexto(descricao.getKey(), descricao.getValue());
        if (mRestaurado)
            onSetCamposEspecificos();
    }

    /**
     * Limpa a pesquisa e os campos comuns; a subclasse aplica os seus padrões em seguida.
     */
    protected void limparFiltro() {
        setPesquisa(null);
        for (Campo campo : onGetCamposComum()) {
            // Only common fields are cleared. Values stored under other view ids are kept.
            mCampos.mValores.remove(campo.mViewId);
            mCampos.mDescricoes.remove(campo.mViewId);
            setTexto(campo.mViewId, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Limpar neither closes the dialog nor writes to the query; only Filtrar applies the
        // filter.
        if (v.getId() == R.id.MelbeFiltros_btnFiltrar)
            filtrar();
        else if (v.getId() == R.id.MelbeFiltros_btnLimpar)
            limparFiltro();
    }

    private void filtrar() {
        try {
            validarFiltro();
        } catch (Exception e) {
            // A failed validation shows its message and keeps the dialog open with nothing
            // written.
            MensagemView.show(mActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            return;
        }
        // The filter is written before the dialog closes. The summary is built afterwards from the
        // stored descriptions.
        setFiltro();
        mDialog.dismiss();
        mostrarResumo();
    }

    /**
     * Resumo dos filtros ("Rótulo: valor") na view informada: como texto, se for um TextView, ou
     * numa Snackbar presa a ela.
     */
    private void mostrarResumo() {
        if (mInfoView == null)
            return;
        StringBuilder resumo = new StringBuilder();
        // The search text comes first and is trimmed. Blank text adds nothing.
        if (isSearchViewVisible() && !getPesquisa().trim().equals(""))
            resumo.append(mActivity.getString(R.string.melbe_pesquisar)).append(": ").append(getPesquisa().trim());
        for (Campo campo : onGetCamposComum()) {
            String descricao = mCampos.mDescricoes.get(campo.mViewId);
            if (descricao == null || descricao.trim().equals(""))
                continue;
            // "; " goes only between entries, e.g. "<search label>: abc; <field label>:
            // <description>".
            if (resumo.length() > 0)
                resumo.append("; ");
            resumo.append(mActivity.getString(campo.mLabelId)).append(": ").append(descricao);
        }
        // Button is a TextView but is excluded so its caption is kept. A TextView always gets the
        // summary, so an empty summary clears it. Any other view gets a Snackbar, only for a
        // non-empty summary and only while it has a parent.
        if (mInfoView instanceof TextView && !(mInfoView instanceof Button))
            ((TextView) mInfoView).setText(resumo);
        else if (resumo.length() > 0 && mInfoView.getParent() != null)
            Snackbar.make(mInfoView, resumo, Snackbar.LENGTH_LONG).show();
    }

    protected View findViewById(int id) {
        return mView.findViewById(id);
    }

    protected Activity getActivity() {
        return mActivity;
    }

    protected LayoutInflater getLayoutInflater() {
        return mActivity.getLayoutInflater();
    }

    protected Campos getCampos() {
        return mCampos;
    }

    /**
     * Cor de um atributo do tema (ex.: R.attr.colorPrimary).
     */
    protected int getColor(int attrId) {
        TypedValue valor = new TypedValue();
        mActivity.getTheme().resolveAttribute(attrId, valor, true);
        // resourceId is non-zero when the attribute refers to a color resource; otherwise data
        // holds the literal color. An attribute missing from the theme yields 0.
        return valor.resourceId != 0 ? ContextCompat.getColor(mActivity, valor.resourceId) : valor.data;
    }

    protected String getPesquisa() {
        return mEdPesquisa.getText().toString();
    }

    protected void setPesquisa(String texto) {
        mEdPesquisa.setText(texto);
    }

    /**
     * Null for view ids not among the common fields.
     */
    protected Campo getCampoByID(int viewId) {
        for (Campo campo : onGetCamposComum())
            if (campo.mViewId == viewId)
                return campo;
        return null;
    }

    /**
     * Define o valor de um campo: uma data (campos de data) ou o id do registro, cuja descrição é
     * lida da tabela do campo. Null ou 0 limpam o campo.
     */
    protected void setCampoValor(Campo campo, Object valor) throws Exception {
        // valor must be a Date for date fields and an Integer otherwise; any other type throws
        // ClassCastException.
        if (campo.mData) {
            Date data = (Date) valor;
            // The Date itself is the stored value; the formatted text is only for display.
            if (data == null)
                removerValor(campo.mViewId);
            else
                guardarValor(campo.mViewId, data, new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(data));
            return;
        }

        Integer id = (Integer) valor;
        // An id of 0 is treated like null and clears the field.
        if (id == null || id == 0) {
            removerValor(campo.mViewId);
            return;
        }
        // Reads column campoDescricao of the row in tabela whose _id equals the id.
        String descricao = BaseDados.getInstance().getLoockup(String.valueOf(id), campo.mTabela, "_id", campo.mCampoDescricao, null);
        // Not found, the field is left unchanged and the message reads e.g. "<label> 15 não
        // encontrado(a)!".
        if (descricao == null)
            throw new Exception(mActivity.getString(campo.mLabelId) + " " + id + " não encontrado(a)!");
        guardarValor(campo.mViewId, id, descricao);
    }

    /**
     * Null when the field is empty or holds a date.
     */
    protected Integer getRegistroId(int viewId) {
        Object valor = mCampos.mValores.get(viewId);
        return valor instanceof Integer ? (Integer) valor : null;
    }

    protected Date getRegistroDate(int viewId) {
        Object valor = mCampos.mValores.get(viewId);
        return valor instanceof Date ? (Date) valor : null;
    }

    /**
     * Only the value changes. The description map and the view are kept in step by the caller
     * through setRegistroDescricao.
     */
    protected void setRegistroId(int viewId, Integer id) {
        if (id == null)
            mCampos.mValores.remove(viewId);
        else
            mCampos.mValores.put(viewId, id);
    }

    protected void setRegistroDescricao(int viewId, String descricao) {
        if (descricao == null)
            mCampos.mDescricoes.remove(viewId);
        else
            mCampos.mDescricoes.put(viewId, descricao);
        setTexto(viewId, descricao);
    }

    /**
     * Campos de data abrem o calendário; os demais, a consulta da tabela do campo.
     */
    protected void showPesquisa(final Campo campo) {
        if (!campo.mData) {
            // Without an SQL restriction and without codes in the list.
            showPesquisa(campo, null, false);
            return;
        }
        // The calendar opens at the stored date, or at today when there is none.
        final Calendar calendario = Calendar.getInstance();
        Date atual = getRegistroDate(campo.mViewId);
        if (atual != null)
            calendario.setTime(atual);
        new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int ano, int mes, int dia) {
                // clear zeroes the time fields, so the stored date is at midnight. mes is 0-based,
                // as Calendar expects (2 is March).
                calendario.clear();
                calendario.set(ano, mes, dia);
                try {
                    setCampoValor(campo, calendario.getTime());
                } catch (Exception e) {
                    MensagemView.show(mActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }
        }, calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Consulta da tabela do campo, restrita por filtroSql (condição SQL, pode ser null).
     *
     * @param mostrarCodigo exibe o código de cada registro na lista
     */
    protected void showPesquisa(final Campo campo, String filtroSql, boolean mostrarCodigo) {
        // The result passed on must be an Integer id, or null or 0 to clear the field.
        ConsultaView.Consulta(mView.findViewById(campo.mViewId), mActivity, mActivity.getString(campo.mLabelId), campo.mTabela,
                campo.mCampoDescricao, filtroSql, null, mostrarCodigo, new DinamicaConsultaView.DinamicaConsultaResult() {
                    @Override
                    public void OnResult(Object result, Integer id) {
                        try {
                            setCampoValor(campo, result);
                        } catch (Exception e) {
                            MensagemView.show(mActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                        }
                    }
                });
    }

    /**
     * Value, description and view text change together.
     */
    private void guardarValor(int viewId, Object valor, String descricao) {
        mCampos.mValores.put(viewId, valor);
        mCampos.mDescricoes.put(viewId, descricao);
        setTexto(viewId, descricao);
    }

    private void removerValor(int viewId) {
        mCampos.mValores.remove(viewId);
        mCampos.mDescricoes.remove(viewId);
        setTexto(viewId, null);
    }

    /** Texto de uma view de valor; caixas de marcação e listas não recebem texto. */
    private void setTexto(int viewId, String texto) {
        View view = mView.findViewById(viewId);
        // CompoundButton is a TextView, but setText would replace its label, so it is skipped.
        if (view instanceof TextView && !(view instanceof CompoundButton))
            ((TextView) view).setText(texto);
    }
}
