/*
 * Holds the gourmet app's settings, mapped by the ORM to the parametros_gourmet table with primary
 * key 1 by default. A single lazily created instance is shared by everyone who calls getInstance.
 * Each setting is a TrackableField with a typed getter and setter. Most also have Integer
 * accessors that turn an enum into its ordinal and back, which suits storing or binding the value
 * as a number. The nested enums carry display labels through toString.
 */
package br.com.syrotix.gourmet.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.geral.CadastroLoockup;

/**
 * Classe usada para armazenar as configurações do APP GOURMET
 * */
@ORMTable(TableName = "parametros_gourmet")
public class ParametrosGourmet extends BaseCadastro {

    /**
     * Created on the first getInstance call. Until it is loaded from the table, the field
     * initializers below give its values.
     */
    private static ParametrosGourmet instace = null;

    /**
     * Primary key of the settings row; 1 unless it is changed with setId.
     */
    @ORMField(FieldName = "_id", ForeignKey = false, PrimaryKey = true, Tamanho = 0, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    private TrackableField<Integer> Id = new TrackableField<Integer>(1);

    @ORMField(FieldName = "pizza_valor", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    private TrackableField<ParametrosGourmetPizza> PizzaValor = new TrackableField<ParametrosGourmetPizza>(ParametrosGourmetPizza.MAIOR_VALOR);

    @ORMField(FieldName = "taxa_servico_utiliza", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    private TrackableField<TipoTaxaServicoUtilizaTipo> TaxaServico = new TrackableField<TipoTaxaServicoUtilizaTipo>(TipoTaxaServicoUtilizaTipo.UTILIZASIM);

    @ORMField(FieldName = "taxa_servico_percentual", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    private TrackableField<Float> TaxaServicoPercentual = new TrackableField<Float>((float)0);

    @ORMField(FieldName = "taxa_entrega_utiliza", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    private TrackableField<ParametrosGourmetSimNao> TaxaEntrega = new TrackableField<ParametrosGourmetSimNao>(ParametrosGourmetSimNao.SIM);

    @ORMField(FieldName = "taxa_entrega_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    private TrackableField<Float> TaxaEntregaValor = new TrackableField<Float>((float)0);

    @ORMField(FieldName = "taxa_couvert_utiliza", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    private TrackableField<TipoTaxaServicoUtilizaTipo> TaxaCouvert = new TrackableField<TipoTaxaServicoUtilizaTipo>(TipoTaxaServicoUtilizaTipo.UTILIZASIM);

    @ORMField(FieldName = "taxa_couvert_percentual", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    private TrackableField<Float> TaxaCouvertValor = new TrackableField<Float>((float)0);

    @ORMField(FieldName = "tipo_taxa_entrega", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    private TrackableField<TipoTaxaEntregaTipo> TipoTaxaEntrega = new TrackableField<TipoTaxaEntregaTipo>(TipoTaxaEntregaTipo.Fixa);

    /**
     * Every call returns the same object, so a change made through one caller is seen by all
     * others.
     */
    public static ParametrosGourmet getInstance() {
        if (instace == null)
            instace = new ParametrosGourmet();
        return instace;
    }

    /**
     * Construtor privado, usar getInstance
     */
    private ParametrosGourmet() {
    }

    /**
     * Metodo usado para setar valores default nas variaveis
     */
    @Override
    public void SetDefault() {
        // These defaults differ from the field initializers. Service charge, cover charge and
        // delivery fee become "not used", while the field initializers set them to UTILIZASIM or
        // SIM. The percentage, the fee value, the cover value and TipoTaxaEntrega are left
        // unchanged.
        super.SetDefault();

        PizzaValor.set(ParametrosGourmetPizza.MAIOR_VALOR );
        TaxaCouvert.set(TipoTaxaServicoUtilizaTipo.UTILIZANAO);
        TaxaEntrega.set(ParametrosGourmetSimNao.NAO);
        TaxaServico.set(TipoTaxaServicoUtilizaTipo.UTILIZANAO);
    }

    public Integer getId() {
        return Id.get();
    }

    public void setId(Integer id) {
        Id.set(id);
    }

    public ParametrosGourmetPizza getPizzaValor() {
        return PizzaValor.get();
    }

    public void setPizzaValor(ParametrosGourmetPizza pizza) {
        PizzaValor.set(pizza);
    }

    /**
     * MAIOR_VALOR gives 0 and MEIA_A_MEIO gives 1.
     */
    public Integer getPizzaValorInteger() {
        return PizzaValor.get().ordinal();
    }

    /**
     * The argument is used as an index into values(). A value outside 0..1 throws
     * ArrayIndexOutOfBoundsException, and null throws NullPointerException when it is unboxed.
     */
    public void setPizzaValorInteger(Integer p) {
        PizzaValor.set(ParametrosGourmetPizza.values()[p]);
    }

    /**
     * toString returns the label meant for display. The Integer accessors use the ordinal, so
     * reordering the constants changes what a stored number means.
     */
    public enum ParametrosGourmetPizza {
        MAIOR_VALOR("Maior valor"),
        MEIA_A_MEIO("Divide o valor");

        private String mValue;

        private ParametrosGourmetPizza(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    public TipoTaxaServicoUtilizaTipo getTaxaServico() {
        return TaxaServico.get();
    }

    public void setTaxaServico(TipoTaxaServicoUtilizaTipo TaxaServico) {
        this.TaxaServico.set(TaxaServico);
    }

    /**
     * For example, SOMENTECOMANDA gives 2.
     */
    public Integer getTaxaServicoInteger() {
        return TaxaServico.get().ordinal();
    }

    /**
     * Accepts 0 to 3 in declaration order: 0 is UTILIZANAO and 3 is SOMENTEMESA. Any other value
     * throws.
     */
    public void setTaxaServicoInteger(Integer p) {
        TaxaServico.set(TipoTaxaServicoUtilizaTipo.values()[p]);
    }

    /**
     * Define se e onde a taxa e utilizada
     */
    public enum TipoTaxaServicoUtilizaTipo {
        UTILIZANAO("Não"),
        UTILIZASIM("Sim"),
        SOMENTECOMANDA("Somente Comanda"),
        SOMENTEMESA("Somente Mesa");

        private String mValue;

        private TipoTaxaServicoUtilizaTipo(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    public Float getTaxaServicoPercentual() {
        return TaxaServicoPercentual.get();
    }

    public void setTaxaServicoPercentual(Float TaxaServicoPercentual) {
        this.TaxaServicoPercentual.set(TaxaServicoPercentual);
    }

    public ParametrosGourmetSimNao getTaxaEntrega() {
        return TaxaEntrega.get();
    }

    /**
     * Returns true only for SIM.
     */
    public boolean UtilizaTaxaEntrega() {
        return getTaxaEntrega() == ParametrosGourmetSimNao.SIM;
    }

    public void setTaxaEntrega(ParametrosGourmetSimNao TaxaEntrega) {
        this.TaxaEntrega.set(TaxaEntrega);
    }

    public Integer getTaxaEntregaInteger() {
        return TaxaEntrega.get().ordinal();
    }

    /**
     * 0 gives SIM and 1 gives NAO; any other value throws.
     */
    public void setTaxaEntregaInteger(Integer p) {
        TaxaEntrega.set(ParametrosGourmetSimNao.values()[p]);
    }

    /**
     * Opcoes de sim ou nao
     */
    public enum ParametrosGourmetSimNao {
        SIM("Sim"),
        NAO("Não");

        private String mValue;

        private ParametrosGourmetSimNao(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    public Float getTaxaEntregaValor() {
        return TaxaEntregaValor.get();
    }

    /**
     * A null lookup returns the configured fee. Any non-null lookup returns 0f, whatever its
     * content.
     */
    public Float getTaxaEntregaValor(CadastroLoockup loockup) {
        if(loockup == null) {
            return getTaxaEntregaValor();
        }
        else {
           return 0f;
        }
    }

    public void setTaxaEntregaValor(Float TaxaEntregaValor) {
        this.TaxaEntregaValor.set(TaxaEntregaValor);
    }

    public TipoTaxaServicoUtilizaTipo getTaxaCouvert() {
        return TaxaCouvert.get();
    }

    public void setTaxaCouvert(TipoTaxaServicoUtilizaTipo TaxaCouvert) {
        this.TaxaCouvert.set(TaxaCouvert);
    }

    public Integer getTaxaCouvertInteger() {
        return TaxaCouvert.get().ordinal();
    }

    /**
     * Uses the same 0..3 mapping as setTaxaServicoInteger.
     */
    public void setTaxaCouvertInteger(Integer p) {
        TaxaCouvert.set(TipoTaxaServicoUtilizaTipo.values()[p]);
    }

    public Float getTaxaCouvertValor() {
        return TaxaCouvertValor.get();
    }

    public void setTaxaCouvertValor(Float TaxaCouvertValor) {
        this.TaxaCouvertValor.set(TaxaCouvertValor);
    }

    public TipoTaxaEntregaTipo getTipoTaxaEntrega() {
        return TipoTaxaEntrega.get();
    }

    public void setTipoTaxaEntrega(TipoTaxaEntregaTipo TipoTaxaEntrega) {
        this.TipoTaxaEntrega.set(TipoTaxaEntrega);
    }

    /**
     * Fixa gives 0, PorRegiao 1, Percentual 2 and PorCliente 3.
     */
    public Integer getTipoTaxaEntregaInteger() {
        return TipoTaxaEntrega.get().ordinal();
    }

    /**
     * Indexes values(), so only 0 to 3 are accepted.
     */
    public void setTipoTaxaEntregaInteger(Integer p) {
        TipoTaxaEntrega.set(TipoTaxaEntregaTipo.values()[p]);
    }

    /**
     * Define a forma de calculo da taxa de entrega
     */
    public enum TipoTaxaEntregaTipo {
        Fixa("Fixa"),
        PorRegiao("Por Região"),
        Percentual("Percentual"),
        PorCliente("Por Cliente");

        private String mValue;

        private TipoTaxaEntregaTipo(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }
}
