/*
 * Stand-in for the CUBA Platform's Persistence: the persistence unit "magerror" (Hibernate over
 * an in-process HSQLDB) and the transactions of the current thread. A new transaction always has
 * its own entity manager, also inside another one; getEntityManager() is the innermost one's.
 */
package com.haulmont.cuba.core;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManagerFactory;

public class Persistence {
    private static final Logger HIBERNATE_LOG = Logger.getLogger("org.hibernate");

    static {
        HIBERNATE_LOG.setLevel(Level.SEVERE);
    }

    private final EntityManagerFactory factory =
            javax.persistence.Persistence.createEntityManagerFactory("magerror");
    private final ThreadLocal<Deque<Transaction>> transactions = ThreadLocal.withInitial(ArrayDeque::new);

    public Transaction createTransaction() {
        return new Transaction(new EntityManager(factory.createEntityManager()), transactions.get());
    }

    /** Joins the current transaction, or starts one when there is none. */
    public Transaction getTransaction() {
        return transactions.get().isEmpty() ? createTransaction() : new Transaction(getEntityManager(), null);
    }

    public EntityManager getEntityManager() {
        return transactions.get().element().getEntityManager();
    }

    /** Runs the work in a new transaction and commits it. */
    public <R> R callInTransaction(Function<EntityManager, R> work) {
        Transaction tx = createTransaction();
        try {
            R result = work.apply(getEntityManager());
            tx.commit();
            return result;
        } finally {
            tx.end();
        }
    }
}
