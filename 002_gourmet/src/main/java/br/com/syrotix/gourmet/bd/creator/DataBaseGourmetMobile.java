/*
 * Describes the local database to the BaseDadosConstantes base: its file name, its version, the
 * creation script, the order of the initial import and the tables that are replicated. The
 * creation script is generated from the TABELAS array. Each entry becomes one CREATE TABLE with an
 * integer _id primary key, and two bookkeeping tables follow: change, which records operations,
 * and controle_replicacao, which records the replication position. TABELAS_IMPORTAR holds the
 * import order as upper-case names. REPLICADAS maps each replicated table to a linking column.
 */
package br.com.syrotix.gourmet.bd.creator;

import futura.android.basedados.br.createdb.BaseDadosConstantes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base local do Gourmet Mobile. Toda tabela tem "_id INTEGER PRIMARY KEY": nas importadas e o ID do
 * servidor, nas criadas no aparelho e negativo ate a replicacao. Enums sao gravados pelo ordinal,
 * SIM/NAO como 'S'/'N' e datas como texto "yyyy-MM-dd HH:mm:ss". As colunas das tabelas importadas
 * tem o mesmo nome das do servidor.
 */
public class DataBaseGourmetMobile extends BaseDadosConstantes {

    private static final String NOME = "gourmet_mobile.db";
    /**
     * Returned by getVersaoBaseDados. Every statement in the script uses IF NOT EXISTS, so running
     * it again adds only missing tables and never adds new columns to a table that already exists;
     * a changed column list in TABELAS does not reach existing databases through this script.
     */
    private static final int VERSAO = 1;

    /** Colunas de configuracao comuns a "parametros" e as configuracoes do servidor ("configuracao_mobile"). */
    private static final String CONFIGURACAO = "casas_decimais INTEGER, casas_decimais_quantidade INTEGER, "
            + "multi_empresa TEXT, agrupamento_produto TEXT, notificacao_sem_rede TEXT, reautenticar_usuario TEXT, "
            + "cpf_cnpj_nulo TEXT, controla_usuario INTEGER, produto_codigo_tipo INTEGER, tipo_venda_desconto INTEGER, "
            + "preco_custo_venda INTEGER, usuario_vendedor INTEGER, pedido_baixa_utiliza TEXT, pedido_baixa_tipo INTEGER, "
            + "controle_troca_operador TEXT, controle_caixa TEXT, pedido_baixa_nro_caixa INTEGER, "
            + "utiliza_cb_formatado TEXT, cb_codigo_prod_ini INTEGER, cb_codigo_prod_fim INTEGER, cb_peso_ini INTEGER, "
            + "cb_peso_fim INTEGER, cb_valor_ini INTEGER, cb_valor_fim INTEGER, fk_empresa INTEGER, fk_cliente INTEGER, "
            + "fk_vendedor INTEGER, fk_usuario INTEGER, fk_tabela_preco INTEGER, fk_tipo_pedido INTEGER";

