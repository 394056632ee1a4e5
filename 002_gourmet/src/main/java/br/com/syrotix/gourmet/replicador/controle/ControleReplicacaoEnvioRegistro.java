/*
 * Gathers ids of rows in the local change table into Registros so a replication run of type ENVIAR
 * can send them. Each Busca method runs one or more selects and appends the _id values it finds:
 * all pending changes, one product list and its items, one order with its groupings, pre-caixa
 * items, items and each item's guarnicoes, or customer records. The list only grows until
 * clearRegistros, and an id found twice stays twice. RegistrosRecalculo separately keeps order ids
 * that exist locally.
 */
package br.com.syrotix.gourmet.replicador.controle;

import android.database.Cursor;
import android.util.Log;

import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.controle.ReplicadorLogEnvio;

import java.util.ArrayList;

public class ControleReplicacaoEnvioRegistro extends ControleReplicacao {
	/**
	 * Null when BaseDados.getInstance threw; every Busca method dereferences it without a check.
	 */
	protected BaseDados 																Bd = null;
	/**
	 * The getter returns this list itself, so callers see and can change the ids gathered so far.
	 */
	protected ArrayList<Integer>														Registros = new ArrayList<Integer>();
	protected ArrayList<Integer>														RegistrosRecalculo = new ArrayList<Integer>();
	protected ArrayList<ReplicadorLogEnvio> 											Resultado = null;
	
	public ControleReplicacaoEnvioRegistro() {
		setMensagem("Enviando Registros");
		setTipo(ReplicadorSincronoRunnable.OperacaoTipo.ENVIAR);
		
		try {
			Bd = BaseDados.getInstance();
		}
		catch (Exception ex) {
			Bd = null;
			Log.e("[CtlRplEnvioRegistro]", "[BD]", ex);
		}
	}
	
	public ArrayList<Integer> getRegistros() {
		return Registros;
	}

	public ArrayList<Integer> getRegistrosRecalculo() {
		return RegistrosRecalculo;
	}

	public ArrayList<ReplicadorLogEnvio> getResultado() {
		return Resultado;
	}

	public void setResultado(ArrayList<ReplicadorLogEnvio> pResultado) {
		Resultado = pResultado;
	}
	
	public void BuscaPedidosRecalculo(Integer pPedidoID) {
		// Negative ids are skipped and zero passes through; a null id would throw when unboxed.
		if (pPedidoID < 0) return;
		
		// Only orders that still have a pedido row are queued for recalculation.
		if (Bd.isExists("pedido", pPedidoID)) RegistrosRecalculo.add(pPedidoID);
	}
	
	public boolean BuscaRegistroPendente() {
		// The loop reads a row before calling moveToNext and never calls moveToFirst, so it
		// depends on the cursor from Bd.select already sitting on a row.
		Cursor CUR = Bd.select("select _id from change order by _id", new String[]{});
		
		if (CUR != null) {
			do {
				Registros.add(CUR.getInt(CUR.getColumnIndexOrThrow("_id")));
			} while (CUR.moveToNext());
			
			CUR.close();
		}
		
		// True means only that a cursor came back, not that any id was added.
		return (CUR != null);
	}
	
	public void BuscaListaProduto(Integer pProdutoListaID) {
		Cursor CUR = Bd.select("select _id from change where  (table_name = ?) and (pk_value = ? ) order by _id", new String[]{"produto_lista", String.valueOf(pProdutoListaID)});
		
		if (CUR != null) {
			do {
				Registros.add(CUR.getInt(CUR.getColumnIndexOrThrow("_id")));
			} while (CUR.moveToNext());
			
			CUR.close();
		}
		
		// Item rows are matched through pk_master_value, the owning list's key, rather than their
		// own pk_value.
		Cursor ITM = Bd.select("select _id from change where (table_name = ?) and (pk_master_value = ? ) order by _id", new String[]{"produto_lista_item", String.valueOf(pProdutoListaID)});
		
		if (ITM != null) {
			do {
				Registros.add(ITM.getInt(ITM.getColumnIndexOrThrow("_id")));
			} while (ITM.moveToNext());
			
			ITM.close();
		}
	}
	
