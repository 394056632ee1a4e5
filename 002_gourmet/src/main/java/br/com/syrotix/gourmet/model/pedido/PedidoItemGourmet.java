/*
 * Models one line of a gourmet order, stored in pedido_item through a query that also returns
 * percentual_desconto and percentual_acrescimo: discount or surcharge times 100 over quantity
 * times unit price, or 0 when that product is 0 (quantity 2, unit 10, discount 5 gives 25). Each
 * item holds lists of side dishes and add-ons, an optional grouping, a print flag, a seller and a
 * timestamp. Adding or removing add-ons keeps the unit value in step, and removed entries that
 * already have a positive id are kept in separate deleted lists. Most checks are skipped while the
 * record state is LOADING, so stored rows load as they are. agrupar extends the base merge test
 * with notes, grouping and side-dish/add-on matching.
 */
package br.com.syrotix.gourmet.model.pedido;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao.ProdutoGuarnicaoTipo;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.lib.tipo.TiposCadastro.CadastroStatus;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposComum.ProdutoImpresso;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;

import melbeTec.model.geral.CadastroLoockup;
import melbeTec.model.geral.Parametros;
import melbeTec.model.pedido.PedidoItem;
import melbeTec.model.produto.ProdutoLoockup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 *		<h2>PedidoItemGourmet</h2>
 *		<p>Modela um item de pedido do modulo gourmet</p>
 */

@ORMTable(TableName = "pedido_item" , SQLConsulta = "select pedit.* ,   (case when ((pedit.quantidade * pedit.valor_unitario) = 0)   then 0  else ((pedit.valor_desconto * 100)/(cast(pedit.quantidade * pedit.valor_unitario as double precision))) end)  as percentual_desconto,(case when ((pedit.quantidade * pedit.valor_unitario) = 0)   then 0  else ((pedit.valor_acrescimo * 100)/(cast(pedit.quantidade * pedit.valor_unitario as double precision))) end)  as percentual_acrescimo \tfrom pedido_item pedit")
public class PedidoItemGourmet extends PedidoItem
{

	/**
	 * Side-dish entries; GuanicoesAdd checks them against the product's limit and type, while
	 * AddMontagemGuarnicao appends without checks.
	 */
	protected TrackableField<ArrayList<PedidoItemGuarnicaoGourmet>> Guarnicoes 			= new TrackableField<>(new ArrayList<PedidoItemGuarnicaoGourmet>());
	protected TrackableField<ArrayList<PedidoItemGuarnicaoGourmet>> Adcionais 			= new TrackableField<>(new ArrayList<PedidoItemGuarnicaoGourmet>());
	/**
	 * Collect removed side dishes and add-ons whose id is positive; entries that were never saved
	 * are simply dropped.
	 */
	protected TrackableField<ArrayList<PedidoItemGuarnicaoGourmet>> GuarnicoesDeletadas = new TrackableField<>(new ArrayList<PedidoItemGuarnicaoGourmet>());
	protected TrackableField<ArrayList<PedidoItemGuarnicaoGourmet>> AdcionaisDeletados 	= new TrackableField<>(new ArrayList<PedidoItemGuarnicaoGourmet>());

