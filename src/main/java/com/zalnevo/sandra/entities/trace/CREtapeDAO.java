package com.zalnevo.sandra.entities.trace;

/**
 * Concrete DAO bound to CREtape.
 */
public class CREtapeDAO extends CREtapeDAOImpl<CREtape> {
}
