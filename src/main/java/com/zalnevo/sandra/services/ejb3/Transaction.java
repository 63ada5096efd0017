package com.zalnevo.sandra.services.ejb3;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service method whose transaction TransactionManager opens when the caller gives none.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Transaction {

    /** Close the transaction after the call; false when the method takes it over. */
    boolean close() default true;

    /** Commit on return; false for a read that is only closed. */
    boolean commit() default true;

    /**
     * The call is made for a signed-in user; false for calls made by users who can't sign in. The
     * host's realm signs users in, and the transaction opened is the same either way.
     */
    boolean secure() default true;
}
