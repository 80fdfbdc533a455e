package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so reflection can read it from method parameters; value holds the parameter key.
 */
@Documented
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ParamInfo {
    /** Parameter key */
    String value();

    /** Optional attribute. Set to true if parameter is optional, default false **/
    boolean optional() default false;
}
