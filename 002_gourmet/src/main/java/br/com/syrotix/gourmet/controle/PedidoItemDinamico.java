/*
 * Models entries of a dynamic order-item list, each tagged with a Tipo that carries the layout
 * resource for rendering it. Tipo is fixed at construction. A reader can switch on it to pick the
 * layout and the subclass to cast to. The COMBO entry wraps several PedidoItemGourmet objects in
 * Item holders. The COMUM and MONTAGEM_REFEICAO entries hold one item, and the PIZZA entry holds a
 * Pizza with its PedidoItemAgrupamento.
 */
package br.com.syrotix.gourmet.controle;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemAgrupamento;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.pizza.model.Pizza;

import java.util.ArrayList;

public abstract class PedidoItemDinamico {

	// 	Aqui utilizaremos o enum para guardar o id do layout e facilitar na hora de pegar tipo
	// adicionar novos itens nesse enum

	public enum Tipo {
		/**
		 * Each constant's argument is the layout id returned by getResId, so a new kind needs its
		 * own layout here.
		 */
		COMUM( R.layout.lista_pedido_item_dinamico_comum ),
		PIZZA( R.layout.lista_pedido_item_dinamico_pizza ),
		COMBO( R.layout.lista_pedido_item_dinamico_combo ),
		MONTAGEM_REFEICAO( R.layout.lista_pedido_item_dinamico_montagem );

		private final int mResId;

		Tipo( int resId ) {
			mResId = resId;
		}

		public int getResId() {
			return mResId;
		}
	}

	private final Tipo mTipo;

	public PedidoItemDinamico( Tipo pTipo ) {
		mTipo = pTipo;
	}

	public Tipo getTipo() {
		return mTipo;
	}

	//TIPO COMBO É GENÉRICO
	public static class PedidoItemDinamicoCombo extends PedidoItemDinamico {
		private final ArrayList<Item> mItens = new ArrayList<>();

		public PedidoItemDinamicoCombo() {
			super( Tipo.COMBO );
		}

		public ArrayList<Item> getItens() {
			return mItens;
		}

		/**
		 * Builds a new list on each call, in Item order. Adding to or removing from it leaves
		 * mItens unchanged.
		 */
		public ArrayList<PedidoItemGourmet> getPedidoItens() {
			ArrayList<PedidoItemGourmet> result = new ArrayList<>();
			for( int i = 0; i < mItens.size(); i++ ) {
				result.add( mItens.get( i ).getPedidoItemGorumet() );
			}
			return result;
		}

		/**
		 * An item belongs to the combo if its stored grouping id equals the grouping's id or it
		 * holds this same grouping instance. The second test covers items whose grouping id is
		 * null.
		 */
		public static ArrayList<PedidoItemGourmet> getComboItens( PedidoGourmet pPedidoGourmet,
		                                                          PedidoItemAgrupamento pAgrupamento ) {
			ArrayList<PedidoItemGourmet> result = new ArrayList<>();
			for( int i = 0; i < pPedidoGourmet.getPedidoItens().size(); i++ ) {
				// The cast throws ClassCastException if the order holds an item of another type.
				PedidoItemGourmet pedidoItem = (PedidoItemGourmet) pPedidoGourmet.getPedidoItens().get( i );
				// The id test calls pAgrupamento.getId() whenever the item has an id, so a null
				// pAgrupamento throws there. The second test compares by reference.
				if( (pedidoItem.getAgrupamentoInteger() != null &&
				     pedidoItem.getAgrupamentoInteger().equals(pAgrupamento.getId())) ||
				    (pedidoItem.getAgrupamento() == pAgrupamento)) {
					result.add( pedidoItem );
				}
			}
			return result;
		}

		public static class Item {
			private PedidoItemGourmet mPedidoItemGorumet;

			public Item( PedidoItemGourmet pPedidoItemGourmet ) {
				mPedidoItemGorumet = pPedidoItemGourmet;
			}

			public PedidoItemGourmet getPedidoItemGorumet() {
				return mPedidoItemGorumet;
			}

			public void setPedidoItemGorumet( PedidoItemGourmet pPedidoItemGourmet ) {
				mPedidoItemGorumet = pPedidoItemGourmet;
			}
		}

	}

	//TIPO COMUM É GENÉRICO
	public static class PedidoItemDinamicoComum extends PedidoItemDinamico {
		private PedidoItemGourmet mPedidoItem;

		/**
		 * Leaves the item null until setPedidoItem. This lets subclasses pick another Tipo.
		 */
		public PedidoItemDinamicoComum( Tipo pTipo ) {
			super( pTipo );
		}

		public PedidoItemDinamicoComum( PedidoItemGourmet pPedidoItem ) {
			super( Tipo.COMUM );
			mPedidoItem = pPedidoItem;
		}

		public PedidoItemGourmet getPedidoItem() {
			return mPedidoItem;
		}

		public void setPedidoItem( PedidoItemGourmet pPedidoItem ) {
			mPedidoItem = pPedidoItem;
		}
	}

	public static class PedidoItemDinamicoMontagem extends PedidoItemDinamicoComum {
		/**
		 * Hides the inherited field. The overrides below read and write only this one, so the
		 * parent's mPedidoItem stays null for this type.
		 */
		private PedidoItemGourmet mPedidoItem;

		public PedidoItemDinamicoMontagem( PedidoItemGourmet pPedidoItem ) {
			super( Tipo.MONTAGEM_REFEICAO );
			mPedidoItem = pPedidoItem;
		}

		@Override
		public PedidoItemGourmet getPedidoItem() {
			return mPedidoItem;
		}

		@Override
		public void setPedidoItem( PedidoItemGourmet pPedidoItem ) {
			mPedidoItem = pPedidoItem;
		}
	}

	public static class PedidoItemDinamicoPizza extends PedidoItemDinamico {
		private Pizza mPizza;
		/**
		 * Holds the pizza's grouping separately from the Pizza, set independently through
		 * setAgrupamento.
		 */
		private PedidoItemAgrupamento mAgrupamento;

		public PedidoItemDinamicoPizza() {
			super( Tipo.PIZZA );
		}

		public Pizza getPizza() {
			return mPizza;
		}

		public void setPizza( Pizza pPizza ) {
			mPizza = pPizza;
		}

		public PedidoItemAgrupamento getAgrupamento() {
			return mAgrupamento;
		}

		public void setAgrupamento( PedidoItemAgrupamento pAgrupamento ) {
			mAgrupamento = pAgrupamento;
		}
	}
}