    /** Nome da tabela seguido das definicoes das colunas (alem de _id). */
    private static final String[][] TABELAS = {
            // Produtos
            {"produto", "descricao VARCHAR(120)", "referencia VARCHAR(20)", "tipo INTEGER", "tipo_refeicao INTEGER",
                    "status INTEGER", "guarnicoes INTEGER", "fk_produto_subgrupo INTEGER", "fk_produto_unidade INTEGER"},
            {"produto_codigo_barra", "fk_produto INTEGER", "codigo_barra TEXT"},
            {"produto_imagem", "fk_produto INTEGER", "foto TEXT", "foto_low TEXT", "principal TEXT"},
            {"produto_refeicao", "fk_produto INTEGER", "descricao_prato VARCHAR(300)", "nome_prato VARCHAR(300)"},
            {"produto_grupo", "descricao TEXT"},
            {"produto_subgrupo", "descricao TEXT", "fk_produto_grupo INTEGER"},
            {"produto_unidade", "descricao TEXT", "utiliza_balanca TEXT"},
            {"produto_tamanho", "tamanho TEXT"},
            {"tabela_preco", "descricao TEXT", "status INTEGER"},
            {"produto_preco", "fk_produto INTEGER", "fk_tabela_preco INTEGER", "valor REAL"},
            {"produto_grade", "referencia VARCHAR(20)", "descricao VARCHAR(20)", "status INTEGER", "tipo INTEGER",
                    "tipo_refeicao INTEGER", "guarnicoes INTEGER", "descricao_prato TEXT", "fk_produto_subgrupo INTEGER"},
            {"produto_grade_item", "fk_produto_grade INTEGER", "fk_produto INTEGER", "fk_produto_tamanho INTEGER"},
            {"produto_grade_guarnicao", "tipo INTEGER", "valor REAL", "fk_produto_guarnicao INTEGER",
                    "fk_produto_grade_principal INTEGER", "atualiza_valor TEXT"},
            {"produto_guarnicoes", "tipo INTEGER", "valor REAL", "fk_produto_guarnicao INTEGER", "fk_produto_principal INTEGER"},
            {"produto_ingredientes_item", "fk_produto INTEGER", "fk_produto_ingrediente INTEGER", "quantidade REAL"},
            {"produto_combo", "valor_total REAL", "codigo_combo VARCHAR(20)", "descricao VARCHAR(120)", "foto VARCHAR(100)",
                    "foto_low VARCHAR(100)", "tipo INTEGER", "fk_produto INTEGER", "status INTEGER"},
            {"produto_combo_opcao", "fk_produto_combo INTEGER", "valor_opcao REAL", "descricao VARCHAR(120)", "tipo INTEGER",
                    "opcao INTEGER", "qtd_minima REAL", "qtd_maxima REAL"},
            {"produto_combo_opcao_item", "fk_produto_combo_opcao INTEGER", "fk_produto INTEGER", "valor_adicional REAL"},

            // Cadastros
            {"cadastro", "cnpj_cpf VARCHAR(20)", "inscricao_rg VARCHAR(20)", "razao_social VARCHAR(100)",
                    "fantasia VARCHAR(100)", "e_mail VARCHAR(100)", "observacao VARCHAR(300)", "status INTEGER",
                    "fisica_juridica INTEGER", "regime_apuracao_icms INTEGER", "contribuinte_icms INTEGER",
                    "chk_empresa TEXT", "chk_cliente TEXT", "chk_vendedor TEXT", "fk_regiao INTEGER"},
            {"cadastro_endereco", "fk_cadastro INTEGER", "tipo_endereco INTEGER", "descricao VARCHAR(100)", "cep VARCHAR(10)",
                    "tipo VARCHAR(20)", "logradouro VARCHAR(100)", "numero INTEGER", "complemento VARCHAR(100)",
                    "bairro VARCHAR(100)", "cidade VARCHAR(100)", "uf VARCHAR(2)", "pais VARCHAR(100)",
                    "fk_municipio_ibge INTEGER", "fk_paises INTEGER", "contato VARCHAR(100)", "fone VARCHAR(20)",
                    "fone_outro VARCHAR(20)", "celular VARCHAR(20)", "celular_operadora INTEGER",
                    "fone_outro_operadora INTEGER", "observacao VARCHAR(300)", "taxa_entrega REAL",
                    "codigo_integracao VARCHAR(80)"},
            {"cadastro_negativacao", "fk_cadastro INTEGER", "operacao TEXT", "usuario TEXT", "data_hora TEXT",
                    "observacao_tablet TEXT"},
            {"cadastro_grupo_venda_item", "fk_cadastro INTEGER", "fk_cadastro_grupo_venda INTEGER"},
            {"regiao", "descricao TEXT"},
            {"uf_municipio_ibge", "uf VARCHAR(2)", "descricao TEXT"},
            {"paises", "descricao TEXT"},
            {"regiao_entrega", "descricao TEXT", "valor REAL", "fk_empresa INTEGER", "status INTEGER"},
            {"regiao_entrega_bairro", "fk_regiao_entrega INTEGER", "bairro TEXT"},

            // Usuarios e permissoes
            {"sys_usuario", "nome TEXT", "senha TEXT", "codigo_acesso TEXT", "fk_funcionario INTEGER"},
            {"sys_modulo", "nome TEXT"},
            {"sys_usuario_modulo", "fk_usuario INTEGER", "fk_modulo INTEGER"},

            // Pedidos e pagamentos
            {"tipo_pedido", "descricao TEXT", "tipo INTEGER"},
            {"fatura_prazo", "descricao TEXT"},
            {"tipo_pagamento", "descricao TEXT", "venda_utiliza TEXT", "status INTEGER", "tipo INTEGER"},
            {"mesa", "nro_mesa INTEGER", "fk_empresa INTEGER"},
            {"comanda", "fk_empresa INTEGER", "nro_inicial INTEGER", "nro_final INTEGER"},
            {"comanda_extraviada", "nro_ficha TEXT", "fk_empresa INTEGER", "data_hora TEXT", "fk_usuario INTEGER"},
            {"pedido", "fk_empresa INTEGER", "fk_cadastro INTEGER", "fk_cadastro_endereco INTEGER", "fk_tipo_pedido INTEGER",
                    "fk_tabela_preco INTEGER", "fk_fatura_prazo INTEGER", "nro_pedido INTEGER", "nro_ficha VARCHAR(20)",
                    "status INTEGER", "gourmet_tipo INTEGER", "origem INTEGER", "data_emissao TEXT",
                    "data_hora_abertura TEXT", "pedido_nro_vias INTEGER", "controle_itens INTEGER",
                    "total_produto REAL", "total_desconto REAL", "total_acrescimo REAL", "total_ipi REAL",
                    "total_st_base REAL", "total_st_valor REAL", "total_comissao REAL", "total_frete REAL",
                    "total_despesas_diversas REAL", "total_icms REAL", "total_seguro REAL", "total_fcp_st_base REAL",
                    "total_fcp_st_valor REAL", "total_pedido REAL",
                    "fk_mesa INTEGER", "cover_valor_unit REAL", "cover_quant REAL", "cover_valor_total REAL",
                    "servico_taxa_percentual REAL", "servico_taxa_valor REAL", "entrega_taxa_valor REAL",
                    "pessoas_na_mesa INTEGER", "nro_ficha_comanda VARCHAR(10)"},
            {"pedido_item", "fk_pedido INTEGER", "sequencia INTEGER", "fk_produto INTEGER", "fk_tabela_preco INTEGER",
                    "quantidade REAL", "valor_unitario REAL", "valor_desconto REAL", "valor_acrescimo REAL",
                    "valor_total REAL", "observacao VARCHAR(300)", "valor_ipi REAL", "base_st REAL", "valor_st REAL",
                    "valor_comissao REAL", "valor_frete REAL", "valor_icms REAL", "valor_seguro REAL",
                    "base_fcp_st REAL", "valor_fcp_st REAL",
                    "fk_pedido_item_agrupamento INTEGER", "fk_pedido_item_agrupamento_uuid TEXT", "impresso INTEGER",
                    "fk_vendedor INTEGER", "data_hora TEXT"},
            {"pedido_item_agrupamento", "valor_total REAL", "codigo_integracao VARCHAR(80)", "tipo INTEGER"},
            {"pedido_item_guarnicao", "fk_pedido_item INTEGER", "fk_produto_guarnicao INTEGER", "tipo INTEGER",
                    "valor REAL", "codigo_integracao VARCHAR(80)", "opcao INTEGER"},
            {"pre_caixa_item", "fk_pedido INTEGER", "fk_tipo_pagamento INTEGER"},

            // Parametros
            {"configuracao_mobile", "token TEXT", "tipo INTEGER", "descricao TEXT", CONFIGURACAO},
            {"parametros", "fk_configuracao_mobile INTEGER", "usa_config_servidor TEXT", "build INTEGER",
                    "atualizacao_endereco INTEGER", "tema INTEGER", "servidor_ip VARCHAR(100)", "servidor_porta INTEGER",
                    "servidor_iplocal VARCHAR(100)", "servidor_portalocal INTEGER", "servidor_user VARCHAR(100)",
                    "servidor_password VARCHAR(100)", "servidor_preferencial INTEGER", "servidor_id_cliente VARCHAR(100)",
                    "utiliza_autenticacao_local TEXT", "autenticacao_local_usuario VARCHAR(100)",
                    "autenticacao_local_senha VARCHAR(100)", CONFIGURACAO},
            {"parametros_gourmet", "pizza_valor INTEGER", "taxa_servico_utiliza INTEGER", "taxa_servico_percentual REAL",
                    "taxa_entrega_utiliza INTEGER", "taxa_entrega_valor REAL", "taxa_couvert_utiliza INTEGER",
                    "taxa_couvert_percentual REAL", "tipo_taxa_entrega INTEGER"},
    };

