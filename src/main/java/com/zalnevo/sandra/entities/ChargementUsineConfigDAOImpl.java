package com.zalnevo.sandra.entities;

/**
 * Generic layer over ChargementUsineConfigDAOAbstract, typed so subclasses can narrow the entity.
 */
public class ChargementUsineConfigDAOImpl<E extends ChargementUsineConfig> extends ChargementUsineConfigDAOAbstract<E> {
}
