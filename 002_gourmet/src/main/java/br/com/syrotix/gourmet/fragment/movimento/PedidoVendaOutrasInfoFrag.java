/*
 * Shows and edits an order's secondary data through bindings between screen fields and a
 * PedidoGourmet. That data covers the client, party size, ticket number, delivery address,
 * company, price table, type, number and date. The host activity must implement
 * PedidoVendaFragListener. Inicializar must be called before the activity is created, because
 * binding and layout read mPedido. Tapping the client opens a lookup whose answer arrives in
 * OnResult. The address section opens a dialog that can set an address and request a delivery fee.
 * The table button checks whether the target table is occupied before switching.
 */
package br.com.syrotix.gourmet.fragment.movimento;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.bd.regiaoentrega.RegiaoEntregaDB;
import br.com.syrotix.gourmet.dialog.EnderecoEntregaDialog;
import br.com.syrotix.gourmet.dialog.InputDialog;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.lib.tipo.TiposComum;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.basedados.br.BaseDados;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.fragment.BaseFragment;
import melbeTec.model.pedido.Pedido;
import melbeTec.replicador.controle.ControleReplicacaoGetRegistros;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;
import melbeTec.view.ConsultaView;

import java.text.DateFormat;
import java.util.Locale;
import java.util.Objects;

public class PedidoVendaOutrasInfoFrag extends BaseFragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, RegiaoEntregaDB.OnRegiaoEntregaTaxa {
	/**
	 * Order being edited. Every binding and layout decision reads it.
	 */
	protected PedidoGourmet mPedido;
	protected PedidoVendaOutrasInfoFragListener mListener;
	public interface PedidoVendaOutrasInfoFragListener {
		public void onNovoEndereco();
	}
	public interface IOnClienteTaxaEntrega {
		void onSelectEndereco();
	}
	/**
	 * Notified after an address is picked, but only when delivery fees are charged per client.
	 */
	private IOnClienteTaxaEntrega mClienteTaxaListener;
	@Override
	public void onGetTaxa(Float pTaxa) {
		// Stores a computed delivery fee on the order.
		this.mPedido.setEntregaTaxaValor(pTaxa);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_ped_venda_outras_info, null);