	public void BuscaPedidos(Integer pPedidoID) {
		// Registros gets, in order: changes of each grouping used by the order's items,
		// pre_caixa_item changes, the order's own changes, then each order item followed by its
		// guarnicoes.
		Cursor CNS_PEDIDO_AGRUPAMENTO = Bd.select("select distinct fk_pedido_item_agrupamento  from pedido_item where (fk_pedido = ?)", new String[]{String.valueOf(pPedidoID)});

		if (CNS_PEDIDO_AGRUPAMENTO != null) {
			if (CNS_PEDIDO_AGRUPAMENTO.moveToFirst()) {
				do {
					Cursor CUR = Bd.select("select _id from change where (table_name = ?) and (pk_value = ? ) order by _id", new String[]{"pedido_item_agrupamento", String.valueOf(CNS_PEDIDO_AGRUPAMENTO.getInt(CNS_PEDIDO_AGRUPAMENTO.getColumnIndexOrThrow("fk_pedido_item_agrupamento")))});
					
					if (CUR != null) {
						if (CUR.moveToFirst()) {
							do {
								Registros.add(CUR.getInt(CUR.getColumnIndexOrThrow("_id")));
							} while (CUR.moveToNext());
							
							if (CUR != null) CUR.close();
						}
					}
				}
				while (CNS_PEDIDO_AGRUPAMENTO.moveToNext());
				
				if (CNS_PEDIDO_AGRUPAMENTO != null) CNS_PEDIDO_AGRUPAMENTO.close();
			}
		}
		
		Cursor CNS_PRE_CAIXA_ITEM = Bd.select("select _id, pk_value from change where (table_name = ?) and (pk_master_value = ? ) order by _id", new String[]{"pre_caixa_item", String.valueOf(pPedidoID)});
		
		if (CNS_PRE_CAIXA_ITEM != null) {
			if (CNS_PRE_CAIXA_ITEM.moveToFirst()) {
				do {
					Registros.add(CNS_PRE_CAIXA_ITEM.getInt(CNS_PRE_CAIXA_ITEM.getColumnIndexOrThrow("_id")));
				} while (CNS_PRE_CAIXA_ITEM.moveToNext());
				
				if (CNS_PRE_CAIXA_ITEM != null) CNS_PRE_CAIXA_ITEM.close();
			}
		}
		
		Cursor CNS_PEDIDO = Bd.select("select _id from change where  (table_name = ?) and (pk_value = ? ) order by _id", new String[]{"pedido", String.valueOf(pPedidoID)});
		
		if (CNS_PEDIDO != null) {
			if (CNS_PEDIDO.moveToFirst()) {
				do {
					Registros.add(CNS_PEDIDO.getInt(CNS_PEDIDO.getColumnIndexOrThrow("_id")));
				} while (CNS_PEDIDO.moveToNext());
				
				if (CNS_PEDIDO != null) CNS_PEDIDO.close();
			}
		}
		
		Cursor CNS_PEDIDO_ITEM = Bd.select("select _id, pk_value from change where (table_name = ?) and (pk_master_value = ? ) order by _id", new String[]{"pedido_item", String.valueOf(pPedidoID)});
		
		if (CNS_PEDIDO_ITEM != null) {
			if (CNS_PEDIDO_ITEM.moveToFirst()) {
				do {
					Registros.add(CNS_PEDIDO_ITEM.getInt(CNS_PEDIDO_ITEM.getColumnIndexOrThrow("_id")));
					
					// An item's guarnicoes are found by using that item's pk_value as their
					// pk_master_value.
					Cursor CNS_PEDIDO_ITEM_GUARNICAO = Bd.select("select _id from change where (table_name = ?) and (pk_master_value = ? ) order by _id", new String[]{"pedido_item_guarnicao", CNS_PEDIDO_ITEM.getString(CNS_PEDIDO_ITEM.getColumnIndexOrThrow("pk_value"))});
					
					if (CNS_PEDIDO_ITEM_GUARNICAO != null) {
						// In a do-while, continue jumps to the moveToNext condition, so an item
						// without guarnicoes moves straight on to the next item.
						if (!CNS_PEDIDO_ITEM_GUARNICAO.moveToFirst()) continue;
							
						do {
							Registros.add(CNS_PEDIDO_ITEM_GUARNICAO.getInt(CNS_PEDIDO_ITEM_GUARNICAO.getColumnIndexOrThrow("_id")));
						} while (CNS_PEDIDO_ITEM_GUARNICAO.moveToNext());
						
						if (CNS_PEDIDO_ITEM_GUARNICAO != null) CNS_PEDIDO_ITEM_GUARNICAO.close();
					}
					
				} while (CNS_PEDIDO_ITEM.moveToNext());
				
				if (CNS_PEDIDO_ITEM != null) CNS_PEDIDO_ITEM.close();
			}
		}
	}
	
	public void BuscaCadastro() {
		// No order by here, so these ids come in whatever order the database returns them.
		Cursor CUR = Bd.select("select _id from change where table_name = ?", new String[]{"cadastro"});
		
		if (CUR != null) {
			do {
				Registros.add(CUR.getInt(CUR.getColumnIndexOrThrow("_id")));
			} while (CUR.moveToNext());
			
			CUR.close();
		}
		
		Cursor ITEM = Bd.select("select _id from change where table_name = ?", new String[]{"cadastro_endereco"});
		
		if (ITEM != null) {
			do {
				Registros.add(ITEM.getInt(ITEM.getColumnIndexOrThrow("_id")));
			} while (ITEM.moveToNext());
			
			ITEM.close();
		}
		
		Cursor CG = Bd.select("select _id from change where table_name = ?", new String[]{"cadastro_grupo_venda_item"});
		
		if (CG != null) {
			do {
				Registros.add(CG.getInt(CG.getColumnIndexOrThrow("_id")));
			} while (CG.moveToNext());
			
			CG.close();
		}
	}
	
	/**
	 * Unlike the overload above, this takes one customer and its addresses, and no
	 * cadastro_grupo_venda_item rows.
	 */
	public void BuscaCadastro(int pIDCads) {
		Cursor CUR = Bd.select("select _id from change where table_name = ? and pk_value = ?", new String[]{"cadastro", String.valueOf(pIDCads)});
		
		if (CUR != null) {
			do {
				Registros.add(CUR.getInt(CUR.getColumnIndexOrThrow("_id")));
			} while (CUR.moveToNext());
			
			CUR.close();
		}
		
		Cursor ITEM = Bd.select("select _id from change where table_name = ? and pk_master_value = ?", new String[]{"cadastro_endereco", String.valueOf(pIDCads)});
		
		if (ITEM != null) {
			do {
				Registros.add(ITEM.getInt(ITEM.getColumnIndexOrThrow("_id")));
			} while (ITEM.moveToNext());
			
			ITEM.close();
		}
	}
	
	/**
	 * Call between runs; without it the next Busca appends to the ids already gathered.
	 */
	public void clearRegistros() {
		Registros.clear();
	}
	
	public void clearRegistrosRecalculo() {
		RegistrosRecalculo.clear();
	}
}
