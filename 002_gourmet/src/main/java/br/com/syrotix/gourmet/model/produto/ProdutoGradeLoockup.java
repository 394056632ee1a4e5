/*
 * Holds one row of the PRODUTO_GRADE table as trackable fields and loads it, together with its
 * related lists, through CarregarProdutoGrade. That method builds a filter from whichever of id,
 * reference, barcode and internal product code are given, runs SELECT_GRADE through LoadDB, and
 * then fills the garnish list, the add-on list and the product list using the loaded row's id.
 * Each fill step clears its list first, so a failed load leaves all of them empty rather than
 * holding another grade's entries. The list getters hand out the live ArrayList fields, so callers
 * that change them change this object.
 */
package br.com.syrotix.gourmet.model.produto;

import android.database.Cursor;
import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.gourmet.bd.Produto.ProdutoGradeGuarnicaoBD;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.BaseDadosUtil;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.bd.produto.ProdutoDB;
import melbeTec.model.produto.Produto;
import melbeTec.model.produto.ProdutoLoockup;

import java.util.ArrayList;

@ORMTable(TableName = "PRODUTO_GRADE")
public class ProdutoGradeLoockup extends BaseCadastro {

    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    private TrackableField<Integer> Id;
    
    @ORMField(FieldName = "referencia", Tamanho = 20, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    private TrackableField<String> Referencia;
    
    @ORMField(FieldName = "descricao", Tamanho = 20, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    private TrackableField<String> Descricao;
    
    @ORMField(FieldName = "status", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    private TrackableField<ProdutoLoockup.ProdutoStatus> Status;

    @ORMField(FieldName = "tipo", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    private TrackableField<Produto.ProdutoTipo> Tipo;

    @ORMField(FieldName = "tipo_refeicao", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<ProdutoLoockupGourmet.ProdutoTipoRefeicao> tipo_refeicao;
    @ORMField(FieldName = "guarnicoes", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> guarnicoes;
    
    /**
     * Filled only by setGuarnicoesAdicionaisIngredientes with produto_grade_guarnicao rows of type
     * GUARNICAO whose garnish product is active; Adicionais gets the ADICIONAL rows the same way.
     */
    private ArrayList<ProdutoGradeGuarnicao> Guanicoes;
    private ArrayList<ProdutoGradeGuarnicao> Adicionais;

    /**
     * Active products linked to this grade through produto_grade_item, filled by setProduto after
     * each load attempt.
     */
    private ArrayList<Produto> mProdutos;

    /**
     * Id starts at 0, the same value CarregarProdutoGrade treats as "no id filter".
     */
    public ProdutoGradeLoockup() {
        Id = new TrackableField<>(0);
        Referencia = new TrackableField<>(null);
        Descricao = new TrackableField<>(null);
        Status = new TrackableField<>(ProdutoLoockup.ProdutoStatus.ATIVO);
        Tipo = new TrackableField<>(Produto.ProdutoTipo.REVENDA);
        tipo_refeicao = new TrackableField<>(ProdutoLoockupGourmet.ProdutoTipoRefeicao.OUTROS);
        guarnicoes = new TrackableField<>(0);
        Guanicoes = new ArrayList<>();
        Adicionais = new ArrayList<>();
        mProdutos = new ArrayList<>();
    }

    public Integer getId() {
        return Id.get();
    }

    public void setId(Integer id) {
        Id.set(id);
    }

    public String getReferencia() {
        return Referencia.get();
    }

    public void setReferencia(String referencia) {
        Referencia.set(referencia);
    }

    public String getDescricao() {
        return Descricao.get();
    }

    public void setDescricao(String descricao) {
        Descricao.set(descricao);
    }

    public ProdutoLoockup.ProdutoStatus getStatus() {
        return Status.get();
    }

    public void setStatus(ProdutoLoockup.ProdutoStatus status) {
        Status.set(status);
    }
    
    /**
     * Calls ordinal() on the stored value, so a status set to null makes this throw a
     * NullPointerException.
     */
    public Integer getStatusInteger() {
        return Status.get().ordinal();
    }

    /**
     * The argument indexes ProdutoStatus.values(), so a null throws on unboxing and a value
     * outside 0..values().length-1 throws ArrayIndexOutOfBoundsException.
     */
    public void setStatusInteger(Integer status) {
        Status.set(ProdutoLoockup.ProdutoStatus.values()[status]);
    }

    public Produto.ProdutoTipo getTipo() {
        return Tipo.get();
    }

    public void setTipo(Produto.ProdutoTipo tipo) {
        Tipo.set(tipo);
    }
    
    public Integer getTipoInteger() {
        return Tipo.get().ordinal();
    }

    public void setTipoInteger(Integer tipo) {
        Tipo.set(Produto.ProdutoTipo.values()[tipo]);
    }

    public ProdutoLoockupGourmet.ProdutoTipoRefeicao getTipo_refeicao() {
        return tipo_refeicao.get();
    }

    public void setTipo_refeicao(ProdutoLoockupGourmet.ProdutoTipoRefeicao tipo) {
        tipo_refeicao.set(tipo);
    }

    public Integer getTipo_refeicaoInteger() {
        return tipo_refeicao.get().ordinal();
    }

    public int getProdutoCount() {
        return mProdutos.size();
    }

    /**
     * The index must lie in 0..getProdutoCount()-1; the list is only filled by a successful
     * CarregarProdutoGrade.
     */
    public Produto getProduto(int index) {
        return mProdutos.get(index);
    }

    public void setTipo_refeicaoInteger(Integer tipo) {
        tipo_refeicao.set(ProdutoLoockupGourmet.ProdutoTipoRefeicao.values()[tipo]);
    }

    public ArrayList<ProdutoGradeGuarnicao> getGuanicoes() {
        return Guanicoes;
    }

    public ArrayList<ProdutoGradeGuarnicao> getAdicionais() {
        return Adicionais;
    }
    
    /**
     * Returns the LoadDB result and, whether it is true or false, rebuilds the three related lists
     * to match it.
     */
    public boolean CarregarProdutoGrade(Integer id, String referencia, String codigoBarra, Integer codigoInterno) throws Exception
    {
        String Select = "";
        String Where = "";
        
        // The call is rejected only when all four keys are missing; blank strings count as
        // missing, but an id or internal code of 0 counts as given.
        if (id == null && (referencia == null || referencia.trim().equalsIgnoreCase("")) && (codigoBarra == null || codigoBarra.trim().equalsIgnoreCase("")) && codigoInterno == null) {
            throw new Exception("É obrigatoria a digitação da Referencia ou do Codigo Interno!");
        }
        
        // An id of 0 adds no filter, so it behaves like an absent id after passing the check
        // above.
        if (id != null && id != 0) {
            Where = BaseDadosUtil.SetFiltroInteger("PG._ID", Where, id, BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        }
        
        // The column is trimmed in SQL and the value in Java, so " AB1 " matches a stored "AB1 "
        // as well as "AB1".
        if (referencia != null && !referencia.trim().equalsIgnoreCase("")) {
            Where = BaseDadosUtil.SetFiltroString("TRIM(PG.REFERENCIA)", Where, referencia.trim(), BaseDadosUtil.FiltroStringTipo.IGUAL);
        }
        
        if (codigoBarra != null && !codigoBarra.trim().equalsIgnoreCase("")) {
            Where = BaseDadosUtil.SetFiltroString("PCB.CODIGO_BARRA", Where, codigoBarra.trim(), BaseDadosUtil.FiltroStringTipo.IGUAL);
        }
        
        // The internal code is folded in last, only when it is non-zero, as a filter on the joined
        // product id. For example, referencia "AB1" with codigoInterno 5 gives a reference filter
        // and a PRO._ID filter of 5, both combined by BaseDadosUtil.
        Select = SELECT_GRADE + " where " + (codigoInterno != null && codigoInterno != 0 ? BaseDadosUtil.SetFiltroInteger("PRO._ID", Where, codigoInterno, BaseDadosUtil.FiltroIntegerTipo.IGUAL) : Where);
        
        Log.d("CarregarProdutoGrade", Select);
        
        boolean Carregado = LoadDB(Select, null);
        
        // Runs after LoadDB because both fill steps read getId() from the loaded row.
        setGuarnicoesAdicionaisIngredientes(Carregado);
        setProduto(Carregado);
        
        return Carregado;
    }

    /**
     * Looks up the products of this grade that are ATIVO and loads each through ProdutoDB, keeping
     * only those that LoadProduto reports as loaded.
     */
    private void setProduto(boolean carregado) throws Exception {
        
        mProdutos.clear();
        
        if (!carregado) {
            mProdutos.clear();
            return;
        }
        
        String sql = "select pgi.fk_produto from produto_grade_item pgi " +
                     "inner join produto p on (pgi.fk_produto = p._id) " +
                     "where pgi.fk_produto_grade = ? and p.status = ?";
        
        // Status is passed as the ATIVO ordinal, so only products whose status column holds that
        // number are returned.
        Cursor cur = BaseDados.getInstance().select(sql, new String[] {getId().toString(), String.valueOf(ProdutoLoockup.ProdutoStatus.ATIVO.ordinal())});

        if (cur != null) {
            // The do-while reads the current row before calling moveToNext, so the returned cursor
            // must already sit on its first row.
            do {
                Produto produto = new Produto();
                if (ProdutoDB.getInstance().LoadProduto(cur.getInt(cur.getColumnIndex("pgi.fk_produto")), produto)) {
                    mProdutos.add(produto);
                }
            } while (cur.moveToNext());
            cur.close();
        }
        
        
    }

    /**
     * Runs the same query twice, first with the GUARNICAO type and then with ADICIONAL, each time
     * limited to this grade and to active garnish products; each found _id is turned into a full
     * object by ProdutoGradeGuarnicaoBD, and a null result is skipped.
     */
    private void setGuarnicoesAdicionaisIngredientes(boolean carregado) throws Exception {
        
        Guanicoes.clear();
        Adicionais.clear();
        
        if (!carregado) {
            return;
        }
        
        String sql = "select pg._ID from produto_grade_guarnicao pg " +
                     "inner join produto p on (pg.fk_produto_guarnicao = p._id) " +
                     "where pg.tipo = ? and pg.fk_produto_grade_principal = ? and p.status = ?";
        Cursor cur = BaseDados.getInstance().select(sql, new String[] {String.valueOf(ProdutoGuarnicao.ProdutoGuarnicaoTipo.GUARNICAO.ordinal()), String.valueOf(getId()), String.valueOf(ProdutoLoockup.ProdutoStatus.ATIVO.ordinal())});

        if (cur != null) {
            do {
                ProdutoGradeGuarnicao guarnicao = ProdutoGradeGuarnicaoBD.getInstance().getProdutoGradeGuarnicao(cur.getInt(cur.getColumnIndex("_id")));
                if (guarnicao != null) {
                    Guanicoes.add(guarnicao);
                }
            } while (cur.moveToNext());
            cur.close();
        }
        
        sql = "select pg._ID from produto_grade_guarnicao pg " +
              "inner join produto p on (pg.fk_produto_guarnicao = p._id) " +
              "where pg.tipo = ? and pg.fk_produto_grade_principal = ? and p.status = ?";
        
        // Same SQL text as the first query; only the tipo argument differs.
        cur = BaseDados.getInstance().select(sql, new String[] {String.valueOf(ProdutoGuarnicao.ProdutoGuarnicaoTipo.ADICIONAL.ordinal()), String.valueOf(getId()), String.valueOf(ProdutoLoockup.ProdutoStatus.ATIVO.ordinal())});

        if (cur != null) {
            do {
                ProdutoGradeGuarnicao adicional = ProdutoGradeGuarnicaoBD.getInstance().getProdutoGradeGuarnicao(cur.getInt(cur.getColumnIndex("_id")));
                if (adicional != null) {
                    Adicionais.add(adicional);
                }
            } while (cur.moveToNext());
            cur.close();
        }
        
    }

    /**
     * The left joins let a grade be found through its items' product ids or their barcodes; a
     * grade with several items or barcodes yields several rows, though only the PG columns are
     * selected.
     */
    private static final String SELECT_GRADE = "" +
            "SELECT PG.* " +
            "FROM PRODUTO_GRADE PG " +
            "LEFT JOIN PRODUTO_GRADE_ITEM   PGI ON (PG ._ID = PGI.FK_PRODUTO_GRADE) " +
            "LEFT JOIN PRODUTO              PRO ON (PRO._ID = PGI.FK_PRODUTO) " +
            "LEFT JOIN PRODUTO_CODIGO_BARRA PCB ON (PRO._ID = PCB.FK_PRODUTO) ";
    
}
