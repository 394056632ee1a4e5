/*
 * Maps entity classes to rows of the local SQLite base by reflection and moves values between the
 * two. A Mapa per concrete class is built once and cached in MAPAS, and every load, save, delete
 * and reset reads from it. Loading runs a SELECT through BaseDados and fills the TrackableFields
 * under LOADING, so listeners are not told of those changes. Save converts each field to a column
 * value and inserts or updates inside a BaseDados transaction, giving the id back its old value if
 * anything fails. SetDefault builds a fresh instance of the class as a template and copies its
 * field values.
 */
package futura.android.basedados.br.sistema;

import android.content.ContentValues;
import android.database.Cursor;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Base das entidades gravadas na base local. A tabela vem de {@link ORMTable} e as colunas dos
 * campos {@code TrackableField} anotados com {@link ORMField} em toda a hierarquia da classe.
 * <p>
 * Chaves estrangeiras e enums passam pelos acessores do modelo quando existem:
 * {@code set<Campo>Integer(Integer)} / {@code get<Campo>Integer()}, com Campo = nome do campo Java
 * ou o nome da coluna sem "fk_" (maiusculas e "_" ignorados). Sem acessor, o valor e lido/gravado
 * direto no TrackableField: enum pelo ordinal, BaseCadastro pelo id (carregado com LoadDB) e Integer
 * como esta. As demais colunas sao gravadas a partir de {@code get<Campo>()} quando existe, e lidas
 * direto para o TrackableField. Durante o carregamento o estado e LOADING.
 */
public abstract class BaseCadastro {

    public enum BaseCadastroState {
        BROWSING,
        LOADING
    }

    public interface FieldOnChangeListener {
        void onChange(String fieldName, Object oldValue);
    }

