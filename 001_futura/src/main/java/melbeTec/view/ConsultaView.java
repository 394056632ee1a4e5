/*
 * Opens lookup lists over local tables and one address lookup by postal code. Each table entry
 * point fixes a title, table, description column, optional filter and whether to show the code,
 * then hands them to Consulta. Consulta builds a single select of _id plus a display text and
 * passes it, with the bound arguments, the calling view and the listener, to
 * DinamicaConsultaView.Consultar. The client, company and seller lookups share consultaCadastro,
 * which reads the cadastro table filtered by an active status and one S/N flag column. The CEP
 * path instead asks for the code in a dialog, calls WebServiceCEP and forwards the address to the
 * same kind of listener.
 */
package melbeTec.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.lib.tipo.TiposCadastro;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.R;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.geral.WebServiceCEP;
import melbeTec.model.produto.TabelaPreco;

/**
 * Consultas (lookups) sobre as tabelas locais. O registro escolhido volta por
 * {@link DinamicaConsultaView.DinamicaConsultaResult#OnResult(Object, Integer)} com o id do
 * registro (Integer) e o id da view que abriu a consulta; a consulta de CEP devolve um
 * {@link WebServiceCEP.CepRetorno}.
 */
public final class ConsultaView {

    /**
     * Private so the class is reached only through its static methods.
     */
    private ConsultaView() {
    }

    public static void ConsultaCliente(View v, Context ctx, DinamicaConsultaView.DinamicaConsultaResult listener) {
        // Lists only rows whose chk_cliente is 'S' and whose status is the ATIVO ordinal, so a
        // register flagged for several roles appears in each matching lookup.
        consultaCadastro(v, ctx, "Clientes", "chk_cliente", listener);
    }

    public static void ConsultaEmpresa(View v, Context ctx, DinamicaConsultaView.DinamicaConsultaResult listener) {
        consultaCadastro(v, ctx, "Empresas", "chk_empresa", listener);
    }

    public static void ConsultaVendedor(View v, Context ctx, DinamicaConsultaView.DinamicaConsultaResult listener) {
        consultaCadastro(v, ctx, "Vendedores", "chk_vendedor", listener);
    }

    public static void ConsultaRegiao(View v, Context ctx, DinamicaConsultaView.DinamicaConsultaResult listener) {
        // No filter and no code prefix, so every region row is listed by its description.
        Consulta(v, ctx, "Regiões", "regiao", "descricao", null, null, false, listener);
    }

    public static void ConsultaCidade(View v, Context ctx, String uf, DinamicaConsultaView.DinamicaConsultaResult listener) {
        // A null or blank uf lists every city. Otherwise uf is trimmed and upper-cased for both
        // the title and the bound argument, so ' sp' gives the title 'Cidades - SP' and the filter
        // upper(uf) = 'SP', and the stored case of uf does not matter.
        if (uf == null || uf.trim().equals(""))
            Consulta(v, ctx, "Cidades", "uf_municipio_ibge", "descricao", null, null, false, listener);
        else
            Consulta(v, ctx, "Cidades - " + uf.trim().toUpperCase(), "uf_municipio_ibge", "descricao",
                    "upper(uf) = ?", new String[]{uf.trim().toUpperCase()}, false, listener);
    }

    public static void ConsultaPaises(View v, Context ctx, DinamicaConsultaView.DinamicaConsultaResult listener) {
        Consulta(v, ctx, "Países", "paises", "descricao", null, null, false, listener);
    }

    public static void TabelaPreco(View v, Context ctx, DinamicaConsultaView.DinamicaConsultaResult listener) {
        // The ATIVO ordinal is bound as text, so the status column is expected to hold that
        // ordinal.
        Consulta(v, ctx, "Tabelas de Preço", "tabela_preco", "descricao", "status = ?",
                new String[]{String.valueOf(TabelaPreco.TabelaPrecoStatus.ATIVO.ordinal())}, true, listener);
    }

    public static void Usuario(View v, Context ctx, DinamicaConsultaView.DinamicaConsultaResult listener) {
        Consulta(v, ctx, "Usuários", "sys_usuario", "nome", null, null, true, listener);
    }