    /** Ordem da carga inicial. */
    private static final String[] TABELAS_IMPORTAR = {
            "REGIAO", "TABELA_PRECO", "UF_MUNICIPIO_IBGE", "PAISES", "FATURA_PRAZO", "CADASTRO", "CADASTRO_ENDERECO",
            "SYS_USUARIO", "SYS_MODULO", "SYS_USUARIO_MODULO", "TIPO_PEDIDO", "PRODUTO_TAMANHO", "PRODUTO_UNIDADE",
            "PRODUTO_GRUPO", "PRODUTO_SUBGRUPO", "PRODUTO", "PRODUTO_CODIGO_BARRA", "PRODUTO_PRECO",
            "CADASTRO_NEGATIVACAO", "TIPO_PAGAMENTO", "CONFIGURACAO_MOBILE", "CADASTRO_GRUPO_VENDA_ITEM",
            "PRODUTO_GRADE", "PRODUTO_GRADE_ITEM", "PRODUTO_IMAGEM",
            "PRODUTO_REFEICAO", "PRODUTO_GUARNICOES", "PRODUTO_GRADE_GUARNICAO", "PRODUTO_INGREDIENTES_ITEM",
            "PRODUTO_COMBO", "PRODUTO_COMBO_OPCAO", "PRODUTO_COMBO_OPCAO_ITEM",
            "MESA", "COMANDA", "COMANDA_EXTRAVIADA", "REGIAO_ENTREGA", "REGIAO_ENTREGA_BAIRRO"
    };

