package com.zalnevo.sandra.entities;

/**
 * Binds the generic DAO to the Tour interface and adds nothing of its own.
 */
public class TourDAO extends TourDAOImpl<Tour> {
}
