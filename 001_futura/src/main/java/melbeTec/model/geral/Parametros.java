/*
 * Keeps the application settings as TrackableFields that the ORM maps to table parametros through
 * their ORMField annotations, with one process-wide object created on demand by getInstace. A
 * second Parametros of the private subclass ParametrosServidor loads a configuracao_mobile row
 * and, when a row is found, copies into the device object every annotated field whose column
 * isCampoDispositivo does not reserve, using reflection over the fields Parametros declares.
 * Change events go through alterado, which stays silent while the base state is LOADING. Company,
 * customer, seller and user are held as lookup objects that their setters reload, while price
 * table, order type and configuration are plain ids. validar checks ranges and dependent settings.
 */
package melbeTec.model.geral;

import android.util.Log;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.geral.Tipos;
import futura.android.replicador.br.controle.ReplicadorConfig;

import melbeTec.model.ModeloUtil;

import java.lang.reflect.Field;

/**
 * Application settings: the single row (_id 1) of table parametros, loaded and saved by
 * ParametrosDB. {@link #getInstace()} is the process-wide copy.
 * <p>
 * The device facet ({@link #getInstanceDispositivo()}) is this object itself. The server facet
 * ({@link #getInstanceServidor()}) loads a row of configuracao_mobile (same column names) and, when
 * found, copies every setting that is not device-local into this object, so the screens show and
 * save the server's values while "usa_config_servidor" is on.
 */
@ORMTable(TableName = "parametros")
public class Parametros extends BaseCadastro {

    /** Told whether the fields may be edited (false while the server configuration is in use). */
    public interface IOnChangeUsaConfiguracaoServidorListener {
        /**
         * Called with !usa from setUsaConfigServidor, so true means the fields may be edited.
         */
        void HabilitaCampos(boolean enabled);
    }

    /** Told whether the "re-authenticate user" option applies (only when login is controlled). */
    public interface IOnChangeReautenticarUsuario {
        /**
         * Called on registration and after each change of Controla_usuario, with true only for
         * ControlaUsuarioTipo.SIM.
         */
        void setVisibleReautentica(boolean visible);
    }

    /**
     * Shared by every caller of getInstace for the life of the process.
     */
    private static Parametros instance;

    /**
     * Synchronized so concurrent first calls cannot build two objects; the object only holds field
     * defaults until something loads it.
     */
    public static synchronized Parametros getInstace() {
        if (instance == null)
            instance = new Parametros();
        return instance;
    }

