/* Stand-in for the CUBA Platform's Field: shows and sets a property of its datasource's item.
 * Editable tells the user whether to type in it; code may set any field. */
package com.haulmont.cuba.gui.components;

import com.haulmont.cuba.gui.data.Datasource;

public class Field implements Component {
    private final Datasource<?> datasource;
    private final String property;
    private boolean editable = true;
    private String caption;

    public Field(Datasource<?> datasource, String property) {
        this.datasource = datasource;
        this.property = property;
    }

    public Object getValue() {
        return datasource.getItem().getValue(property);
    }

    public void setValue(Object value) {
        datasource.getItem().setValue(property, value);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
