package futura.android.basedados.br.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Coluna de uma entidade. O campo anotado e um bindroid.trackable.TrackableField; os campos sao
 * lidos em toda a hierarquia da classe.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ORMField {
    /**
     * Lowercased when mapped, so matching against cursor and table columns ignores case.
     */
    String FieldName();

    BaseDadosFieldTipo Tipo();

    /**
     * If several fields are marked, the last one in base-to-derived order wins. A class with none
     * fails when first mapped.
     */
    boolean PrimaryKey() default false;

    /**
     * Also implied when the field holds a BaseCadastro subclass.
     */
    boolean ForeignKey() default false;

    /** Tamanho maximo de uma coluna STRING (0 = sem limite). */
    int Tamanho() default 0;

    /** Coluna que recebe um UUID ao gravar quando estiver vazia. */
    boolean CodigoIntegracao() default false;

    enum BaseDadosFieldTipo {
        /** Integer, ou o id do registro referenciado (chave estrangeira). */
        INTEGER,
        STRING,
        FLOAT,
        /** Enum gravado pelo ordinal. */
        ENUM,
        /** java.util.Date gravado como texto "yyyy-MM-dd HH:mm:ss". */
        DATETIME,
        /** Boolean gravado como 'S'/'N'. */
        SIMNAO_BOLLEAN
    }
}
