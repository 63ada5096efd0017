package com.zalnevo.sandra.services.ejb3;

import com.zalnevo.sandra.services.ServiceHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.TopiaContext;

/**
 * Opens the transaction of a {@link Transaction} method when its caller gives none. A null
 * TopiaContext argument is replaced by a transaction of the services' root context; a method with
 * no TopiaContext parameter is run through its overload that takes the transaction first. The
 * transaction is committed when the method returns (unless commit=false), rolled back when it
 * throws, and closed (unless close=false, where the method takes it over). A context given by the
 * caller is used as it is, and the caller keeps charge of it.
 */
public class TransactionManager {

    private static final Log log = LogFactory.getLog(TransactionManager.class);

    @AroundInvoke
    public Object manageTransaction(InvocationContext ic) throws Exception {
        Method method = ic.getMethod();
        // The annotation is looked up on the bean class first, where the implementation may carry
        // it, then on the invoked method.
        Method beanMethod = ic.getTarget().getClass().getMethod(method.getName(), method.getParameterTypes());
        Transaction annotation = beanMethod.getAnnotation(Transaction.class);
        if (annotation == null) {
            annotation = method.getAnnotation(Transaction.class);
        }
        if (annotation == null) {
            return ic.proceed();
        }
        Object[] args = ic.getParameters();
        // Only a first parameter of exactly TopiaContext counts; any other method goes through its
        // overload.
        int index = method.getParameterTypes().length > 0 && method.getParameterTypes()[0] == TopiaContext.class ? 0 : -1;
        if (index == 0 && args[0] != null) {
            return ic.proceed();
        }

        TopiaContext transaction = ServiceHelper.getRootContext().beginTransaction();
        try {
            Object result;
            if (index == 0) {
                args[0] = transaction;
                ic.setParameters(args);
                result = ic.proceed();
            } else {
                result = invokeWithTransaction(ic.getTarget(), method, transaction, args);
            }
            // The method may have closed the transaction itself, so it is committed only while
            // still open.
            if (!transaction.isClosed()) {
                if (annotation.commit()) {
                    transaction.commitTransaction();
                } else {
                    // With commit=false the work is rolled back, so a read leaves nothing behind.
                    transaction.rollbackTransaction();
                }
            }
            return result;
        } catch (Exception e) {
            if (!transaction.isClosed()) {
                // A failed rollback is only logged, so the method's own exception is the one
                // rethrown.
                try {
                    transaction.rollbackTransaction();
                } catch (Exception rollback) {
                    log.error("Rollback failed", rollback);
                }
            }
            throw e;
        } finally {
            if (annotation.close() && !transaction.isClosed()) {
                transaction.closeContext();
            }
        }
    }

    /**
     * Calls the overload of the method that takes the transaction before its own parameters.
     */
    protected Object invokeWithTransaction(Object target, Method method, TopiaContext transaction, Object[] args)
            throws Exception {
        Class<?>[] types = new Class<?>[method.getParameterTypes().length + 1];
        types[0] = TopiaContext.class;
        // For example, (String, int) becomes (TopiaContext, String, int).
        System.arraycopy(method.getParameterTypes(), 0, types, 1, types.length - 1);
        Object[] withTransaction = new Object[types.length];
        withTransaction[0] = transaction;
        System.arraycopy(args, 0, withTransaction, 1, args.length);
        try {
            return target.getClass().getMethod(method.getName(), types).invoke(target, withTransaction);
        } catch (InvocationTargetException e) {
            // Unwrapped so the caller gets the method's own exception; an Error cause stays
            // wrapped.
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw e;
        }
    }
}
