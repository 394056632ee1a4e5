package futura.android.basedados.br;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.createdb.BaseDadosConstantes;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acesso a base SQLite local (singleton). Com a replicacao ligada, cada insert/update/delete de uma
 * tabela replicada (ver {@link BaseDadosConstantes#getTabelasReplicadas()}) e registrado na tabela
 * "change" (table_name, pk_value, pk_master_value, type_operation 'I'/'U'/'D').
 */
public class BaseDados {

    public static final String OPERACAO_INSERT = "I";
    public static final String OPERACAO_UPDATE = "U";
    public static final String OPERACAO_DELETE = "D";
    private static final String TABELA_CHANGE = "change";

    /** Ultimo erro de um comando que devolveu {@link #getCodigoErro()}. */
    public static class ErroInfo {
        /**
         * Overwritten by each failing command and never cleared on success. Read it only right
         * after a command returned getCodigoErro().
         */
        public String Menssage;
    }

    private static BaseDados instance;

    private Context mContext;
    private BaseDadosConstantes mConstantes;
    private SQLiteOpenHelper mHelper;
    /**
     * Kept as a Boolean; getCampoMestre treats null the same as false, so no changes are recorded.
     */
    private Boolean mReplicacao = true;
    private boolean mCargaInicial = false;
    private final ErroInfo mUltimoErro = new ErroInfo();

    /** Nivel de transacao e falha (rollback pendente) por thread, como no SQLiteDatabase. */
    private final ThreadLocal<int[]> mTransacao = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[2];
        }
    };

    private BaseDados(Context ctx, final BaseDadosConstantes constantes) {
        abrir(ctx, constantes);
    }

    private void abrir(Context ctx, final BaseDadosConstantes constantes) {
        // Reopening reuses this object, so both flags are reset and do not carry over to the new
        // base.
        mReplicacao = true;
        mCargaInicial = false;
        // The application context is kept so the singleton never holds an Activity.
        mContext = ctx.getApplicationContext();
        mConstantes = constantes;
        mHelper = new SQLiteOpenHelper(mContext, constantes.getNomeBaseDados(), null,
                constantes.getVersaoBaseDados()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : constantes.getScriptCriacao())
                    db.execSQL(sql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Reruns the whole creation script. The script must tolerate tables that already
                // exist, and existing data is kept.
                onCreate(db);
            }
        };
    }

    /** Abre (ou reabre, se for outra base ou outra aplicacao) a base descrita pelas constantes. */
    public static synchronized BaseDados getInstance(Context ctx, BaseDadosConstantes constantes) {
        // Same application context (by identity) and same base name return the open instance
        // untouched.
        if (instance != null && instance.mContext == ctx.getApplicationContext()
                && instance.mConstantes.getNomeBaseDados().equals(constantes.getNomeBaseDados()))
            return instance;
        // The same object is reopened, so whoever kept it (replicators, singletons) sees the new base.
        if (instance != null) {
            // The old helper is closed before switching, so its connection is released.
            instance.mHelper.close();
            instance.abrir(ctx, constantes);
        } else
            instance = new BaseDados(ctx, constantes);
        return instance;
    }

    /** A base aberta; se ainda nao foi aberta, usa as constantes do aplicativo. */
    public static synchronized BaseDados getInstance() {
        if (instance == null) {
            MobileApp app = MobileApp.getInstance();
            if (app == null || app.getBaseDadosConstante() == null)
                throw new IllegalStateException("Base de dados não inicializada.");
            // Passing the app as context is fine, because abrir keeps only its application
            // context.
            getInstance(app, app.getBaseDadosConstante());
        }
        return instance;
    }

    public SQLiteDatabase getDb() {
        // The first call opens or creates the file and triggers onCreate/onUpgrade. The helper
        // caches the connection after that.
        return mHelper.getWritableDatabase();
    }

    public BaseDadosConstantes getDbConstante() {
        return mConstantes;
    }

    public int getCodigoErro() {
        return mConstantes.getErroComando();
    }

    public ErroInfo getUltimoErro() {
        return mUltimoErro;
    }

    public Boolean getReplicacao() {
        return mReplicacao;
    }

    public void setReplicacao(Boolean replicacao) {
        mReplicacao = replicacao;
    }

    // region Consultas

    /** Executa o SELECT e devolve o cursor ja no primeiro registro, ou null quando nao ha linhas. */
    public Cursor select(String sql, String[] args) {
        Cursor c = getDb().rawQuery(sql, args);
        // On a non-null return the caller owns the cursor and must close it. Empty results are
        // closed here.
        if (c.moveToFirst())
            return c;
        c.close();
        return null;
    }

    /** Consulta simples; o cursor e devolvido como vem (pode estar vazio). */
    public Cursor select(String table, String[] columns, String selection, String[] selectionArgs,
                         String groupBy, String having, String orderBy) {
        // May return an empty cursor; the caller always closes it.
        return getDb().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public boolean isExists(String table, Integer id) {
        if (id == null)
            return false;
        Cursor c = select("select 1 from " + table + " where _id = ? limit 1", new String[]{String.valueOf(id)});
        if (c == null)
            return false;
        c.close();
        return true;
    }

    /**
     * Texto de resultExpr do primeiro registro em que keyColumn = value (e extraWhere, se
     * informado), ou null quando nao ha registro.
     */
    public String getLoockup(String value, String table, String keyColumn, String resultExpr, String extraWhere) {
        if (value == null)
            return null;
        // Only value is bound. Table, column, expression and extraWhere go in as SQL text.
        String sql = "select " + resultExpr + " from " + table + " where " + keyColumn + " = ?";
        if (extraWhere != null && !extraWhere.trim().isEmpty())
            sql += " and (" + extraWhere + ")";
        Cursor c = select(sql + " limit 1", new String[]{value});
        if (c == null)
            return null;
        try {
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    /** Nomes das colunas locais da tabela. */
    public ArrayList<String> fieldNames(String table) {
        ArrayList<String> nomes = new ArrayList<>();
        Cursor c = getDb().rawQuery("pragma table_info(" + table + ")", null);
        try {
            int idx = c.getColumnIndexOrThrow("name");
            while (c.moveToNext())
                nomes.add(c.getString(idx));
        } finally {
            c.close();
        }
        return nomes;
    }

    /** Proximo id de um registro criado no aparelho: negativo ate ser replicado. */
    public int getProximoIdLocal(String table) {
        // The aggregate always returns one row, so the cursor is never null. For ids {5, -3}:
        // min(-3, 0) - 1 = -4. For an empty or all-positive table the result is -1.
        Cursor c = select("select min(coalesce(min(_id), 0), 0) - 1 from " + table, null);
        try {
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    // endregion

    // region Comandos

    public long insert(String table, ContentValues values) {
        // Throws on failure, so no change row is written for a failed insert.
        long rowId = getDb().insertOrThrow(table, null, values);
        String mestre = getCampoMestre(table);
        if (mestre != null) {
            // An explicit _id in values wins. Otherwise the SQLite rowid of the new row is
            // recorded.
            String pk = getValor(values, "_id");
            registrarAlteracao(table, pk != null ? pk : String.valueOf(rowId),
                    mestre.isEmpty() ? null : getValor(values, mestre), OPERACAO_INSERT);
        }
        return rowId;
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        String mestre = getCampoMestre(table);
        // Rows are read before the update, while the where clause still matches them even if the
        // update changes filtered columns.
        ArrayList<String[]> linhas = mestre != null ? getLinhas(table, mestre, where, args) : null;
        int n = getDb().update(table, values, where, args);
        if (linhas != null) {
            // A master value set by this update is recorded for every row. Otherwise each row
            // keeps its previous master value.
            String novoMestre = mestre.isEmpty() ? null : getValor(values, mestre);
            for (String[] linha : linhas)
                registrarAlteracao(table, linha[0], novoMestre != null ? novoMestre : linha[1], OPERACAO_UPDATE);
        }
        return n;
    }

    /**
     * Apaga os registros e devolve quantos foram apagados, ou {@link #getCodigoErro()} em caso de
     * erro (ver {@link #getUltimoErro()}). O filtro pode ser so o nome de uma coluna: "col" vira
     * "col = ?".
     */
    public int delete(String table, String whereOrColumn, String[] args) {
        String where = whereOrColumn;
        // For example "cod" becomes "cod = ?", while "_id = ?" does not match \w+ and is left as
        // is.
        if (where != null && where.trim().matches("\\w+"))
            where = where.trim() + " = ?";
        try {
            String mestre = getCampoMestre(table);
            // Keys must be collected first, since deleted rows can no longer be read.
            ArrayList<String[]> linhas = mestre != null ? getLinhas(table, mestre, where, args) : null;
            int n = getDb().delete(table, where, args);
            if (linhas != null)
                for (String[] linha : linhas)
                    registrarAlteracao(table, linha[0], linha[1], OPERACAO_DELETE);
            return n;
        } catch (SQLException ex) {
            Log.e("BaseDados", "delete " + table, ex);
            mUltimoErro.Menssage = ex.getMessage();
            // A delete count is never negative, so callers detect failure by comparing with
            // getCodigoErro().
            return getCodigoErro();
        }
    }

    // endregion

    // region Transacoes

    /** Transacoes podem ser aninhadas; so a mais externa abre e fecha a transacao do SQLite. */
    public void StartTransaction() {
        int[] t = mTransacao.get();
        // Only the outermost call opens the SQLite transaction, and only it resets the rollback
        // flag.
        if (t[0] == 0) {
            getDb().beginTransaction();
            t[1] = 0;
        }
        t[0]++;
    }

    /** Sem transacao aberta (por exemplo apos um rollback) nao faz nada. */
    public void CommitTransaction() {
        finalizarTransacao(false);
    }

    /** Um rollback em qualquer nivel desfaz toda a transacao externa ao final. */
    public void RollbackTransaction() {
        finalizarTransacao(true);
    }

    private void finalizarTransacao(boolean rollback) {
        int[] t = mTransacao.get();
        // Unbalanced commits or rollbacks are ignored instead of ending someone else's
        // transaction.
        if (t[0] == 0)
            return;
        if (rollback)
            t[1] = 1;
        if (--t[0] == 0) {
            SQLiteDatabase db = getDb();
            // Without setTransactionSuccessful, endTransaction rolls back everything done since
            // the outermost start.
            if (t[1] == 0)
                db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    // endregion

    // region Carga inicial

    /** Inicio da carga inicial: nada do que for gravado ate {@link #fimCargaInicial()} vai para "change". */
    public void inicioCargaInicial() {
        // The flag belongs to the instance, not the thread, so it silences change logging for all
        // threads.
        mCargaInicial = true;
    }

    public void fimCargaInicial() {
        mCargaInicial = false;
    }

    public long insertCargaInicial(String table, ContentValues values) {
        // insert() returns -1 instead of throwing; that is mapped to getCodigoErro().
        long r = getDb().insert(table, null, values);
        return r == -1 ? getCodigoErro() : r;
    }

    /** Insert-or-replace; devolve {@link #getCodigoErro()} quando falha. */
    public long insertReplaceCargaInicial(String table, ContentValues values) {
        try {
            // insertWithOnConflict throws on failure, unlike insert(), hence the catch.
            long r = getDb().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return r == -1 ? getCodigoErro() : r;
        } catch (SQLException ex) {
            mUltimoErro.Menssage = ex.getMessage();
            return getCodigoErro();
        }
    }

    public void deleteCargaInicial(String table) {
        // Removes all rows through SQLiteDatabase directly, so nothing is written to "change".
        getDb().delete(table, null, null);
    }

    // endregion

    // region Replicacao

    /** Coluna mestre da tabela replicada ("" sem mestre) ou null se nao ha registro de alteracao. */
    private String getCampoMestre(String table) {
        if (!Boolean.TRUE.equals(mReplicacao) || mCargaInicial)
            return null;
        // The lookup is lowercased, so keys in getTabelasReplicadas() must be lowercase.
        return mConstantes.getTabelasReplicadas().get(table.toLowerCase(Locale.ROOT));
    }

    private ArrayList<String[]> getLinhas(String table, String mestre, String where, String[] args) {
        ArrayList<String[]> linhas = new ArrayList<>();
        // Selecting null keeps linha[1] null for tables without a master. A null where selects
        // every row.
        String sql = "select _id, " + (mestre.isEmpty() ? "null" : mestre) + " from " + table
                + (where != null ? " where " + where : "");
        Cursor c = select(sql, args);
        if (c != null) {
            // select() already positioned the cursor on the first row, so do/while reads it before
            // advancing.
            do {
                linhas.add(new String[]{c.getString(0), c.getString(1)});
            } while (c.moveToNext());
            c.close();
        }
        return linhas;
    }

    private void registrarAlteracao(String table, String pk, String mestre, String operacao) {
        String tabela = table.toLowerCase(Locale.ROOT);
        // Um update pendente ja e coberto por um insert/update ainda nao enviado do mesmo registro.
        if (OPERACAO_UPDATE.equals(operacao)) {
            Cursor c = select("select 1 from " + TABELA_CHANGE
                            + " where table_name = ? and pk_value = ? and type_operation in (?, ?) limit 1",
                    new String[]{tabela, pk, OPERACAO_INSERT, OPERACAO_UPDATE});
            if (c != null) {
                c.close();
                return;
            }
        }
        // Inserts and deletes are always recorded, even when earlier change rows exist for the
        // same key.
        ContentValues cv = new ContentValues();
        cv.put("table_name", tabela);
        cv.put("pk_value", pk);
        cv.put("pk_master_value", mestre);
        cv.put("type_operation", operacao);
        // Throws so a failed log aborts the command's enclosing transaction instead of leaving an
        // unlogged change.
        getDb().insertOrThrow(TABELA_CHANGE, null, cv);
    }

    private static String getValor(ContentValues values, String coluna) {
        // Key lookup ignores case, because SQLite column names are case-insensitive but
        // ContentValues keys are not.
        for (String key : values.keySet())
            if (key.equalsIgnoreCase(coluna))
                return values.getAsString(key);
        return null;
    }

    // endregion
}
