/*
 * Gourmet order model that extends the base order with table, couvert, service charge and delivery
 * fee fields, all mapped to the pedido table. executeCalculo resets and re-sums the totals from
 * the items, then adds the fees that ParametrosGourmet and the order's GourmetTipo call for, and
 * in a finally block calls SetListItens. Items added while BROWSING are also kept in
 * PedidoItensNovos, which RemoveItem, LimpaItens and agruparItens maintain and which SetListItens
 * turns into the bindable ListItensNovos. Two optional listeners hook in: OnRecalculoGetTaxa
 * supplies the per-region delivery fee, and PedidoGourmetListener hears about added items and list
 * refreshes. Pizza helpers pick items of one PedidoItemAgrupamento by meal type.
 */
package br.com.syrotix.gourmet.model.pedido;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;
import melbeTec.utils.GenericUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * PedidoGourmet
 */
@ORMTable(TableName = "pedido")
public class PedidoGourmet extends Pedido{

	/**
	 * Listener da Classe.
	 */
	public static interface PedidoGourmetListener {

		/**
		 * Called after the base class has added the item, with the item cast to PedidoItemGourmet.
		 */
		public void onAddItem(PedidoItemGourmet pedidoItemGourmet);

		/**
		 * Called at the end of each SetListItens run while controls are enabled, once
		 * ListItensNovos already holds the new rows.
		 */
		public void onSetListItens();
	}

	/**
	 * EventListener para implementar evento do recalculo, para retornar a taxa de entrega
	 */
	public static interface OnRecalculoGetTaxa {
		/**
		 * Read only for the PorRegiao delivery fee type; it must not return null, because the
		 * conditional in executeCalculo unboxes it to float.
		 */
		public Float getTaxa();
	}


    /**
     * Items added while the order is BROWSING rather than LOADING; they are a subset of the base
     * item list, and SetListItens lists them newest first.
     */
    private ArrayList<PedidoItem> PedidoItensNovos = new ArrayList<PedidoItem>();

    /**
     * Bindable rows built from PedidoItensNovos; each map holds the keys _id, sequencia,
     * descricao, valorunit, valortotal and quantidade as display strings.
     */
    private TrackableField<ArrayList<HashMap<String, String>>> ListItensNovos = new TrackableField<ArrayList<HashMap<String, String>>>(new ArrayList<HashMap<String, String>>());

