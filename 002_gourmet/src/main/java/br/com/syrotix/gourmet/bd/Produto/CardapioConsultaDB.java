/*
 * Builds the SQLite text for the menu listing as one UNION ALL of four SELECTs: plain products,
 * product grades, combos and meal assemblies, each returning the same fourteen columns. Callers
 * set the filter fields through the setters, and getSQL reads them on every call to add conditions
 * to all four branches. limpaFiltro restores the fields' initial values. Each row carries
 * TIPO_REGISTRO, the ordinal of a RegistroTipo constant, which pairs the row with a layout
 * resource.
 */
package br.com.syrotix.gourmet.bd.Produto;

import bindroid.trackable.TrackableField;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.produto.ProdutoCombo;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet.ProdutoTipoRefeicao;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.basedados.br.sistema.BaseConsulta;

import melbeTec.model.produto.Produto;
import melbeTec.model.produto.ProdutoLoockup.ProdutoStatus;

public class CardapioConsultaDB
        extends BaseConsulta {

    /*************************************************************************************************
     * Propriedades da Consulta para Filtros
     */
    private final TrackableField<String > FiltroTexto          = new TrackableField<>(null);
    /**
     * Filters are held in bindroid TrackableFields so bindings can observe them. A null GrupoId
     * leaves the group open. A value keeps only products and grades of that group and drops every
     * combo and assembly row.
     */
    private final TrackableField<Integer> GrupoId              = new TrackableField<>(null);
    /**
     * Concatenated straight into the PRODUTO_PRECO joins of the product and grade branches. While
     * it is null the text reads FK_TABELA_PRECO = null, which matches no row, so VALOR comes out 0
     * for every product and grade item.
     */
    private final TrackableField<Integer> TabelaPrecoId        = new TrackableField<>(null);
    /**
     * When true, keeps only products and grades whose subgroup has no group, including those with
     * no subgroup at all, since PS is left-joined; combos and assemblies are not affected.
     */
    private final TrackableField<Boolean> FiltrarGrupoNull     = new TrackableField<>(false);
    /**
     * Null allows every meal type the branches admit. A value narrows products and grades to that
     * type, and keeps combos only for COMBO and assemblies only for MONTAGEM_REFEICAO.
     */
    private final TrackableField<ProdutoTipoRefeicao> TipoRefeicao = new TrackableField<>(null);

    /*************************************************************************************************
     * Limpa o Filtro da Consulta
     */
    public void limpaFiltro() {
        // Gives back the same values as the field initializers, so the next query lists all active
        // items. The price table is cleared too and must be set again for prices to show.
        this.setFiltroTexto  (null);
        this.setGrupoId      (null);
        this.setTabelaPrecoId(null);
        this.setTipoRefeicao (null);
        this.setFiltrarGrupoNull(false);
    }

    /*************************************************************************************************
     * Métodos MAIN da Consulta
     */
    @Override protected String getFiltro () { return null; }
    @Override protected String getHaving () { return null; }
    @Override protected String getOrdem  () { return null; }
    @Override protected String getGroupBy() { return null; }

    /**
     * Builds the four SELECT texts and one filter string per branch, then appends each filter and
     * its GROUP BY after the branch's trailing WHERE and joins the branches with UNION ALL. All
     * four select lists must keep the same fourteen-column order, because UNION ALL matches
     * columns by position and the result names come from the first SELECT.
     */
    @Override
    protected String getSQL() {
        // One row per active product. The barcode join repeats a product once per code, so
        // grouping on the first twelve columns folds those rows and MAX keeps the greatest code.
        // FOTO prefers the small image, and FOTO_REDIMENSIONAR is 'S' whenever FOTO_LOW is null,
        // which includes products with no principal image.
        String SelectProduto =
                "SELECT P._ID,                                                                                 "+
                "       P.DESCRICAO,                                                                           "+
                "       P.TIPO,                                                                                "+
                "       P.TIPO_REFEICAO,                                                                       "+
                "       ("+ RegistroTipo.PRODUTO.ordinal() +")TIPO_REGISTRO,                                   "+
                "       COALESCE(PI.FOTO_LOW, PI.FOTO)FOTO,                                                    "+
                "       (CASE WHEN PI.FOTO_LOW IS NULL THEN 'S' ELSE 'N' END)FOTO_REDIMENSIONAR,               "+
                "       PR.DESCRICAO_PRATO,                                                                    "+
                "       ('')TAMANHO_ID,                                                                        "+
                "       ('')TAMANHO_DESCRICAO,                                                                 "+
                "       COALESCE(PP.VALOR, 0)VALOR,                                                            "+
                "       (P.GUARNICOES)GUARNICOES,                                                              "+
                "       ( SELECT COUNT(_ID) FROM PRODUTO_GUARNICOES WHERE FK_PRODUTO_PRINCIPAL = P._ID )QTD_GUARNICOES, " +
                "       MAX(PCBAR.CODIGO_BARRA)CODIGO_BARRA                                                                          "+
                "  FROM PRODUTO P                                                                              "+
                "LEFT JOIN PRODUTO_CODIGO_BARRA PCBAR ON (P ._ID = PCBAR.FK_PRODUTO)                           "+
                "LEFT JOIN PRODUTO_IMAGEM       PI    ON (P ._ID = PI   .FK_PRODUTO AND PI.PRINCIPAL = 'S') "+
                "LEFT JOIN PRODUTO_REFEICAO     PR    ON (P ._ID = PR   .FK_PRODUTO)                          "+
                "LEFT JOIN PRODUTO_SUBGRUPO     PS    ON (PS._ID = P    .FK_PRODUTO_SUBGRUPO)                 "+
                "LEFT JOIN PRODUTO_PRECO        PP    ON (P ._ID = PP   .FK_PRODUTO AND PP.FK_TABELA_PRECO = "+getTabelaPrecoId()+")"+
                " WHERE "
                ;

        // One row per grade: each grade item is joined to its product, size and price, and
        // GROUP_CONCAT folds columns 9 to 11 into one '|'-separated value per item. For example,
        // two items with sizes P and G priced 20 and 30 yield values like 'P|G' and '20|30'. The
        // photo is the principal image of one active item's product, picked by LIMIT 1 with no
        // ordering.
        String SelectGrade =
                "SELECT PG._ID,                                                                                 "+
                "       PG.DESCRICAO,                                                                           "+
                "       PG.TIPO,                                                                                "+
                "       PG.TIPO_REFEICAO,                                                                       "+
                "       ("+ RegistroTipo.PRODUTO_GRADE.ordinal() +")TIPO_REGISTRO,                              "+
                "       COALESCE(PI.FOTO_LOW, PI.FOTO)FOTO,                                                     "+
                "       (CASE WHEN PI.FOTO_LOW IS NULL THEN 'S' ELSE 'N' END)FOTO_REDIMENSIONAR,                "+
                "       PG.DESCRICAO_PRATO,                                                                     "+
                "       (GROUP_CONCAT(COALESCE(PT._ID, 0), '|'))TAMANHO_ID,                                     "+
                "       (GROUP_CONCAT(COALESCE(PT.TAMANHO, ''), '|'))TAMANHO_DESCRICAO,                         "+
                "       (GROUP_CONCAT(COALESCE(PP.VALOR, 0), '|'))VALOR,                                        "+
                "       (PG.GUARNICOES)GUARNICOES,  " +
                "       ( SELECT COUNT(_ID) FROM PRODUTO_GRADE_GUARNICAO WHERE FK_PRODUTO_GRADE_PRINCIPAL = PG._ID )QTD_GUARNICOES," +
                "       (0)CODIGO_BARRA                                                                              "+
                "  FROM PRODUTO_GRADE PG                                                                       "+
                "LEFT  JOIN PRODUTO_SUBGRUPO        PS    ON (PS._ID = PG.FK_PRODUTO_SUBGRUPO)               "+
                "INNER JOIN PRODUTO_GRADE_ITEM      PGI   ON (PGI.FK_PRODUTO_GRADE = PG._ID)                 "+
                "INNER JOIN PRODUTO                 PRO   ON (PGI.FK_PRODUTO = PRO._ID)                      "+
                "INNER JOIN PRODUTO_TAMANHO         PT    ON (PT._ID = PGI.FK_PRODUTO_TAMANHO)               "+
                "LEFT  JOIN PRODUTO_PRECO           PP    ON (PGI.FK_PRODUTO = PP.FK_PRODUTO AND PP.FK_TABELA_PRECO = "+getTabelaPrecoId()+")     "+
                "LEFT  JOIN PRODUTO_IMAGEM          PI    ON (PI.FK_PRODUTO = (SELECT PGI2.FK_PRODUTO "+
                "                                                                   FROM PRODUTO_GRADE_ITEM PGI2 "+
                "                                                                   INNER JOIN PRODUTO PRO2 ON (PRO2._ID = PGI2.FK_PRODUTO) "+
                "                                                                  WHERE (PGI2.FK_PRODUTO_GRADE = PG._ID) "+
                "                                                                     AND (PRO2.STATUS = "+ ProdutoStatus.ATIVO.ordinal() +") "+
                "                                                                   LIMIT 1) AND (PI.PRINCIPAL = 'S')) "+
                " WHERE "
                ;

        // Combos and assemblies both read PRODUTO_COMBO and are told apart only by the PC.TIPO
        // conditions added near the end of getSQL. Fixed TIPO, TIPO_REFEICAO and garnish values
        // keep the columns aligned with the other branches. VALOR_TOTAL gives the price and
        // CODIGO_COMBO fills the barcode column.
        String SelectCombo =
                "SELECT PC._ID,                                                                                 "+
                "       PC.DESCRICAO,                                                                           "+
                "       ("+Produto.ProdutoTipo.REVENDA.ordinal()+")TIPO,                                        "+
                "       ("+ProdutoTipoRefeicao.COMBO.ordinal()+")TIPO_REFEICAO,                                 "+
                "       ("+ RegistroTipo.PRODUTO_COMBO.ordinal() +")TIPO_REGISTRO,                              "+
                "       COALESCE(PC.FOTO_LOW, PC.FOTO)FOTO,                                                     "+
                "       (CASE WHEN PC.FOTO_LOW IS NULL THEN 'S' ELSE 'N' END)FOTO_REDIMENSIONAR,                "+
                "       ('DESC')DESCRICAO_PRATO,                                                                "+
                "       ('')TAMANHO_ID,                                                                         "+
                "       ('')TAMANHO_DESCRICAO,                                                                  "+
                "       (PC.VALOR_TOTAL)VALOR,                                                                  "+
                "       (0)GUARNICOES,                                                                          "+
                "       (0)QTD_GUARNICOES,                                                                      "+
                "       (PC.CODIGO_COMBO)CODIGO_BARRA                                                           "+
                "  FROM PRODUTO_COMBO PC                                                                        "+
                " WHERE                                                                                         "
                ;

        // Same columns as the combo branch, except that TIPO_REFEICAO and TIPO_REGISTRO mark the
        // row as a meal assembly.
        String SelectMontagem =
                "SELECT PC._ID,                                                                                 "+
                "       PC.DESCRICAO,                                                                           "+
                "       ("+Produto.ProdutoTipo.REVENDA.ordinal()+")TIPO,                                        "+
                "       ("+ProdutoTipoRefeicao.MONTAGEM_REFEICAO.ordinal()+")TIPO_REFEICAO,                     "+
                "       ("+ RegistroTipo.MONTAGEM_REFEICAO.ordinal() +")TIPO_REGISTRO,                          "+
                "       COALESCE(PC.FOTO_LOW, PC.FOTO)FOTO,                                                     "+
                "       (CASE WHEN PC.FOTO_LOW IS NULL THEN 'S' ELSE 'N' END)FOTO_REDIMENSIONAR,                "+
                "       ('DESC')DESCRICAO_PRATO,                                                                "+
                "       ('')TAMANHO_ID,                                                                         "+
                "       ('')TAMANHO_DESCRICAO,                                                                  "+
                "       (PC.VALOR_TOTAL)VALOR,                                                                  "+
                "       (0)GUARNICOES,                                  " +
                "       (0)QTD_GUARNICOES,                                                                             " +
                "       (PC.CODIGO_COMBO)CODIGO_BARRA                                                           "+
                "  FROM PRODUTO_COMBO PC                                                                        "+
                " WHERE                                                                                         "
                ;

        // The first call gives each branch an active-status condition, so the WHERE that ends
        // every SELECT text is always followed by a condition.
        String strPro = "";
        strPro = BaseDadosUtil.SetFiltroInteger ("P.STATUS", strPro, ProdutoStatus.ATIVO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        // Pizza, sweet pizza and portion products are left out here, and the grade branch admits
        // only those types, so they appear through their grades rather than as single products.
        // Ingredient and meal-assembly products are left out entirely.
        strPro = BaseDadosUtil.SetFiltroIntegerNotIn("P.TIPO_REFEICAO", strPro, new Integer[]{ProdutoTipoRefeicao.INGREDIENTE.ordinal(), ProdutoTipoRefeicao.PIZZA.ordinal(), ProdutoTipoRefeicao.PIZZA_DOCE.ordinal(), ProdutoTipoRefeicao.PORCAO.ordinal(), ProdutoTipoRefeicao.MONTAGEM_REFEICAO.ordinal()});
        // Consumption, raw-material and meal-ingredient product types are never listed; the grade
        // branch applies the same exclusion to PG.TIPO.
        strPro = BaseDadosUtil.SetFiltroIntegerNotIn("P.TIPO", strPro, new Integer[]{Produto.ProdutoTipo.CONSUMO.ordinal(), Produto.ProdutoTipo.MATERIA_PRIMA.ordinal(), Produto.ProdutoTipo.REFEICAO_INGREDIENTES.ordinal()});

        String strGra = "";
        strGra = BaseDadosUtil.SetFiltroInteger("PG.STATUS", strGra, ProdutoStatus.ATIVO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        // Drops inactive items inside an active grade, so sizes and prices list active items only.
        // A grade with no active item yields no row at all.
        strGra = BaseDadosUtil.SetFiltroInteger("PRO.STATUS", strGra, ProdutoStatus.ATIVO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        strGra = BaseDadosUtil.SetFiltroIntegerIn("PG.TIPO_REFEICAO", strGra, new Integer[]{ProdutoTipoRefeicao.PIZZA.ordinal(), ProdutoTipoRefeicao.PIZZA_DOCE.ordinal(), ProdutoTipoRefeicao.PORCAO.ordinal()});
        strGra = BaseDadosUtil.SetFiltroIntegerNotIn("PG.TIPO_REFEICAO", strGra, new Integer[]{ProdutoTipoRefeicao.INGREDIENTE.ordinal()});
        strGra = BaseDadosUtil.SetFiltroIntegerNotIn ("PG.TIPO", strGra, new Integer[]{Produto.ProdutoTipo.CONSUMO.ordinal(), Produto.ProdutoTipo.MATERIA_PRIMA.ordinal(), Produto.ProdutoTipo.REFEICAO_INGREDIENTES.ordinal()});

        String strCom = "";
        strCom = BaseDadosUtil.SetFiltroInteger("PC.STATUS", strCom, ProdutoStatus.ATIVO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);

        String strMon = BaseDadosUtil.SetFiltroInteger("PC.STATUS", strCom, ProdutoStatus.ATIVO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);

        if (getFiltroTexto() != null) {
            // Aspas simples duplicadas para o texto ficar dentro do literal SQL
            String filtroTexto = getFiltroTexto().replace("'", "''");
            // The LIKE patterns use the text as typed, so % and _ act as wildcards. Each pair is
            // bracketed so it only narrows the filters before it.
            strPro = BaseDadosUtil.SetFiltro( "((P.DESCRICAO LIKE '%" +filtroTexto +"%') OR (PCBAR.CODIGO_BARRA LIKE '%" +filtroTexto + "%'))", strPro );
            strGra = BaseDadosUtil.SetFiltro( "((PG.DESCRICAO LIKE '%"+filtroTexto +"%') OR (CODIGO_BARRA LIKE '%"       +filtroTexto +"%'))", strGra );
            // Combos and assemblies match the text against their description or CODIGO_COMBO, the
            // value they show as barcode.
            strCom = BaseDadosUtil.SetFiltro( "((PC.DESCRICAO LIKE '%"+filtroTexto +"%') OR (PC.CODIGO_COMBO LIKE '%"  +filtroTexto +"%'))", strCom );
            strMon = BaseDadosUtil.SetFiltro( "((PC.DESCRICAO LIKE '%"+filtroTexto +"%') OR (PC.CODIGO_COMBO LIKE '%"  +filtroTexto +"%'))", strMon );
        }

        // Only products and grades carry a subgroup, and so a group. With a group chosen, '0 = 1'
        // empties the combo and assembly branches while their SELECTs stay in the union.
        if (getGrupoId() != null) {
            strPro = BaseDadosUtil.SetFiltroInteger( "PS.FK_PRODUTO_GRUPO", strPro, getGrupoId(), BaseDadosUtil.FiltroIntegerTipo.IGUAL );
            strGra = BaseDadosUtil.SetFiltroInteger( "PS.FK_PRODUTO_GRUPO", strGra, getGrupoId(), BaseDadosUtil.FiltroIntegerTipo.IGUAL );
            strCom = BaseDadosUtil.SetFiltro( "0 = 1", strCom );
            strMon = BaseDadosUtil.SetFiltro( "0 = 1", strMon );
        }

        if (getFiltrarGrupoNull()) {
            strPro = BaseDadosUtil.SetFiltro( "PS.FK_PRODUTO_GRUPO IS NULL", strPro );
            strGra = BaseDadosUtil.SetFiltro( "PS.FK_PRODUTO_GRUPO IS NULL", strGra );
        }

        // Example: with PIZZA chosen, products return nothing because they already exclude PIZZA,
        // grades keep only pizza grades, and combos and assemblies both get '0 = 1'.
        if (getTipoRefeicao() != null) {
            strPro = BaseDadosUtil.SetFiltroInteger( "P.TIPO_REFEICAO", strPro, getTipoRefeicao().ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL );
            strGra = BaseDadosUtil.SetFiltroInteger("PG.TIPO_REFEICAO", strGra, getTipoRefeicao().ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL );

            if (getTipoRefeicao() != ProdutoTipoRefeicao.COMBO) strCom = BaseDadosUtil.SetFiltro("0 = 1", strCom);
            if (getTipoRefeicao() != ProdutoTipoRefeicao.MONTAGEM_REFEICAO) strMon = BaseDadosUtil.SetFiltro("0 = 1", strMon);
        }

        // Applied whatever the other filters are; this is what separates combo rows from assembly
        // rows in the shared PRODUTO_COMBO table.
        strCom = BaseDadosUtil.SetFiltroInteger("PC.TIPO", strCom, ProdutoCombo.ComboTipo.COMBO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        strMon = BaseDadosUtil.SetFiltroInteger("PC.TIPO", strMon, ProdutoCombo.ComboTipo.MONTAGEM_REFEICAO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);

        // Products group on columns 1 to 12, since column 13 is a correlated subquery and 14 is
        // the MAX aggregate. Grades leave out 9 to 11, the GROUP_CONCATs, and 13, the subquery.
        // Combos and assemblies group on all fourteen, which only merges identical rows.
        SelectProduto += strPro + " GROUP BY 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 ";
        SelectGrade   += strGra + " GROUP BY 1, 2, 3, 4, 5, 6, 7, 8, 12, 14 ";
        SelectCombo   += strCom + " GROUP BY 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 ";
        SelectMontagem+= strMon + " GROUP BY 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 ";

        // UNION ALL keeps every row without removing duplicates. The same _ID can occur in several
        // branches because each comes from its own table, so _ID together with TIPO_REGISTRO tells
        // rows apart.
        return SelectProduto + " UNION ALL " + SelectGrade + " UNION ALL " + SelectCombo + " UNION ALL " + SelectMontagem;
    }

    /*************************************************************************************************
     * Bloco de Getters/Setters
     */
    public String getFiltroTexto     () { return FiltroTexto.get()         ; }
    public void   setFiltroTexto     (String    filtroTexto     ) { FiltroTexto     .set(filtroTexto); }
    public Integer getGrupoId        () { return GrupoId.get()             ; }
    public void   setGrupoId         (Integer   grupoId            ) { GrupoId         .set(grupoId) ; }
    public Integer getTabelaPrecoId  () { return TabelaPrecoId.get()       ; }
    public void   setTabelaPrecoId   (Integer   tabelaPrecoId      ) { TabelaPrecoId   .set(tabelaPrecoId); }
    public Boolean getFiltrarGrupoNull() { return FiltrarGrupoNull.get()   ; }
    /**
     * Pass only true or false: getSQL tests this value directly, and a null would throw
     * NullPointerException on unboxing.
     */
    public void   setFiltrarGrupoNull(Boolean   filtrarGrupoNull   ) { FiltrarGrupoNull.set(filtrarGrupoNull); }
    public ProdutoTipoRefeicao getTipoRefeicao() { return TipoRefeicao.get(); }
    public void setTipoRefeicao(ProdutoTipoRefeicao refeicao) { this.TipoRefeicao.set(refeicao); }

    /*************************************************************************************************
     * Enum Tipo de Registro que a Consulta Trouxe.
     */
    public enum RegistroTipo {

        /**
         * Each constant pairs a row kind with its list layout. getSQL writes ordinal() as
         * TIPO_REGISTRO, so reordering these constants changes the number stored for each kind.
         */
        PRODUTO(R.layout.lista_cardapio),
        PRODUTO_GRADE(R.layout.lista_cardapio_grade),
        PRODUTO_COMBO(R.layout.lista_cardapio_combo),
        MONTAGEM_REFEICAO(R.layout.lista_cardapio_montagem);

        private final int mResId;

        RegistroTipo(int resId) { mResId = resId; }
        public  int  getResId() { return mResId;  }
    }
}
