/*
 * Carries a JUNTAR_MESA request: a destination order id, the source order ids and the current
 * user's id from ControleAcesso.
 */
package br.com.syrotix.gourmet.replicador.controle;

import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import melbeTec.controleacesso.ControleAcesso;

import java.util.ArrayList;

public class ControleReplicacaoJuntarMesa extends ControleReplicacao {
	private Integer 																PedidoID = 0;
	private ArrayList<Integer>														mList;
	
	public ControleReplicacaoJuntarMesa() {
		setMensagem("Juntando Mesas...");
		setTipo(ReplicadorSincronoRunnable.OperacaoTipo.JUNTAR_MESA);
	}

	public Integer getPedidoDestinoID() {
		// While the destination is 0, each call drops the first list entry, so this getter changes
		// state.
		if (PedidoID == 0) {
			mList.remove(0);
		}
		
		return PedidoID;
	}
	
	public Integer getUsuarioId(){
		return ControleAcesso.getInstance().getUser_current().getId(); 
		 
	}

	public void setPedidoDestinoID(Integer pPedidoID) {
		PedidoID = pPedidoID;
	}
	
	public ArrayList<Integer> getPedidoIds(){
		return mList;
	}
	
	/**
	 * With no destination yet (0), the first id becomes it and leaves the list: [5, 8, 9] gives
	 * destination 5 and sources [8, 9]. An empty list throws.
	 */
	public void setPedidosArray(ArrayList<Integer> pList){
		mList = pList;
		
		if(PedidoID == 0){
			setPedidoDestinoID(mList.get(0));
			mList.remove(0);
		}
	}
	
	public void addPedidoOrigem(Integer pPedidoOrigemID){
		mList.add(pPedidoOrigemID);
	}
	
}