    //region Campos
    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Id = new TrackableField<>(1);
    /**
     * Device-local: holds the id of the chosen configuracao_mobile row; its setter stores 0 as
     * null, so "none" has only one form.
     */
    @ORMField(FieldName = "fk_configuracao_mobile", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> ConfiguracaoMobile = new TrackableField<>(null);
    /**
     * Device-local flag, so a server load never switches itself off.
     */
    @ORMField(FieldName = "usa_config_servidor", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
    protected TrackableField<Boolean> UsaConfigServidor = new TrackableField<>(false);
    /**
     * build, atualizacao_endereco and tema are device-local as well and are never overwritten by a
     * server configuration.
     */
    @ORMField(FieldName = "build", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Build = new TrackableField<>(0);
    @ORMField(FieldName = "atualizacao_endereco", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Atualizacao_Endereco = new TrackableField<>(0);
    @ORMField(FieldName = "tema", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<ParametrosTipos.TemaTipo> Tema = new TrackableField<>(ParametrosTipos.TemaTipo.FUTURA_BLUE);

    /**
     * The getters fall back to the same defaults, 2 and 3, on null; validar accepts 0 to 6.
     */
    @ORMField(FieldName = "casas_decimais", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> CasasDecimais = new TrackableField<>(2);
    @ORMField(FieldName = "casas_decimais_quantidade", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> CasasDecimaisQuantidade = new TrackableField<>(3);
    @ORMField(FieldName = "multi_empresa", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
    protected TrackableField<Boolean> MultiEmpresa = new TrackableField<>(false);
    @ORMField(FieldName = "agrupamento_produto", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
    protected TrackableField<Boolean> AgrupamentoProduto = new TrackableField<>(false);
    @ORMField(FieldName = "notificacao_sem_rede", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
    protected TrackableField<Boolean> NotificacaoSemRede = new TrackableField<>(false);
    @ORMField(FieldName = "reautenticar_usuario", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
    protected TrackableField<Boolean> Reautenticar_usuario = new TrackableField<>(false);
    @ORMField(FieldName = "cpf_cnpj_nulo", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
    protected TrackableField<Boolean> CpfCnpjNulo = new TrackableField<>(false);
    /**
     * Its value decides whether the re-authentication option is shown; defaults to NAO, so the
     * option starts hidden.
     */
    @ORMField(FieldName = "controla_usuario", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<ParametrosTipos.ControlaUsuarioTipo> Controla_usuario = new TrackableField<>(ParametrosTipos.ControlaUsuarioTipo.NAO);
    @ORMField(FieldName = "produto_codigo_tipo", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<ParametrosTipos.ProdutoCodigoTipo> ProdutoCodigoTipos = new TrackableField<>(ParametrosTipos.ProdutoCodigoTipo.ID);
    @ORMField(FieldName = "tipo_venda_desconto", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<ParametrosTipos.VendaDescontoTipo> TipoVendaDesconto = new TrackableField<>(ParametrosTipos.VendaDescontoTipo.Nenhum);
    /**
     * SetDefaultLocalGourmet overwrites this setting unconditionally.
     */
    @ORMField(FieldName = "preco_custo_venda", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<ParametrosTipos.PrecoCustoVendaTipo> PrecoCustoVenda = new TrackableField<>(ParametrosTipos.PrecoCustoVendaTipo.PRECO_PADRAO_NAO_EXIBIR_CUSTO);
    @ORMField(FieldName = "usuario_vendedor", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<ParametrosTipos.UsuarioVendedorTipo> UsuarioVendedor = new TrackableField<>(ParametrosTipos.UsuarioVendedorTipo.PARAMETRO);

    /**
     * With this on and the PDV kind, validar requires a caixa number above 0.
     */
    @ORMField(FieldName = "pedido_baixa_utiliza", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
    protected TrackableField<Boolean> PedidoBaixaUtiliza = new TrackableField<>(false);
    @ORMField(FieldName = "pedido_baixa_tipo", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<Tipos.PedidoBaixaTipo> TipoPedidoBaixa = new TrackableField<>(Tipos.PedidoBaixaTipo.PDV);
    @ORMField(FieldName = "controle_troca_operador", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
    protected TrackableField<Boolean> ControleTrocaOperador = new TrackableField<>(false);
    @ORMField(FieldName = "controle_caixa", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
    protected TrackableField<Boolean> ControleCaixa = new TrackableField<>(false);
    @ORMField(FieldName = "pedido_baixa_nro_caixa", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> PedidoBaixaNroCaixa = new TrackableField<>(null);

    /**
     * The ini/fim positions are checked by validar only while this flag is on.
     */
    @ORMField(FieldName = "utiliza_cb_formatado", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
    protected TrackableField<Boolean> UtilizaCbFormatado = new TrackableField<>(false);
    @ORMField(FieldName = "cb_codigo_prod_ini", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> CbCodigoProdIni = new TrackableField<>(0);
    @ORMField(FieldName = "cb_codigo_prod_fim", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> CbCodigoProdFim = new TrackableField<>(0);
    @ORMField(FieldName = "cb_peso_ini", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> CbPesoIni = new TrackableField<>(0);
    @ORMField(FieldName = "cb_peso_fim", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> CbPesoFim = new TrackableField<>(0);
    @ORMField(FieldName = "cb_valor_ini", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> CbValorIni = new TrackableField<>(0);
    @ORMField(FieldName = "cb_valor_fim", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> CbValorFim = new TrackableField<>(0);

    /**
     * Each Parametros gets its own lookup objects, but aplicar copies the object reference, so
     * after a server load the device and the server facet hold the same lookup instances.
     */
    @ORMField(FieldName = "fk_empresa", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<CadastroLoockup> Empresa = new TrackableField<>(new CadastroLoockup());
    @ORMField(FieldName = "fk_cliente", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<CadastroLoockup> Cliente = new TrackableField<>(new CadastroLoockup());
    @ORMField(FieldName = "fk_vendedor", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<CadastroLoockup> Vendedor = new TrackableField<>(new CadastroLoockup());
    /**
     * Loaded through setUsuarioPadraoInteger, which checks only that the user row exists.
     */
    @ORMField(FieldName = "fk_usuario", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Usuario> UsuarioPadrao = new TrackableField<>(new Usuario());
    /**
     * Plain ids checked through ModeloUtil.validaId in their setters; 0 handling is left to that
     * method.
     */
    @ORMField(FieldName = "fk_tabela_preco", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> TabelaPrecoPadrao = new TrackableField<>(null);
    @ORMField(FieldName = "fk_tipo_pedido", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> TipoPedido = new TrackableField<>(null);

    /**
     * Every servidor_* column is device-local by the prefix rule in isCampoDispositivo; ports
     * default to null, addresses to "".
     */
    @ORMField(FieldName = "servidor_ip", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> Servidor_ip = new TrackableField<>("");
    @ORMField(FieldName = "servidor_porta", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Servidor_porta = new TrackableField<>(null);
    @ORMField(FieldName = "servidor_iplocal", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> Servidor_iplocal = new TrackableField<>("");
    @ORMField(FieldName = "servidor_portalocal", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Servidor_portalocal = new TrackableField<>(null);
    @ORMField(FieldName = "servidor_user", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> Servidor_user = new TrackableField<>("");
    @ORMField(FieldName = "servidor_password", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> Servidor_password = new TrackableField<>("");
    @ORMField(FieldName = "servidor_preferencial", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<ReplicadorConfig.ServidorPreferencial> Servidor_Preferencial = new TrackableField<>(ReplicadorConfig.ServidorPreferencial.LOCAL);
    @ORMField(FieldName = "servidor_id_cliente", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> Servidor_Id_Cliente = new TrackableField<>(null);
    /**
     * "utiliza_autenticacao_local" also contains "autenticacao_local", so this flag stays
     * device-local together with the user and password.
     */
    @ORMField(FieldName = "utiliza_autenticacao_local", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
    protected TrackableField<Boolean> UtilizaAutenticacaoLocal = new TrackableField<>(false);
    @ORMField(FieldName = "autenticacao_local_usuario", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> AutenticacaoLocalUsuario = new TrackableField<>("");
    @ORMField(FieldName = "autenticacao_local_senha", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> AutenticacaoLocalSenha = new TrackableField<>("");
    //endregion

    private Parametros mServidor;
    /**
     * Only one listener of each kind is kept; registering again replaces it.
     */
    private IOnChangeUsaConfiguracaoServidorListener mOnChangeConfiguracaoServidor;
    private IOnChangeReautenticarUsuario mOnReautentica;

    public Parametros() {
        super();
    }

    //region Facetas
    /** Device-local settings: this object itself. */
    public Parametros getInstanceDispositivo() {
        return this;
    }

    /** Settings of the chosen server configuration; its LoadDB(id) reads configuracao_mobile. */
    public Parametros getInstanceServidor() {
        // Created lazily, one per device object; its own fields reflect the last configuration
        // loaded through it.
        if (mServidor == null)
            mServidor = new ParametrosServidor(this);
        return mServidor;
    }

    /** Server facet: LoadDB(configuracaoMobileId) reads the configuration and applies it. */
    private static class ParametrosServidor extends Parametros {
        /**
         * Object that a successful load copies its settings into.
         */
        private final Parametros mDispositivo;

        ParametrosServidor(Parametros dispositivo) {
            mDispositivo = dispositivo;
        }

        @Override
        public Boolean LoadDB(Integer configuracaoMobileId) throws Exception {
            // A null id returns false without querying; otherwise the base LoadDB(String,
            // String[]) fills this facet's fields from the configuracao_mobile row by column name.
            boolean carregou = configuracaoMobileId != null && LoadDB(
                    "select * from configuracao_mobile where _id = ?",
                    new String[]{String.valueOf(configuracaoMobileId)});
            // Applied only when a row was read, so a failed load leaves the device settings
            // untouched.
            if (carregou)
                mDispositivo.aplicar(this);
            return carregou;
        }
    }

    /** Columns that belong to the device and never come from a server configuration. */
    private static boolean isCampoDispositivo(String coluna) {
        // Examples: "servidor_ip" matches by prefix and "autenticacao_local_senha" by substring,
        // so both are kept; "casas_decimais" matches nothing and is copied. A new device-only
        // column must fit one of these tests or a server load will overwrite it.
        return coluna.equals("_id") || coluna.equals("fk_configuracao_mobile") || coluna.equals("usa_config_servidor")
                || coluna.equals("build") || coluna.equals("atualizacao_endereco") || coluna.equals("tema")
                || coluna.startsWith("servidor_") || coluna.contains("autenticacao_local");
    }

    /** Copies the non device-local settings of the server configuration into this object. */
    @SuppressWarnings("unchecked")
    private void aplicar(Parametros origem) throws IllegalAccessException {
        // Uses Parametros.class rather than getClass(), so the same field list serves both facets;
        // fields without ORMField (instance, mServidor, listeners) are skipped.
        for (Field campo : Parametros.class.getDeclaredFields()) {
            ORMField orm = campo.getAnnotation(ORMField.class);
            if (orm == null || isCampoDispositivo(orm.FieldName()))
                continue;
            ((TrackableField<Object>) campo.get(this)).set(((TrackableField<?>) campo.get(origem)).get());
        }
    }

    /** Value of a mapped field for comparison: lookups compare by id. */
    private static Object valorComparavel(Field campo, Parametros p) throws IllegalAccessException {
        // Lookups are compared through getId rather than as objects, so two lookups on the same
        // row, e.g. both on id 5, count as equal.
        Object valor = ((TrackableField<?>) campo.get(p)).get();
        if (valor instanceof CadastroLoockup)
            return ((CadastroLoockup) valor).getId();
        if (valor instanceof Usuario)
            return ((Usuario) valor).getId();
        return valor;
    }

    /** Two Parametros are equal when every stored setting is equal. */
    @Override
    public boolean equals(Object outro) {
        // Same object short-circuits before any reflection.
        if (this == outro)
            return true;
        // Any Parametros is accepted, so the device object and its server facet can be compared.
        if (!(outro instanceof Parametros))
            return false;
        try {
            // Every annotated field takes part, including device-local ones such as _id and
            // servidor_*, unlike aplicar.
            for (Field campo : Parametros.class.getDeclaredFields()) {
                if (campo.getAnnotation(ORMField.class) == null)
                    continue;
                Object a = valorComparavel(campo, this);
                Object b = valorComparavel(campo, (Parametros) outro);
                // Null-safe comparison: null equals only null.
                if (a == null ? b != null : !a.equals(b))
                    return false;
            }
            return true;
        } catch (IllegalAccessException e) {
            // A reflection failure counts as not equal instead of being thrown.
            return false;
        }
    }

    @Override
    public int hashCode() {
        // _id is one of the fields equals compares, so equal objects share an id and get the same
        // hash; a null id hashes to 0.
        return getId() == null ? 0 : getId();
    }
    //endregion

    //region Listeners e regras
    public void setOnChangeConfiguracaoServidorListener(IOnChangeUsaConfiguracaoServidorListener listener) {
        mOnChangeConfiguracaoServidor = listener;
    }

    /** Registers the listener and tells it at once whether the option applies. */
    public void setOnReautentica(IOnChangeReautenticarUsuario listener) {
        // Told at once so the screen's first visibility matches the value already loaded.
        mOnReautentica = listener;
        if (listener != null)
            listener.setVisibleReautentica(Controla_usuario.get() == ParametrosTipos.ControlaUsuarioTipo.SIM);
    }

    /**
     * True while the base class fills the fields from the database.
     */
    private boolean carregando() {
        return getState() == BaseCadastroState.LOADING;
    }

    /** Raises the field-change event, except while the record is being loaded. */
    private void alterado(String coluna, Object valorAntigo) {
        // fieldOnChange receives the column name and the value before the change.
        if (!carregando())
            fieldOnChange(coluna, valorAntigo);
    }

    /**
     * Fills the device settings the gourmet app needs when they are unset: display precision and
     * theme, cost never shown with prices, and the local server defaulting to the remote one.
     */
    public void SetDefaultLocalGourmet() {
        // Theme and decimals are filled only when null; the cost display rule below is forced
        // every time.
        if (CasasDecimais.get() == null)
            CasasDecimais.set(2);
        if (CasasDecimaisQuantidade.get() == null)
            CasasDecimaisQuantidade.set(3);
        if (Tema.get() == null)
            Tema.set(ParametrosTipos.TemaTipo.FUTURA_BLUE);
        PrecoCustoVenda.set(ParametrosTipos.PrecoCustoVendaTipo.PRECO_PADRAO_NAO_EXIBIR_CUSTO);
        // A blank local address takes the remote one.
        if (ModeloUtil.nz(Servidor_iplocal.get()).trim().isEmpty())
            Servidor_iplocal.set(Servidor_ip.get());
        // A local port of null or 0 takes the remote port, which may itself be null.
        if (Servidor_portalocal.get() == null || Servidor_portalocal.get() == 0)
            Servidor_portalocal.set(Servidor_porta.get());
    }

    /** Throws when a setting is out of range. */
    public void validar() throws Exception {
        // The getters replace null with defaults, so these comparisons never unbox null; 7
        // decimals, for example, throws.
        if (getCasasDecimais() < 0 || getCasasDecimais() > 6)
            throw new Exception("Casas decimais deve estar entre 0 e 6!");
        if (getCasasDecimaisQuantidade() < 0 || getCasasDecimaisQuantidade() > 6)
            throw new Exception("Casas decimais da quantidade deve estar entre 0 e 6!");
        if (getUtilizaCbFormatado()) {
            // Example: ini 1 and fim 6 pass; ini 0 fails, and so does fim 0 with ini 1.
            if (getCbCodigoProdIni() < 1 || getCbCodigoProdFim() < getCbCodigoProdIni())
                throw new Exception("Posição do código do produto no código de barras inválida!");
            // Weight and value positions are only checked for order, so 0 and 0 pass.
            if (getCbPesoFim() < getCbPesoIni() || getCbValorFim() < getCbValorIni())
                throw new Exception("Posição do peso/valor no código de barras inválida!");
        }
        // Only the PDV kind with baixa enabled needs a caixa number; a null or 0 number then
        // fails.
        if (getPedidoBaixaUtiliza() && getTipoPedidoBaixa() == Tipos.PedidoBaixaTipo.PDV
                && (getPedidoBaixaNroCaixa() == null || getPedidoBaixaNroCaixa() <= 0))
            throw new Exception("Número do caixa não informado!");
        // Read from the field so null, meaning unset, is accepted; 0 to 65535 pass and 65536
        // fails.
        Integer porta = Servidor_portalocal.get();
        if (porta != null && (porta < 0 || porta > 65535))
            throw new Exception("Porta do servidor local inválida!");
    }
    //endregion

    //region Getters e Setters
    public Integer getId() { return Id.get(); }
    /**
     * Unlike most getters this can return null.
     */
    public void setId(Integer id) { Id.set(id); }

    public Integer getBuild() { return Build.get() == null ? 0 : Build.get(); }
    public void setBuild(Integer build) { Build.set(build); }
    public Integer getAtualizacao_Endereco() { return Atualizacao_Endereco.get() == null ? 0 : Atualizacao_Endereco.get(); }
    public void setAtualizacao_Endereco(Integer valor) { Atualizacao_Endereco.set(valor); }

    public ParametrosTipos.TemaTipo getTema() { return Tema.get() == null ? ParametrosTipos.TemaTipo.FUTURA_BLUE : Tema.get(); }
    public void setTema(ParametrosTipos.TemaTipo tema) { Tema.set(tema); }

    public Integer getConfiguracaoMobileInteger() { return ConfiguracaoMobile.get(); }
    /**
     * Turns 0 into null so "no configuration" is stored one way.
     */
    public void setConfiguracaoMobileInteger(Integer id) { ConfiguracaoMobile.set(id == null || id == 0 ? null : id); }
    public String getConfiguracaoMobileDescricao() { return ModeloUtil.descricao(ConfiguracaoMobile.get(), "configuracao_mobile", "descricao"); }

    public boolean getUsaConfigServidor() { return Boolean.TRUE.equals(UsaConfigServidor.get()); }
    /**
     * Exposes the field itself so a view can bind to it and follow its changes.
     */
    public TrackableField<Boolean> getUsaConfigServidorTrackable() { return UsaConfigServidor; }

    /** Raises "usa_config_servidor" and tells the screen whether its fields may be edited. */
    public void setUsaConfigServidor(boolean usa) {
        // The old value is taken before the set so an unchanged value can be detected.
        boolean antigo = getUsaConfigServidor();
        UsaConfigServidor.set(usa);
        // Returns without events when the value did not change or a row is being loaded, so
        // loading never toggles the screen.
        if (antigo == usa || carregando())
            return;
        alterado("usa_config_servidor", antigo);
        if (mOnChangeConfiguracaoServidor != null)
            mOnChangeConfiguracaoServidor.HabilitaCampos(!usa);
    }

    public Integer getCasasDecimais() { return CasasDecimais.get() == null ? 2 : CasasDecimais.get(); }
    public void setCasasDecimais(Integer valor) { CasasDecimais.set(valor); }
    public Integer getCasasDecimaisQuantidade() { return CasasDecimaisQuantidade.get() == null ? 3 : CasasDecimaisQuantidade.get(); }
    public void setCasasDecimaisQuantidade(Integer valor) { CasasDecimaisQuantidade.set(valor); }

    /** DecimalFormat pattern for money with the configured decimals, e.g. "#,##0.00". */
    public String getCasasDecimaisMask() {
        // Example: 0 decimals gives "#,##0" with no point, 3 gives "#,##0.000".
        StringBuilder mascara = new StringBuilder("#,##0");
        if (getCasasDecimais() > 0)
            mascara.append('.');
        for (int i = 0; i < getCasasDecimais(); i++)
            mascara.append('0');
        return mascara.toString();
    }

    public boolean getMultiEmpresa() { return Boolean.TRUE.equals(MultiEmpresa.get()); }
    public void setMultiEmpresa(boolean valor) { MultiEmpresa.set(valor); }
    public boolean getAgrupamentoProduto() { return Boolean.TRUE.equals(AgrupamentoProduto.get()); }
    public void setAgrupamentoProduto(boolean valor) { AgrupamentoProduto.set(valor); }
    public boolean getNotificacaoSemRede() { return Boolean.TRUE.equals(NotificacaoSemRede.get()); }
    public void setNotificacaoSemRede(boolean valor) { NotificacaoSemRede.set(valor); }
    public boolean getReautenticar_usuario() { return Boolean.TRUE.equals(Reautenticar_usuario.get()); }
    public void setReautenticar_usuario(boolean valor) { Reautenticar_usuario.set(valor); }
    public boolean getCpfCnpjNulo() { return Boolean.TRUE.equals(CpfCnpjNulo.get()); }
    public void setCpfCnpjNulo(boolean valor) { CpfCnpjNulo.set(valor); }

    /**
     * Safe to call ordinal because the default is NAO and the setter ignores null.
     */
    public Integer getControla_usuarioInteger() { return Controla_usuario.get().ordinal(); }

    /** The re-authentication option applies only while login is controlled. */
    public void setControla_usuarioInteger(Integer valor) {
        // Null is ignored; the value is set before notifying so the listener sees the new mode,
        // and no field-change event is raised.
        if (valor == null)
            return;
        Controla_usuario.set(ParametrosTipos.ControlaUsuarioTipo.values()[valor]);
        if (mOnReautentica != null)
            mOnReautentica.setVisibleReautentica(Controla_usuario.get() == ParametrosTipos.ControlaUsuarioTipo.SIM);
    }

    public ParametrosTipos.ProdutoCodigoTipo getProdutoCodigoTipos() { return ProdutoCodigoTipos.get(); }
    public Integer getProdutoCodigoTiposInteger() { return ProdutoCodigoTipos.get().ordinal(); }
    /**
     * A position outside the enum throws ArrayIndexOutOfBoundsException; null keeps the current
     * value.
     */
    public void setProdutoCodigoTiposInteger(Integer valor) {
        if (valor != null)
            ProdutoCodigoTipos.set(ParametrosTipos.ProdutoCodigoTipo.values()[valor]);
    }

    public Integer getTipoVendaDescontoInteger() { return TipoVendaDesconto.get().ordinal(); }
    public void setTipoVendaDescontoInteger(Integer valor) {
        if (valor != null)
            TipoVendaDesconto.set(ParametrosTipos.VendaDescontoTipo.values()[valor]);
    }

    public void setPrecoCustoVenda(ParametrosTipos.PrecoCustoVendaTipo tipo) { PrecoCustoVenda.set(tipo); }

    public ParametrosTipos.UsuarioVendedorTipo getUsuarioVendedor() { return UsuarioVendedor.get(); }
    public Integer getUsuarioVendedorInteger() { return UsuarioVendedor.get().ordinal(); }
    public void setUsuarioVendedorInteger(Integer valor) {
        if (valor != null)
            UsuarioVendedor.set(ParametrosTipos.UsuarioVendedorTipo.values()[valor]);
    }

    public boolean getPedidoBaixaUtiliza() { return Boolean.TRUE.equals(PedidoBaixaUtiliza.get()); }
    /**
     * Raises the change event only when the flag really flips.
     */
    public void setPedidoBaixaUtiliza(boolean valor) {
        boolean antigo = getPedidoBaixaUtiliza();
        PedidoBaixaUtiliza.set(valor);
        if (antigo != valor)
            alterado("pedido_baixa_utiliza", antigo);
    }
    public Tipos.PedidoBaixaTipo getTipoPedidoBaixa() { return TipoPedidoBaixa.get(); }
    public Integer getTipoPedidoBaixaInteger() { return TipoPedidoBaixa.get().ordinal(); }
    public void setTipoPedidoBaixaInteger(Integer valor) {
        if (valor == null)
            return;
        // Enum identity comparison; the old kind goes to the event.
        Tipos.PedidoBaixaTipo antigo = TipoPedidoBaixa.get();
        TipoPedidoBaixa.set(Tipos.PedidoBaixaTipo.values()[valor]);
        if (antigo != TipoPedidoBaixa.get())
            alterado("pedido_baixa_tipo", antigo);
    }
    public boolean getControleTrocaOperador() { return Boolean.TRUE.equals(ControleTrocaOperador.get()); }
    public void setControleTrocaOperador(boolean valor) { ControleTrocaOperador.set(valor); }
    public boolean getControleCaixa() { return Boolean.TRUE.equals(ControleCaixa.get()); }
    public void setControleCaixa(boolean valor) { ControleCaixa.set(valor); }
    public Integer getPedidoBaixaNroCaixa() { return PedidoBaixaNroCaixa.get(); }
    public void setPedidoBaixaNroCaixa(Integer valor) { PedidoBaixaNroCaixa.set(valor); }

    public boolean getUtilizaCbFormatado() { return Boolean.TRUE.equals(UtilizaCbFormatado.get()); }
    public void setUtilizaCbFormatado(boolean valor) { UtilizaCbFormatado.set(valor); }
    public Integer getCbCodigoProdIni() { return nz(CbCodigoProdIni); }
    public void setCbCodigoProdIni(Integer valor) { CbCodigoProdIni.set(valor); }
    public Integer getCbCodigoProdFim() { return nz(CbCodigoProdFim); }
    public void setCbCodigoProdFim(Integer valor) { CbCodigoProdFim.set(valor); }
    public Integer getCbPesoIni() { return nz(CbPesoIni); }
    public void setCbPesoIni(Integer valor) { CbPesoIni.set(valor); }
    public Integer getCbPesoFim() { return nz(CbPesoFim); }
    public void setCbPesoFim(Integer valor) { CbPesoFim.set(valor); }
    public Integer getCbValorIni() { return nz(CbValorIni); }
    public void setCbValorIni(Integer valor) { CbValorIni.set(valor); }
    public Integer getCbValorFim() { return nz(CbValorFim); }
    public void setCbValorFim(Integer valor) { CbValorFim.set(valor); }

    /**
     * Treats an unset position as 0, which validar reads as "not configured".
     */
    private static int nz(TrackableField<Integer> campo) {
        return campo.get() == null ? 0 : campo.get();
    }

    /**
     * getIdOuNulo gives null when nothing is loaded, and the fantasia getters then return null
     * instead of a stale name.
     */
    public Integer getEmpresaInteger() { return Empresa.get().getIdOuNulo(); }
    /**
     * This record is passed as the owner so the lookup can check whether it is being loaded.
     */
    public void setEmpresaInteger(Integer id) throws Exception { Empresa.get().carregar(id, CadastroLoockup.Papel.EMPRESA, "Empresa", this); }
    public String getEmpresaFantasia() { return Empresa.get().getIdOuNulo() == null ? null : Empresa.get().getFantasia(); }
    public Integer getClienteInteger() { return Cliente.get().getIdOuNulo(); }
    public void setClienteInteger(Integer id) throws Exception { Cliente.get().carregar(id, CadastroLoockup.Papel.CLIENTE, "Cliente", this); }
    public String getClienteFantasia() { return Cliente.get().getIdOuNulo() == null ? null : Cliente.get().getFantasia(); }
    public Integer getVendedorInteger() { return Vendedor.get().getIdOuNulo(); }
    public void setVendedorInteger(Integer id) throws Exception { Vendedor.get().carregar(id, CadastroLoockup.Papel.VENDEDOR, "Vendedor", this); }
    public String getVendedorFantasia() { return Vendedor.get().getIdOuNulo() == null ? null : Vendedor.get().getFantasia(); }

    /**
     * An unloaded user reports id 0, shown here as null.
     */
    public Integer getUsuarioPadraoInteger() { return UsuarioPadrao.get().getId() == 0 ? null : UsuarioPadrao.get().getId(); }
    public void setUsuarioPadraoInteger(Integer id) throws Exception {
        try {
            // Null or 0 clears the user with LoadDB(0); a missing id throws.
            if (id == null || id == 0)
                UsuarioPadrao.get().LoadDB(0);
            else if (!UsuarioPadrao.get().LoadDB(id))
                throw new Exception("Usuário não encontrado!");
        } catch (Exception e) {
            // Logged in every case but rethrown only outside loading, so a stored row that points
            // to a missing user still loads.
            Log.e("Parametros", "setUsuarioPadraoInteger", e);
            if (!carregando())
                throw e;
        }
    }
    /**
     * Name only when a user is loaded.
     */
    public String getUsuarioPadraoDescricao() { return getUsuarioPadraoInteger() == null ? null : UsuarioPadrao.get().getNome(); }

    public Integer getTabelaPrecoPadraoInteger() { return TabelaPrecoPadrao.get(); }
    public void setTabelaPrecoPadraoInteger(Integer id) throws Exception {
        // Stored only if ModeloUtil.validaId returns without throwing.
        TabelaPrecoPadrao.set(ModeloUtil.validaId(this, id, "tabela_preco", "Tabela de preço não encontrada!"));
    }
    public String getTabelaPrecoPadraoDescricao() { return ModeloUtil.descricao(TabelaPrecoPadrao.get(), "tabela_preco", "descricao"); }

    public Integer getTipoPedidoInteger() { return TipoPedido.get(); }
    public void setTipoPedidoInteger(Integer id) throws Exception {
        TipoPedido.set(ModeloUtil.validaId(this, id, "tipo_pedido", "Tipo de pedido não encontrado!"));
    }
    public String getTipoPedidoDescricao() { return ModeloUtil.descricao(TipoPedido.get(), "tipo_pedido", "descricao"); }

    public String getServidor_ip() { return Servidor_ip.get(); }
    public void setServidor_ip(String valor) { Servidor_ip.set(valor); }
    public Integer getServidor_porta() { return Servidor_porta.get(); }
    public void setServidor_porta(Integer valor) { Servidor_porta.set(valor); }
    public String getServidor_iplocal() { return Servidor_iplocal.get(); }
    public void setServidor_iplocal(String valor) { Servidor_iplocal.set(valor); }
    public Integer getServidor_portalocal() { return Servidor_portalocal.get(); }
    public void setServidor_portalocal(Integer valor) { Servidor_portalocal.set(valor); }
    public String getServidor_user() { return Servidor_user.get(); }
    public void setServidor_user(String valor) { Servidor_user.set(valor); }
    public String getServidor_password() { return Servidor_password.get(); }
    public void setServidor_password(String valor) { Servidor_password.set(valor); }
    public ReplicadorConfig.ServidorPreferencial getServidor_Preferencial() { return Servidor_Preferencial.get(); }
    public void setServidor_Preferencial(ReplicadorConfig.ServidorPreferencial valor) { Servidor_Preferencial.set(valor); }
    public String getServidor_Id_Cliente() { return Servidor_Id_Cliente.get(); }
    public void setServidor_Id_Cliente(String valor) { Servidor_Id_Cliente.set(valor); }
    public boolean getUtilizaAutenticacaoLocal() { return Boolean.TRUE.equals(UtilizaAutenticacaoLocal.get()); }
    public void setUtilizaAutenticacaoLocal(boolean valor) { UtilizaAutenticacaoLocal.set(valor); }
    public String getAutenticacaoLocalUsuario() { return AutenticacaoLocalUsuario.get(); }
    public void setAutenticacaoLocalUsuario(String valor) { AutenticacaoLocalUsuario.set(valor); }
    public String getAutenticacaoLocalSenha() { return AutenticacaoLocalSenha.get(); }
    public void setAutenticacaoLocalSenha(String valor) { AutenticacaoLocalSenha.set(valor); }
    //endregion
}
