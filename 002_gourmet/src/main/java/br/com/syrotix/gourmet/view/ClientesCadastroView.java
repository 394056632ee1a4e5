/*
 * Shows the client registration screen as four tabs: main data, billing address, delivery
 * addresses and negative record. All four tabs work on one Cadastro and one CadastroDB created by
 * the constructor. onCreate initializes each fragment with those shared objects before attaching
 * the pager, then CarregaOperacao reads the id, operation and phone from the intent. Depending on
 * the operation, it loads the record, starts a new one or reports an unexpected operation.
 * setEnabled pushes the edit state to every fragment and to the save menu. Saving marks the record
 * as a client, writes it through CadastroDB and returns its id to the caller.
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
import br.com.syrotix.gourmet.fragment.clientes.ClientesCadastroCadastroFrag;
import br.com.syrotix.gourmet.fragment.clientes.ClientesCadastroEnderecoEntregaFrag;
import br.com.syrotix.gourmet.fragment.clientes.ClientesCadastroEnderecoFaturaFrag;
import br.com.syrotix.gourmet.fragment.clientes.ClientesCadastroNegativacaoFrag;

import com.google.android.material.tabs.TabLayout;

import futura.android.dialog.SubMenuDialog.SubMenuTipo;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.CadastroDB;
import melbeTec.model.geral.Cadastro;
import melbeTec.view.BaseActivity;

public class ClientesCadastroView extends BaseActivity implements MenuItem.OnMenuItemClickListener{

	public static final String OPERACAO_EXTRA_NAME = "operacao";
	public static final String CLIENTE_ID_EXTRA_NAME = "id";
	public static final String CLIENTE_TELEFONE_EXTRA_NAME = "telefone";

	private ClientesCadastroCadastroFrag cadastroFrag;
	private ClientesCadastroEnderecoFaturaFrag enderecoFaturaFrag;
	private ClientesCadastroEnderecoEntregaFrag enderecoEntregaFrag;
	private ClientesCadastroNegativacaoFrag negativacaoFrag;

	private SectionsPagerAdapter mSectionsPagerAdapter;

	private ViewPager mViewPager;

	private boolean mEnabled;

	private Cadastro cadastro;
	private CadastroDB cadastroDB;
	private SubMenuTipo operacao;

	/**
	 * Created per instance, so the activity and all four fragments share the same objects; the
	 * operation stays VISUALIZAR until the intent says otherwise.
	 */
	public ClientesCadastroView() {
		cadastro = new Cadastro();
		cadastroDB = new CadastroDB();
		operacao = SubMenuTipo.VISUALIZAR;
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The fragment manager restores no saved fragments: the pager takes the ones created and
		// initialized below with this screen's record, which is loaded again from the intent.
		super.onCreate(null);
		FuncoesUteis.setViewScreen(this, R.layout.activity_viewpager_padrao_cadastro_view, FuncoesUteis.getOrientation(this));
		FuncoesUteis.setToolbar(this, R.drawable.ic_cliente_titulo);

		this.cadastroFrag = new ClientesCadastroCadastroFrag();
		this.cadastroFrag.Inicializar(cadastro, cadastroDB);

		this.enderecoFaturaFrag = new ClientesCadastroEnderecoFaturaFrag();
		this.enderecoFaturaFrag.Inicializar(cadastro, cadastroDB);

		this.enderecoEntregaFrag = new ClientesCadastroEnderecoEntregaFrag();
		this.enderecoEntregaFrag.Inicializar(cadastro, cadastroDB);

		this.negativacaoFrag = new ClientesCadastroNegativacaoFrag();
		this.negativacaoFrag.Inicializar(cadastro, cadastroDB);

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.ViewPagerPadraoCadastroView_vpPrincipal);

		((TabLayout)findViewById(R.id.ViewPagerPadraoCadastroView_tabLayout)).setupWithViewPager(mViewPager);
		((TabLayout)findViewById(R.id.ViewPagerPadraoCadastroView_tabLayout)).setTabMode(TabLayout.MODE_SCROLLABLE);

		mViewPager.setAdapter(mSectionsPagerAdapter);

		CarregaOperacao();
	}

	@Override
	protected void onPause() {
		super.onPause();
		FuncoesUteis.setAnimacaoFecharActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the record's delivery address list items each time the screen comes back to the
		// front, so changes made to the record while another screen was on top show up.
		cadastro.setEnderecoEntregaListItens();
	}

	@Override
	public void onBackPressed() {

		// Viewing exits without a prompt. Otherwise confirming only finishes, so no result is set
		// and unsaved in-memory edits are dropped with the activity.
		if (this.operacao == SubMenuTipo.VISUALIZAR)
			super.onBackPressed();
		else {
			FuncoesUteis.Confirmacao("Cancelar Cadastro", "Tem Certeza que deseja cancelar a inclus\u00e3o/edi\u00e7\u00e3o deste Cadastro?", this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					},
					null
			);
		}
	}

	private void CarregaOperacao()
	{
		// PREENCHE VARIAVEL LOCAL
		String telefone = null;
		// Stays 0 and telefone stays null when the intent has no extras.
		int id = 0;
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				id = bundle.getInt(ClientesCadastroView.CLIENTE_ID_EXTRA_NAME);
				// The operation extra is a SubMenuTipo ordinal; a missing key reads as 0.
				this.operacao = SubMenuTipo.values()[(bundle.getInt(ClientesCadastroView.OPERACAO_EXTRA_NAME))];
				// A missing phone key yields "" rather than null, so whenever extras exist the
				// NOVO branch writes the billing phone as two spaces plus the value, e.g.
				// "5551999" becomes "  5551999".
				telefone = bundle.getString(ClientesCadastroView.CLIENTE_TELEFONE_EXTRA_NAME, "");
			}
		}

		switch (this.operacao) {
			case EDITAR:
				CarregaCadastro(id);
				this.setEnabled(true);
				break;
			case VISUALIZAR:
				CarregaCadastro(id);
				this.setEnabled(false);
				break;
			case NOVO:
				try {
					this.cadastro.Novo();
					if (telefone != null)
						this.cadastro.getEnderecoFatura().setFone("  " + telefone);
					this.setEnabled(true);
				}
				catch(Exception ex) {
					// If starting a new record fails, editing is disabled and the screen closes
					// once the message is acknowledged.
					this.setEnabled(false);
					MensagemView.show(this, "Erro ao inserir:" + ex.getMessage(), MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
						@Override
						public void OnClickOK() {
							finish();
						}
					});
				}
				break;
			default:
				this.setEnabled(false);
				MensagemView.show(this, R.string.Operacao_Nao_Prevista, MensagemView.MensageTipo.ERRO);
				break;
		}
	}

	public void CarregaCadastro(Integer id) {
		try {
			// getCadastro fills the shared cadastro in place and its boolean becomes the edit
			// state; the caller then sets the state again for EDITAR or VISUALIZAR. The id is
			// appended to the title, so "X" becomes "X: 42".
			this.setEnabled(cadastroDB.getCadastro(id, cadastro));
			this.setTitle(getTitle() + ": " + id);
		}
		catch(Exception ex) {
			this.setEnabled(false);
			MensagemView.show(this, String.valueOf(this.getText(R.string.ErroClientes)) + " " + ex.getMessage(), MensagemView.MensageTipo.ERRO);
		}

	}

	/**
	 * The fragments must already exist, so this is only valid after onCreate has built them.
	 */
	private void setEnabled(boolean enabled) {
		mEnabled = enabled;
		cadastroFrag.setEnabled(enabled);
		enderecoFaturaFrag.setEnabled(enabled);
		enderecoEntregaFrag.setEnabled(enabled);
		negativacaoFrag.setEnabled(enabled);
   }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With editing off no menu is shown, so there is no way to save.
		if (!mEnabled) return false;
		getMenuInflater().inflate(R.menu.menu_cadastro, menu);
		MenuItem menuSalvar = menu.findItem(R.id.menu_cadastro_salvar);
		menuSalvar.setOnMenuItemClickListener(this);
		return true;
	}

	/**
	 * Exposes the operation read from the intent; it is VISUALIZAR until CarregaOperacao runs.
	 */
	public SubMenuTipo getOperacao() {
		return operacao;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.menu_cadastro_salvar){
			salvar();
		}
		return false;
	}


	private void salvar() {
		clearFocus();
		// While the main tab's CPF/CNPJ dialog is showing, saving does nothing.
		if (cadastroFrag.getDialogCNPJCPFShow())
			return;
		try {
			// Flags the record as a client before it is written.
			cadastro.setChk_cliente(true);
			cadastroDB.save(cadastro);
			Intent intent = new Intent();
			// The caller receives the record id in a fresh intent with RESULT_OK; on an exception
			// the screen stays open.
			intent.putExtra(ClientesCadastroView.CLIENTE_ID_EXTRA_NAME, cadastro.getId());
			setResult(RESULT_OK, intent);
		    finish();
		}
		catch (Exception ex) {
			MensagemView.show(this, "Erro: " + ex.getMessage(), MensagemView.MensageTipo.ERRO);
		}
	}

	/**
	 * Fixed at four tabs in the order of the fragments built in onCreate; any other position has
	 * no fragment or title.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return cadastroFrag;
				case 1:
					return enderecoFaturaFrag;
				case 2:
					return enderecoEntregaFrag;
				case 3:
					return negativacaoFrag;
				default:
					return null;
			}
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return getString(R.string.Cadastro).toUpperCase(FuncoesUteis.getLocale());
				case 1:
					return getString(R.string.Endereco_Fatura).toUpperCase(FuncoesUteis.getLocale());
				case 2:
					return getString(R.string.Endereco_Entrega).toUpperCase(FuncoesUteis.getLocale());
				case 3:
					return getString(R.string.Negativacao).toUpperCase(FuncoesUteis.getLocale());
				default:
					return null;
			}
		}
	}
}
