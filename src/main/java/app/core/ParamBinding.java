/*
 * Marks a method parameter with a required name and an optional flag that defaults to false, kept
 * at runtime so reflection can read both.
 */
package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ParamBinding {
    boolean optional() default false;

    String value();
}
