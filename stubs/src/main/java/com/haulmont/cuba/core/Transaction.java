/* Stand-in for the CUBA Platform's Transaction: commit() commits; end() rolls back what was not
 * committed, closes the entity manager and returns to the outer transaction. */
package com.haulmont.cuba.core;

import java.util.Deque;

import javax.persistence.EntityTransaction;

public class Transaction {
    private final EntityManager entityManager;
    private final Deque<Transaction> open;

    Transaction(EntityManager entityManager, Deque<Transaction> open) {
        this.entityManager = entityManager;
        this.open = open;
        entityManager.delegate.getTransaction().begin();
        open.push(this);
    }

    EntityManager getEntityManager() {
        return entityManager;
    }

    public void commit() {
        entityManager.delegate.getTransaction().commit();
    }

    public void end() {
        EntityTransaction tx = entityManager.delegate.getTransaction();
        if (tx.isActive()) {
            tx.rollback();
        }
        entityManager.delegate.close();
        open.remove(this);
    }
}
