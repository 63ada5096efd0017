/*
 * Stand-in for the JBoss annotation of the same name: it exists only in the 1.x line of
 * jboss-ejb3-ext-api, which the registry does not serve whole. The host names beans itself.
 */
package org.jboss.ejb3.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LocalBinding {

    String jndiBinding();
}