	/**
	 * Table of the order, stored as its integer id in fk_mesa; a Mesa with id 0 means no table,
	 * see getFk_mesaInteger.
	 */
	@ORMField(FieldName = "fk_mesa", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
	protected TrackableField<Mesa> fk_mesa = new TrackableField<Mesa>(new Mesa());

    @ORMField(FieldName = "cover_valor_unit", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> CovertValorUnit = new TrackableField<Float>(new Float(0));

	@ORMField(FieldName = "cover_quant", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> CovertQuant = new TrackableField<Float>(new Float(0));

    /**
     * Couvert total: one unit value for COMANDA, unit value times PessoasNaMesa for MESA.
     */
    @ORMField(FieldName = "cover_valor_total", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> CovertValorTotal = new TrackableField<Float>(new Float(0));

    /**
     * Copied from ParametrosGourmet in executeCalculo; ServicoTaxaValor is this percent of
     * TotalProduto.
     */
    @ORMField(FieldName = "servico_taxa_percentual", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> ServicoTaxaPercentual = new TrackableField<Float>(new Float(0));

    @ORMField(FieldName = "servico_taxa_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> ServicoTaxaValor = new TrackableField<Float>(new Float(0));

	@ORMField(FieldName = "entrega_taxa_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
	protected TrackableField<Float> EntregaTaxaValor = new TrackableField<Float>(new Float(0));

    @ORMField(FieldName = "pessoas_na_mesa", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> PessoasNaMesa = new TrackableField<Integer>(new Integer(0));

    /**
     * The column holds at most 10 characters.
     */
    @ORMField(FieldName = "nro_ficha_comanda", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 10)
    protected TrackableField<String> NroFichaComanda = new TrackableField<String>("");

	/**
	 * Optional; without it the PorRegiao delivery fee is 0.
	 */
	private OnRecalculoGetTaxa mListener;

    public void setOnrecaulculoTaxaListener(OnRecalculoGetTaxa listener) {
        mListener = listener;
    }

	/**
	 * Recomputes every total from scratch, so repeated calls give the same result; each fee is
	 * zeroed first and set again only when its parameter and the order type call for it.
	 */
	public void executeCalculo() {
		try {
			TotalProduto.set((float) 0.00);
			TotalDesconto.set((float) 0.00);
			TotalAcrescimo.set((float) 0.00);
			TotalIpi.set((float) 0.00);
			TotalStBase.set((float) 0.00);
			TotalStValor.set((float) 0.00);
			TotalComissao.set((float) 0.00);
			TotalFrete.set((float) 0.00);
			TotalDispesasDiversas.set((float) 0.00);
			TotalIcms.set((float) 0.00);
			TotalSeguro.set((float) 0.00);
			EntregaTaxaValor.set(0.0F);
			CovertQuant.set((float) 0.00);
			CovertValorUnit.set((float) 0.00);
			CovertValorTotal.set((float) 0.00);
			ServicoTaxaPercentual.set((float) 0.00);
			ServicoTaxaValor.set((float) 0.00);
			TotalFCPSTBase.set((float) 0.00);
			TotalFCPSTValor.set((float) 0.00);

			// Sums each item's values into the order totals; an empty order leaves them all at
			// zero.
			for (PedidoItem pedidoItem : PedidoItens) {
				// Valor Total do Item
				TotalProduto.set(TotalProduto.get() + pedidoItem.getTotalUnitBruto());
				// Desconto do Item
				TotalDesconto.set(TotalDesconto.get() + pedidoItem.getDescontoValor());
				// Acrescimo do Item
				TotalAcrescimo.set(TotalAcrescimo.get() + pedidoItem.getAcrescimoValor());
				// Ipi do Item
				TotalIpi.set(TotalIpi.get() + pedidoItem.getIPIValor());
				// Base do ICMS por Substituicao
				TotalStBase.set(TotalStBase.get() + pedidoItem.getSTBase());
				// Valor do ICMS por Substituicao
				TotalStValor.set(TotalStValor.get() + pedidoItem.getSTValor());
				// Comissao Valor do Item
				TotalComissao.set(TotalComissao.get() + pedidoItem.getComissaoValor());
				// Frete Valor Item
				TotalFrete.set(TotalFrete.get() + pedidoItem.getFreteValor());
				// ICMS Valor
				TotalIcms.set(TotalIcms.get() + pedidoItem.getIcmsValor());
				// Seguro
				TotalSeguro.set(TotalSeguro.get() + pedidoItem.getSeguroValor());

				TotalFCPSTBase.set(TotalFCPSTBase.get() + pedidoItem.getFCPSTBase());
				TotalFCPSTValor.set(TotalFCPSTValor.get() + pedidoItem.getFCPSTValor());
			}

			//Taxa de entrega
			if (ParametrosGourmet.getInstance().UtilizaTaxaEntrega() &&
						getGourmetTipos() == Pedido.GourmetTipo.DELIVERY) {

				// Fixa uses the parameter value as is; Percentual reads it as a percent of
				// TotalProduto, e.g. 10 on a product total of 200 gives 20; PorRegiao asks
				// mListener; PorCliente reads the delivery address.
				switch (ParametrosGourmet.getInstance().getTipoTaxaEntrega()) {
					case Fixa :
						EntregaTaxaValor.set(ParametrosGourmet.getInstance().getTaxaEntregaValor());
						break;
					case Percentual :
						EntregaTaxaValor.set(ParametrosGourmet.getInstance().getTaxaEntregaValor());
						EntregaTaxaValor.set((EntregaTaxaValor.get() / 100) * TotalProduto.get());
						break;
					case PorRegiao :
						EntregaTaxaValor.set(mListener != null ? mListener.getTaxa() : 0.0F);
						break;
					case PorCliente :
						EntregaTaxaValor.set(getEnderecoEntrega().getTaxaEntrega());
						break;
					default:
						// Any other fee type stops the calculation; the finally block still runs.
						throw new RuntimeException("[PedidoGourmet.java] Tipo de Entrega n\u00e3o implementado! ");
				}
			}

			//Calculo da Covert
			if (ParametrosGourmet.getInstance().getTaxaCouvert() !=
					ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZANAO) {

				// For COMANDA orders the couvert counts once, whatever the number of people.
				if (((ParametrosGourmet.getInstance().getTaxaCouvert() ==
						ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZASIM) ||
						(ParametrosGourmet.getInstance().getTaxaCouvert() ==
								ParametrosGourmet.TipoTaxaServicoUtilizaTipo.SOMENTECOMANDA)) &&
						(getGourmetTipos() == Pedido.GourmetTipo.COMANDA)) {

					CovertQuant.set(1f);
					CovertValorUnit.set(ParametrosGourmet.getInstance().getTaxaCouvertValor());
					CovertValorTotal.set(ParametrosGourmet.getInstance().getTaxaCouvertValor());

				}
				if (((ParametrosGourmet.getInstance().getTaxaCouvert() ==
						ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZASIM) ||
						(ParametrosGourmet.getInstance().getTaxaCouvert() ==
								ParametrosGourmet.TipoTaxaServicoUtilizaTipo.SOMENTEMESA)) &&
						(getGourmetTipos() == Pedido.GourmetTipo.MESA)) {
					// Mesa couvert depends on the number of people, so setPessoasNaMesa also
					// recomputes it, and the totals with it.
					atualizaCovert();
				}
			}

			//Taxa de Servico
			if (ParametrosGourmet.getInstance().getTaxaServico() !=
					ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZANAO) {
				ParametrosGourmet.TipoTaxaServicoUtilizaTipo tipo =
						ParametrosGourmet.getInstance().getTaxaServico();
				// The service charge applies to COMANDA and MESA under UTILIZASIM, or only to the
				// type named by SOMENTEMESA or SOMENTECOMANDA; other order types, such as
				// DELIVERY, get none.
				if (((tipo == ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZASIM) &&
							((getGourmetTipos() == Pedido.GourmetTipo.COMANDA) ||
							(getGourmetTipos() == Pedido.GourmetTipo.MESA))) ||
							(tipo == ParametrosGourmet.TipoTaxaServicoUtilizaTipo.SOMENTEMESA &&
							getGourmetTipos() == Pedido.GourmetTipo.MESA)|| (
						tipo == ParametrosGourmet.TipoTaxaServicoUtilizaTipo.SOMENTECOMANDA &&
						(getGourmetTipos() ==
								Pedido.GourmetTipo.COMANDA))){
					ServicoTaxaPercentual.set(ParametrosGourmet.getInstance().getTaxaServicoPercentual());
					// Charged on TotalProduto before discounts and surcharges, e.g. 10 percent of
					// 150 gives 15.
					ServicoTaxaValor.set((ServicoTaxaPercentual.get() / 100) * TotalProduto.get());
				}
			}

			//Valor total do pedido
			TotalPedido.set((
					(TotalProduto.get() - TotalDesconto.get()) +
							TotalAcrescimo.get() + TotalIpi.get() + TotalStValor.get() + TotalFrete.get()
							+ TotalDispesasDiversas.get() +	TotalSeguro.get() +
							EntregaTaxaValor.get() + CovertValorTotal.get()+
							ServicoTaxaValor.get()+TotalFCPSTValor.get()));

	}
		finally{
			// Reset to false even when a step above throws.
			OnCalculoRunnig = false;
			SetListItens();
		}

	}

    /**
     * After the base defaults, marks the order as coming from GOURMET_MOBILE; LOADING is held
     * while the fields are set and BROWSING is restored even on failure, which is only logged.
     */
    public void SetDefault() {
        super.SetDefault();

        try {
            setState(BaseCadastro.BaseCadastroState.LOADING);
            setOrigem(TiposPedido.PedidoOrigem.GOURMET_MOBILE);
            //Setar os controles
            setControleItens(-1);
            setState(BaseCadastro.BaseCadastroState.BROWSING);
         } catch (Exception e) {
            setState(BaseCadastro.BaseCadastroState.BROWSING);
            Log.e("PedidoGourmet", "SetDefault", e);
        }

    }

    /**
     * Only items added while BROWSING count as new, so items added while the order loads stay out
     * of PedidoItensNovos. The item is recorded before the base add, and the listener is told
     * after it.
     */
    public void doAddItem(PedidoItem pedidoItem) {

		if (getState() == BaseCadastro.BaseCadastroState.BROWSING) {

			PedidoItensNovos.add(pedidoItem);

		}

		super.doAddItem(pedidoItem);

		if (pedidoGourmetListener != null) {
			// Reached only with a listener set; the item must then be a PedidoItemGourmet, or the
			// cast throws ClassCastException.
			pedidoGourmetListener.onAddItem((PedidoItemGourmet) pedidoItem);
		}

    }

	/**
	 * Re-adds the new items with PedidoItem.mForcarAgrupar set, so the base AddItem runs with that
	 * flag on. The list is copied first because RemoveItem takes each item out of
	 * PedidoItensNovos.
	 */
	public void agruparItens() throws Exception {

		ArrayList<PedidoItem> pedidoItens = new ArrayList<PedidoItem>(PedidoItensNovos);

		//Remove os itens novos
		for (int i = PedidoItensNovos.size() - 1; i >= 0; i--) {
			PedidoItem pedidoItem = PedidoItensNovos.get(i);
			RemoveItem(pedidoItem);
			// The item is coming back, so it is taken out of the deleted-items list in case the
			// removal put it there.
			getPedidoItensDeletados().remove(pedidoItem);
		}

		// Static flag, so it holds for every PedidoItem while set; it is turned off after the
		// loop.
		PedidoItem.mForcarAgrupar = true;

		//Reinsere os Itens
		for (PedidoItem pedidoItem : pedidoItens) {
			AddItem(pedidoItem);
		}

		PedidoItem.mForcarAgrupar = false;
    }

	/**
	 * Define o item como nao impresso
	 */
	public void setImpressoGourmet(PedidoItem pedidoItem) {
		PedidoItemGourmet pedidoItemGourmet = (PedidoItemGourmet) pedidoItem;
		pedidoItemGourmet.setImpresso(TiposComum.ProdutoImpresso.NAO);
	}

    /**
     * Stamps the item with the current device time.
     */
    public void UpdateDataHoraItem(PedidoItem pedidoItem) {
        PedidoItemGourmet pedidoItemGourmet = (PedidoItemGourmet)pedidoItem;
        pedidoItemGourmet.setDataHora(new Date(System.currentTimeMillis()));
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void RemoveItem(PedidoItem item) {

		// Keeps PedidoItensNovos a subset of the order's items.
		PedidoItensNovos.remove(item);

		super.RemoveItem(item);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void LimpaItens() {

		// Clears the new-item list too, so no stale rows remain for SetListItens.
		PedidoItensNovos.clear();

		super.LimpaItens();
	}

	/**
	 * Setar a lista de itens
	 */
	public void SetListItens() {

		// While controls are disabled nothing is rebuilt and no listener is called;
		// enableConstrols rebuilds at once.
		if (mIsControlsEnabled) {

			super.SetListItens();

			ArrayList<HashMap<String, String>> valuesItensHash = new ArrayList<HashMap<String, String>>();

			// Reverse order puts the most recently added item first.
			for (int i = PedidoItensNovos.size() - 1; i >= 0; i--) {

				PedidoItem pedidoItem = PedidoItensNovos.get(i);

				HashMap<String, String> hashMap = new HashMap<String, String>();

				// Both keys hold the item sequence.
				hashMap.put("_id", String.valueOf(pedidoItem.getSequencia()));
				hashMap.put("sequencia", String.valueOf(pedidoItem.getSequencia()));

				hashMap.put("descricao", pedidoItem.getProdutoDescricao());
				// Values pass through GenericUtils, so the maps hold formatted text only.
				hashMap.put("valorunit", GenericUtils.formatarValor(pedidoItem.getUnitValor()));
				hashMap.put("valortotal", GenericUtils.formatarValor(pedidoItem.getTotalLiquido()));
				hashMap.put("quantidade", GenericUtils.formatarQuantidade(pedidoItem.getQuantidade()));

				valuesItensHash.add(hashMap);
			}

			// Replaces the whole list in the trackable field rather than changing the old one.
			ListItensNovos.set(valuesItensHash);

			if (pedidoGourmetListener != null) {
				pedidoGourmetListener.onSetListItens();
			}
		}
	}

	/**
	 * Starts true; disableConstrols lets many items change without rebuilding the list each time,
	 * and enableConstrols catches up.
	 */
	private boolean mIsControlsEnabled = true;

	/**
	 * Habilita os controles.
	 */
	public void enableConstrols() {
		mIsControlsEnabled = true;
		SetListItens();
	}

	/**
	 * Desabilita os controes.
	 */
	public void disableConstrols() {
		mIsControlsEnabled = false;
	}

    /**
     * Returns the live list, so changes made through it skip RemoveItem and SetListItens.
     */
    public ArrayList<PedidoItem> getPedidoItensNovos () {
        return PedidoItensNovos;
    }

    public ArrayList<HashMap<String, String>> getListItensNovos() {
        return ListItensNovos.get();
    }

	public Mesa getFk_mesa() {
		return fk_mesa.get();
	}

	public void setFk_mesa(Mesa fk_mesa) {
		this.fk_mesa.set(fk_mesa);
	}

	/**
	 * Maps the empty table, id 0, to null for the foreign key.
	 */
	public Integer getFk_mesaInteger() {

		if(fk_mesa.get().getId() == 0) {
			return null;
		}

		return fk_mesa.get().getId();
	}

	/**
	 * Loads the table by id into the current Mesa. While LOADING, a table of another company is
	 * accepted and any error is only logged, so reading a saved order does not fail; in other
	 * states the error is rethrown.
	 */
	public void setFk_mesaInteger(Integer fk_mesa) throws Exception {

		try {

			// Verifica se a mesa existe
			if(!getFk_mesa().LoadDB(fk_mesa)) {
				throw new Exception("Mesa n\u00e3o encontrada!");
			}

			// Verifica se a mesa pertence a empresa
			if((getFk_mesa().getEmpresa().intValue() != getEmpresaInteger().intValue()) &&
				(getState() != BaseCadastro.BaseCadastroState.LOADING)) {

				// Resets the table to id 0 before failing, so the order does not keep a table of
				// another company.
				getFk_mesa().LoadDB(0);
				throw new Exception("Mesa n\u00e3o encontrada!");
			}

		} catch (Exception exception) {

			Log.e("[PedidoGourmet]", "[setFk_mesaInteger]", exception);

			// Fora do carregamento, repassa o erro
			if(getState() != BaseCadastro.BaseCadastroState.LOADING) {
			    throw exception;
			}
		}
	}

	/**
	 * Finds a table by its number within the order's company and loads it; errors follow the same
	 * LOADING rule as setFk_mesaInteger, and a missing company always fails outside LOADING.
	 */
	public void setFk_mesaNro(Integer nro_mesa) throws Exception {

		try {

			// Verifica se a empresa está preenchida
			if(getEmpresaInteger() == null) {
				throw new Exception("Empresa n\u00e3o informada!");
			}

			// Busca a mesa na base local, passando a empresa como filtro
			String mesaLookup = BaseDados.getInstance().getLoockup(
						String.valueOf(nro_mesa), "mesa", "nro_mesa", "_id",
								"fk_empresa =" + getEmpresaInteger().toString());

			// Verifica se a mesa foi encontrada
			if(mesaLookup == null) {
				throw new Exception("Mesa n\u00e3o encontrada!");
			}

			// Carrega a mesa para o pedido
			if(!getFk_mesa().LoadDB(Integer.parseInt(mesaLookup))) {
				throw new Exception("Mesa n\u00e3o encontrada!");
			}

			// Verifica se a mesa pertence a empresa
			if(getFk_mesa().getEmpresa().intValue() != getEmpresaInteger().intValue()) {

				getFk_mesa().LoadDB(0);
				throw new Exception("Mesa n\u00e3o encontrada!");
			}


		} catch (Exception exception) {

			Log.e("[PedidoGourmet]", "[setFk_mesaNro]", exception);

			// Fora do carregamento, repassa o erro
			if(getState() != BaseCadastro.BaseCadastroState.LOADING) {
			    throw exception;
			}
		}
	}

    public String getNroFichaComanda() {
        return NroFichaComanda.get();
    }

    public void setNroFichaComanda(String nroFichaComanda) {
        this.NroFichaComanda.set(nroFichaComanda);
    }

    public Integer getPessoasNaMesa() {
        return PessoasNaMesa.get();
    }

    /**
     * Stores the head count and, for MESA orders under couvert UTILIZASIM or SOMENTEMESA,
     * recomputes the couvert at once.
     */
    public void setPessoasNaMesa(Integer pessoasNaMesa) {

        this.PessoasNaMesa.set(pessoasNaMesa);

	    // Recalcula a covert
	    if( (ParametrosGourmet.getInstance().getTaxaCouvert() ==
			    ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZASIM ||
			    ParametrosGourmet.getInstance().getTaxaCouvert() ==
					    ParametrosGourmet.TipoTaxaServicoUtilizaTipo.SOMENTEMESA) &&
			    getGourmetTipos() == GourmetTipo.MESA ) {
		    atualizaCovert();
		    // The order total follows the couvert at once.
		    Calcular();
	    }
    }

    /**
     * Couvert per person: e.g. 4 people at 5.00 each give quantity 4 and total 20.00. A null
     * PessoasNaMesa fails on floatValue.
     */
    private void atualizaCovert(){
        CovertQuant.set(PessoasNaMesa.get().floatValue());
        CovertValorUnit.set((ParametrosGourmet.getInstance().getTaxaCouvertValor()));
        CovertValorTotal.set(CovertValorUnit.get() * CovertQuant.get());
    }

	public Float getEntregaTaxaValor() {
		return EntregaTaxaValor.get();
	}

	/**
	 * Plain setters: executeCalculo resets and recomputes these fee values, so a value set here
	 * lasts only until the next calculation.
	 */
	public void setEntregaTaxaValor(Float entregaTaxaValor) {
		this.EntregaTaxaValor.set(entregaTaxaValor);
	}

    public Float getServicoTaxaValor() {
        return ServicoTaxaValor.get();
    }

    public void setServicoTaxaValor(Float servicoTaxaValor) {
        this.ServicoTaxaValor.set(servicoTaxaValor);
    }

    public Float getServicoTaxaPercentual() {
        return ServicoTaxaPercentual.get();
    }

    public void setServicoTaxaPercentual(Float servicoTaxaPercentual) {
        this.ServicoTaxaPercentual.set(servicoTaxaPercentual);
    }

    public Float getCovertValorTotal() {
        return CovertValorTotal.get();
    }

    public void setCovertValorTotal(Float couvertValorTotal) {
        this.CovertValorTotal.set(couvertValorTotal);
    }

    public Float getCovertQuant() {
        return CovertQuant.get();
    }

    public void setCovertQuant(Float couvertQuantidade) {
        this.CovertQuant.set(couvertQuantidade);
    }

    public Float getCovertValorUnit() {
        return CovertValorUnit.get();
    }

    public void setCovertValorUnit(Float couvertValorUnitario) {
        this.CovertValorUnit.set(couvertValorUnitario);
    }

	/**
	 * Optional; each call to it is guarded by a null check.
	 */
	private PedidoGourmetListener pedidoGourmetListener = null;

	public void setPedidoGourmetListener(PedidoGourmetListener pedidoGourmetListener) {
		this.pedidoGourmetListener = pedidoGourmetListener;
	}

	/**
	 * Retorna os Itens Pedido Gourmet.
	 *
	 * @return List
	 */
	public ArrayList<PedidoItemGourmet> getPedidoItensGourmet() {
		// Builds a new list on each call; every item must be a PedidoItemGourmet, or the cast
		// throws ClassCastException.
		ArrayList<PedidoItemGourmet> resultado = new ArrayList<PedidoItemGourmet>();
		for (PedidoItem pedidoItem : getPedidoItens()) {
			resultado.add((PedidoItemGourmet) pedidoItem);
		}
		return resultado;
	}

	/**
	 * Retorna os itens pelo agrupamento.
	 * @param agrupamento = Bindroid FK Model.
	 * @return PedidoItenGourmet {@link PedidoItemGourmet}
	 */
	public List<PedidoItemGourmet> findPedidoItensByAgrupamento(PedidoItemAgrupamento agrupamento) {
		// Passing null returns the items with no agrupamento, since agrupamentoEquals treats two
		// nulls as equal.
		ArrayList<PedidoItemGourmet> resultado = new ArrayList<PedidoItemGourmet>();
		for (PedidoItemGourmet pedidoItem : getPedidoItensGourmet()) {
			if (agrupamentoEquals(pedidoItem.getAgrupamento(), agrupamento)) {
				resultado.add(pedidoItem);
			}
		}
		return resultado;
	}

	/**
	 * Retorna os sabores da pizza.
	 */
	public List<PedidoItemGourmet> getPizzaSabores(PedidoItemAgrupamento agrupamento) {
		List<PedidoItemGourmet> resultados = new ArrayList<PedidoItemGourmet>();
		for (PedidoItemGourmet pedidoItemGourmet : findPedidoItensByAgrupamento(agrupamento)) {
			ProdutoLoockupGourmet produtoLoockupGourmet =
					(ProdutoLoockupGourmet) pedidoItemGourmet.getProduto();
			// Both savory and sweet pizza count as flavours; items keep their order.
			if (produtoLoockupGourmet.getTipo_refeicao() == ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA ||
					produtoLoockupGourmet.getTipo_refeicao() == ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA_DOCE) {
				resultados.add(pedidoItemGourmet);
			}
		}
		return resultados;
	}

	/**
	 * Retorna a massa da Pizza.
	 */
	public PedidoItemGourmet getPizzaMassa(PedidoItemAgrupamento agrupamento) {

		// Returns the first MASSA item of the group, or null when there is none.
		for (PedidoItemGourmet pedidoItemGourmet : findPedidoItensByAgrupamento(agrupamento)) {
			ProdutoLoockupGourmet produtoLoockupGourmet =
					(ProdutoLoockupGourmet) pedidoItemGourmet.getProduto();
			if (produtoLoockupGourmet.getTipo_refeicao() ==
					ProdutoLoockupGourmet.ProdutoTipoRefeicao.MASSA) {
				return pedidoItemGourmet;
			}
		}

		return null;
	}

	/**
	 * Retorna a Borda da Pizza.
	 */
	public PedidoItemGourmet getPizzaBorda(PedidoItemAgrupamento agrupamento) {

		// Same search as getPizzaMassa but for BORDA; with several edges only the first is
		// returned.
		for (PedidoItemGourmet pedidoItemGourmet : findPedidoItensByAgrupamento(agrupamento)) {
			ProdutoLoockupGourmet produtoLoockupGourmet =
					(ProdutoLoockupGourmet) pedidoItemGourmet.getProduto();
			if (produtoLoockupGourmet.getTipo_refeicao() ==
					ProdutoLoockupGourmet.ProdutoTipoRefeicao.BORDA) {
				return pedidoItemGourmet;
			}
		}

		return null;
	}

	/**
	 * Retorna see os dois agrupamentos sao iguais.
	 */
	private boolean agrupamentoEquals(PedidoItemAgrupamento agrupamentoA, PedidoItemAgrupamento agrupamentoB) {

		// The same object, including both null, counts as equal.
		if (agrupamentoA == agrupamentoB) {
			return true;
		}

		if ((agrupamentoA == null) || (agrupamentoB == null)) {
			return false;
		}

		// Unsaved groups have a null id, so two different unsaved groups never match.
		if ((agrupamentoA.getId() == null) || (agrupamentoB.getId() == null)) {
			return false;
		}

		// intValue compares the numbers, not the Integer objects.
		return agrupamentoA.getId().intValue() == agrupamentoB.getId().intValue();
	}
}
