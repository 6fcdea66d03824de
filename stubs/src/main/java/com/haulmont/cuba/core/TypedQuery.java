/* Stand-in for the CUBA Platform's TypedQuery, over a JPA one. */
package com.haulmont.cuba.core;

import java.util.List;

public class TypedQuery<T> {
    private final javax.persistence.TypedQuery<T> delegate;

    TypedQuery(javax.persistence.TypedQuery<T> delegate) {
        this.delegate = delegate;
    }

    public TypedQuery<T> setParameter(int position, Object value) {
        delegate.setParameter(position, value);
        return this;
    }

    public List<T> getResultList() {
        return delegate.getResultList();
    }
}
