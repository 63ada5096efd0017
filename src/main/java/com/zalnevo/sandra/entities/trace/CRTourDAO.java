package com.zalnevo.sandra.entities.trace;

/**
 * Concrete DAO bound to CRTour.
 */
public class CRTourDAO extends CRTourDAOImpl<CRTour> {
}
