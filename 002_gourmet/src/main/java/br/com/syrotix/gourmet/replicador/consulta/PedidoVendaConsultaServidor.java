/*
 * Builds a server query that lists sale and sale-quote orders together with their company,
 * customer and optional table, for BaseConsultaServidor to run. The constructor registers the
 * typed result columns. getSQL, getFiltro and getOrdem supply the SELECT, the WHERE text and the
 * sort order. The filter values live in TrackableFields set through the setters, and getFiltro
 * reads them to add one condition per value that is set. Company and customer filters hold lookup
 * objects loaded by id, where id 0 means no filter. The date setters replace null with defaults,
 * so limparFiltro leaves a date range active.
 */
package br.com.syrotix.gourmet.replicador.consulta;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.lib.tipo.TiposCadastro;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.consulta.online.br.ConsultaOnLineUtils;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.CadastroLoockup;
import melbeTec.model.pedido.Pedido;
import melbeTec.replicador.consulta.BaseConsultaServidor;

import java.util.Date;

public class PedidoVendaConsultaServidor extends BaseConsultaServidor {
    /**
     * A null value, or a lookup whose id is 0, means that filter adds no condition in getFiltro.
     */
    private TrackableField<String> NroPedido = new TrackableField<>(null);
    private TrackableField<String> NroMesa = new TrackableField<>(null);
    private TrackableField<String> NroComanda = new TrackableField<>(null);
    private TrackableField<CadastroLoockup> Empresa = new TrackableField<>(new CadastroLoockup());
    private TrackableField<CadastroLoockup> Cadastro = new TrackableField<>(new CadastroLoockup());
    private TrackableField<Pedido.GourmetTipo> Tipo = new TrackableField<>(null);
    private TrackableField<Date> DataIni = new TrackableField<>(null);
    private TrackableField<Date> DataFim = new TrackableField<>(null);

    /**
     * Each column is registered with its format type. The names match the aliases in getSQL:
     * FANTASIA_EMPRESA, FANTASIA_CADASTRO and DATA come from the E and C joins and the CAST.
     */
    public PedidoVendaConsultaServidor(){
        this.addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
        this.addCampo("FK_EMPRESA", ReplicadorBaseCmd.FormatTipo.INTEGER);
        this.addCampo("FK_FATURA_PRAZO", ReplicadorBaseCmd.FormatTipo.INTEGER);
        this.addCampo("FANTASIA_CADASTRO", ReplicadorBaseCmd.FormatTipo.STRING);
        this.addCampo("DATA", ReplicadorBaseCmd.FormatTipo.DATE);
        this.addCampo("NRO_PEDIDO", ReplicadorBaseCmd.FormatTipo.STRING);
        this.addCampo("NRO_MESA", ReplicadorBaseCmd.FormatTipo.INTEGER);
        this.addCampo("NRO_FICHA", ReplicadorBaseCmd.FormatTipo.STRING);
        this.addCampo("TOTAL_PEDIDO", ReplicadorBaseCmd.FormatTipo.FLOAT);
        this.addCampo("FANTASIA_EMPRESA", ReplicadorBaseCmd.FormatTipo.STRING);
        this.addCampo("STATUS", ReplicadorBaseCmd.FormatTipo.INTEGER);
        this.addCampo("ORIGEM", ReplicadorBaseCmd.FormatTipo.INTEGER);
        this.addCampo("GOURMET_TIPO", ReplicadorBaseCmd.FormatTipo.INTEGER);
    }

    @Override
    protected String getSQL() {
        // The inner joins drop orders whose customer, company or order-type row is missing. The
        // LEFT JOIN keeps orders with no table, with NRO_MESA null. DATA is the emission timestamp
        // cast to a date.
        String sql =
                "SELECT " +
                        "P.ID,     " +
                        "P.FK_EMPRESA,     " +
                        "P.FK_FATURA_PRAZO,     " +
                        "P.NRO_PEDIDO,     " +
                        "P.NRO_FICHA,     " +
                        "MS.NRO_MESA,     " +
                        "(E.FANTASIA)FANTASIA_EMPRESA,     " +
                        "(C.FANTASIA)FANTASIA_CADASTRO,     " +
                        "P.TOTAL_PEDIDO,     " +
                        "CAST(P.DATA_EMISSAO AS DATE)DATA,     " +
                        "P.STATUS,     " +
                        "P.ORIGEM,     " +
                        "P.GOURMET_TIPO " +
                        "FROM " +
                        "PEDIDO P " +
                        "INNER JOIN CADASTRO C ON (C.ID = P.FK_CADASTRO) " +
                        "INNER JOIN CADASTRO E ON (E.ID = P.FK_EMPRESA) " +
                        "INNER JOIN TIPO_PEDIDO TP ON (TP.ID = P.FK_TIPO_PEDIDO) " +
                        "LEFT  JOIN MESA MS ON (MS.ID = P.FK_MESA)";

        return sql;
    }

