// Stand-in for the Bluetooth dongle library com.mivanix.datlib (outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.mivanix.datlib;

import java.util.Enumeration;
import java.util.Vector;

/** A data object of the dongle: a url (object id) and its elements. */
public class DataObject {
    private int url;
    private final Vector<DataElement> elements = new Vector<>();

    public DataObject(int url) {
        this.url = url;
    }

    public DataObject(DataObject other) {
        if (other != null) {
            this.url = other.url;
            this.elements.addAll(other.elements);
        }
    }

    public int getUrl() {
        return url;
    }

    public void addElement(DataElement element) {
        elements.add(element);
    }

    public DataElement getElement(int index) {
        return index >= 0 && index < elements.size() ? elements.get(index) : null;
    }

    public boolean containsElement(int elementUrl) {
        for (DataElement e : elements) {
            if (e.getUrl() == elementUrl) return true;
        }
        return false;
    }

    public Enumeration<DataElement> elements() {
        return elements.elements();
    }

    public int size() {
        return elements.size();
    }

    @Override
    public String toString() {
        return "DataObject{url=" + url + ", elements=" + elements + "}";
    }
}
