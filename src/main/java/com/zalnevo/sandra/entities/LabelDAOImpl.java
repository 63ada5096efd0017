package com.zalnevo.sandra.entities;

/**
 * Concrete generic DAO; all behaviour comes from LabelDAOAbstract.
 */
public class LabelDAOImpl<E extends Label> extends LabelDAOAbstract<E> {
}