    /**
     * After this, both dates are set to their defaults rather than cleared. Lookup failures from
     * the company or customer setters are logged and not passed on.
     */
    public void limparFiltro() {
        try {
            setNroPedido(null);
            setNroMesa(null);
            setNroComanda(null);
            setEmpresaInteger(0);
            setCadastroInteger(0);
            setDataIni(null);
            setDataFim(null);
            setTipo(null);
        } catch (Exception ex) {
            Log.e(this.getClass().getSimpleName(), "[limparFiltro]", ex);
        }
    }

    @Override
    protected String getFiltro() {
        // Base condition: order type VENDA or ORCAMENTO_VENDA, compared by enum ordinal, combined
        // with a p.status condition on the BAIXADO, FATURADO and CANCELADO ordinals. The stored
        // integers must match these ordinals, so reordering either enum changes the query.
        String filtro = BaseDadosUtil.SetFiltroIntegerIn(
                "p.status",
                BaseDadosUtil.SetFiltro(
                        "((tp.tipo = " + TiposPedido.TipoPedidoTipo.VENDA.ordinal() + ")" +
                                " or (tp.tipo = " + TiposPedido.TipoPedidoTipo.ORCAMENTO_VENDA.ordinal() + "))",
                        ""),
                new Integer[]{
                        TiposComum.PedidoStatus.BAIXADO.ordinal(),
                        TiposComum.PedidoStatus.FATURADO.ordinal(),
                        TiposComum.PedidoStatus.CANCELADO.ordinal()});

        //Numero Pedido
        if (this.getNroPedido() != null){
            filtro = BaseDadosUtil.SetFiltroString("p.nro_pedido", filtro, this.getNroPedido(), BaseDadosUtil.FiltroStringTipo.IGUAL);
        }

        //Mesa
        if (this.getNroMesa() != null){
            // The table number is held as a String and parsed here, so a non-numeric value throws
            // NumberFormatException out of getFiltro.
            filtro = BaseDadosUtil.SetFiltroInteger("ms.nro_mesa", filtro, Integer.valueOf(this.getNroMesa()), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        }

        //Comanda
        if (this.getNroComanda() != null){
            filtro = BaseDadosUtil.SetFiltroString("p.nro_ficha", filtro, this.getNroComanda(), BaseDadosUtil.FiltroStringTipo.IGUAL);
        }

        //Empresa
        if (this.getEmpresaInteger() != null){
            // getEmpresaInteger maps id 0 to null, so an empty lookup adds no company condition.
            filtro = BaseDadosUtil.SetFiltroInteger("p.fk_empresa", filtro, this.getEmpresaInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        }

        //Cadastro
        if (this.getCadastroInteger() != null){
            filtro = BaseDadosUtil.SetFiltroInteger("p.fk_cadastro", filtro, this.getCadastroInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        }

        //DataIni
        if (this.getDataIni() != null){
            // The four date steps build one bracketed expression together. The brackets opened in
            // the start-date steps close only in the end-date steps, so both dates must be set for
            // the text to balance; the date fields start null until a setter or limparFiltro runs.
            filtro = BaseDadosUtil.SetFiltro("((p.data_emissao >= " + ConsultaOnLineUtils.getDateStr(this.getDataIni()), filtro);
        }

        //DataFim
        if (this.getDataFim() != null){
            filtro = BaseDadosUtil.SetFiltro("p.data_emissao <= " + ConsultaOnLineUtils.getDateStr(this.getDataFim()) + " )", filtro);
        }

        //DataIni
        if (this.getDataIni() != null){
            // The same range is applied to p.data_saida_entrada, with SetFiltro's extra true
            // argument on the opening part.
            filtro = BaseDadosUtil.SetFiltro("(p.data_saida_entrada >= " + ConsultaOnLineUtils.getDateStr(this.getDataIni()), filtro, true);
        }

        //DataFim
        if (this.getDataFim() != null){
            filtro = BaseDadosUtil.SetFiltro("p.data_saida_entrada <= " + ConsultaOnLineUtils.getDateStr(this.getDataFim()) + "))", filtro);
        }

        //Tipo Gourmet
        if (this.getTipo() != null){
            // The gourmet type is compared by enum ordinal, like the status and order-type
            // conditions.
            filtro = BaseDadosUtil.SetFiltroInteger("p.gourmet_tipo", filtro, this.getTipo().ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        }

        return filtro;
    }

    @Override
    protected String getOrdem() {
        // Newest emission first; orders from the same emission time are sorted by order number,
        // descending.
        return(
                "p.data_emissao desc, p.nro_pedido desc"
        );
    }

    @Override
    protected String getGroupBy() {
        return null;
    }

    @Override
    protected String getHaving() {
        return null;
    }

    public String getNroPedido() {
        return NroPedido.get();
    }

    public void setNroPedido(String pNroPedido) {
        this.NroPedido.set(pNroPedido);
    }

    public String getNroMesa() {
        return NroMesa.get();
    }

    public void setNroMesa(String pNroMesa) {
        this.NroMesa.set(pNroMesa);
    }

    public String getNroComanda() {
        return NroComanda.get();
    }

    public void setNroComanda(String pNroComanda) {
        this.NroComanda.set(pNroComanda);
    }

    public Integer getEmpresaInteger() {
        // A lookup with id 0 means the filter is cleared, so it returns null just like a missing
        // lookup.
        return((Empresa.get() == null) ? null : ((Empresa.get().getId() == 0) ? null : Empresa.get().getId()));
    }

    /**
     * Null or 0 resets the lookup to id 0. Otherwise the company must load, be flagged as a
     * company and be ATIVO; if flagged wrongly or inactive, it is reset to 0 before the throw. The
     * catch logs and rethrows unless the argument is 0.
     */
    public void setEmpresaInteger(Integer pEmpresaInteger) throws Exception {
        try {
            if ((pEmpresaInteger == null) || (pEmpresaInteger == 0)) {
                Empresa.get().LoadDB(0);
            } else if (Empresa.get().LoadDB(pEmpresaInteger)) {
                if (!Empresa.get().getChk_empresa() || (Empresa.get().getStatus() != TiposCadastro.CadastroStatus.ATIVO)) {
                    Empresa.get().LoadDB(0);
                    throw new Exception("Empresa não encontrada!");
                }
            } else {
                throw new Exception("Empresa não encontrada!");
            }
        } catch (Exception ex) {
            Log.e("[PedidoConsultaDB]", "[LoadEmpresa]", ex);
            if (pEmpresaInteger != 0) {
                throw ex;
            }
        }
    }

    public String getEmpresaFantasia() {
        return((Empresa.get() == null) ? null : ((Empresa.get().getId() == 0) ? null : Empresa.get().getFantasia()));
    }

    public Integer getCadastroInteger() {
        return((Cadastro.get() == null) ? null : ((Cadastro.get().getId() == 0) ? null : Cadastro.get().getId()));
    }

    /**
     * Same flow as setEmpresaInteger, but the customer record must carry the client flag. A
     * failure while clearing with 0 is only logged.
     */
    public void setCadastroInteger(Integer pCadastroInteger) throws Exception {
        try {
            if ((pCadastroInteger == null) || (pCadastroInteger == 0)) {
                Cadastro.get().LoadDB(0);
            } else if (Cadastro.get().LoadDB(pCadastroInteger)) {
                if (!Cadastro.get().getChk_cliente() || (Cadastro.get().getStatus() != TiposCadastro.CadastroStatus.ATIVO)) {
                    Cadastro.get().LoadDB(0);
                    throw new Exception("Cliente não encontrada!");
                }
            } else {
                throw new Exception("Cliente não encontrado!");
            }
        } catch (Exception ex) {
            Log.e("[PedidoConsultaDB]", "[LoadCadastro]" + pCadastroInteger, ex);
            if (pCadastroInteger != 0) {
                throw ex;
            }
        }
    }

    public String getCadastroFantasia() {
        return((Cadastro.get() == null) ? null : ((Cadastro.get().getId() == 0) ? null : Cadastro.get().getFantasia()));
    }

    public Date getDataIni() {
        return DataIni.get();
    }

    /**
     * Null is replaced by FuncoesUteis.getDateRetroativo(30), so the field never holds null after
     * a call.
     */
    public void setDataIni(Date pDataIni) {
        if (pDataIni == null){
            this.DataIni.set(FuncoesUteis.getDateRetroativo(30));
        } else {
            this.DataIni.set(pDataIni);
        }
    }

    public Date getDataFim() {
        return DataFim.get();
    }

    /**
     * Null is replaced by FuncoesUteis.getCurrentDate(), which pairs with the start-date default
     * to form the range that limparFiltro sets.
     */
    public void setDataFim(Date pDataFim) {
        if (pDataFim == null){
            this.DataFim.set(FuncoesUteis.getCurrentDate());
        } else {
            this.DataFim.set(pDataFim);
        }
    }

    /**
     * Null turns off the gourmet-type condition in getFiltro.
     */
    public void setTipo(Pedido.GourmetTipo pTipo) {
        Tipo.set(pTipo);
    }

    public Pedido.GourmetTipo getTipo() {
        return Tipo.get();
    }
}
