/*
 * Stand-in for the CUBA Platform's EntityManager, over a JPA one. The classes named by the
 * entity's @Listeners are called before its insert (persist of a new instance), update (merge)
 * and delete (remove), ahead of the JPA call.
 */
package com.haulmont.cuba.core;

import com.haulmont.cuba.core.entity.Entity;
import com.haulmont.cuba.core.entity.annotation.Listeners;
import com.haulmont.cuba.core.listener.BeforeDeleteEntityListener;
import com.haulmont.cuba.core.listener.BeforeInsertEntityListener;
import com.haulmont.cuba.core.listener.BeforeUpdateEntityListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * Runs the listeners inside persist, merge and remove themselves, where CUBA runs them when the
 * changes are flushed; remove deletes the row, where CUBA only marks a StandardEntity as deleted.
 */
public class EntityManager {
    private static final Map<String, Object> LISTENERS = new ConcurrentHashMap<>();

    final javax.persistence.EntityManager delegate;

    EntityManager(javax.persistence.EntityManager delegate) {
        this.delegate = delegate;
    }

    public void persist(Entity<?> entity) {
        if (!delegate.contains(entity)) {
            fire(entity, BeforeInsertEntityListener.class, BeforeInsertEntityListener::onBeforeInsert);
        }
        delegate.persist(entity);
    }

    public <T extends Entity<?>> T merge(T entity) {
        fire(entity, BeforeUpdateEntityListener.class, BeforeUpdateEntityListener::onBeforeUpdate);
        return delegate.merge(entity);
    }

    public void remove(Entity<?> entity) {
        fire(entity, BeforeDeleteEntityListener.class, BeforeDeleteEntityListener::onBeforeDelete);
        delegate.remove(delegate.contains(entity) ? entity : delegate.find(entity.getClass(), entity.getId()));
    }

    public <T> T find(Class<T> entityClass, Object id) {
        return delegate.find(entityClass, id);
    }

    public <T> TypedQuery<T> createQuery(String query, Class<T> resultClass) {
        return new TypedQuery<>(delegate.createQuery(query, resultClass));
    }

    @SuppressWarnings("unchecked")
    private <L> void fire(Entity<?> entity, Class<L> type, BiConsumer<L, Object> call) {
        Listeners listeners = entity.getClass().getAnnotation(Listeners.class);
        for (String name : listeners == null ? new String[0] : listeners.value()) {
            Object listener = LISTENERS.computeIfAbsent(name, EntityManager::create);
            if (type.isInstance(listener)) {
                call.accept((L) listener, entity);
            }
        }
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className, e);
        }
    }
}
