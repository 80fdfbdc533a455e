/*
 * Declares a documented annotation, kept at runtime, for fields and methods, with one required
 * string element and an optional string array.
 */
package com.google.gson.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface EKvKoAmUrn {

    String e2aduAmLIU();

    // Defaults to an empty array, so uses may omit it.
    String[] EKvKoAmUrn() default {};

}
