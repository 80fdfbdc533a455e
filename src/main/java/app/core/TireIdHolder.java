/*
 * Lets any implementing type supply its app-side tire identifier as a string.
 */
package app.core;

public interface TireIdHolder {
  String getAppTireId();
}
