package com.zalnevo.sandra.entities.trace;

/**
 * Concrete DAO bound to SuiviEtape.
 */
public class SuiviEtapeDAO extends SuiviEtapeDAOImpl<SuiviEtape> {
}
