/*
 * It is kept at runtime and allowed only on types, so an action class's names can be read from it
 * by reflection.
 */
package action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The command line arguments that select the annotated action, e.g. {"--run", "-r"}.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ArgumentNames {
    String[] value();
}
