package com.zalnevo.sandra.entities.trace;

/**
 * Concrete DAO bound to SuiviLigneProduit.
 */
public class SuiviLigneProduitDAO extends SuiviLigneProduitDAOImpl<SuiviLigneProduit> {
}
