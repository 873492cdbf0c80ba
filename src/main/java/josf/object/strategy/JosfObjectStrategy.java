package josf.object.strategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares which strategy the annotated type belongs to.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JosfObjectStrategy {
    /** Canonical strategy owned by the annotated class. */
    String by();

    /** Alternate values or aliases accepted for the same owner type. */
    String[] aliases() default {};
}
