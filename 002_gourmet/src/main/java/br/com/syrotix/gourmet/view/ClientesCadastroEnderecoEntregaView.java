/*
 * Shows a one-tab screen for editing a single delivery address of a client record. The record, its
 * DB helper and the address are handed in through the static Inicializar before the screen starts.
 * onCreate builds the tab's fragment and passes it those static values, then CarregaOperacao reads
 * the operation and action kind from the intent extras and turns editing on or off. Saving from
 * the menu either validates the address and keeps it in memory on the client record, or writes it
 * to the database and returns its id as the result. Back asks for confirmation unless the screen
 * is only viewing, and cancelar then reloads or detaches the address.
 */
package br.com.syrotix.gourmet.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.fragment.clientes.ClientesCadastroEnderecoEntregaCadastroFrag;

import com.google.android.material.tabs.TabLayout;

import futura.android.dialog.SubMenuDialog.SubMenuTipo;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.CadastroDB;
import melbeTec.bd.cadastro.CadastroEnderecoDB;
import melbeTec.model.geral.Cadastro;
import melbeTec.model.geral.CadastroEndereco;
import melbeTec.view.BaseActivity;

public class ClientesCadastroEnderecoEntregaView extends BaseActivity implements MenuItem.OnMenuItemClickListener {

	/**
	 * Read from the "acao_tipo" extra as an ordinal; it decides whether salvar keeps the address
	 * in memory (CADASTRO_CLIENTE) or writes it to the database (DIGITACAO_PEDIDO).
	 */
	public enum AcaoTipo {CADASTRO_CLIENTE, DIGITACAO_PEDIDO};

	public static int CLIENTE_CADASTRO_NOVA_ENTREGA = 51236;

	/**
	 * Extra key under which salvar puts the saved address id into the result intent.
	 */
	public static String CLIENTE_CADASTRO_ENTREGA_ID_EXTRA_NAME = "cadastro_endereco_view";

	private ClientesCadastroEnderecoEntregaCadastroFrag cadastroEnderecoFrag;

	/**
	 * Static, so these are set by Inicializar before the activity starts and are shared by every
	 * instance; onCreate reads them instead of intent data.
	 */
	private static Cadastro sCadastro;
	private static CadastroDB sCadastroDB;
	private static CadastroEndereco sCadastroEndereco;

	private SectionsPagerAdapter mSectionsPagerAdapter;

	private ViewPager mViewPager;

	private boolean mEnabled;

	/**
	 * These defaults stay in place when the intent carries no extras.
	 */
	private SubMenuTipo operacao = SubMenuTipo.VISUALIZAR;

