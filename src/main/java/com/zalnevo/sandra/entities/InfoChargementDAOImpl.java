package com.zalnevo.sandra.entities;

/**
 * Generic layer over InfoChargementDAOAbstract, typed so subclasses can narrow the entity.
 */
public class InfoChargementDAOImpl<E extends InfoChargement> extends InfoChargementDAOAbstract<E> {
}
