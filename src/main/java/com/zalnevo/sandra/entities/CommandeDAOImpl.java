package com.zalnevo.sandra.entities;

/**
 * Concrete generic DAO; all behaviour comes from CommandeDAOAbstract.
 */
public class CommandeDAOImpl<E extends Commande> extends CommandeDAOAbstract<E> {
}
