package br.com.syrotix.gourmet.model.produto;

import futura.android.basedados.br.orm.ORMTable;

@ORMTable(TableName = "produto_combo_opcao")
public class ProdutoMontagemOpcao extends ProdutoComboOpcao {

    /**
     * The item count must lie between the minimum and the maximum; a required option needs at
     * least one item.
     */
    public void validar(ProdutoMontagemOpcao opcao) throws Exception {
        if ( opcao.getTipo() == OpcaoTipo.OBRIGATORIO ){
            if (opcao.getItens().size()>0){
                //OK
            }else{
                throw new Exception("Essa opção é obrigatória");
            }
        }
        if ( opcao.getQtdMinima() > opcao.getItens().size() ){
            throw new Exception("Quantidade minima");
        }
        if ( opcao.getQtdMaxima() < opcao.getItens().size() ){
            throw new Exception("Quantidade maxima");
        }
    }

    /**
     * Every option of the montagem must be a ProdutoMontagemOpcao, otherwise the cast throws
     * ClassCastException.
     */
    public void validarOpcoes(ProdutoMontagem montagem) throws Exception {
        for (ProdutoComboOpcao opcao: montagem.getOpcoes()) {
            validar((ProdutoMontagemOpcao) opcao);
        }
    }
}
