package com.zalnevo.sandra.entities;

/**
 * Generic layer over InfoAccessDAOAbstract, typed so subclasses can narrow the entity.
 */
public class InfoAccessDAOImpl<E extends InfoAccess> extends InfoAccessDAOAbstract<E> {
}
