package com.zalnevo.sandra.entities;

/**
 * Binds the generic DAO to the LigneProduit interface and adds nothing of its own.
 */
public class LigneProduitDAO extends LigneProduitDAOImpl<LigneProduit> {
}
