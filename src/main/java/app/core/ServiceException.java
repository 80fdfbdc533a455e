/*
 * Unchecked exception with no message, cause or state beyond its type.
 */
package app.core;

public class ServiceException extends RuntimeException {}
