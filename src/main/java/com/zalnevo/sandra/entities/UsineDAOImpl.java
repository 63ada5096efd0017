package com.zalnevo.sandra.entities;

/**
 * Concrete generic DAO; all behaviour comes from UsineDAOAbstract.
 */
public class UsineDAOImpl<E extends Usine> extends UsineDAOAbstract<E> {
}
