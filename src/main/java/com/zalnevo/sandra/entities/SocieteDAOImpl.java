package com.zalnevo.sandra.entities;

/**
 * Concrete generic DAO; all behaviour comes from SocieteDAOAbstract.
 */
public class SocieteDAOImpl<E extends Societe> extends SocieteDAOAbstract<E> {
}
