/*
 * Edits the general settings in Parametros and reacts when the use of server configuration is
 * switched. onCreate loads the object (saved state, then database, then default) and registers
 * this activity as a field-change listener on the object's device part. It then wires the click
 * handlers, binds the widgets and locks most of them while server configuration is on. A change
 * reported through onChange either fetches the server configuration or clears the mobile
 * configuration. Ten quick taps on the build label turn on development mode, and leaving with back
 * saves the object.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.CheckBoxCheckedPropertyBoolean;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.SpinnerObjectPropertyInteger;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.firebase.FirebaseAnalyticsController;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleacesso.ModulosGenericos;
import melbeTec.geral.ControleConfiguracaoServidor;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.view.BaseActivity;

import java.util.Arrays;

public class ParametrosGeralFrag extends BaseActivity implements BaseCadastro.FieldOnChangeListener {

    //region Atributos
    private static final String OBJECT_PARAMETROS = "object_parametros";

    //region Atributos variáveis para a verificação do tempo que clicado na BUILD
    private long mUltimoClick = 0;
    /**
     * A tap arriving more than 700 ms after the previous one restarts the count at 1; a gap of
     * exactly 700 ms still continues the sequence.
     */
    private static final int CLICK_BUILD_INTERVALO = 700; //intervalo máximo em ms entre cliques seguidos
    /**
     * The tenth consecutive quick tap turns development mode on. Each later tap within the
     * interval triggers it again, because the count keeps rising.
     */
    private static final int CLICK_BUILD_QUANTIDADE = 10; //quantidade de vezes que será clicado antes de ativar a tela de dev.
    private int mCountClick = 0;
    //endregion

    protected Parametros parametros;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FuncoesUteis.setViewScreen(this, R.layout.fragment_parametros_geral_view, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_configuracoes);

        // Runs before the settings are loaded because it depends only on the global development
        // flag, so [TESTE] appears straight away if that mode is already on.
        updateTextViewDesenvolvimento(((TextView) findViewById(R.id.ParametrosGeralFrag_tvDesenvolvimernto)));

        if (hasSavedInstance())
            parametros = (Parametros) popObject(OBJECT_PARAMETROS);
        if (parametros == null) {
            parametros = ParametrosDB.getInstance().LoadParametros(this);
            if (parametros == null)
                parametros = Parametros.getInstace();
        }
        // This registration is paired with the removal in onDestroy. onChange acts only on the
        // usa_config_servidor field.
        try {
            // Verifica alteração no parametros
            parametros.getInstanceDispositivo().addFieldOnChangeListener(this);

            IniciaComponentes();
            DataBinding();

            // Habilita opções da tela...
            setEnabled(!parametros.getUsaConfigServidor());
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Swaps in another object and listens to its device part. Widgets are bound only in onCreate,
     * so they stay tied to whichever object they were bound to then.
     */
    public void Inicializar(Parametros parametros) {
        this.parametros = parametros;

        // Verifica alteração no parametros
        this.parametros.getInstanceDispositivo().addFieldOnChangeListener(this);
    }

    @Override
    public void onDestroy() {
        // Removes the listener from the device part of whatever object parametros holds at this
        // point, so no changes reach this screen after it is destroyed.
        if (parametros != null) {
            // Remove Verifica alteração no parametros
            parametros.getInstanceDispositivo().removeFieldOnChangeListener(this);
        }
        super.onDestroy();
    }

    /**
     * Wires the tap counter on the build label and the server-configuration checkbox. The checkbox
     * handler only changes which fields are enabled; the model value itself is written by the
     * two-way binding.
     */
    private void IniciaComponentes() {
        // Click versão para liberar a view desenvolvimento
        findViewById(R.id.ParametrosGeralFrag_tvBuild).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBuild();
            }
        });

        // Verifica se o usuário marcou o checkbox ou destacou o check para atualizar os campos
        final CheckBox configServidor = ((CheckBox) findViewById(R.id.ParametrosGeralFrag_chkUtilizaConfigServidor));
        configServidor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked means the server supplies the settings, so the local fields are locked
                // immediately on the click, before any server response.
                setEnabled(!configServidor.isChecked());
            }
        });
    }

    private void DataBinding() {
        parametros.getInstanceDispositivo().getUsaConfigServidorTrackable().clearTrackers();

        // The build value is converted to text for display and never written back.
        UiBinder.bind(this, R.id.ParametrosGeralFrag_tvBuild, "Text", parametros, "Build", BindingMode.ONE_WAY, new ToStringConverter());
        CheckBox chkMultiEmpresa = (CheckBox) findViewById(R.id.ParametrosGeralFrag_chkMultiEmpresa);
        UiBinder.bind(new CheckBoxCheckedPropertyBoolean(chkMultiEmpresa), parametros, "MultiEmpresa", BindingMode.TWO_WAY);
        CheckBox chkAgrupamentoProduto = (CheckBox) findViewById(R.id.ParametrosGeralFrag_chkAgrupamentoProduto);
        UiBinder.bind(new CheckBoxCheckedPropertyBoolean(chkAgrupamentoProduto), parametros, "AgrupamentoProduto", BindingMode.TWO_WAY);
        CheckBox chkNotificacao = (CheckBox) findViewById(R.id.ParametrosGeralFrag_chkNotificacaoSemRede);
        UiBinder.bind(new CheckBoxCheckedPropertyBoolean(chkNotificacao), parametros, "NotificacaoSemRede", BindingMode.TWO_WAY);
        final CheckBox chkConfigServidor = (CheckBox) findViewById(R.id.ParametrosGeralFrag_chkUtilizaConfigServidor);
        // Two-way, so a tick writes UsaConfigServidor, and a false written back by onCancel or
        // onErro reaches the box as well.
        UiBinder.bind(new CheckBoxCheckedPropertyBoolean(chkConfigServidor), parametros, "UsaConfigServidor", BindingMode.TWO_WAY);
        CheckBox chkDeslogarUsuario = (CheckBox) findViewById(R.id.ParametrosGeralFrag_chkDeslogarUsuario);
        UiBinder.bind(new CheckBoxCheckedPropertyBoolean(chkDeslogarUsuario), parametros, "Reautenticar_usuario", BindingMode.TWO_WAY);
        CheckBox chkCPFCNPJNulo = (CheckBox) findViewById(R.id.ParametrosGeralFrag_chkAceitaCNPJCPFBranco);
        UiBinder.bind(new CheckBoxCheckedPropertyBoolean(chkCPFCNPJNulo), parametros, "CpfCnpjNulo", BindingMode.TWO_WAY);

        //region UiBinder Trackeado
        UiBinder.bind(this, R.id.ParametrosGeralFrag_tvCfgMobile, "Text", parametros.getInstanceDispositivo(),
                "ConfiguracaoMobileDescricao", BindingMode.ONE_WAY);
        //endregion

        EditText edCasasDecimais = (EditText) findViewById(R.id.ParametrosGeralFrag_edCasasDecimais);
        UiBinder.bind(new EditTextTextPropertyInteger(edCasasDecimais), parametros, "CasasDecimais", BindingMode.TWO_WAY);
        EditText edCasasDecimaisQuantidade = (EditText) findViewById(R.id.ParametrosGeralFrag_edCasasDecimaisQuantidade);
        UiBinder.bind(new EditTextTextPropertyInteger(edCasasDecimaisQuantidade), parametros, "CasasDecimaisQuantidade", BindingMode.TWO_WAY);

        // Verifica se possui acesso para utilizar a configuração do servidor
        boolean permicao = ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_MarcaDesmarcaConfServidor);
        // Whether this box can be toggled depends only on the user's permission. setEnabled never
        // touches this checkbox, so the server lock cannot disable it.
        findViewById(R.id.ParametrosGeralFrag_chkUtilizaConfigServidor).setEnabled(permicao);

        //Bind para o campo Tipo Código Produto
        final Spinner sCodigoType = (Spinner) findViewById(R.id.ParametrosGeralFrag_spCodigoTipo);
        // Lists every ProdutoCodigoTipo constant in declaration order, so spinner positions follow
        // the enum's order.
        ArrayAdapter<ParametrosTipos.ProdutoCodigoTipo> spAdapterCodigoType =
                new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item,
                        ParametrosTipos.ProdutoCodigoTipo.values());

        spAdapterCodigoType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sCodigoType.setAdapter(spAdapterCodigoType);

        //Bind para o campo Tipo Login
        final Spinner sTipoLogin = (Spinner) findViewById(R.id.ParametrosGeralFrag_spLoginObrigatorio);
        ArrayAdapter<ParametrosTipos.ControlaUsuarioTipo> spAdapterTipoLogin = new ArrayAdapter<ParametrosTipos.ControlaUsuarioTipo>(
                this,
                android.R.layout.simple_spinner_item,
                ParametrosTipos.ControlaUsuarioTipo.values()
        );

        spAdapterTipoLogin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sTipoLogin.setAdapter(spAdapterTipoLogin);

        // Position bindings come after the adapters are set, so the bound integer selects an
        // existing item. For example, a stored 1 selects the second constant of the enum.
        // Reordering an enum therefore changes which stored number means which option.
        UiBinder.bind(new SpinnerPositionPropertyInteger(sCodigoType), parametros, "ProdutoCodigoTiposInteger", BindingMode.TWO_WAY);
        UiBinder.bind(new SpinnerPositionPropertyInteger(sTipoLogin), parametros, "Controla_usuarioInteger", BindingMode.TWO_WAY);

        // Bind para o campo Tipo Venda Desconto
        final Spinner spTipoVendaDesconto = (Spinner) findViewById(R.id.ParametrosGeralFrag_spDescontoAutomatico);
        ArrayAdapter<ParametrosTipos.VendaDescontoTipo> spAdapterTipoVendaDesconto = new ArrayAdapter<ParametrosTipos.VendaDescontoTipo>(
                this,
                android.R.layout.simple_spinner_item,
                Arrays.asList(
                        ParametrosTipos.VendaDescontoTipo.Nenhum,
                        ParametrosTipos.VendaDescontoTipo.DescontoAutomatico)
        );

        spAdapterTipoVendaDesconto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoVendaDesconto.setAdapter(spAdapterTipoVendaDesconto);

        // Bound through the selected item rather than its position, since the list holds only the
        // constants Nenhum and DescontoAutomatico.
        UiBinder.bind(new SpinnerObjectPropertyInteger(spTipoVendaDesconto), parametros, "TipoVendaDescontoInteger", BindingMode.TWO_WAY);
    }

    /**
     * Método para registrar o tempo que foi clicado na BUILD;
     */
    private void onClickBuild() {
        // pega o tempo atual
        long time = System.currentTimeMillis();

        // Monta quantidade de vezes que foi clicado na BUILD;
        if (time - mUltimoClick > CLICK_BUILD_INTERVALO) {
            // The gap was too long, so this tap starts a new sequence.
            mCountClick = 1;
        } else {
            mCountClick++;
        }
        // Stored after the comparison so the next tap is measured from this one, not from the
        // first tap of the sequence.
        mUltimoClick = time;

        // verifica se foi clicado certa quantidade de vezes para ativar visualização
        if (mCountClick >= CLICK_BUILD_QUANTIDADE) {
            //Ativa a versão de desenvolvimento
            FuncoesUteis.setVersaoDesenvolvimento(true);
            // Entering development mode also stops analytics collection, then refreshes the
            // [TESTE] label.
            FirebaseAnalyticsController.getInstance().setAnalyticsCollectionEnabled(false);
            updateTextViewDesenvolvimento(((TextView) findViewById(R.id.ParametrosGeralFrag_tvDesenvolvimernto)));
        }
    }

    private void updateTextViewDesenvolvimento(TextView textView) {
        textView.setText(FuncoesUteis.isVersaoDesenvolvimento() ? "[TESTE]" : "");
    }

    /**
     * Locks or unlocks the fields governed by the server configuration. The server checkbox and
     * the build label are not in this list.
     */
    public void setEnabled(boolean enabled) {
        findViewById(R.id.ParametrosGeralFrag_chkMultiEmpresa).setEnabled(enabled);
        findViewById(R.id.ParametrosGeralFrag_chkAgrupamentoProduto).setEnabled(enabled);
        findViewById(R.id.ParametrosGeralFrag_spLoginObrigatorio).setEnabled(enabled);
        findViewById(R.id.ParametrosGeralFrag_chkNotificacaoSemRede).setEnabled(enabled);
        findViewById(R.id.ParametrosGeralFrag_chkAceitaCNPJCPFBranco).setEnabled(enabled);
        findViewById(R.id.ParametrosGeralFrag_edCasasDecimais).setEnabled(enabled);
        findViewById(R.id.ParametrosGeralFrag_edCasasDecimaisQuantidade).setEnabled(enabled);
        findViewById(R.id.ParametrosGeralFrag_chkDeslogarUsuario).setEnabled(enabled);
        findViewById(R.id.ParametrosGeralFrag_spDescontoAutomatico).setEnabled(enabled);
        findViewById(R.id.ParametrosGeralFrag_spCodigoTipo).setEnabled(enabled);
    }

    @Override
    public void onChange(String field, Object oldValue) {
        // Field names are matched ignoring case; changes to any other field are ignored.
        if (field.equalsIgnoreCase("usa_config_servidor"))
            onSetUsaConfigServidor();
    }

    /**
     * Off branch: keeps the mobile configuration only if one is recorded in the database,
     * otherwise sets it to null. On branch: requests the server configuration and loads it on
     * success. A cancel or an error turns the flag back off.
     */
    private void onSetUsaConfigServidor() {
        try {
            // Visibility is refreshed first, so the label hides as soon as the flag goes off,
            // before any server work.
            setConfiguracaoServidorVisibility();
            if (!parametros.getUsaConfigServidor()) {
                // Verifica se existe servidor indicado, se existir utiliza os dados do mesmo
                if (!existeServidorIndicado())
                    parametros.getInstanceDispositivo().setConfiguracaoMobileInteger(null);
                return;
            }
            // Carrega a configuração do servidor
            ControleConfiguracaoServidor.execute(this, parametros.getInstanceDispositivo(), true, new ControleConfiguracaoServidor.Listener() {
                @Override
                public void onSucesso() {
                    try {
                        // Server settings are read from the database using the mobile
                        // configuration id now set on the device part. The label is then shown
                        // because that id exists and the flag is on.
                        parametros.getInstanceServidor().LoadDB(parametros.getInstanceDispositivo().getConfiguracaoMobileInteger());
                        setConfiguracaoServidorVisibility();
                    } catch (Exception e) {
                        MensagemView.show(ParametrosGeralFrag.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                    }
                }

                @Override
                public void onCancel() {
                    // Reverting the flag keeps the object from claiming a server configuration
                    // that was never loaded.
                    parametros.setUsaConfigServidor(false);
                }

                @Override
                public void onErro(Exception erro) {
                    parametros.setUsaConfigServidor(false);
                    MensagemView.show(ParametrosGeralFrag.this, FuncoesUteis.getExceptionMessage(erro), MensagemView.MensageTipo.ERRO);
                }
            });
        } catch (Exception erro) {
            // Errors raised before the server request starts, including from the database lookup,
            // are shown here.
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(erro), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Reads fk_configuracao_mobile from the stored parametros table using key "1" on _id. A null
     * or blank (whitespace-only) result means no server is recorded.
     */
    private boolean existeServidorIndicado() throws Exception {
        String servidor = BaseDados.getInstance().getLoockup("1", "parametros",
                "_id", "fk_configuracao_mobile", "");
        return servidor != null && !servidor.trim().equals("");
    }

    /**
     * The label is shown only when a mobile configuration id is set and the flag is on; otherwise
     * it is GONE and takes no space in the layout.
     */
    private void setConfiguracaoServidorVisibility() {
        boolean visivel = (parametros.getInstanceDispositivo().getConfiguracaoMobileInteger() != null) &&
                parametros.getInstanceDispositivo().getUsaConfigServidor();
        findViewById(R.id.ParametrosGeralFrag_tvCfgMobile).setVisibility(visivel ? View.VISIBLE : View.GONE);
    }

    /**
     * clearFocus lets focus-committed edits reach parametros before it is read. A validation
     * failure is only printed, and the screen closes only after a successful save.
     */
    @Override
    public void onBackPressed() {

        // Valida e salva os valores
        clearFocus();

        try {
            parametros.validar();
        } catch (Exception erro) {
            erro.printStackTrace();
        }

        try {
            ParametrosDB.getInstance().save(this, parametros);
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            // Stays on the screen when the save fails, keeping the user's edits.
            return;
        }

        super.onBackPressed();
    }
}
