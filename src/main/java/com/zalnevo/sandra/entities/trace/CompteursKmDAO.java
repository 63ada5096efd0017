package com.zalnevo.sandra.entities.trace;

/**
 * Concrete DAO bound to CompteursKm.
 */
public class CompteursKmDAO extends CompteursKmDAOImpl<CompteursKm> {
}