    /**
     * Keys are lower-case table names as written in TABELAS. pedido, pedido_item_agrupamento and
     * cadastro map to an empty string. Each other key maps to an fk_ column naming a table that is
     * also a key, for example pedido_item_guarnicao maps to fk_pedido_item.
     */
    private static final Map<String, String> REPLICADAS;

    static {
        // Filled in a plain HashMap and then wrapped read-only, so getTabelasReplicadas can return
        // the same instance every time. HashMap iteration order is undefined, so a caller cannot
        // rely on pedido coming before pedido_item when walking the map.
        Map<String, String> m = new HashMap<>();
        m.put("pedido", "");
        // pedido_item and pre_caixa_item hang off pedido through fk_pedido, and
        // pedido_item_guarnicao goes one level deeper through fk_pedido_item.
        m.put("pedido_item", "fk_pedido");
        m.put("pedido_item_agrupamento", "");
        m.put("pedido_item_guarnicao", "fk_pedido_item");
        m.put("pre_caixa_item", "fk_pedido");
        // cadastro is replicated together with its addresses and sales-group links, both keyed by
        // fk_cadastro.
        m.put("cadastro", "");
        m.put("cadastro_endereco", "fk_cadastro");
        m.put("cadastro_grupo_venda_item", "fk_cadastro");
        REPLICADAS = Collections.unmodifiableMap(m);
    }

    @Override
    public String getNomeBaseDados() {
        return NOME;
    }

    @Override
    public int getVersaoBaseDados() {
        return VERSAO;
    }

    /**
     * Builds one statement per TABELAS entry, in array order. For example, {"mesa", "nro_mesa
     * INTEGER", "fk_empresa INTEGER"} becomes CREATE TABLE IF NOT EXISTS mesa (_id INTEGER PRIMARY
     * KEY, nro_mesa INTEGER, fk_empresa INTEGER). No foreign keys are declared, so the order of
     * entries has no effect on whether creation succeeds.
     */
    @Override
    public String[] getScriptCriacao() {
        List<String> script = new ArrayList<>();
        // Element 0 is the table name, and every later element is copied verbatim as column text.
        // An element such as CONFIGURACAO, which holds many comma-separated definitions, therefore
        // expands into all of them, which gives configuracao_mobile and parametros the same
        // configuration columns. An element declaring _id again would duplicate the primary key
        // and make SQLite reject the statement.
        for (String[] tabela : TABELAS) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tabela[0])
                    .append(" (_id INTEGER PRIMARY KEY");
            // Starts at 1 to skip the name, so an entry holding only a name yields a table with
            // just _id.
            for (int i = 1; i < tabela.length; i++)
                sql.append(", ").append(tabela[i]);
            script.add(sql.append(")").toString());
        }
        // Registro das alteracoes a replicar, na ordem em que ocorreram.
        script.add("CREATE TABLE IF NOT EXISTS change (_id INTEGER PRIMARY KEY AUTOINCREMENT, table_name TEXT, "
                + "pk_value INTEGER, pk_master_value INTEGER, type_operation TEXT)");
        // Posicao da replicacao por origem, gravada ao final da carga inicial.
        script.add("CREATE TABLE IF NOT EXISTS controle_replicacao (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "origem TEXT, inc_ultimo TEXT, tt_table_name TEXT, tt_id INTEGER)");
        // The script ends with change and controle_replicacao. Unlike the TABELAS tables, these
        // two use AUTOINCREMENT, so their _id values only grow and are not reused after deletes,
        // which keeps change rows numbered in the order they were inserted.
        return script.toArray(new String[0]);
    }

    @Override
    public String[] TabelasAImportar() {
        // Returns a copy, so a caller that reorders or edits the array cannot change the order
        // seen by later calls. The names are upper case while TABELAS uses lower case, which
        // SQLite accepts because table names ignore case. Referenced tables come first, for
        // example PRODUTO_UNIDADE, PRODUTO_GRUPO and PRODUTO_SUBGRUPO before PRODUTO. pedido,
        // pedido_item, parametros and parametros_gourmet are created but are not in this list.
        return TABELAS_IMPORTAR.clone();
    }

    @Override
    public Map<String, String> getTabelasReplicadas() {
        // Returns the shared read-only map itself, so a put on it throws
        // UnsupportedOperationException.
        return REPLICADAS;
    }
}
