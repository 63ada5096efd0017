/*
 * Concrete generic DAO that keeps every behaviour of UserIndicateursDAOAbstract.
 */
package com.zalnevo.sandra.entities;

public class UserIndicateursDAOImpl<E extends UserIndicateurs> extends UserIndicateursDAOAbstract<E> {
}
