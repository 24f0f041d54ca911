/*
 * A mutable key, label and value, all strings that start empty and are set independently; the
 * setters store whatever they are given, null included.
 */
package org.dradenor.common.triangle;

public class TriangleLabels {

    private String key = "";
    private String label = "";
    private String value = "";

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
