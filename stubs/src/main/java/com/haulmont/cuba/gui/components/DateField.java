/* Stand-in for the CUBA Platform's DateField: a field of a date property. */
package com.haulmont.cuba.gui.components;

import com.haulmont.cuba.gui.data.Datasource;

public class DateField extends Field {
    public DateField(Datasource<?> datasource, String property) {
        super(datasource, property);
    }
}
