/* Stand-in for the CUBA Platform's BeforeDeleteEntityListener: called by the stand-in's
 * EntityManager before the entity's delete (see EntityManager). */
package com.haulmont.cuba.core.listener;

public interface BeforeDeleteEntityListener<T> {
    void onBeforeDelete(T entity);
}
