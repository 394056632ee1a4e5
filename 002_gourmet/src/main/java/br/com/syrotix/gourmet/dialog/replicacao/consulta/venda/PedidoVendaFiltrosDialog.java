/*
 * A filter dialog for sales-order queries, built on a base filter dialog and a
 * PedidoVendaConsultaServidor query object. The constructor wires a click listener on each row,
 * binds the origin spinner to the query's Tipo, and copies the query's current values into the
 * fields through loadFiltro. Order, table and slip numbers live in a CamposEspecificosPedidoVenda
 * holder and are edited through small text-input dialogs. Company, client and dates go through the
 * base Campo entries. setFiltro writes the fields back to the query and notifies the listener;
 * validarFiltro checks company, date order and period length; limparFiltro restores defaults.
 */
package br.com.syrotix.gourmet.dialog.replicacao.consulta.venda;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import bindroid.BindingMode;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.replicador.consulta.PedidoVendaConsultaServidor;
import br.com.syrotix.lib.tipo.TiposCadastro;

import com.google.android.material.textfield.TextInputLayout;

import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.pedido.PedidoVendaConsultaDB;
import melbeTec.dialog.FiltrosDialog;
import melbeTec.model.geral.Parametros;
import melbeTec.model.pedido.Pedido;
import melbeTec.view.ConsultaView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PedidoVendaFiltrosDialog extends FiltrosDialog implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult
{
	public enum Tipo
	{
		COMANDA(Pedido.GourmetTipo.COMANDA),
		MESA(Pedido.GourmetTipo.MESA),
		DELIVERY(Pedido.GourmetTipo.DELIVERY),
		VENDA_DIRETA(Pedido.GourmetTipo.VENDA_DIRETA),
		TODOS(null);
		
		private Pedido.GourmetTipo mTipo;
		
		Tipo(Pedido.GourmetTipo pTipo)
		{
			mTipo = pTipo;
		}
		
		public Pedido.GourmetTipo getTipo()
		{
			return mTipo;
		}
		
		@Override
		public String toString()
		{
			// This text is both the spinner label and the key getGourmetTipoFromView matches on.
			if (mTipo != null)
				return mTipo.toString();
			else
				return "Todos";
		}
	}

	/**
	 * Each Campo ties a view id to a label and a table/column pair; the two date entries have
	 * empty table and column and an extra true argument.
	 */
	private static Campo[] CAMPOS_COMUM = new Campo[] {
		new Campo(R.id.DialogPedidoVendaFiltros_tvEmpresa, R.string.Empresa, "cadastro", "fantasia"),
		new Campo(R.id.DialogPedidoVendaFiltros_tvCadastro, R.string.Cadastro, "cadastro", "fantasia"),
		new Campo(R.id.DialogPedidoVendaFiltros_tvDataFin,  R.string.DataFim, "", "", true),
		new Campo(R.id.DialogPedidoVendaFiltros_tvDataIni,  R.string.DataInicial, "", "", true),
		new Campo(R.id.DialogPedidoVendaFiltros_spTipo, R.string.Origem, "pedido", "gourmet_tipo")
		};
	
	private Spinner              mSpTipo;
	private ArrayAdapter<Tipo> mAdapterTipo;
	
	/**
	 * 
	 * @param pActivity
	 * Activity Pai
	 * @param pListener
	 * Listener da activity
	 * @param pConsulta
	 * Referencia para o objeto que será utilizado
	 */
	public PedidoVendaFiltrosDialog(Activity pActivity, FiltrosDialogListener pListener, PedidoVendaConsultaServidor pConsulta, View pInfo)
	{
		// The holder passed here is what getCamposEspecificosPedidoVenda later casts back.
		super(pActivity, pListener, pConsulta, pInfo, R.layout.dialog_pedido_venda_filtros, new CamposEspecificosPedidoVenda());
		mSpTipo = (Spinner) findViewById(R.id.DialogPedidoVendaFiltros_spTipo);

		// Initial state only; loadFiltro recomputes this row's enabled state from both
		// multi-company and the default company.
		findViewById(R.id.DialogPedidoVendaFiltros_lyEmpresa).setEnabled(Parametros.getInstace().getMultiEmpresa());
		findViewById(R.id.DialogPedidoVendaFiltros_lyEmpresa).setOnClickListener(this);
		findViewById(R.id.DialogPedidoVendaFiltros_lyCadastro).setOnClickListener(this);
		findViewById(R.id.DialogPedidoVendaFiltros_lyNroPedido).setOnClickListener(this);
		findViewById(R.id.DialogPedidoVendaFiltros_lyNroMesa).setOnClickListener(this);
		findViewById(R.id.DialogPedidoVendaFiltros_lyNroComanda).setOnClickListener(this);
		findViewById(R.id.DialogPedidoVendaFiltros_lyDataIni).setOnClickListener(this);
		findViewById(R.id.DialogPedidoVendaFiltros_lyDataFim).setOnClickListener(this);
		findViewById(R.id.DialogPedidoVendaFiltros_lyTipo).setOnClickListener(this);
	
		setAdapterTipo();
		loadFiltro();
	}

	private void setAdapterTipo()
	{
		//cria adaptador para spinner de tipos
		mAdapterTipo = new ArrayAdapter<PedidoVendaFiltrosDialog.Tipo>(getActivity(), R.layout.pedido_venda_tipo_spinner_layout, R.id.PedidoVendaTipo_Text, Tipo.values());
		mAdapterTipo.setDropDownViewResource(R.layout.pedido_venda_tipo_spinner_layout);
		mSpTipo.setAdapter(mAdapterTipo);
		
		// Keeps the spinner position and the query's Tipo property, as an integer, in step in both
		// directions.
		UiBinder.bind(new SpinnerPositionPropertyInteger(mSpTipo), getPedidoConsulta(), "Tipo", BindingMode.TWO_WAY);
		
		// Esmaece o spinner quando a opção Todos (última) está selecionada
		mSpTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> pParent, View pView, int pPosition, long pId)
            {
                if (pPosition != mSpTipo.getCount() - 1)
                	mSpTipo.setAlpha(1f);
                else
                	mSpTipo.setAlpha(0.5f);
            }
			
			@Override
			public void onNothingSelected(AdapterView<?> pParent)
			{
			}
		});
	}
	
	private Tipo getGourmetTipoFromView()
	{
		for(int lPosicao = 0; lPosicao < Tipo.values().length; lPosicao++)
		{
			if (mSpTipo != null && Tipo.values()[lPosicao].mTipo != null)
				if (Tipo.values()[lPosicao].toString().equals(mSpTipo.getSelectedItem().toString()))
					return Tipo.values()[lPosicao];
		}
		
		//Caso não encontre o tipo, retorna nulo, ou seja, Todos
		return null;
	}
	
	@Override
	protected void loadFiltro()
	{
		super.loadFiltro();
		
		try
		{
			if (getPedidoConsulta().getTipo() == null)
				((Spinner) findViewById(R.id.DialogPedidoVendaFiltros_spTipo)).setSelection(((Spinner) findViewById(R.id.DialogPedidoVendaFiltros_spTipo)).getCount() - 1);
			else
				((Spinner) findViewById(R.id.DialogPedidoVendaFiltros_spTipo)).setSelection(Tipo.valueOf(getPedidoConsulta().getTipo().name()).ordinal());

			setCampoValor(getCampoByID(R.id.DialogPedidoVendaFiltros_tvCadastro), getPedidoConsulta().getCadastroInteger());
			setCampoValor(getCampoByID(R.id.DialogPedidoVendaFiltros_tvEmpresa),  getPedidoConsulta().getEmpresaInteger());
			setCampoValor(getCampoByID(R.id.DialogPedidoVendaFiltros_tvDataFin),  getPedidoConsulta().getDataFim());
			setCampoValor(getCampoByID(R.id.DialogPedidoVendaFiltros_tvDataIni),  getPedidoConsulta().getDataIni());
			setNroPedido(getPedidoConsulta().getNroPedido());
			setNroMesa(getPedidoConsulta().getNroMesa());
			setNroComanda(getPedidoConsulta().getNroComanda());
			
			// Disabled only when the app is single-company and a default company exists; e.g.
			// multi false with company 3 disables it, while multi false with no company leaves it
			// enabled.
			findViewById(R.id.DialogPedidoVendaFiltros_lyEmpresa).setEnabled(!(!Parametros.getInstace().getMultiEmpresa() && Parametros.getInstace().getEmpresaInteger() != null));
			// The label is dimmed to half opacity whenever its row is disabled.
			findViewById(R.id.DialogPedidoVendaFiltros_tvEmpresa).setAlpha(findViewById(R.id.DialogPedidoVendaFiltros_lyEmpresa).isEnabled() ? 1f : 0.5f);
			
		}
		catch (Exception ex)
		{
			MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
		}
	}

	private void setNroPedido(String pNroPedido)
	{
		// Blank or whitespace-only input becomes null, e.g. "  " → null, so validarFiltro treats
		// the number as not filled.
		if (pNroPedido != null && pNroPedido.trim().equals(""))
			pNroPedido = null;
		
		getCamposEspecificosPedidoVenda().mNroPedido = pNroPedido;
		setRegistroDescricao(R.id.DialogPedidoVendaFiltros_tvNroPedido, pNroPedido);
	}
	
	private String getNroPedido()
	{
		return getCamposEspecificosPedidoVenda().mNroPedido;
	}
	
	private void setNroMesa(String pNroMesa)
	{
		if (pNroMesa != null && pNroMesa.trim().equals(""))
			pNroMesa = null;
		
		getCamposEspecificosPedidoVenda().mNroMesa = pNroMesa;
		setRegistroDescricao(R.id.DialogPedidoVendaFiltros_tvNroMesa, pNroMesa);
	}
	
	private String getNroMesa()
	{
		return getCamposEspecificosPedidoVenda().mNroMesa;
	}
	
	private void setNroComanda(String pNroComanda)
	{
		if (pNroComanda != null && pNroComanda.trim().equals(""))
			pNroComanda = null;
		
		getCamposEspecificosPedidoVenda().mNroComanda = pNroComanda;
		setRegistroDescricao(R.id.DialogPedidoVendaFiltros_tvNroComanda, pNroComanda);
	}
	
	private String getNroComanda()
	{
		return getCamposEspecificosPedidoVenda().mNroComanda;
	}
	
	protected void setFiltro()
	{
		try
		{
			// If any step throws, the message is shown and the listener is not notified, leaving
			// the query partly updated.
			getPedidoConsulta().setNroPedido(getNroPedido());
			getPedidoConsulta().setNroMesa(getNroMesa());
			getPedidoConsulta().setNroComanda(getNroComanda());
			getPedidoConsulta().setCadastroInteger(getRegistroId(R.id.DialogPedidoVendaFiltros_tvCadastro));
			getPedidoConsulta().setEmpresaInteger(getRegistroId(R.id.DialogPedidoVendaFiltros_tvEmpresa));
			getPedidoConsulta().setDataIni(getRegistroDate(R.id.DialogPedidoVendaFiltros_tvDataIni));
			getPedidoConsulta().setDataFim(getRegistroDate(R.id.DialogPedidoVendaFiltros_tvDataFin));
			
			if (getGourmetTipoFromView() != null)
				getPedidoConsulta().setTipo(getGourmetTipoFromView().mTipo);
			else
				getPedidoConsulta().setTipo(null);
			
			if (mListener != null)
				mListener.onSetFiltro();
		}
		catch (Exception ex)
		{
			MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
		}
	}
	
	public void validarFiltro() throws Exception
	{	
		Integer lEmpresa = getRegistroId(R.id.DialogPedidoVendaFiltros_tvEmpresa);
		Date lDataIni = getRegistroDate(R.id.DialogPedidoVendaFiltros_tvDataIni);
		Date lDataFim = getRegistroDate(R.id.DialogPedidoVendaFiltros_tvDataFin);
		
		// Date order is checked before company and period, so a reversed range is reported first.
		if (lDataIni != null && lDataFim != null && lDataIni.getTime() > lDataFim.getTime())
			throw new Exception("A data inicial não pode ser superior à data final.");

		if (lEmpresa == null)
			throw new Exception("É necessário indicar uma empresa.");
		
		// The period is required unless an order, table or slip number is filled.
		if (getNroPedido() == null && getNroMesa() == null && getNroComanda() == null)
			if (lDataIni == null || lDataFim == null)
				throw new Exception("É necessário indicar o período.");		
			else
				if (TimeUnit.DAYS.convert(lDataFim.getTime()-lDataIni.getTime(), TimeUnit.MILLISECONDS) > 60)
					throw new Exception("O período indicado não pode ser superior à 60 dias.");
	}

	/**
	 * Limpar o formulário de pesquisa
	 */
	@Override
	protected void limparFiltro()
	{
		super.limparFiltro();
		// The base field list is emptied before defaults are applied, so no earlier values
		// survive.
		getCampos().clear();

		try
		{
			getPedidoConsulta().setTipo(null);
			((Spinner) findViewById(R.id.DialogPedidoVendaFiltros_spTipo)).setSelection(Tipo.TODOS.ordinal());
			setEmpresaPadrao();
			setDataFiltro();		
			setCampoValor(getCampoByID(R.id.DialogPedidoVendaFiltros_tvCadastro), 0);
			
			setNroPedido(null);
			setNroMesa(null);
			setNroComanda(null);
		}
		catch (Exception ex)
		{
			// Failures here are only logged, not shown to the user.
			Log.e(getClass().getSimpleName(), "limparFiltro", ex);
		}		
		// Repeated outside the try so company and dates still get their defaults when an earlier
		// step threw.
		setEmpresaPadrao();
		setDataFiltro();
	}
	
	@Override
	public void onClick(View pView)
	{
		super.onClick(pView);
		
		switch (pView.getId())
		{
			case R.id.DialogPedidoVendaFiltros_lyEmpresa:
				// Limits the company search to records whose status equals the ACTIVE ordinal and
				// whose company flag is 'S'.
				showPesquisa(getCampoByID(R.id.DialogPedidoVendaFiltros_tvEmpresa), "status = " + TiposCadastro.CadastroStatus.ATIVO.ordinal() + " and chk_empresa = 'S' ", true);
				break;

			case R.id.DialogPedidoVendaFiltros_lyCadastro:
				// The chosen client comes back through OnResult, which matches on this row's id.
				ConsultaView.ConsultaCliente(pView, getActivity(), this);
				break;

			case R.id.DialogPedidoVendaFiltros_lyNroComanda:
				showInputDialog("Nro. da Comanda", getNroComanda(), new InputDialogListener()
				{
					@Override
					public void onSetText(String pText)
					{
						setNroComanda(pText);
					}
				});
				break;
			
			case R.id.DialogPedidoVendaFiltros_lyNroMesa:
				showInputDialog("Nro. de Mesa", getNroMesa(), new InputDialogListener()
				{
					@Override
					public void onSetText(String pText)
					{
						setNroMesa(pText);
					}
				});
				break;
				
			case R.id.DialogPedidoVendaFiltros_lyNroPedido:
				showInputDialog("Nro. do Pedido", getNroPedido(), new InputDialogListener()
				{
					@Override
					public void onSetText(String pText)
					{
						setNroPedido(pText);
					}
				});
				break;
			
			case R.id.DialogPedidoVendaFiltros_lyDataFim:
				showPesquisa(getCampoByID(R.id.DialogPedidoVendaFiltros_tvDataFin));
				break;
				
			case R.id.DialogPedidoVendaFiltros_lyDataIni:
				showPesquisa(getCampoByID(R.id.DialogPedidoVendaFiltros_tvDataIni));
				break;
			
			case R.id.DialogPedidoVendaFiltros_lyTipo:
				// Forwards the row click so tapping anywhere on the row opens the spinner.
				findViewById(R.id.DialogPedidoVendaFiltros_spTipo).performClick();
				break;
		}
	}
	
	private interface InputDialogListener
	{
		void onSetText(String pText);
	}
	
	/**
	 * OK hands the raw text to the listener, whose setter turns blank text into null; Cancel
	 * leaves the stored value unchanged.
	 */
	private void showInputDialog(String pTitulo, String pInit, InputDialogListener pListener)
	{
		AlertDialog.Builder gui = new AlertDialog.Builder(getActivity());
		View lDialogView = getLayoutInflater().inflate(R.layout.dialog_input_custom, null);
		final EditText lInput = (EditText) lDialogView.findViewById(R.id.dialogInputCustom_edInput);

		TextInputLayout titulo = (TextInputLayout) lDialogView.findViewById(R.id.dialogInputCustom_Titulo);

		titulo.setHint(pTitulo);
		lInput.requestFocus();
		lInput.setInputType(InputType.TYPE_CLASS_TEXT);
		
		if (pInit != null)
		{
			lInput.setText(pInit);
			// Puts the cursor after the existing text so typing appends to it.
			lInput.setSelection(lInput.getText().length());
		}
		
		gui.setView(lDialogView);
				
		final InputDialogListener lFinalListener = pListener;
		
		gui.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				lFinalListener.onSetText(lInput.getText().toString());
			}
		});
		gui.setNegativeButton(R.string.Cancelar,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
		
		AlertDialog lDialog = gui.create();
		// Forces the keyboard open as soon as the dialog appears, since the input already has
		// focus.
		lDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		lDialog.show();
	}
		
	private CamposEspecificosPedidoVenda getCamposEspecificosPedidoVenda()
	{
		// The cast holds because the constructor passed this holder type to the base class.
		return (CamposEspecificosPedidoVenda) getCampos().getCamposEspecificos();
	}
	
	private PedidoVendaConsultaServidor getPedidoConsulta()
	{
		return (PedidoVendaConsultaServidor) mConsulta;
	}

	@Override
	protected Campo[] onGetCamposComum()
	{
		return CAMPOS_COMUM;
	}
	
	/**
	 * Number filters held outside the Campo list; null means not filled.
	 */
	private static class CamposEspecificosPedidoVenda extends CamposEspecificos
	{
		private String mNroPedido;
		private String mNroMesa;
		private String mNroComanda;
	}

	@Override
	public void OnResult(Object pId, Integer pFuncao)
	{
		switch (pFuncao)
		{
			case R.id.DialogPedidoVendaFiltros_lyCadastro:
				try
				{
					// pId is stored as the client field's value, which setFiltro later reads back
					// through getRegistroId.
					setCampoValor(getCampoByID(R.id.DialogPedidoVendaFiltros_tvCadastro), pId);
				}
				catch (Exception ex)
				{
					MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
				}
				break;
				
			default:
				break;
		}
	}

	@Override
	protected void onSetCamposEspecificos()
	{

	}
	
	protected void setEmpresaPadrao()
	{
		// Both the visible name and the stored id come from the app's parameters, so the field
		// shows and filters the same default company.
		setRegistroDescricao(R.id.DialogPedidoVendaFiltros_tvEmpresa, Parametros.getInstace().getEmpresaFantasia());
		setRegistroId(R.id.DialogPedidoVendaFiltros_tvEmpresa, Parametros.getInstace().getEmpresaInteger());
	}
	
	protected void setDataFiltro()
	{
		try
		{
			// Default end and start dates come from PedidoVendaConsultaDB; a failure is shown to
			// the user and may leave the dates unset.
			setCampoValor(getCampoByID(R.id.DialogPedidoVendaFiltros_tvDataFin),  PedidoVendaConsultaDB.getDataPadraoFinal());
			setCampoValor(getCampoByID(R.id.DialogPedidoVendaFiltros_tvDataIni),  PedidoVendaConsultaDB.getDataPadraoInicial());
		}
		catch (Exception ex)
		{
			MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
		}
	}

	@Override
	public boolean isSearchViewVisible()
	{
		return false;
	}
}
