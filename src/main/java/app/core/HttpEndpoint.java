/*
 * Annotation kept at runtime that describes the HTTP call of a method: a required method, a path
 * that defaults to empty, and whether a body is sent.
 */
package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface HttpEndpoint {
    boolean hasBody() default false;

    String method();

    String path() default "";

}
