/*
 * Screen for watching and driving data replication. Two fragments list the records waiting to be
 * sent and the records received, and three floating buttons refresh them, send all pending
 * records, or wipe the app's data and restart it. IniciaFragments sets the layout and obtains both
 * fragments, either through a tabbed ViewPager or, when the layout has no pager, from fragments
 * declared in it. IniciaComponents must run afterwards because the buttons exist only once the
 * layout is set. Both fragment fields are shared by the adapter, state saving and atualizarDados,
 * which calls into both.
 */
package br.com.syrotix.gourmet.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.fragment.replicacao.ReplicacaoOutrasInfoFrag;
import br.com.syrotix.gourmet.fragment.replicacao.ReplicacaoReceberFrag;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import com.google.android.material.tabs.TabLayout;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.utils.GenericUtils;
import melbeTec.view.BaseActivity;

import java.util.ArrayList;

/**
 * View para a manutenção dos dados de Replicacao
 */

public class ReplicacaoView extends BaseActivity implements View.OnClickListener, Runnable {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Keys under which the pager fragments are stored on save and popped back on restore.
     */
    private static final String FRAGMENT_OUTRAS_INFO = "fragment_outras_info";
    private static final String FRAGMENT_RECEBER = "fragment_receber";
    private static final String FRAGMENT_OUTRAS_INFO_NOTIFICACAO = "fragment_outras_info_notificacao";

