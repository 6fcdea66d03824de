/* Stand-in for the CUBA Platform's Transaction: commit() commits; end() rolls back what was not
 * committed, closes the entity manager and returns to the outer transaction. A joined one (open
 * null) leaves both to the transaction it joined. */
package com.haulmont.cuba.core;

import java.util.Deque;

import javax.persistence.EntityTransaction;

public class Transaction {
    private final EntityManager entityManager;
    private final Deque<Transaction> open;

    Transaction(EntityManager entityManager, Deque<Transaction> open) {
        this.entityManager = entityManager;
        this.open = open;
        if (open != null) {
            entityManager.delegate.getTransaction().begin();
            open.push(this);
        }
    }

    EntityManager getEntityManager() {
        return entityManager;
    }

    public void commit() {
        if (open != null) entityManager.delegate.getTransaction().commit();
    }

    public void end() {
        if (open == null) return;
        EntityTransaction tx = entityManager.delegate.getTransaction();
        if (tx.isActive()) {
            tx.rollback();
        }
        entityManager.delegate.close();
        open.remove(this);
    }
}