    public static void TipoPedidoVenda(View v, Context ctx, DinamicaConsultaView.DinamicaConsultaResult listener) {
        // Both ordinals are bound as separate arguments, so the list holds the types whose tipo is
        // VENDA or ORCAMENTO_VENDA.
        Consulta(v, ctx, "Tipos de Pedido", "tipo_pedido", "descricao", "tipo in (?, ?)",
                new String[]{String.valueOf(TiposPedido.TipoPedidoTipo.VENDA.ordinal()),
                        String.valueOf(TiposPedido.TipoPedidoTipo.ORCAMENTO_VENDA.ordinal())}, true, listener);
    }

    /**
     * Pede o CEP, consulta o serviço web e devolve o endereço encontrado.
     */
    public static void ConsultaCEP(final View v, Context ctx, final DinamicaConsultaView.DinamicaConsultaResult listener) {
        // The cast requires ctx to be an Activity; any other Context throws ClassCastException
        // here, before any dialog is shown.
        final Activity activity = (Activity) ctx;
        final EditText edCep = new EditText(activity);
        edCep.setInputType(InputType.TYPE_CLASS_NUMBER);
        edCep.setHint("CEP");

        new AlertDialog.Builder(activity)
                .setTitle("Consulta CEP")
                .setView(edCep)
                .setPositiveButton(R.string.melbe_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every non-digit is removed, so '01310-100' becomes '01310100'; an empty
                        // field reaches executeCEP as an empty string.
                        String cep = edCep.getText().toString().replaceAll("\\D", "");
                        WebServiceCEP.getInstance().executeCEP(activity, cep, new WebServiceCEP.ServiceCEPListener() {
                            @Override
                            public void onError(String erro) {
                                // A service failure is only shown as an error message, and the
                                // listener is not called.
                                MensagemView.show(activity, erro, MensagemView.MensageTipo.ERRO);
                            }

                            @Override
                            public void onGetEndereco(WebServiceCEP.CepRetorno cepRetorno) {
                                // Here the result is the CepRetorno object rather than an Integer
                                // id, and it is tagged with the id of the view that opened the
                                // lookup.
                                listener.OnResult(cepRetorno, v.getId());
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.melbe_cancelar, null)
                .show();
    }

    /**
     * campoChk is joined into the SQL text rather than bound, so it must be a column name of
     * cadastro. The description is fantasia, and razao_social is used when fantasia is null.
     */
    private static void consultaCadastro(View v, Context ctx, String titulo, String campoChk,
                                         DinamicaConsultaView.DinamicaConsultaResult listener) {
        Consulta(v, ctx, titulo, "cadastro", "coalesce(fantasia, razao_social)",
                "status = ? and " + campoChk + " = 'S'",
                new String[]{String.valueOf(TiposCadastro.CadastroStatus.ATIVO.ordinal())}, true, listener);
    }

    /**
     * Lista os registros de uma tabela local (id e descrição) e devolve o id escolhido ao
     * listener, com o id da view v.
     *
     * @param filtro        condição SQL extra (pode ser null), com os valores em filtroArgs
     * @param mostrarCodigo exibe o código do registro antes da descrição
     */
    public static void Consulta(View v, Context ctx, String titulo, String tabela, String campoDescricao,
                                String filtro, String[] filtroArgs, boolean mostrarCodigo,
                                DinamicaConsultaView.DinamicaConsultaResult listener) {
        // coalesce keeps the display text and the sort key from being null. For example, regiao
        // without a code gives: select _id, coalesce(descricao, '') from regiao order by
        // coalesce(descricao, '').
        String descricao = "coalesce(" + campoDescricao + ", '')";
        // With mostrarCodigo the second column reads like '12 - Mesa'. The filter is wrapped in
        // parentheses so that an OR inside it stays within the where clause, and a blank filter
        // adds no where at all. Rows are ordered by the description even when the code is shown.
        String sql = "select _id, " + (mostrarCodigo ? "_id || ' - ' || " + descricao : descricao) + " from " + tabela
                + (filtro == null || filtro.trim().equals("") ? "" : " where (" + filtro + ")")
                + " order by " + descricao;
        try {
            // A null argument array becomes an empty one, and the number of ? marks in filtro must
            // equal the length of filtroArgs.
            DinamicaConsultaView.Consultar(ctx, titulo, sql, filtroArgs == null ? new String[0] : filtroArgs, v, listener);
        } catch (Exception e) {
            // Any failure while building or opening the lookup is shown to the user as an error
            // instead of being thrown; this cast also needs ctx to be an Activity.
            MensagemView.show((Activity) ctx, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }
}
