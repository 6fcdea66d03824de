/* Stand-in for the CUBA Platform's BeforeUpdateEntityListener: called by the stand-in's
 * EntityManager before the entity's update (see EntityManager). */
package com.haulmont.cuba.core.listener;

public interface BeforeUpdateEntityListener<T> {
    void onBeforeUpdate(T entity);
}
