/* Stand-in for the CUBA Platform's BeforeInsertEntityListener: called by the stand-in's
 * EntityManager before the entity's insert (see EntityManager). */
package com.haulmont.cuba.core.listener;

public interface BeforeInsertEntityListener<T> {
    void onBeforeInsert(T entity);
}
