/*
 * Stand-in for the ToPIA framework class of the same name, which no registry serves. It runs HQL
 * on the Hibernate session of its transaction.
 */
package org.melravel.topia.persistence;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.PersistenceException;

import org.apache.commons.lang3.ClassUtils;
import org.hibernate.Session;
import org.melravel.topia.TopiaException;
import org.melravel.topia.framework.TopiaContextImpl;

/**
 * The implementation class of contract p.X is p.XImpl; HQL names the contract, which Hibernate
 * resolves to the mapped implementation.
 */
public abstract class TopiaDAOImpl<E extends TopiaEntity> implements TopiaDAO<E> {

    protected TopiaContextImpl context;

    public abstract Class<E> getEntityClass();

    public abstract TopiaEntityEnum getTopiaEntityEnum();

    public TopiaContextImpl getContext() {
        return context;
    }

    public void setContext(TopiaContextImpl context) {
        this.context = context;
    }

    protected Session session() {
        return context.getHibernate();
    }

    @Override
    public E create(Object... propertyNameValuePairs) throws TopiaException {
        try {
            E entity = (E) Class.forName(getEntityClass().getName() + "Impl", true,
                    getEntityClass().getClassLoader()).getDeclaredConstructor().newInstance();
            for (int i = 0; i + 1 < propertyNameValuePairs.length; i += 2) {
                setProperty(entity, (String) propertyNameValuePairs[i], propertyNameValuePairs[i + 1]);
            }
            return create(entity);
        } catch (ReflectiveOperationException e) {
            throw new TopiaException("Can't create " + getEntityClass().getName(), e);
        }
    }

    protected void setProperty(E entity, String name, Object value) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : entity.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1
                    && (value == null || ClassUtils.isAssignable(value.getClass(), method.getParameterTypes()[0]))) {
                method.invoke(entity, value);
                return;
            }
        }
        throw new NoSuchMethodException(entity.getClass().getName() + "." + setter);
    }

    @Override
    public E create(E entity) throws TopiaException {
        if (entity.getTopiaId() == null) {
            entity.setTopiaId(TopiaId.create(getEntityClass()));
        }
        try {
            session().save(entity);
            return entity;
        } catch (PersistenceException e) {
            throw new TopiaException("Can't create " + entity.getTopiaId(), e);
        }
    }

    /**
     * Stores the entity: a new one (even with an assigned topiaId) is inserted, a loaded one kept,
     * and a detached copy of a row is merged into the session's instance, which is returned.
     */
    @Override
    public E update(E entity) throws TopiaException {
        try {
            if (entity.getTopiaId() == null) {
                return create(entity);
            }
            if (session().contains(entity)) {
                return entity;
            }
            Object current = session().get(entity.getClass(), entity.getTopiaId());
            if (current == null) {
                session().save(entity);
                return entity;
            }
            return (E) session().merge(entity);
        } catch (PersistenceException e) {
            throw new TopiaException("Can't update " + entity.getTopiaId(), e);
        }
    }

    @Override
    public void delete(E entity) throws TopiaException {
        try {
            Object current = session().contains(entity) ? entity
                    : session().get(entity.getClass(), entity.getTopiaId());
            if (current != null) {
                session().delete(current);
            }
        } catch (PersistenceException e) {
            throw new TopiaException("Can't delete " + entity.getTopiaId(), e);
        }
    }

    @Override
    public E findByTopiaId(String topiaId) throws TopiaException {
        if (topiaId == null) {
            return null;
        }
        return findByProperty("topiaId", topiaId);
    }

    @Override
    public List<E> findAll() throws TopiaException {
        return new ArrayList<E>(context.findAll("FROM " + getEntityClass().getName()));
    }

    @Override
    public E findByProperty(String propertyName, Object value) throws TopiaException {
        return findByProperties(propertyName, value);
    }

    @Override
    public List<E> findAllByProperty(String propertyName, Object value) throws TopiaException {
        return findAllByProperties(propertyName, value);
    }

    @Override
    public E findByProperties(String propertyName, Object value, Object... others) throws TopiaException {
        return first((List<E>) query("", propertyName, value, others));
    }

    @Override
    public List<E> findAllByProperties(String propertyName, Object value, Object... others) throws TopiaException {
        return query("", propertyName, value, others);
    }

    @Override
    public boolean existByProperties(String propertyName, Object value, Object... others) throws TopiaException {
        List<Long> count = query("SELECT count(*) ", propertyName, value, others);
        return count.get(0) > 0;
    }

    /**
     * Runs "[select] FROM contract e WHERE e.p1 = :p0 AND ..."; a null value matches IS NULL.
     */
    protected List query(String select, String propertyName, Object value, Object... others) throws TopiaException {
        Object[] pairs = new Object[others.length + 2];
        pairs[0] = propertyName;
        pairs[1] = value;
        System.arraycopy(others, 0, pairs, 2, others.length);
        StringBuilder hql = new StringBuilder(select).append("FROM ").append(getEntityClass().getName()).append(" e");
        List<Object> args = new ArrayList<Object>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            hql.append(i == 0 ? " WHERE " : " AND ").append("e.").append(pairs[i]);
            if (pairs[i + 1] == null) {
                hql.append(" IS NULL");
            } else {
                hql.append(" = :p").append(i);
                args.add("p" + i);
                args.add(pairs[i + 1]);
            }
        }
        return context.findAll(hql.toString(), args.toArray());
    }

    protected E first(List<E> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public E findContains(String collectionProperty, Object element) throws TopiaException {
        return first(findAllContains(collectionProperty, element));
    }

    @Override
    public List<E> findAllContains(String collectionProperty, Object element) throws TopiaException {
        return context.findAll("FROM " + getEntityClass().getName() + " e WHERE :element IN elements(e."
                + collectionProperty + ")", "element", element);
    }

    /**
     * Always empty in this stub. In ToPIA, this looks up the entities of the given type that refer
     * to the entity.
     */
    @Override
    public <U extends TopiaEntity> List<U> findUsages(Class<U> type, E entity) throws TopiaException {
        return new ArrayList<U>();
    }

    /**
     * Always an empty map in this stub. In ToPIA, this gathers the referring entities of every
     * type, keyed by type.
     */
    @Override
    public Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> findAllUsages(E entity) throws TopiaException {
        return new HashMap<Class<? extends TopiaEntity>, List<? extends TopiaEntity>>();
    }
}
