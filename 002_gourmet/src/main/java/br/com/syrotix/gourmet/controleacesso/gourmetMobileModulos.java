/*
 * Declares the mobile app's access-control modules as shared constants. Each one is a ModuloAcesso
 * built from an identifier string and a readable description, so other code can use these fields
 * instead of repeating the strings.
 */
package br.com.syrotix.gourmet.controleacesso;

import melbeTec.controleacesso.ModuloAcesso;

public class gourmetMobileModulos {

    /**
     * This is the only identifier that is a package file name. Every other entry uses the
     * "GGourmetMobile" prefix.
     */
    public static final ModuloAcesso SysModulo_GourmetMobile = new ModuloAcesso("gourmetMobile.apk", "Acesso ao Gourmet Mobile (Tablet)");

    public static final ModuloAcesso SysModulo_Parametros = new ModuloAcesso("GGourmetMobileParametros", "Acesso ao Parametros");

    public static final ModuloAcesso SysModulo_Cliente = new ModuloAcesso("GGourmetMobileCliente", "Acesso ao Cadastro de Cliente");

    public static final ModuloAcesso SysModulo_Mesa = new ModuloAcesso("GGourmetMobileMesa", "Acesso a Mesa");

    public static final ModuloAcesso SysModulo_Comanda = new ModuloAcesso("GGourmetMobileComanda", "Acesso a Comanda");

    public static final ModuloAcesso SysModulo_Balcao = new ModuloAcesso("GGourmetMobileBalcao", "Acesso ao Balc\u00e3o");

    public static final ModuloAcesso SysModulo_Delivery = new ModuloAcesso("GGourmetMobileDelivery", "Acesso ao Delivery");

    public static final ModuloAcesso SysModulo_Cardapio = new ModuloAcesso("GGourmetMobileCardapio", "Acesso ao Card\u00e1pio");

    public static final ModuloAcesso SysModulo_Replicacao = new ModuloAcesso("GGourmetMobileReplicacao", "Acesso a Replica\u00e7\u00e3o");

    public static final ModuloAcesso SysModulo_BaixaPedido = new ModuloAcesso("GGourmetMobileBaixaPedido", "Acesso a Baixa de Pedido");

    /**
     * The field name and the identifier string passed to ModuloAcesso differ here, unlike the
     * other entries.
     */
    public static final ModuloAcesso SysModulo_FuncLiberarCancelCozinha = new ModuloAcesso("GGourmetMobileCancelarItemImpressoCozinha", "Cancelar Item j\u00e1 Impresso na cozinha");
}