		// trocaMesa relies on this dialog having been created here.
		this.Dialog = new InputDialog();
		return view;
	}

	public void Inicializar(PedidoGourmet pPedido, PedidoVendaOutrasInfoFragListener pListener, IOnClienteTaxaEntrega pClienteTaxaListener) {
		this.mPedido = pPedido;
		this.mListener = pListener;
		this.mClienteTaxaListener = pClienteTaxaListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// The activity is cast to PedidoVendaFragListener later on. This check turns a wrong
			// host into an error message instead of a ClassCastException. Any exception from the
			// setup steps is logged and shown the same way.
			if (!(this.getActivity() instanceof PedidoVendaFragListener))
				throw new Exception("Interface PedidoVendaFragListener não implementada!");

			iniciaComponentes();
			dataBinding();
			setLayout();
			setLayoutEnderecoEntrega();
		} catch (Exception e) {
			Log.e(getClass().getSimpleName().toString(), "onActivityCreated", e);
			MensagemView.show(this.getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
		}
	}

	public void iniciaComponentes() {
		// On a finalized order, the client and address taps get no listener and the client field
		// is disabled.
		if (!this.isPedidoFinalizado()) {
			getView().findViewById(R.id.PedVendaOutrasInfoFrag_tvCliente).setOnClickListener(this);
			getView().findViewById(R.id.PedVendaOutrasInfoFrag_lyEnderecoEntregaPrincipal).setOnClickListener(this);
		}

		getView().findViewById(R.id.PedVendaOutrasInfoFrag_edCliente).setEnabled(!this.isPedidoFinalizado());

		getView().findViewById(R.id.PedVendaOutrasInfoFrag_BtnTrocarMesa).setOnClickListener(this);
		getView().findViewById(R.id.PedVendaOutrasInfoFrag_BtnTrocarMesa).setEnabled(!this.isPedidoFinalizado());
		Button button = (Button)getView().findViewById(R.id.PedVendaOutrasInfoFrag_BtnTrocarMesa);

		// The table-change button is only kept visible for table (MESA) orders.
		if (((PedidoVendaFragListener)getActivity()).getTipoPedido() != Pedido.GourmetTipo.MESA)
			getView().findViewById(R.id.PedVendaOutrasInfoFrag_BtnTrocarMesa).setVisibility(View.GONE);
	}

	private boolean isPedidoFinalizado() {
		return ((PedidoVendaFragListener) getActivity()).isPedidoFinalizado();
	}

	public void dataBinding() {
		EditTextTextPropertyInteger ed = new EditTextTextPropertyInteger((EditText) getView().findViewById(R.id.PedVendaOutrasInfoFrag_edCliente), Property.OnBlinding.FOCUS);
		// The client id field is two-way. The client's display name is one-way and follows the id.
		UiBinder.bind(ed, mPedido, "CadastroInteger", BindingMode.TWO_WAY);
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvCliente, "Text", mPedido, "CadastroFantasia", BindingMode.ONE_WAY);

		ed = new EditTextTextPropertyInteger((EditText) getView().findViewById(R.id.PedVendaOutrasInfoFrag_edNroPessoas), Property.OnBlinding.FOCUS);
		UiBinder.bind(ed, mPedido, "PessoasNaMesa", BindingMode.TWO_WAY);
		EditTextTextPropertyString sed = new EditTextTextPropertyString((EditText) getView().findViewById(R.id.PedVendaOutrasInfoFrag_edNroMesa), Property.OnBlinding.FOCUS);
		UiBinder.bind(sed, mPedido, "NroFichaComanda", BindingMode.TWO_WAY);

		// These bind to the address object returned at this call, so dataBinding is rerun after
		// the address changes.
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvDescricao, "Text", mPedido.getEnderecoEntrega(), "Descricao", BindingMode.ONE_WAY);
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvEnderecoCompleto, "Text", mPedido.getEnderecoEntrega(), "EnderecoCompleto", BindingMode.ONE_WAY);
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvBairro, "Text", mPedido.getEnderecoEntrega(), "Bairro", BindingMode.ONE_WAY);
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvCidade, "Text", mPedido.getEnderecoEntrega(), "Cidade", BindingMode.ONE_WAY);

		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvEmpresa, "Text", mPedido, "EmpresaFantasia", BindingMode.ONE_WAY);
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvTabPreco, "Text", mPedido, "TabelaPrecoDescricao", BindingMode.ONE_WAY);
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvTipoPedido, "Text", mPedido, "TipoPedidoDescricao", BindingMode.ONE_WAY);
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvNroPedido, "Text", mPedido, "NroPedido", BindingMode.ONE_WAY);
		// Formats the issue date in the short pt-BR date style.
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvDataEmissao, "Text", mPedido, "DataEmissao", BindingMode.ONE_WAY, new ToStringConverter(DateFormat.getDateInstance(DateFormat.SHORT, new Locale("pt", "BR"))));
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.PedVendaOutrasInfoFrag_tvCliente:
				// The chosen client comes back through OnResult, tagged with this view's id.
				ConsultaView.ConsultaCliente(view, this.getActivity(), this);
				break;
			case R.id.PedVendaOutrasInfoFrag_lyEnderecoEntregaPrincipal:
				showEnderecoEntregaDialog();
				break;
			case R.id.PedVendaOutrasInfoFrag_BtnTrocarMesa:
				trocaMesa();
				break;
		}
	}

	private InputDialog Dialog;

	private void trocaMesa() {
		Dialog.ShowDialog(getActivity(), "Trocar para mesa:", InputDialog.InputDialogType.NUMERO, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Resolves the typed table number to the table's _id. A null result means no
					// such table, and the flow stops with a toast.
					String fk_mesa =  BaseDados.getInstance().getLoockup(String.valueOf(Dialog.getValueInt()), "mesa", "nro_mesa", "_id", "");
					if (fk_mesa == null) {
						Toast.makeText(PedidoVendaOutrasInfoFrag.this.getContext(),"Número de mesa não econtrado.", Toast.LENGTH_LONG).show();
						return;
					}

					final ControleReplicacaoGetRegistros consulta = new ControleReplicacaoGetRegistros();
					// Counts open orders (status 1) on that table. existeMesaOcupada reads the
					// count back.
					consulta.setSQL("SELECT COUNT(id)ocupado" +
							" FROM pedido" +
							" WHERE (fk_mesa = "+fk_mesa+")"+
							" AND (status = 1)");

					// Runs asynchronously: success goes to the occupancy check, and both failure
					// paths go to onErro.
					consulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {

						@Override
						public void OnSucesso() {
							try{
								// If the table is occupied, the user must confirm before the
								// switch; declining only shows a cancellation toast. If it is
								// free, the switch is applied at once.
								if (existeMesaOcupada(consulta.getResult())) {
									FuncoesUteis.Confirmacao("Mesa ocupada", "A mesa número " + Dialog.getValueInt() + " está ocupada. Deseja abrir uma nova mesa com o mesmo número?", PedidoVendaOutrasInfoFrag.this.getContext(), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											try {
												confirmaTroca(Integer.parseInt(fk_mesa));
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									}, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											Toast.makeText(PedidoVendaOutrasInfoFrag.this.getContext(), "Operação cancelada.", Toast.LENGTH_LONG).show();
										}
									});
								}else{
									confirmaTroca(Integer.parseInt(fk_mesa));
								}
							}catch (Exception erro){
								onErro(erro);
							}
						}

						@Override
						public void OnErro(String erro) {
							onErro(new Exception(erro));
						}
					});
					consulta.execute(getActivity());

				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A null or empty result throws. Otherwise the first row's count decides, for example "2"
	 * gives true and "0" gives false.
	 */
	private boolean existeMesaOcupada(TJSONArray result) throws Exception {
		if ((result == null) || (result.size() == 0))
			throw new Exception("Não foi possível consultar as mesas livres.");

		int ocupada = Integer.parseInt(((TJSONObject)result.get(0)).get("OCUPADO").value.toString());

		return (ocupada > 0);
	}

	private void onErro(Exception e) {

	}

	/**
	 * Assigns the table to the order and shows its number in the activity title. Failures are
	 * printed, not rethrown.
	 */
	private void confirmaTroca(Integer fk_mesa) {
		try{
			this.mPedido.setFk_mesaInteger(fk_mesa);
			getActivity().setTitle("Mesa: "+mPedido.getFk_mesa().getNroMesa());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only the client lookup id is handled. Other ids fall through without effect.
	 */
	public void OnResult(Object pRetorno, Integer pViewID) {
		try {
			switch (pViewID) {
				case R.id.PedVendaOutrasInfoFrag_tvCliente:
					Integer oldCliente = this.mPedido.getCadastroInteger();
					this.mPedido.setCadastroInteger((Integer) pRetorno);
					// Objects.equals copes with a null previous client. Only a real change (for
					// example null to 15) resets delivery to counter and opens the address dialog.
					if (!Objects.equals(oldCliente, this.mPedido.getCadastroInteger())){
							setBalcao();
							showEnderecoEntregaDialog();
					}
					break;
			}
		} catch (Exception e) {
			MensagemView.show(this.getActivity(), "Erro ao consultar:" + FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
		}
	}

	public void showEnderecoEntregaDialog() {
		try {
			EnderecoEntregaDialog dialog = new EnderecoEntregaDialog();
			// The dialog lists the addresses of the order's current client.
			dialog.showDialog(getActivity(), mPedido.getCadastroInteger(), new EnderecoEntregaDialog.OnDeliveryDialog() {
				@Override
				public void onNewEndereco() {
					if (mListener != null) {
						mListener.onNovoEndereco();
					}
				}

				@Override
				public void onSelectBalcao() {
					try {
						setBalcao();
					} catch (Exception e) {
						MensagemView.show(PedidoVendaOutrasInfoFrag.this.getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
					}
				}

				@Override
				public void onSelectEndereco(Integer pEnderecoID) {
					try {
						PedidoVendaOutrasInfoFrag.this.mPedido.setEnderecoEntregaInteger(pEnderecoID);
						// The host activity, not this fragment, is passed as the receiver of the
						// computed fee.
						RegiaoEntregaDB.getInstance().getTaxaEntrega(PedidoVendaOutrasInfoFrag.this.getActivity(), mPedido, (RegiaoEntregaDB.OnRegiaoEntregaTaxa) PedidoVendaOutrasInfoFrag.this.getActivity());
						if (ParametrosGourmet.getInstance().getTipoTaxaEntrega() == ParametrosGourmet.TipoTaxaEntregaTipo.PorCliente)
							mClienteTaxaListener.onSelectEndereco();
					} catch (Exception e) {
						MensagemView.show(PedidoVendaOutrasInfoFrag.this.getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
					}
					// Runs even when selection failed, so the layout always reflects the order's
					// current address.
					setLayoutEnderecoEntrega();
				}

				@Override
				public void onCancel() {

				}
			});
		} catch (Exception e) {
			MensagemView.show(this.getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
		}
	}

	/**
	 * Clears the address to 0, meaning counter pickup. A setter failure is rethrown only if the
	 * order still holds a non-zero address; otherwise it is ignored.
	 */
	private void setBalcao() throws Exception {
		try {
			mPedido.setEnderecoEntregaInteger(0);
		} catch (Exception e) {
			if((mPedido.getEnderecoEntregaInteger() != null) && (mPedido.getEnderecoEntregaInteger() != 0))
				throw e;
		}
		setLayoutEnderecoEntrega();
	}

	private void setLayout() {
		// Only the section for the order's type is made visible. The other sections keep their
		// layout visibility.
		switch (mPedido.getGourmetTipos()) {
			case MESA:
				getView().findViewById(R.id.PedVendaOutrasInfoFrag_lyNroPessoas).setVisibility(View.VISIBLE);
				break;
			case COMANDA:
				getView().findViewById(R.id.PedVendaOutrasInfoFrag_lyNroMesa).setVisibility(View.VISIBLE);
				break;
			case DELIVERY:
				getView().findViewById(R.id.PedVendaOutrasInfoFrag_lyEnderecoEntregaPrincipal).setVisibility(View.VISIBLE);
				break;
		}
		dataBinding();
	}

	public void setLayoutEnderecoEntrega() {
		// A null or 0 address id means counter pickup: the counter label is shown and the address
		// details are hidden.
		boolean balcao = (mPedido.getEnderecoEntregaInteger() == null) || (mPedido.getEnderecoEntregaInteger() == 0);
		getView().findViewById(R.id.PedVendaOutrasInfoFrag_tvBalcao).setVisibility(balcao ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.PedVendaOutrasInfoFrag_lyEnderecoEntregaDados).setVisibility(balcao ? View.GONE : View.VISIBLE);
		dataBinding();
	}

	private void enableComponentes() {
		if (mPedido.getStatus() == TiposComum.PedidoStatus.BAIXADO) {
			mPedido.getStatus();
			TiposComum.PedidoStatus status = TiposComum.PedidoStatus.FATURADO;
		}
	}

	@Override
	public String getTitle() {
		return "Outras Info.";
	}

	@Override
	public void onError(String erro) {
	}
}
