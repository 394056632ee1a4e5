/*
 * A side-dish line subtype that adds no behavior of its own.
 */
package br.com.syrotix.gourmet.model.pedido;

public class PedidoItemMontagemGuarnicaoGourmet extends PedidoItemGuarnicaoGourmet 
{
	
	/**
	 * Inicializadores
	 */
	public  PedidoItemMontagemGuarnicaoGourmet (){
		super();
	}

}
