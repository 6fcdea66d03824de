/* Stand-in for the CUBA Platform's CheckBox: a field of a Boolean property. */
package com.haulmont.cuba.gui.components;

import com.haulmont.cuba.gui.data.Datasource;

public class CheckBox extends Field {
    public CheckBox(Datasource<?> datasource, String property) {
        super(datasource, property);
    }
}
