/*
 * Settings hub: loads the general Parametros and ParametrosGourmet sets, shows one row per
 * settings section with a subtitle naming its options, and opens the matching screen when a row is
 * tapped. Before any section screen opens, SalvarParametros validates and stores the general set,
 * reloads it from storage, and reports when this copy differs from the shared instance held before
 * the reload. The toolbar save action writes both sets and, only if both writes succeed,
 * relaunches the app's launch activity and finishes this one. Pressing back reloads both sets from
 * storage without writing anything.
 */
package br.com.syrotix.gourmet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.bd.geral.ParametrosGourmetDB;
import br.com.syrotix.gourmet.fragment.parametros.ConfiguracaoConsultaView;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosAparenciaFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosBaixaPedidoFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosCodigoBarrasFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosDemaisFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosFragListener;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosGeralFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosGourmetFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosPadraoFrag;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;

import futura.android.application.br.ApplicationContext;
import futura.android.firebase.FirebaseAnalyticsController;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;
import melbeTec.view.BaseActivity;

public class ParametrosView extends BaseActivity
        implements MenuItem.OnMenuItemClickListener,
        Parametros.IOnChangeUsaConfiguracaoServidorListener,
        Parametros.IOnChangeReautenticarUsuario,
        ParametrosFragListener,
        View.OnClickListener {

    /**
     * Working instance of the general settings: the stored record, or the shared singleton when
     * loading gives null.
     */
    Parametros parametros;
    /**
     * Gourmet-specific settings; in this screen they are written only by salvar.
     */
    ParametrosGourmet parametrosGourmet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        FuncoesUteis.setViewScreen(this, R.layout.activity_configuracao_gourmet_view, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_parametros);

        // If loading from the database returns null, the shared singleton is used, so parametros
        // is never null afterwards.
        parametros = ParametrosDB.getInstance().LoadParametros(this);
        if (parametros == null)
            parametros = Parametros.getInstace();

        // Applied to whichever instance was chosen above, before this activity registers as its
        // listener.
        parametros.getInstanceDispositivo().SetDefaultLocalGourmet();

        // Registers this activity for server-configuration changes and reauthentication requests
        // on this specific instance.
        parametros.setOnChangeConfiguracaoServidorListener(this);
        parametros.setOnReautentica(this);

        parametrosGourmet = ParametrosGourmetDB.getInstance().LoadParametros(this);
        if (parametrosGourmet == null)
            parametrosGourmet = ParametrosGourmet.getInstance();

        // Runs after both sets are loaded, because iniciaComponentes calls onGetEnabled, which
        // reads parametros.
        iniciaComponentes();

    }

    private void iniciaComponentes() {

        // Every section row and both search views report to onClick, which tells them apart by
        // view ID; each subtitle below joins that section's localized option names with ", ".
        findViewById(R.id.menu_config_configuracoes_servidor).setOnClickListener(this);
        findViewById(R.id.menu_config_geral).setOnClickListener(this);
        findViewById(R.id.menu_config_padroes).setOnClickListener(this);
        findViewById(R.id.menu_config_baixa_pedido).setOnClickListener(this);
        findViewById(R.id.menu_config_gourmetconfig).setOnClickListener(this);
        findViewById(R.id.menu_config_barcodeconfig).setOnClickListener(this);
        findViewById(R.id.menu_config_aparencia).setOnClickListener(this);

        findViewById(R.id.activity_padroes_view_pesquisa_configuracoes).setOnClickListener(this);
        findViewById(R.id.activity_padroes_view_edPesquisa).setOnClickListener(this);

        ((TextView) findViewById(R.id.subtitle_servidor)).setText(
                getText(R.string.NroDeSerie) + ", " +
                        getText(R.string.Codigo) + ", " +
                        getText(R.string.ServidorIP) + ", " +
                        getText(R.string.ServidorPorta));

        ((TextView) findViewById(R.id.subtitle_geral)).setText(
                getText(R.string.Build) + ", " +
                        getText(R.string.CasasDecimais) + ", " +
                        getText(R.string.CasasDecimaisQuantidade) + ", " +
                        getText(R.string.ControleDeUsuarios) + ", " +
                        getText(R.string.VendaDescontoTipo) + ", " +
                        getText(R.string.MultiEmpresa) + ", " +
                        getText(R.string.AgrupaProdutos) + ", " +
                        getText(R.string.NofiticacaoSemRede) + ", " +
                        getText(R.string.DeslogarUsuario) + ", " +
                        getText(R.string.UtilizaConfigServidor) + ", " +
                        getText(R.string.PermiteCNPJCPFEmBranco) + ", " +
                        getText(R.string.DigitarCodigo));

        ((TextView) findViewById(R.id.subtitle_padroes)).setText(
                getText(R.string.Empresa) + ", " +
                        getText(R.string.Cliente) + ", " +
                        getText(R.string.Garcon) + ", " +
                        getText(R.string.PedidodeVenda) + ", " +
                        getText(R.string.TabelaDePreco) + ", " +
                        getText(R.string.UsuarioPadrao));

        ((TextView) findViewById(R.id.subtitle_baixa)).setText(
                getText(R.string.PermitirBaixaPedido) + ", " +
                        getText(R.string.ControlaMovimentoDoCaixa) + ", " +
                        getText(R.string.ControlaTrocaDeOperador) + ", " +
                        getText(R.string.TipoDeBaixa) + ", " +
                        getText(R.string.NroCaixaResponsavel));

        ((TextView) findViewById(R.id.subtitle_gourmetconfig)).setText(
                getText(R.string.Pizza) + ", " +
                        getText(R.string.TaxaServico) + ", " +
                        getText(R.string.TxServicoPercentual) + ", " +
                        getText(R.string.TaxaEntrega) + ", " +
                        getText(R.string.TipoTaxa) + ", " +
                        getText(R.string.TxEntregaValor) + ", " +
                        getText(R.string.Couvert) + ", " +
                        getText(R.string.CouvertValor) + ", " +
                        getText(R.string.Sincronizar));

        ((TextView) findViewById(R.id.subtitle_barcodeconfig)).setText(
                getText(R.string.UtilizaCodigoBarraFormatado) + ", " +
                        getText(R.string.CodigoProdutoInicial) + ", " +
                        getText(R.string.CodigoProdutoFinal));

        ((TextView) findViewById(R.id.subtitle_aparencia)).setText(
                getText(R.string.Tema));

        // HabilitaCampos receives true only when server-side configuration is off.
        HabilitaCampos(onGetEnabled());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }
        // Every item reaches the base handling here, including the save item, because
        // onMenuItemClick returns false.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Applied on every pause, including when a section screen opens on top of this one.
        FuncoesUteis.setAnimacaoFecharActivity(this);
    }

    @Override
    public void onBackPressed() {

        // Both sets are reloaded from storage through the application context before the default
        // back handling closes the screen; in-memory edits not yet saved are not written here.
        ParametrosDB.getInstance().LoadParametros(ApplicationContext.get());
        ParametrosGourmetDB.getInstance().LoadParametros(ApplicationContext.get());

        super.onBackPressed();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_cadastro, menu);

        // The save item is routed to onMenuItemClick on this activity.
        menu.findItem(R.id.menu_cadastro_salvar).setOnMenuItemClickListener(this);

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_cadastro_salvar) {
            salvar();
        }

        // Returning false leaves the click unconsumed, so Android also passes it on to
        // onOptionsItemSelected.
        return false;
    }

    private void salvar() {
        if (getCurrentFocus() != null)
            getCurrentFocus().clearFocus();

        // Both sets are written inside one try block: if the first save throws, the second is
        // skipped, and any failure shows the message and returns without relaunching.
        try {
            ParametrosDB.getInstance().save(this, parametros);
            ParametrosGourmetDB.getInstance().save(this, parametrosGourmet);
        } catch (Exception ex) {
            MensagemView.show(this, "Erro:" + ex.getMessage(), MensagemView.MensageTipo.ERRO);
            return;
        }
        // Analytics collection is switched on only when the build is neither a development version
        // nor a debug build; nothing is switched off otherwise.
        if (!FuncoesUteis.isVersaoDesenvolvimento() && !FuncoesUteis.isDebugBuild())
            FirebaseAnalyticsController.getInstance().setAnalyticsCollectionEnabled(true);
        // Relaunches the package's launch activity with CLEAR_TOP and NEW_TASK, so an existing
        // instance is brought forward with the activities above it removed; finish then closes
        // this screen.
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(mStartActivity);
        finish();

    }

    @Override
    public boolean onGetEnabled() {
        // For example, getUsaConfigServidor() returning true makes this false, and fields are not
        // enabled.
        return !parametros.getUsaConfigServidor();
    }

    @Override
    public void onClick(View view) {
        // Every case first stores the general settings and then opens the screen for that section.
        switch (view.getId()) {

            case R.id.menu_config_configuracoes_servidor:
                SalvarParametros();
                startActivity(new Intent(this, ParametrosDemaisFrag.class));
                break;
            case R.id.menu_config_geral:
                SalvarParametros();
                startActivity(new Intent(this, ParametrosGeralFrag.class));
                break;
            case R.id.menu_config_padroes:
                SalvarParametros();
                startActivity(new Intent(this, ParametrosPadraoFrag.class));
                break;
            case R.id.menu_config_baixa_pedido:
                SalvarParametros();
                startActivity(new Intent(this, ParametrosBaixaPedidoFrag.class));
                break;
            case R.id.menu_config_gourmetconfig:
                SalvarParametros();
                startActivity(new Intent(this, ParametrosGourmetFrag.class));
                break;
            case R.id.menu_config_barcodeconfig:
                SalvarParametros();
                startActivity(new Intent(this, ParametrosCodigoBarrasFrag.class));
                break;
            case R.id.menu_config_aparencia:
                SalvarParametros();
                startActivity(new Intent(this, ParametrosAparenciaFrag.class));
                break;
            case R.id.activity_padroes_view_edPesquisa:
                SalvarParametros();
                startActivity(new Intent(this, ConfiguracaoConsultaView.class));
                SalvarParametros();
                break;
            case R.id.activity_padroes_view_pesquisa_configuracoes:
                SalvarParametros();
                startActivity(new Intent(this, ConfiguracaoConsultaView.class));
                break;
        }
    }

    /**
     * Validation errors are only printed; the save below runs whether or not validar throws.
     */
    private void SalvarParametros() {
        try {
            parametros.validar();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            // A failed save shows the error and returns, skipping both the reload and the
            // comparison.
            ParametrosDB.getInstance().save(this, parametros);
        } catch (Exception ex) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
            return;
        }
        // parametrosAnteriores holds the singleton as it is before the reload, so the comparison
        // tells whether the edited copy differs from what was previously shared.
        Parametros parametrosAnteriores = Parametros.getInstace();

        ParametrosDB.getInstance().LoadParametros(ApplicationContext.get());

        // The notice appears only when Parametros.equals reports a difference between the previous
        // shared instance and this copy.
        if (!parametrosAnteriores.equals(parametros)) {
            MensagemView.show(this, "Registro Alterado", MensagemView.MensageTipo.AVISO);
        }
    }

    @Override
    public void setVisibleReautentica(boolean visible) {

    }

    @Override
    public void HabilitaCampos(boolean enabled) {

    }
}
