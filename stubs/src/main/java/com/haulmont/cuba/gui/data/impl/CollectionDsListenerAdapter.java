/* Stand-in for the CUBA Platform's CollectionDsListenerAdapter: a listener of a collection
 * datasource. */
package com.haulmont.cuba.gui.data.impl;

import com.haulmont.cuba.core.entity.StandardEntity;

public class CollectionDsListenerAdapter<T extends StandardEntity> extends DsListenerAdapter<T> {
}
