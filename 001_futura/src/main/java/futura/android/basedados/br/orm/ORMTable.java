package futura.android.basedados.br.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tabela de uma entidade {@link futura.android.basedados.br.sistema.BaseCadastro}. A anotacao da
 * classe mais derivada prevalece sobre a das superclasses.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ORMTable {
    /**
     * The change log lowercases this name when looking it up in getTabelasReplicadas().
     */
    String TableName();

    /**
     * SELECT usado no lugar de "select * from TableName" ao carregar; o filtro da chave e
     * acrescentado ao final (" where _id = ?"), por isso deve consultar uma unica tabela.
     */
    String SQLConsulta() default "";
}
