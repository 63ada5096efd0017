package com.zalnevo.sandra.entities;

/**
 * Concrete generic DAO; all behaviour comes from TransporteurDAOAbstract.
 */
public class TransporteurDAOImpl<E extends Transporteur> extends TransporteurDAOAbstract<E> {
}
