/*
 * Concrete SuiviTour DAO, taking all its behaviour from SuiviTourDAOImpl.
 */
package com.zalnevo.sandra.entities.trace;

public class SuiviTourDAO extends SuiviTourDAOImpl<SuiviTour> {
}
