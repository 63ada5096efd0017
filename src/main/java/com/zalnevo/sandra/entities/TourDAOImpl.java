package com.zalnevo.sandra.entities;

/**
 * Generic layer over TourDAOAbstract, typed so subclasses can narrow the entity.
 */
public class TourDAOImpl<E extends Tour> extends TourDAOAbstract<E> {
}
