/*
 * Extends Produto with two persisted columns, guarnicoes and tipo_refeicao, and with related data
 * loaded alongside the product. LoadDB first runs the base load and then, only when that succeeds,
 * fills three lists: garnishes and add-ons from produto_guarnicoes, and ingredients from
 * produto_ingredientes_item. Each related row found by id is resolved into a full object. Last, it
 * loads the meal data into produtoRefeicao. The getters hand out the live lists, so their contents
 * follow the most recent LoadDB.
 */
package br.com.syrotix.gourmet.model;

import android.database.Cursor;

import bindroid.trackable.TrackableField;

import br.com.syrotix.gourmet.bd.Produto.ProdutoGuarnicaoBD;
import br.com.syrotix.gourmet.bd.Produto.ProdutoIngredientesDB;
import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;
import br.com.syrotix.gourmet.model.produto.ProdutoIngrediente;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.model.produto.ProdutoRefeicao;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;

import melbeTec.model.produto.Produto;
import melbeTec.model.produto.ProdutoLoockup;

import java.util.ArrayList;

@ORMTable(TableName = "produto")
public class ProdutoGourmet extends Produto {

	/**
	 * Integer column "guarnicoes", 0 by default; it is protected, so subclasses can reach it.
	 */
	@ORMField(FieldName = "guarnicoes", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
	protected TrackableField<Integer> guarnicoes = new TrackableField<Integer>(0);

	/**
	 * The meal type is stored as an enum column and defaults to PORCAO.
	 */
	@ORMField(FieldName = "tipo_refeicao", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
	protected TrackableField<ProdutoLoockupGourmet.ProdutoTipoRefeicao> Tipo_refeicao = new TrackableField<ProdutoLoockupGourmet.ProdutoTipoRefeicao>(ProdutoLoockupGourmet.ProdutoTipoRefeicao.PORCAO);

	public ProdutoLoockupGourmet.ProdutoTipoRefeicao getTipo_refeicao() {
		return Tipo_refeicao.get();
	}

	public void setTipo_refeicao(ProdutoLoockupGourmet.ProdutoTipoRefeicao produtoTipoRefeicao) {
		Tipo_refeicao.set(produtoTipoRefeicao);
	}

	/**
	 * Dados de refeicao desse produto
	 * */
	private ProdutoRefeicao produtoRefeicao = new ProdutoRefeicao();

	/**
	 * Filled with links of type GUARNICAO; Adicionais below takes those of type ADICIONAL.
	 */
	private ArrayList<ProdutoGuarnicao> Guanicoes = new ArrayList<ProdutoGuarnicao>();

	private ArrayList<ProdutoGuarnicao> Adicionais = new ArrayList<ProdutoGuarnicao>();

	/**
	 * Ingredientes desse produto
	 * */
	private ArrayList<ProdutoIngrediente> Ingredientes = new ArrayList<ProdutoIngrediente>();

	/**
	 * Returns the list itself, not a copy. Changes a caller makes are visible here and are dropped
	 * on the next LoadDB.
	 */
	public ArrayList<ProdutoIngrediente> getIngredientes() {
		return Ingredientes;
	}

	public ArrayList<ProdutoGuarnicao> getGuanicoes() {
		return Guanicoes;
	}

	public ArrayList<ProdutoGuarnicao> getAdicionais() {
		return Adicionais;
	}

	/**
	 * Metodo usado para carregar os dados do Banco de Dados
	 *
	 * @return TRUE caso consiga carregar com sucesso OU FALSE caso nao encontre o mesmo.
	 * @throws Exception
	 *             GENERICA PARA OS DADOS
	 */
	@Override
	public Boolean LoadDB(Integer id) throws Exception {
		// The base result decides whether the related data is loaded. On false, the three lists
		// end up empty and produtoRefeicao is not reloaded.
		Boolean ret = super.LoadDB(id);
		setGuarnicoesAdicionaisIngredientes(ret);
		return ret;
	}

	public String getDescricaoPrato() {
		return produtoRefeicao.getDescricaoPrato();
	}

	public String getNomePrato() {
		return produtoRefeicao.getNomePrato();
	}

	public ProdutoRefeicao getProdutoRefeicao() {
		return produtoRefeicao;
	}

	/**
	 * The lists are cleared first, so calling LoadDB again on the same object does not keep the
	 * earlier entries.
	 */
	private void setGuarnicoesAdicionaisIngredientes(boolean ret) throws Exception {
		Guanicoes.clear();
		Adicionais.clear();
		Ingredientes.clear();
		if (!ret) {
			return;
		}

		/**
		 * Capturando as guarnições
		 */

		StringBuilder sb = new StringBuilder();
		// Joins on the linked product, so only links whose garnish or add-on product has status
		// ATIVO are returned. The parameters are, in order: the link type ordinal, this product's
		// id and the ATIVO ordinal. The enums are matched by ordinal, so reordering their
		// constants changes which rows match.
		sb.append("select pg._id from produto_guarnicoes pg ");
		sb.append("inner join produto p on (pg.fk_produto_guarnicao = p._id) ");
		sb.append("where pg.tipo = ? and pg.fk_produto_principal = ? and p.status = ?");

		Cursor c = BaseDados.getInstance().select(sb.toString(), new String[]{String.valueOf(ProdutoGuarnicao.ProdutoGuarnicaoTipo.GUARNICAO.ordinal()),  String.valueOf(getId()), String.valueOf(ProdutoLoockup.ProdutoStatus.ATIVO.ordinal()) });
		if (c != null) {
			do {
				// Each selected _id costs one more lookup through ProdutoGuarnicaoBD, and links
				// that return null are skipped.
				ProdutoGuarnicao G = ProdutoGuarnicaoBD.getInstance().getProdutoGuarnicao(c.getInt(c.getColumnIndex("_id")));
				if (G != null)
					Guanicoes.add(G);
			} while (c.moveToNext());
			c.close();
		}

		/**
		 * Capturando os adicionais
		 */

		sb = new StringBuilder();
		// Same query as for garnishes; only the type parameter changes, to ADICIONAL.
		sb.append("select pg._id from produto_guarnicoes pg ");
		sb.append("inner join produto p on (pg.fk_produto_guarnicao = p._id) ");
		sb.append("where pg.tipo = ? and pg.fk_produto_principal = ? and p.status = ?");

		c = BaseDados.getInstance().select(sb.toString(), new String[]{String.valueOf(ProdutoGuarnicao.ProdutoGuarnicaoTipo.ADICIONAL.ordinal()),  String.valueOf(getId()), String.valueOf(ProdutoLoockup.ProdutoStatus.ATIVO.ordinal()) });

		if (c != null) {
			do {
				ProdutoGuarnicao A = ProdutoGuarnicaoBD.getInstance().getProdutoGuarnicao(c.getInt(c.getColumnIndex("_id")));
				if (A != null)
					Adicionais.add(A);
			} while (c.moveToNext());
			c.close();
		}

		/**
		 * Capturando os ingredientes
		 */
		sb = new StringBuilder();
		// This join is on the owning product, not on the ingredient. So the status filter returns
		// no ingredients at all when this product is not ATIVO.
		sb.append("select pi._id from produto_ingredientes_item pi ");
		sb.append("inner join produto p on (pi.fk_produto = p._id) ");
		sb.append("where pi.fk_produto = ? and p.status = ?");

		c = BaseDados.getInstance().select(sb.toString(), new String[]{String.valueOf(getId()), String.valueOf(ProdutoLoockup.ProdutoStatus.ATIVO.ordinal()) });

		if (c != null) {
			do {
				// Each item id is resolved through ProdutoIngredientesDB, and null results are
				// skipped.
				ProdutoIngrediente I = ProdutoIngredientesDB.getInstance().getProdutoIngrediente(c.getInt(c.getColumnIndex("_id")));
				if (I != null)
					Ingredientes.add(I);
			} while (c.moveToNext());
			c.close();
		}

		/**
		 * Carregando o Produto Gourmet Refeicao
		 * */
		produtoRefeicao.carregarProdutoRefeicao(getId());
	}

}