	@ORMField(FieldName = "fk_pedido_item_agrupamento", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
	protected TrackableField<PedidoItemAgrupamento> Agrupamento         = new TrackableField<>(null);

	@ORMField(FieldName = "fk_pedido_item_agrupamento_uuid", Tipo = ORMField.BaseDadosFieldTipo.STRING)
	protected TrackableField<String> AgrupamentoUUID = new TrackableField<>(new String());

	@ORMField(FieldName = "impresso", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
	protected TrackableField<TiposComum.ProdutoImpresso> Impresso = new TrackableField<>(TiposComum.ProdutoImpresso.NAO);

	@ORMField(FieldName = "fk_vendedor", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
	protected TrackableField<CadastroLoockup> Vendedor = new TrackableField<>(new CadastroLoockup());

	@ORMField(FieldName = "data_hora", Tipo = ORMField.BaseDadosFieldTipo.DATETIME)
	protected TrackableField<Date> DataHora = new TrackableField<>(new Date());

	public  PedidoItemGourmet (){
		super();
		// The casts in GuanicoesAdd and getProdutoDescricaoPrato require the product to be a
		// ProdutoLoockupGourmet.
		Produto.set(new ProdutoLoockupGourmet());

	}

	private PedidoItemGourmet (ProdutoLoockup _produto, Float _quantidade, Float _unitValor){
		super();
	}

	/**
	 * Getters and Setters
	 */
	public PedidoItemAgrupamento getAgrupamento() {
		return Agrupamento.get();
	}

	public void setAgrupamento(PedidoItemAgrupamento agrupamento) {
		Agrupamento.set(agrupamento);
	}

	public Integer getAgrupamentoInteger() {
		if(Agrupamento.get() == null)
			return null;
		else
			return Agrupamento.get().getId();
	}

	/**
	 * Null or 0 clears the grouping; otherwise a new grouping is loaded by id, and on failure it
	 * is cleared, logged, and rethrown unless the item is LOADING.
	 */
	public void setAgrupamentoInteger(Integer _id) throws Exception{
		if(_id == null || _id == 0){
			Agrupamento.set(null);
			return;
		}
		try{
			Agrupamento.set(new PedidoItemAgrupamento());
			if(Agrupamento.get().LoadDB(_id)==false)
				throw new Exception("Agrupamento não encontrado!");
		}catch(Exception e){
			Agrupamento.set(null);
			Log.e ( "[PedidoItemGourmet]", "[setAgrupamentoInteger]", e);
			if(getState() != BaseCadastroState.LOADING)
				throw e;
		}

	}


	/**
	 * Returns the integration code of the linked grouping, or null when none is linked.
	 */
	public String getAgrupamentoUUID() {
		if(Agrupamento.get() == null)
			return null;
		else
			return Agrupamento.get().getCodigo_Integracao();
	}

	public ProdutoImpresso getImpresso() {
		return Impresso.get();
	}

	public void setImpresso(ProdutoImpresso impresso) {
		Impresso.set(impresso);
	}

	public Integer getImpressoInteger() {
		return  Impresso.get().ordinal();
	}

	/**
	 * id must be a valid ordinal of ProdutoImpresso, or the array lookup throws.
	 */
	public void setImpressoInteger(Integer id) {
		Impresso.set(ProdutoImpresso.values()[id]);
	}

	public void setAgrupamentoUUID(String _uuid) {
		AgrupamentoUUID.set(_uuid);
	}

	public ArrayList<PedidoItemGuarnicaoGourmet> getGuarnicoes() {
		return Guarnicoes.get();
	}

	public ArrayList<PedidoItemGuarnicaoGourmet> getAdcionais() {
		return Adcionais.get();
	}

	public ArrayList<PedidoItemGuarnicaoGourmet> getGuarnicoesDeletadas() {
		return GuarnicoesDeletadas.get();
	}

	public ArrayList<PedidoItemGuarnicaoGourmet> getAdcionaisDeletados() {
		return AdcionaisDeletados.get();
	}

	public Integer getGuanicoesSize(){
		return Guarnicoes.get().size();
	}

	public Integer getAdicionaisSize(){
		return Adcionais.get().size();
	}

	public PedidoItemGuarnicaoGourmet getGuanicoes(Integer _index){
		return Guarnicoes.get().get(_index);
	}

	public PedidoItemGuarnicaoGourmet getAdicionais(Integer _index){
		return Adcionais.get().get(_index);
	}

	public Date getDataHora() {
		return DataHora.get();
	}

	public void setDataHora(Date _dataHora) {
		DataHora.set(_dataHora);
	}

	/**
	 * Métodos de Dados
	 */
	public void GuanicoesDeletar() throws Exception{
		// Walks backwards because GuanicoesRmv removes from the same list, so the remaining lower
		// indexes stay valid.
		for(int i=getGuarnicoes().size()-1; i>=0; i--){
			PedidoItemGuarnicaoGourmet _item = getGuarnicoes().get(i);
			GuanicoesRmv(_item);
		}
	}

	public void AdicionaisDeletar() throws Exception{
		// Each removal also subtracts that add-on's price from the unit value.
		for(int i=getAdcionais().size()-1; i>=0; i--){
			PedidoItemGuarnicaoGourmet _item = getAdcionais().get(i);
			AdcionaisRmv(_item);
		}
	}

	public void GuanicoesAdd(PedidoItemGuarnicaoGourmet _item) throws Exception{
		ProdutoLoockupGourmet prod = (ProdutoLoockupGourmet) getProduto();
		// The product's guarnição count is the maximum number of side dishes; with a limit of 2
		// and two already present, a third add throws.
		if(getGuarnicoes().size()>=prod.getGuarnicoes() && getState()!=BaseCadastroState.LOADING)
			throw new Exception("Limite de Guarnições Atingido!");
		if(_item.getTipo()!=ProdutoGuarnicaoTipo.GUARNICAO && getState()!=BaseCadastroState.LOADING)
			throw new Exception("Pedido Item não é do tipo Guarnição!");
		getGuarnicoes().add(_item);
	}

	public void AddMontagemGuarnicao(PedidoItemGuarnicaoGourmet _item) throws Exception{
		getGuarnicoes().add(_item);
	}


	public void AdcionaisAdd(PedidoItemGuarnicaoGourmet _item) throws Exception{
		// Both ADICIONAL and ADICIONAL_PIZZA count as add-ons.
		if((_item.getTipo()!=ProdutoGuarnicaoTipo.ADICIONAL && _item.getTipo()!=ProdutoGuarnicaoTipo.ADICIONAL_PIZZA) && getState()!=BaseCadastroState.LOADING)
			throw new Exception("Pedido Item não é do tipo Adicional!");
		getAdcionais().add(_item);
		// Only in BROWSING does the price join the unit value (unit 10, add-on 2.5 gives 12.5); in
		// other states the stored value is taken as already including it.
		if(getState()==BaseCadastroState.BROWSING)
			setUnitValor(getUnitValor()+_item.getValor());
	}

	public void GuanicoesRmv(PedidoItemGuarnicaoGourmet _item) throws Exception{
		if(!getGuarnicoes().contains(_item))
			throw new Exception("Item não presente na Lista!");
		// A null or non-positive id marks an entry that was never saved, so nothing needs tracking
		// for it.
		if(_item.getId()!=null && _item.getId()>0)
			getGuarnicoesDeletadas().add(_item);
		getGuarnicoes().remove(_item);
	}

	public void AdcionaisRmv(PedidoItemGuarnicaoGourmet _item) throws Exception{
		if(!getAdcionais().contains(_item))
			throw new Exception("Item não presente na Lista!");
		if(_item.getId()!=null && _item.getId()>0)
			getAdcionaisDeletados().add(_item);
		getAdcionais().remove(_item);
		// Unlike the add path, this subtracts the price in every state: an add-on loaded with the
		// item is already in its stored unit value.
		setUnitValor(getUnitValor()-_item.getValor());
	}

	/**
	 * Adds the sum of every add-on to the current unit value: add-ons 2 and 3 on unit 10 give 15.
	 * Each call adds the sum again.
	 */
	public void calcAdicionais() throws Exception{
		Float valorAdicionais = 0F;
		for(int i=0; i< getAdcionais().size(); i++)
			valorAdicionais += getAdcionais().get(i).getValor();
		setUnitValor(getUnitValor()+valorAdicionais);
	}

	public Integer getVendedorInteger() {
		// Id 0 is how an empty seller lookup is represented, so it is reported as no seller.
		if(Vendedor.get()==null || Vendedor.get().getId().equals(0))
			return null;
		else
			return Vendedor.get().getId();
	}

	public void setVendedorInteger(Integer _id) throws Exception {
		try {
			if(Vendedor.get().LoadDB(_id) == false)
				throw new Exception("Vendedor não encontrado!");
			// Only a lookup flagged as seller and with status ATIVO is accepted; outside LOADING a
			// rejected one is reset by loading id 0 before throwing, while during LOADING it is
			// kept as stored.
			if(Vendedor.get().getChk_vendedor() == false || Vendedor.get().getStatus() != CadastroStatus.ATIVO){
				if(getState()!=BaseCadastroState.LOADING){
					Vendedor.get().LoadDB(0);
					throw new Exception("Vendedor não encontrado!");
				}
			}
		} catch (Exception ex) {
			Log.e ( "PedidoItemGourmet", "LoadVendedor", ex);
			if(getState()!=BaseCadastroState.LOADING)
				throw ex;
		}
	}

	public String getQuantidadeFormatada(){
		Float quantidade = getQuantidade();
		if (quantidade != null) {
			// A zero fractional part prints as an integer, so 3.0 gives "3".
			Float decimal = quantidade - quantidade.intValue();
			if (decimal == 0) {
				return  String.valueOf(quantidade.intValue());
			} else {
				// Otherwise uses the configured number of decimal places and a comma: 2.5 with 2
				// places becomes "2.50" and then "2,50".
				String formatoQuantidade = "%." + String.valueOf(Parametros.getInstace().getCasasDecimaisQuantidade()) +"f";
				return String.format(formatoQuantidade, quantidade).replace(".", ",");
			}
		} else {
			return "0";
		}
	}

	public String getVendedorFantasia() {
		if(Vendedor.get()==null || Vendedor.get().getId().equals(0))
			return null;
		else
			return Vendedor.get().getFantasia();
	}

	public String getProdutoDescricaoPrato(){
		ProdutoLoockupGourmet prod = (ProdutoLoockupGourmet) getProduto();
		return prod.getDescricaoPrato();
	}

	/**
	 * Functions Auxiliares
	 */
	public void LimparListas(){
		// Clears the deleted lists as well, and leaves the unit value untouched.
		Adcionais.get().clear();
		Guarnicoes.get().clear();
		GuarnicoesDeletadas.get().clear();
		AdcionaisDeletados.get().clear();
	}

	public boolean validaProdutoPreco(){
		return false;
	}

	@Override
	protected boolean agrupar(PedidoItem _item) {
		// The base merge test runs first; _item must be a PedidoItemGourmet for the cast below.
		if(super.agrupar(_item)==false)
			return false;
		else
			return agruparGourmet((PedidoItemGourmet) _item);
	}

	private boolean agruparGourmet(PedidoItemGourmet _item){
		// Merging needs matching notes, no grouping on either item, and the same side dishes and
		// add-ons.
		if(!(observacaoIgual(_item) && !isPizzaCombo(_item) && guarnicaoAdicionalIguais(_item)))
			return false;
		return true;
	}

	private boolean observacaoIgual(PedidoItemGourmet _item){
		String thisObservacao = getObservacao();
		if(thisObservacao == null){
			thisObservacao = "";
		} else {
			// Trims and removes all whitespace, and the comparison ignores case, so "Sem Cebola"
			// and "sem cebola " match; null counts as empty.
			thisObservacao = thisObservacao.trim().replaceAll("[\\n\\s]", "");
		}
		String itemObservacao = _item.getObservacao();
		if(itemObservacao == null){
			itemObservacao = "";
		} else {
			itemObservacao = itemObservacao.trim().replaceAll("[\\n\\s]", "");
		}
		if(!thisObservacao.equalsIgnoreCase(itemObservacao)){
			return false;
		}
		return true;
	}

	private boolean isPizzaCombo(PedidoItemGourmet _item){
		// True if either item is in a grouping, which blocks merging.
		return getAgrupamento() != null || _item.getAgrupamento() != null;
	}

	private boolean guarnicaoAdicionalIguais(PedidoItemGourmet _item){
		boolean qtdGuarnicoesIguais = getGuanicoesSize().equals(_item.getGuanicoesSize());
		boolean qtdAdicionaisIguais = getAdicionaisSize().equals(_item.getAdicionaisSize());
		if(!qtdGuarnicoesIguais || !qtdAdicionaisIguais)
			return false;
		else {
			Comparator<PedidoItemGuarnicaoGourmet> comparadorProdutoId = new Comparator<PedidoItemGuarnicaoGourmet>() {
				@Override
				public int compare(PedidoItemGuarnicaoGourmet a, PedidoItemGuarnicaoGourmet b) {
					return a.getProdutoInteger().compareTo(b.getProdutoInteger());
				}
			};
			// Sorts both items' lists in place by product id, so this test reorders them;
			// comparing position by position then checks equal contents regardless of order, as
			// [5,3] and [3,5] both become [3,5].
			getGuarnicoes().sort(comparadorProdutoId);
			_item.getGuarnicoes().sort(comparadorProdutoId);
			getAdcionais().sort(comparadorProdutoId);
			_item.getAdcionais().sort(comparadorProdutoId);
			for(int i=0; i<getGuarnicoes().size(); i++){
				PedidoItemGuarnicaoGourmet _guarnicaoA = getGuanicoes(i);
				PedidoItemGuarnicaoGourmet _guarnicaoB = _item.getGuarnicoes().get(i);
				if(!_guarnicaoA.getProdutoInteger().equals(_guarnicaoB.getProdutoInteger()))
					return false;
			}
			for(int i=0; i<getAdcionais().size(); i++){
				PedidoItemGuarnicaoGourmet _adicionalA = getAdcionais().get(i);
				PedidoItemGuarnicaoGourmet _adicionalB = _item.getAdcionais().get(i);
				if(!_adicionalA.getProdutoInteger().equals(_adicionalB.getProdutoInteger()))
					return false;
			}
			return true;
		}
	}

}
