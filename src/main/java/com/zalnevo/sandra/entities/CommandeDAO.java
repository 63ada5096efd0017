package com.zalnevo.sandra.entities;

/**
 * Binds the generic DAO to the Commande interface and adds nothing of its own.
 */
public class CommandeDAO extends CommandeDAOImpl<Commande> {
}