    /**
     * Used for writing dates. Reading tries the three FORMATOS_LEITURA in order, so text with only
     * the date part still parses through the third pattern.
     */
    private static final String FORMATO_DATA = "yyyy-MM-dd HH:mm:ss";
    private static final String[] FORMATOS_LEITURA = {FORMATO_DATA, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    /**
     * One Mapa per concrete class, never evicted. Access is synchronized on the map itself in
     * getMapa.
     */
    private static final Map<Class<?>, Mapa> MAPAS = new HashMap<>();
    /** Classes cujo modelo de valores padrao esta sendo construido (ver SetDefault). */
    private static final ThreadLocal<Set<Class<?>>> CRIANDO_MODELO = new ThreadLocal<Set<Class<?>>>() {
        @Override
        protected Set<Class<?>> initialValue() {
            return new HashSet<>();
        }
    };

    /**
     * LOADING is set only while preencher runs, and fieldOnChange stays silent in that state.
     */
    private BaseCadastroState mState = BaseCadastroState.BROWSING;
    private final ArrayList<FieldOnChangeListener> mListeners = new ArrayList<>();

    public BaseCadastro() {
    }

    // region Estado e eventos

    public BaseCadastroState getState() {
        return mState;
    }

    public void setState(BaseCadastroState state) {
        mState = state;
    }

    /**
     * contains uses equals, so adding a listener already in the list does nothing.
     */
    public void addFieldOnChangeListener(FieldOnChangeListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void removeFieldOnChangeListener(FieldOnChangeListener listener) {
        mListeners.remove(listener);
    }

    /** Avisa os listeners da alteracao da coluna; nao avisa durante o carregamento (LOADING). */
    public void fieldOnChange(String fieldName, Object value) {
        if (mState == BaseCadastroState.LOADING)
            return;
        // Iterates over a copy, so a listener may add or remove listeners while being notified.
        for (FieldOnChangeListener l : new ArrayList<>(mListeners))
            l.onChange(fieldName, value);
    }

    // endregion

    // region Carregamento

    /** Carrega o registro pela chave; se nao existir limpa o objeto (id 0) e devolve false. */
    public Boolean LoadDB(Integer id) throws Exception {
        // A null id never reaches the database: the object is reset to defaults with id 0.
        if (id == null) {
            limpar();
            return false;
        }
        Mapa m = getMapa();
        // For a pk column "_id" and id 5 this builds "<consulta> where _id = ?" with args {"5"}.
        // That is why SQLConsulta must end where a WHERE can follow.
        return carregar(m.getSqlConsulta() + " where " + m.pk.coluna + " = ?", new String[]{String.valueOf(id)});
    }

    /** Carrega o primeiro registro de um SELECT qualquer (args pode ser null). */
    public boolean LoadDB(String sql, String[] args) throws Exception {
        return carregar(sql, args);
    }

    /** Carrega o primeiro registro da consulta da tabela com a condicao informada. */
    public boolean LoadDB(String where) throws Exception {
        // The condition is appended as is, with no bound arguments.
        return carregar(getMapa().getSqlConsulta() + " where " + where, null);
    }

    private boolean carregar(String sql, String[] args) throws Exception {
        // BaseDados.select returns the cursor already on its first row, or null when there are no
        // rows. Only that first row is read.
        Cursor c = BaseDados.getInstance().select(sql, args);
        if (c == null) {
            limpar();
            return false;
        }
        try {
            preencher(c);
        } finally {
            c.close();
        }
        return true;
    }

    private void preencher(Cursor c) throws Exception {
        // Result column names are lowercased to match Campo.coluna. Fields whose column is absent
        // from the result keep their current value.
        Map<String, Integer> colunas = new HashMap<>();
        String[] nomes = c.getColumnNames();
        for (int i = 0; i < nomes.length; i++)
            colunas.put(nomes[i].toLowerCase(Locale.ROOT), i);

        // The previous state comes back in finally even when a setter or a foreign-key load
        // throws.
        BaseCadastroState anterior = mState;
        mState = BaseCadastroState.LOADING;
        try {
            for (Campo k : getMapa().campos) {
                Integer i = colunas.get(k.coluna);
                if (i != null)
                    atribuir(k, ler(c, i, k));
            }
        } finally {
            mState = anterior;
        }
    }

    /**
     * A NULL column gives null. Enums and foreign keys are read as int. Long and Double are chosen
     * from the field's generic type. For SIMNAO only "S" or "s" gives true. A DATETIME that
     * matches none of the formats gives null.
     */
    private static Object ler(Cursor c, int i, Campo k) {
        if (c.isNull(i))
            return null;
        if (k.isEnum() || k.isChave())
            return c.getInt(i);
        switch (k.orm.Tipo()) {
            case FLOAT:
                return k.tipo == Double.class ? (Object) c.getDouble(i) : (Object) c.getFloat(i);
            case INTEGER:
                return k.tipo == Long.class ? (Object) c.getLong(i) : (Object) c.getInt(i);
            case DATETIME:
                return lerData(c.getString(i));
            case SIMNAO_BOLLEAN:
                return "S".equalsIgnoreCase(c.getString(i));
            default:
                return c.getString(i);
        }
    }

    /**
     * A field whose TrackableField is null is skipped. A null enum value leaves the current value
     * in place. A stored ordinal indexes the enum constants directly, so ordinal 1 of
     * CadastroStatus sets INATIVO.
     */
    private void atribuir(Campo k, Object v) throws Exception {
        TrackableField<Object> tf = k.tf(this);
        if (tf == null)
            return;
        if (k.isEnum()) {
            if (v == null)
                return;
            if (k.setInteger != null)
                invocar(k.setInteger, v);
            else if (k.tipo.isEnum())
                tf.set(k.tipo.getEnumConstants()[(Integer) v]);
            else
                tf.set(v);
        } else if (k.isChave()) {
            if (k.setInteger != null) {
                invocar(k.setInteger, v);
            } else if (BaseCadastro.class.isAssignableFrom(k.tipo)) {
                // The referenced object already in the field is reused. A new one is created with
                // the no-argument constructor only when the field is empty, and then it is loaded
                // with the id by BaseCadastroUtil.LoadForeginKey.
                BaseCadastro fk = (BaseCadastro) tf.get();
                if (fk == null) {
                    fk = (BaseCadastro) novaInstancia(k.tipo);
                    tf.set(fk);
                }
                BaseCadastroUtil.LoadForeginKey(this, fk, (Integer) v);
            } else {
                tf.set(v);
            }
        } else {
            tf.set(v);
        }
    }

    // endregion

    // region Gravacao

    /**
     * Insere (id nulo ou 0 recebe o proximo id local negativo; id inexistente e inserido como
     * esta) ou atualiza o registro. Colunas de codigo de integracao vazias recebem um UUID.
     */
    public void Save() throws Exception {
        // Integration codes are filled before the ContentValues are built, so a new UUID is
        // written in this same Save.
        Mapa m = getMapa();
        BaseDados bd = BaseDados.getInstance();
        for (Campo k : m.campos) {
            if (!k.orm.CodigoIntegracao())
                continue;
            Object codigo = k.tf(this).get();
            if (codigo == null || codigo.toString().trim().isEmpty())
                k.tf(this).set(UUID.randomUUID().toString());
        }

        // Only columns that exist in the physical table are written, so values computed by
        // SQLConsulta are dropped. The pk is left out because it is either the update key or added
        // separately for an insert.
        Set<String> colunasTabela = m.getColunasTabela(bd);
        ContentValues cv = new ContentValues();
        for (Campo k : m.campos)
            if (k != m.pk && colunasTabela.contains(k.coluna))
                colocar(cv, k.coluna, valorBanco(k));

        TrackableField<Object> pk = m.pk.tf(this);
        Object idAnterior = pk.get();
        Integer id = (Integer) idAnterior;
        // Nested through BaseDados: inside an outer transaction this Save is committed or undone
        // together with it.
        bd.StartTransaction();
        try {
            // With id 5 and the row present, an update runs. With id 5 and no row, id 5 is
            // inserted. With id 0 or null, the next local id is used: when the lowest _id is -3
            // this is -4, and on an empty table it is -1.
            if (id != null && id != 0 && bd.isExists(m.tabela, id)) {
                bd.update(m.tabela, cv, m.pk.coluna + " = ?", new String[]{String.valueOf(id)});
            } else {
                if (id == null || id == 0) {
                    id = bd.getProximoIdLocal(m.tabela);
                    pk.set(id);
                }
                cv.put(m.pk.coluna, id);
                bd.insert(m.tabela, cv);
            }
            bd.CommitTransaction();
        } catch (Exception ex) {
            // After a failure the id goes back to its previous value, so a failed insert does not
            // leave the object with the negative id.
            bd.RollbackTransaction();
            pk.set(idAnterior);
            throw ex;
        }
    }

    /**
     * A null id deletes nothing. Passing only the pk column name lets BaseDados.delete turn it
     * into "col = ?". Any other result than the error code, including 0 rows, is accepted.
     */
    public void Delete() throws Exception {
        Mapa m = getMapa();
        Integer id = (Integer) m.pk.tf(this).get();
        if (id == null)
            return;
        BaseDados bd = BaseDados.getInstance();
        if (bd.delete(m.tabela, m.pk.coluna, new String[]{String.valueOf(id)}) == bd.getCodigoErro())
            throw new Exception(bd.getUltimoErro().Menssage);
    }

    /** Prepara um registro novo: valores padrao e id 0 (o proximo Save insere). */
    public void Novo() throws Exception {
        SetDefault();
        setState(BaseCadastroState.BROWSING);
    }

    /** Lanca excecao quando uma coluna STRING passa do tamanho declarado em {@link ORMField#Tamanho()}. */
    public void Validar() throws Exception {
        // The length is checked on the value that would be written, so a value coming from a
        // getter is measured rather than the raw field.
        for (Campo k : getMapa().campos) {
            if (k.orm.Tipo() != ORMField.BaseDadosFieldTipo.STRING || k.orm.Tamanho() <= 0)
                continue;
            Object v = valorBanco(k);
            if (v != null && v.toString().length() > k.orm.Tamanho())
                throw new Exception("O campo " + k.coluna + " excede o tamanho máximo de " + k.orm.Tamanho() + " caracteres.");
        }
    }

    /**
     * Volta as colunas aos valores iniciais da classe (os de um objeto recem-criado), com id 0;
     * os registros referenciados (BaseCadastro) tambem ficam com id 0.
     */
    public void SetDefault() {
        Set<Class<?>> criando = CRIANDO_MODELO.get();
        // Chamado pelo construtor do proprio modelo: os valores iniciais ja sao os padroes.
        if (criando.contains(getClass()))
            return;
        Object modelo;
        // The class is marked before the template is built and unmarked in finally. If
        // construction fails, modelo is null and each field falls back to valorZero.
        criando.add(getClass());
        try {
            modelo = novaInstancia(getClass());
        } catch (Exception ex) {
            modelo = null;
        } finally {
            criando.remove(getClass());
        }
        try {
            Mapa m = getMapa();
            for (Campo k : m.campos) {
                TrackableField<Object> tf = k.tf(this);
                if (tf == null)
                    continue;
                // The key is always reset to 0 instead of being copied from the template.
                if (k == m.pk) {
                    tf.set(0);
                    continue;
                }
                TrackableField<Object> padrao = modelo != null ? k.tf(modelo) : null;
                Object v = padrao != null ? padrao.get() : valorZero(k);
                // A referenced entity taken from the template is itself reset, so its id is also
                // 0.
                if (v instanceof BaseCadastro)
                    ((BaseCadastro) v).SetDefault();
                tf.set(v);
            }
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Used when a load finds no row. The key is set to 0 again after SetDefault.
     */
    private void limpar() throws Exception {
        SetDefault();
        Mapa m = getMapa();
        m.pk.tf(this).set(0);
    }

    /** Valor da chave primaria. */
    Integer getChave() throws IllegalAccessException {
        return (Integer) getMapa().pk.tf(this).get();
    }

    /**
     * The source is chosen in order: get<Campo>Integer for enums and keys, then the plain getter
     * for anything but the pk, then the field itself. The value is then converted: enum to
     * ordinal, entity to its id (null when the id is 0 or null), Boolean to "S"/"N" for SIMNAO and
     * to 1/0 otherwise, Date to FORMATO_DATA text.
     */
    private Object valorBanco(Campo k) throws Exception {
        Object v;
        if ((k.isEnum() || k.isChave()) && k.getInteger != null)
            v = invocar(k.getInteger);
        else if (k.getter != null && !k.orm.PrimaryKey())
            v = invocar(k.getter);
        else
            v = k.tf(this) != null ? k.tf(this).get() : null;

        if (v instanceof Enum)
            return ((Enum<?>) v).ordinal();
        if (v instanceof BaseCadastro) {
            Integer id = ((BaseCadastro) v).getChave();
            return id == null || id == 0 ? null : id;
        }
        if (v instanceof Boolean)
            return k.orm.Tipo() == ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN ? ((Boolean) v ? "S" : "N") : ((Boolean) v ? 1 : 0);
        if (v instanceof Date)
            return new SimpleDateFormat(FORMATO_DATA, Locale.ROOT).format((Date) v);
        return v;
    }

    /**
     * Types other than the four numeric ones are stored as their toString text.
     */
    private static void colocar(ContentValues cv, String coluna, Object v) {
        if (v == null)
            cv.putNull(coluna);
        else if (v instanceof Integer)
            cv.put(coluna, (Integer) v);
        else if (v instanceof Long)
            cv.put(coluna, (Long) v);
        else if (v instanceof Float)
            cv.put(coluna, (Float) v);
        else if (v instanceof Double)
            cv.put(coluna, (Double) v);
        else
            cv.put(coluna, v.toString());
    }

    private static Date lerData(String texto) {
        for (String formato : FORMATOS_LEITURA) {
            try {
                return new SimpleDateFormat(formato, Locale.ROOT).parse(texto);
            } catch (ParseException ignored) {
                // tenta o proximo formato
            }
        }
        return null;
    }

    /**
     * Fallback used when no template instance could be built. An enum gets its first constant, a
     * foreign key gets null, numbers get zero and Boolean gets false.
     */
    private static Object valorZero(Campo k) {
        if (k.tipo.isEnum())
            return k.tipo.getEnumConstants()[0];
        if (k.isChave())
            return null;
        if (k.tipo == Integer.class)
            return 0;
        if (k.tipo == Long.class)
            return 0L;
        if (k.tipo == Float.class)
            return 0f;
        if (k.tipo == Double.class)
            return 0d;
        if (k.tipo == Boolean.class)
            return false;
        return null;
    }

    // endregion

    // region Reflexao

    private Object invocar(Method metodo, Object... args) throws Exception {
        // A null argument for a primitive parameter skips the call and yields null. Exceptions
        // thrown inside the accessor are unwrapped and rethrown as they are.
        if (args.length == 1 && args[0] == null && metodo.getParameterTypes()[0].isPrimitive())
            return null;
        try {
            return metodo.invoke(this, args);
        } catch (InvocationTargetException ex) {
            Throwable causa = ex.getCause();
            if (causa instanceof Exception)
                throw (Exception) causa;
            throw (Error) causa;
        }
    }

    /**
     * Needs a no-argument constructor. It may be private, because accessibility is forced.
     */
    static Object novaInstancia(Class<?> classe) throws Exception {
        Constructor<?> c = classe.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private Mapa getMapa() {
        synchronized (MAPAS) {
            Mapa m = MAPAS.get(getClass());
            if (m == null) {
                m = new Mapa(getClass());
                MAPAS.put(getClass(), m);
            }
            return m;
        }
    }

    /** Tabela, consulta e colunas de uma classe. */
    private static final class Mapa {
        String tabela;
        String sqlConsulta;
        Campo pk;
        final List<Campo> campos = new ArrayList<>();
        private Set<String> colunasTabela;

        /**
         * hierarquia runs from the topmost class below BaseCadastro down to classe, so fields are
         * listed superclass first. The annotation search walks it backwards and stops at the first
         * table found, which is the most derived one.
         */
        Mapa(Class<?> classe) {
            List<Class<?>> hierarquia = new ArrayList<>();
            for (Class<?> c = classe; c != null && c != BaseCadastro.class; c = c.getSuperclass())
                hierarquia.add(0, c);
            for (int i = hierarquia.size() - 1; i >= 0 && tabela == null; i--) {
                ORMTable t = hierarquia.get(i).getAnnotation(ORMTable.class);
                if (t != null) {
                    tabela = t.TableName();
                    sqlConsulta = t.SQLConsulta();
                }
            }
            if (tabela == null)
                throw new IllegalStateException(classe.getName() + " sem @ORMTable");

            // Public methods, inherited ones included, are keyed by their name without "_" in
            // lowercase plus their arity. "setCliente_Integer" with one parameter becomes
            // "setclienteinteger/1". A later method with the same key replaces the earlier one.
            Map<String, Method> metodos = new HashMap<>();
            for (Method mt : classe.getMethods())
                metodos.put(normalizar(mt.getName()) + "/" + mt.getParameterTypes().length, mt);

            for (Class<?> c : hierarquia) {
                for (Field f : c.getDeclaredFields()) {
                    ORMField orm = f.getAnnotation(ORMField.class);
                    if (orm == null)
                        continue;
                    f.setAccessible(true);
                    Campo k = new Campo(f, orm);
                    // Tries the Java field name first, then the column name without "fk_". The
                    // first accessor found is kept, and a setter must take Integer or int.
                    for (String nome : new String[]{f.getName(), k.coluna.replaceFirst("^fk_", "")}) {
                        Method set = metodos.get(normalizar("set" + nome + "Integer") + "/1");
                        if (k.setInteger == null && set != null
                                && (set.getParameterTypes()[0] == Integer.class || set.getParameterTypes()[0] == int.class))
                            k.setInteger = set;
                        Method get = metodos.get(normalizar("get" + nome + "Integer") + "/0");
                        if (k.getInteger == null && get != null)
                            k.getInteger = get;
                    }
                    // The plain getter is matched only by field name and must return a value.
                    Method get = metodos.get(normalizar("get" + f.getName()) + "/0");
                    if (get != null && get.getReturnType() != void.class)
                        k.getter = get;
                    // With more than one primary key annotated, the last one in hierarchy order
                    // wins.
                    if (orm.PrimaryKey())
                        pk = k;
                    campos.add(k);
                }
            }
            if (pk == null)
                throw new IllegalStateException(classe.getName() + " sem chave primária");
        }

        String getSqlConsulta() {
            return sqlConsulta == null || sqlConsulta.trim().isEmpty() ? "select * from " + tabela : sqlConsulta;
        }

        /** Colunas reais da tabela: colunas calculadas pela SQLConsulta nao sao gravadas. */
        synchronized Set<String> getColunasTabela(BaseDados bd) {
            if (colunasTabela == null) {
                colunasTabela = new HashSet<>();
                for (String nome : bd.fieldNames(tabela))
                    colunasTabela.add(nome.toLowerCase(Locale.ROOT));
            }
            return colunasTabela;
        }

        private static String normalizar(String nome) {
            return nome.replace("_", "").toLowerCase(Locale.ROOT);
        }
    }

    private static final class Campo {
        final Field field;
        final ORMField orm;
        final String coluna;
        final Class<?> tipo;
        Method setInteger;
        Method getInteger;
        Method getter;

        Campo(Field field, ORMField orm) {
            this.field = field;
            this.orm = orm;
            this.coluna = orm.FieldName().toLowerCase(Locale.ROOT);
            // tipo is the first type argument of the TrackableField, or the raw class of a
            // parameterized argument. A field without type arguments gives Object.
            Class<?> t = Object.class;
            Type g = field.getGenericType();
            if (g instanceof ParameterizedType) {
                Type a = ((ParameterizedType) g).getActualTypeArguments()[0];
                if (a instanceof Class)
                    t = (Class<?>) a;
                else if (a instanceof ParameterizedType)
                    t = (Class<?>) ((ParameterizedType) a).getRawType();
            }
            this.tipo = t;
        }

        boolean isEnum() {
            return orm.Tipo() == ORMField.BaseDadosFieldTipo.ENUM || tipo.isEnum();
        }

        /**
         * The primary key is never treated as a foreign key, even when its type is an entity or
         * ForeignKey is set.
         */
        boolean isChave() {
            return !orm.PrimaryKey() && (orm.ForeignKey() || BaseCadastro.class.isAssignableFrom(tipo));
        }

        @SuppressWarnings("unchecked")
        TrackableField<Object> tf(Object dono) throws IllegalAccessException {
            return (TrackableField<Object>) field.get(dono);
        }
    }

    // endregion
}
