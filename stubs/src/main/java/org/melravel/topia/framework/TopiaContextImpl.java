/*
 * Stand-in for the ToPIA framework class of the same name, which no registry serves. It runs on
 * Hibernate 5.6: a root context holds the SessionFactory, a transaction one Session.
 */
package org.melravel.topia.framework;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.persistence.PersistenceException;

import org.apache.commons.io.IOUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.query.Query;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.melravel.topia.TopiaNotFoundException;
import org.melravel.topia.persistence.TopiaDAO;
import org.melravel.topia.persistence.TopiaDAOImpl;
import org.melravel.topia.persistence.TopiaEntity;

public class TopiaContextImpl implements TopiaContext {

    /** Comma separated entity contracts; each has its mapping beside it as Contract.hbm.xml. */
    public static final String PERSISTENCE_CLASSES = "topia.persistence.classes";

    /** Class path resource of SQL statements (separated by ';') run once the schema is updated. */
    public static final String INIT_SQL = "topia.persistence.init.sql";

    protected SessionFactory sessionFactory;

    /** Null on a root context. */
    protected Session session;

    protected Transaction transaction;

    protected boolean closed;

    protected Map<Class<?>, TopiaDAO<?>> daos = new HashMap<Class<?>, TopiaDAO<?>>();

    /**
     * Builds a root context from Hibernate settings and the list of persistent contracts.
     */
    public TopiaContextImpl(Properties config) throws TopiaNotFoundException {
        createSchema(config);
        try {
            Configuration configuration = new Configuration();
            configuration.addProperties(config);
            for (String contract : config.getProperty(PERSISTENCE_CLASSES, "").split(",")) {
                if (!contract.trim().isEmpty()) {
                    configuration.addResource(contract.trim().replace('.', '/') + ".hbm.xml");
                }
            }
            sessionFactory = configuration.buildSessionFactory();
        } catch (PersistenceException e) {
            throw new TopiaNotFoundException("Can't build the root context", e);
        }
        String initSql = config.getProperty(INIT_SQL);
        if (initSql != null) {
            runScript(initSql);
        }
    }

    /**
     * Makes the default schema if it is missing: Hibernate's update only makes tables.
     */
    protected void createSchema(Properties config) throws TopiaNotFoundException {
        String schema = config.getProperty(AvailableSettings.DEFAULT_SCHEMA);
        if (schema != null) {
            try (Connection connection = DriverManager.getConnection(config.getProperty(AvailableSettings.URL),
                    config.getProperty(AvailableSettings.USER), config.getProperty(AvailableSettings.PASS));
                 Statement statement = connection.createStatement()) {
                statement.execute("CREATE SCHEMA IF NOT EXISTS " + schema);
            } catch (SQLException e) {
                throw new TopiaNotFoundException("Can't make schema " + schema, e);
            }
        }
    }

    protected TopiaContextImpl(TopiaContextImpl root) {
        sessionFactory = root.sessionFactory;
        session = sessionFactory.openSession();
        transaction = session.beginTransaction();
    }

    protected void runScript(String resource) throws TopiaNotFoundException {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
             Session script = sessionFactory.openSession()) {
            if (in == null) {
                throw new IOException("Missing resource " + resource);
            }
            Transaction tx = script.beginTransaction();
            for (String statement : IOUtils.toString(in, StandardCharsets.UTF_8).split(";")) {
                if (!statement.trim().isEmpty()) {
                    script.createNativeQuery(statement).executeUpdate();
                }
            }
            tx.commit();
        } catch (IOException | PersistenceException e) {
            throw new TopiaNotFoundException("Can't run " + resource, e);
        }
    }

    public Session getHibernate() {
        return session;
    }

    @Override
    public TopiaContext beginTransaction() throws TopiaException {
        return new TopiaContextImpl(this);
    }

    @Override
    public void commitTransaction() throws TopiaException {
        try {
            transaction.commit();
        } catch (PersistenceException e) {
            // The failed work is dropped so that the context stays usable.
            if (transaction.isActive()) {
                transaction.rollback();
            }
            session.clear();
            throw new TopiaException("Commit failed", e);
        } finally {
            transaction = session.beginTransaction();
        }
    }

    @Override
    public void rollbackTransaction() throws TopiaException {
        try {
            transaction.rollback();
            session.clear();
            transaction = session.beginTransaction();
        } catch (PersistenceException e) {
            throw new TopiaException("Rollback failed", e);
        }
    }

    @Override
    public void closeContext() throws TopiaException {
        if (closed) {
            return;
        }
        closed = true;
        try {
            if (session == null) {
                sessionFactory.close();
                return;
            }
            // Work that was not committed is dropped.
            if (transaction.isActive()) {
                transaction.rollback();
            }
            session.close();
        } catch (PersistenceException e) {
            throw new TopiaException("Close failed", e);
        }
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public List find(String hql, Object... nameValuePairs) throws TopiaException {
        return findAll(hql, nameValuePairs);
    }

    @Override
    public List find(String hql, Integer startIndex, Integer endIndex, Object... nameValuePairs) throws TopiaException {
        try {
            Query query = createQuery(hql, nameValuePairs);
            query.setFirstResult(startIndex);
            if (endIndex >= startIndex) {
                query.setMaxResults(endIndex - startIndex + 1);
            }
            return query.list();
        } catch (PersistenceException e) {
            throw new TopiaException("Query failed: " + hql, e);
        }
    }

    @Override
    public List findAll(String hql, Object... nameValuePairs) throws TopiaException {
        try {
            return createQuery(hql, nameValuePairs).list();
        } catch (PersistenceException e) {
            throw new TopiaException("Query failed: " + hql, e);
        }
    }

    protected Query createQuery(String hql, Object... nameValuePairs) {
        Query query = session.createQuery(hql);
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            String name = (String) nameValuePairs[i];
            Object value = nameValuePairs[i + 1];
            if (value instanceof Collection) {
                query.setParameterList(name, (Collection) value);
            } else if (value instanceof Object[]) {
                query.setParameterList(name, (Object[]) value);
            } else {
                query.setParameter(name, value);
            }
        }
        return query;
    }

    @Override
    public <E extends TopiaEntity> TopiaDAO<E> getDAO(Class<E> contract) throws TopiaException {
        TopiaDAO<E> dao = (TopiaDAO<E>) daos.get(contract);
        if (dao == null) {
            try {
                TopiaDAOImpl<E> impl = (TopiaDAOImpl<E>) Class.forName(contract.getName() + "DAO", true,
                        contract.getClassLoader()).getDeclaredConstructor().newInstance();
                impl.setContext(this);
                dao = impl;
            } catch (ReflectiveOperationException e) {
                throw new TopiaException("No DAO for " + contract.getName(), e);
            }
            daos.put(contract, dao);
        }
        return dao;
    }
}
