/*
 * Adds no members; it is ItemStore under another name.
 */
package app.core;

public interface VehicleDataSource extends ItemStore {

}
