/*
 * Declares four string getters for implementers to supply; no behaviour is defined here.
 */
package app.core;

public interface LabelProvider {

    String getLabel();

    String getTitle();

    String getDescription();

    String getVin();
}