    private ReplicacaoOutrasInfoFrag outrasInfoFrag;
    private ReplicacaoReceberFrag receberFrag;
    /**
     * Created on the thread that runs onCreate, so the delayed reruns of this activity execute on
     * that same thread.
     */
    private Handler HandlerInterface = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IniciaFragments();
        IniciaComponents();
    }

    @Override
    protected void onSaveObjects() {
        // Only the pager layout holds these instances directly; in the other layout the fields
        // come from findFragmentById instead.
        if (findViewById(R.id.ReplicacaoView_vpPrincipal) != null) {
            putFragment(FRAGMENT_OUTRAS_INFO, outrasInfoFrag);
            putFragment(FRAGMENT_RECEBER, receberFrag);
        }
        super.onSaveObjects();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FuncoesUteis.setAnimacaoFecharActivity(this);
    }

    public void IniciaComponents() {
        findViewById(R.id.ReplicacaoView_fabZerar).setOnClickListener(this);
        findViewById(R.id.ReplicacaoView_fabAtualizar).setOnClickListener(this);
        findViewById(R.id.ReplicacaoView_fabEnviarTudo).setOnClickListener(this);
    }

    private void IniciaFragments() {
        // Orientation is applied before setViewScreen picks the layout for that same orientation.
        FuncoesUteis.setDisplayOrientacao(this, FuncoesUteis.getOrientation(this));

        GenericUtils.lockOrientationChange(this);
        FuncoesUteis.setViewScreen(this, R.layout.activity_viewpager_replicacao_view, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_replicacao);

        // The pager id exists only in the tabbed layout; without it the layout declares both
        // fragments directly.
        if (findViewById(R.id.ReplicacaoView_vpPrincipal) != null) {

            if (hasSavedInstance()) {
                outrasInfoFrag = (ReplicacaoOutrasInfoFrag) popFragment(FRAGMENT_OUTRAS_INFO);
                receberFrag = (ReplicacaoReceberFrag) popFragment(FRAGMENT_RECEBER);
            }

            // New instances are made when nothing was restored, so both fields are non-null before
            // the adapter below reads them.
            if (outrasInfoFrag == null) {
                outrasInfoFrag = new ReplicacaoOutrasInfoFrag();
            }

            if (receberFrag == null) {
                receberFrag = new ReplicacaoReceberFrag();
            }

            // Create the adapter that will return a fragment for each
            // section of the activity.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

            // Set up the ViewPager with the sections adapter.
            mViewPager = findViewById(R.id.ReplicacaoView_vpPrincipal);

            TabLayout tabLayout = findViewById(R.id.ReplicacaoView_tabLayout);

            // setupWithViewPager makes the tabs follow the pager's adapter, taking their text from
            // getPageTitle.
            tabLayout.setupWithViewPager(mViewPager);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);

            mViewPager.setAdapter(mSectionsPagerAdapter);
        } else {

            FragmentManager fragmentManager = getSupportFragmentManager();

            outrasInfoFrag = (ReplicacaoOutrasInfoFrag) fragmentManager.findFragmentById(R.id.ReplicacaoView_fragOutrasInfo);
            receberFrag = (ReplicacaoReceberFrag) fragmentManager.findFragmentById(R.id.ReplicacaoView_fragReceber);
        }
    }

    /**
     * Menu
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * View.OnClickListener
     */

    @Override
    public void onClick(View view) {
        // Three separate checks, one per button; since a view has a single id, a click runs at
        // most one branch.
        if (view.getId() == R.id.ReplicacaoView_fabAtualizar) {
            atualizarDados(false);
        }
        if (view.getId() == R.id.ReplicacaoView_fabZerar) {
            // The wipe starts only from the confirmation callback passed below.
            FuncoesUteis.Confirmacao("Limpar Dados do Aplicativo",
                    "Ao confirmar esta operação, o aplicativo limpará a Base de Dados e todos os registros serão importados novamente! É um processo demorado, " +
                            "recomendado ser executado somente pelo WIFI. Tem certeza que deseja continuar?", this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            zerarDados();
                        }
                    }, null);
        }
        if (view.getId() == R.id.ReplicacaoView_fabEnviarTudo) {
            sendAll();
        }
    }

    private void sendAll() {
        // Both registries are cleared first so that the pending search below starts from empty
        // lists. When it finds nothing, nothing is executed and the user is told there is nothing
        // to send.
        ControleReplicacaoEnvioRegistro Registro = new ControleReplicacaoEnvioRegistro();
        Registro.clearRegistros();
        Registro.clearRegistrosRecalculo();
        if (Registro.BuscaRegistroPendente()) {
            // On success the two tabs are refreshed once, without rescheduling, before the success
            // notice is shown.
            Registro.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    try {
                        atualizarDados(false);
                        MensagemView.show(ReplicacaoView.this, R.string.registros_replicados_sucesso, MensagemView.MensageTipo.AVISO);

                    } catch (Exception e) {
                        MensagemView.show(ReplicacaoView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                    }
                }

                @Override
                public void OnErro() {
                    MensagemView.show(ReplicacaoView.this, R.string.erro_enviar_registros, MensagemView.MensageTipo.ERRO);
                }
            });
            Registro.execute(this);
        } else
            MensagemView.show(this, R.string.sem_registros_para_envio, MensagemView.MensageTipo.AVISO);
    }

    /**
     * Runnable
     */
    @Override
    public void run() {
        // Passing true makes atualizarDados post this same Runnable again after 15000 ms, so once
        // started the refresh repeats every 15 seconds.
        atualizarDados(true);
    }

    /**
     * Zerar dados
     */
    private void zerarDados() {
        try {
            // The restart follows only a successful wipe; any exception shows its message and the
            // app keeps running.
            FuncoesUteis.limparDadosApp();
            FuncoesUteis.reiniciarApp(this);
        } catch (Exception e) {
            MensagemView.show(this, "Erro: " + FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }


    /**
     * Atualiza dados
     */
    private void atualizarDados(boolean isTask) {
        // Relies on both fragment fields having been set by IniciaFragments.
        receberFrag.atualizarDados();
        outrasInfoFrag.atualizarDados();
        if (isTask)
            HandlerInterface.postDelayed(this, 15000);
    }

    /**
     * Page 0 is the waiting-to-send tab and page 1 the received tab, in the order they are added.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<ReplicacaoView.FragmentItem> mFragments = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

            // Titles are resolved and upper-cased once, with the app's locale, when the adapter is
            // built.
            mFragments.add(new ReplicacaoView.FragmentItem(outrasInfoFrag, getString(R.string.AguardandoEnvio).toUpperCase(FuncoesUteis.getLocale())));
            mFragments.add(new ReplicacaoView.FragmentItem(receberFrag, getString(R.string.Receb).toUpperCase(FuncoesUteis.getLocale())));
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragments.get(position).getTitle();
        }
    }

    /**
     * Pairs a fragment with its tab title so the adapter can answer getItem and getPageTitle from
     * one list.
     */
    private class FragmentItem {

        private final Fragment mFragment;
        private final String mTitle;

        public FragmentItem(Fragment fragment, String title) {
            this.mFragment = fragment;
            this.mTitle = title;
        }

        public Fragment getFragment() {
            return mFragment;
        }

        public String getTitle() {
            return mTitle;
        }
    }
}