	private AcaoTipo acaoTipo = AcaoTipo.CADASTRO_CLIENTE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FuncoesUteis.setViewScreen(this, R.layout.activity_viewpager_padrao_cadastro_view, FuncoesUteis.getOrientation(this));
		FuncoesUteis.setToolbar(this, R.drawable.ic_cliente_titulo);

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.ViewPagerPadraoCadastroView_vpPrincipal);

		((TabLayout)findViewById(R.id.ViewPagerPadraoCadastroView_tabLayout)).setupWithViewPager(mViewPager);
		((TabLayout)findViewById(R.id.ViewPagerPadraoCadastroView_tabLayout)).setTabMode(TabLayout.MODE_FIXED);

		mViewPager.setAdapter(mSectionsPagerAdapter);

		this.cadastroEnderecoFrag = new ClientesCadastroEnderecoEntregaCadastroFrag();
		cadastroEnderecoFrag.Inicializar(sCadastro, sCadastroDB, sCadastroEndereco);

		CarregaOperacao();
	}

	public static void Inicializar(Cadastro cadastro, CadastroDB cadastroDB, CadastroEndereco cadastroEndereco) {
		ClientesCadastroEnderecoEntregaView.sCadastro = cadastro;
		ClientesCadastroEnderecoEntregaView.sCadastroDB = cadastroDB;
		ClientesCadastroEnderecoEntregaView.sCadastroEndereco = cadastroEndereco;
	}

	private void CarregaOperacao() {
		// PREENCHE VARIAVEL LOCAL
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The "operacao" extra holds a SubMenuTipo ordinal; a missing key reads as 0,
				// which selects the first constant.
				this.operacao = SubMenuTipo.values()[(bundle.getInt("operacao"))];
				int idx = bundle.getInt("acao_tipo", AcaoTipo.CADASTRO_CLIENTE.ordinal());
				this.acaoTipo = AcaoTipo.values()[idx];
			}
		}

		switch (this.operacao) {
			case EDITAR:
				this.setEnabled(true);
				break;
			case VISUALIZAR:
				this.setEnabled(false);
				break;
			case NOVO:

				try {
					// A new address passed in through Inicializar is reused as is; only a null one
					// is replaced by a blank ENTREGA address. The fragment is then reinitialized
					// so it edits this same object.
					if (sCadastroEndereco == null) {
						sCadastroEndereco = new CadastroEndereco();
						sCadastroEndereco.setTipo_endereco(CadastroEndereco.CadastroEnderecoTipo.ENTREGA);
					}
					this.cadastroEnderecoFrag.Inicializar(sCadastro, sCadastroDB, sCadastroEndereco);
					this.setEnabled(true);
				}
				catch(Exception ex) {
					MensagemView.show(this, "Erro ao inserir:" + ex.getMessage(), MensagemView.MensageTipo.ERRO);
				}
				break;
			default:
				this.setEnabled(false);
				MensagemView.show(this, R.string.Operacao_Nao_Prevista, MensagemView.MensageTipo.ERRO);
				break;
		}

	}

	private void setEnabled(boolean enabled) {
		mEnabled = enabled;
		// In order entry the fragment is always editable, while mEnabled, which drives the menu,
		// follows the operation. For example, VISUALIZAR with DIGITACAO_PEDIDO leaves the fields
		// editable but shows no save item.
		cadastroEnderecoFrag.setEnabled(acaoTipo == AcaoTipo.DIGITACAO_PEDIDO ? true : enabled);
	}


	private void salvar() {
		if (getCurrentFocus() != null) getCurrentFocus().clearFocus();
		try {
			if (this.acaoTipo == AcaoTipo.CADASTRO_CLIENTE) {
				// Client registration only validates here and writes nothing to the database; a
				// new address is attached to the record's delivery list, while an edited one is
				// already the object the record holds.
				sCadastroEndereco.Validar();
				if (operacao == SubMenuTipo.NOVO)
					sCadastro.AddEnderecoEntrega(sCadastroEndereco);
			} else {
				CadastroEnderecoDB cadastroEnderecoDB = new CadastroEnderecoDB();
				// Order entry persists the address at once, then returns its id through this
				// activity's own intent with RESULT_OK; save must leave a non-null id.
				cadastroEnderecoDB.save(sCadastroEndereco);
				getIntent().putExtra(ClientesCadastroEnderecoEntregaView.CLIENTE_CADASTRO_ENTREGA_ID_EXTRA_NAME, sCadastroEndereco.getId().intValue());
				setResult(RESULT_OK, getIntent());
			}

			// Reached only when nothing threw; on an error the screen stays open and shows the
			// message.
			finish();
		}
		catch(Exception ex) {

			MensagemView.show(this, "Erro ao salvar:" + ex.getMessage(), MensagemView.MensageTipo.ERRO);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		FuncoesUteis.setAnimacaoFecharActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no menu, so a screen with editing off has no save action.
		if (!mEnabled) return false;
		getMenuInflater().inflate(R.menu.menu_cadastro, menu);
		MenuItem menuSalvar = menu.findItem(R.id.menu_cadastro_salvar);
		menuSalvar.setOnMenuItemClickListener(this);
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.menu_cadastro_salvar){
			salvar();
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		clearFocus();
		// Viewing leaves with RESULT_CANCELED and no prompt; otherwise the exit waits for
		// confirmation, and the dialog's negative button has no listener.
		if (this.operacao == SubMenuTipo.VISUALIZAR) {
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
		else {
			FuncoesUteis.Confirmacao("Cancelar Endere\u00e7o de Entrega", "Tem Certeza que deseja cancelar a inclus\u00e3o do endere\u00e7o?", this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelar();
							finish();
						}
					},
					null
			);
		}
	}

	private void cancelar() {
		try {
			// In client registration with EDITAR, an address with a non-zero id is reloaded from
			// the database, discarding edits; one with id 0 was never stored and is removed from
			// the record. With NOVO nothing is undone, because salvar is what attaches it.
			if (this.acaoTipo == AcaoTipo.CADASTRO_CLIENTE) {
				if (operacao == SubMenuTipo.EDITAR) {
					if (sCadastroEndereco.getId() != 0)
						sCadastroEndereco.LoadDB(sCadastroEndereco.getId());
					else
						sCadastro.RemoveEnderecoEntrega(sCadastroEndereco);
				}
			} else
				setResult(RESULT_OK, getIntent());
		}
		catch(Exception ex) {
			MensagemView.show(this, "Erro ao cancelar:" + ex.getMessage(), MensagemView.MensageTipo.ERRO);
		}
	}

	/**
	 * Supplies exactly one tab, the fragment built in onCreate.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return cadastroEnderecoFrag;

				default:
					return null;
			}
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return getString(R.string.Endereco_Entrega).toUpperCase(FuncoesUteis.getLocale());
				default:
					return null;
			}
		}
	}
}
