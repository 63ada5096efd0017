package com.zalnevo.sandra.entities;

/**
 * Concrete generic DAO; all behaviour comes from ActionSecuriteDAOAbstract.
 */
public class ActionSecuriteDAOImpl<E extends ActionSecurite> extends ActionSecuriteDAOAbstract<E> {
}
