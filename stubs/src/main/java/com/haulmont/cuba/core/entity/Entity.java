/* Stand-in for the CUBA Platform's Entity: an instance with an id. */
package com.haulmont.cuba.core.entity;

public interface Entity<T> {
    T getId();
}
