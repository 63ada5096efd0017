package com.zalnevo.sandra.entities;

/**
 * Generic layer over ChauffeurDAOAbstract, typed so subclasses can narrow the entity.
 */
public class ChauffeurDAOImpl<E extends Chauffeur> extends ChauffeurDAOAbstract<E> {
}
