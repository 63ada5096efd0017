package com.zalnevo.sandra.entities;

/**
 * Generic layer over LigneProduitDAOAbstract, typed so subclasses can narrow the entity.
 */
public class LigneProduitDAOImpl<E extends LigneProduit> extends LigneProduitDAOAbstract<E> {
}
