package com.zalnevo.sandra.entities;

/**
 * Generic layer over CamionDAOAbstract, typed so subclasses can narrow the entity.
 */
public class CamionDAOImpl<E extends Camion> extends CamionDAOAbstract<E> {
}
