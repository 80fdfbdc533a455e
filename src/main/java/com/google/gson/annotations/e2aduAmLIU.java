/*
 * Declares a documented field annotation, kept at runtime, with two boolean elements that are both
 * true unless set.
 */
package com.google.gson.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface e2aduAmLIU {

    boolean EKvKoAmUrn() default true;

    boolean e2aduAmLIU() default true;

}
