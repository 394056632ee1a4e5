/*
 * Holds the inputs and the running state of one ControlePedido flow: the order kind, the optional
 * table, tab, order number and client filters, plus the order ID, delivery address and counter
 * flag that are filled in along the way. A null filter means no narrowing.
 */
package br.com.syrotix.gourmet.controle;

import melbeTec.model.pedido.Pedido;

public class ControlePedidoParametros {

    protected Integer PedidoID;
    protected Pedido.GourmetTipo Tipo;
    protected Integer MesaNro;
    protected String ComandaNro;
    protected Integer ClienteID;
    protected String  PedidoNro;
    protected Integer EnderecoEntregaID;
    protected Boolean DeliveryBalcao;

    /**
     * The order number comes before the client ID in the arguments. The address ID starts at 0 and
     * the counter flag at false, which novoPedido reads as "no address chosen yet"; PedidoID stays
     * null until an order is chosen or created.
     */
    public ControlePedidoParametros(Pedido.GourmetTipo pTipo, Integer pMesaNro, String pComandaNro, String pPedidoNro, Integer pClienteID) {
        this.Tipo = pTipo;
        this.MesaNro = pMesaNro;
        this.ComandaNro = pComandaNro;
        this.ClienteID = pClienteID;
        this.PedidoNro = pPedidoNro;
        this.EnderecoEntregaID = 0;
        this.DeliveryBalcao = false;
    }

    public Pedido.GourmetTipo getTipo() {
        return this.Tipo;
    }

    public void setTipo(Pedido.GourmetTipo pTipo) {
        this.Tipo = pTipo;
    }

    public Integer getMesaNro() {
        return this.MesaNro;
    }

    public void setMesaNro(Integer pMesaNro) {
        this.MesaNro = pMesaNro;
    }

    public String getComandaNro() {
        return this.ComandaNro;
    }

    public void setComandaNro(String pComandaNro) {
        this.ComandaNro = pComandaNro;
    }

    public String getPedidoNro() { return this.PedidoNro; }

    public void setPedidoNro(String pPedidoNro) { this.PedidoNro = pPedidoNro; }

    public Integer getPedidoID() {
        return this.PedidoID;
    }

    public void setPedidoID(Integer pPedidoID) {
        this.PedidoID = pPedidoID;
    }

    public Integer getClienteID() {
        return this.ClienteID;
    }

    public void setClienteID(Integer pClienteID) {
        this.ClienteID = pClienteID;
    }

    public Integer getEnderecoEntregaID() {
        return this.EnderecoEntregaID;
    }

    public void setEnderecoEntregaID(Integer pEnderecoEntregaID) {
        this.EnderecoEntregaID = pEnderecoEntregaID;
    }

    public Boolean isDeliveryBalcao() {
        return DeliveryBalcao;
    }

    public void setDeliveryBalcao(Boolean pDeliveryBalcao) {
        DeliveryBalcao = pDeliveryBalcao;
    }
}
