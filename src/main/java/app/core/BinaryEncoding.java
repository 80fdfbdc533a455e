/*
 * Runtime-retained parameter annotation naming how a binary argument is encoded, readable by
 * reflection.
 */
package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates encoding of binary parameter.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BinaryEncoding {
	/**
	 * Used when the annotation is given without a value.
	 */
	String encoding() default "binary";

}
