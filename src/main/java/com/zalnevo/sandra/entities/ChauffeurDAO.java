package com.zalnevo.sandra.entities;

/**
 * Binds the generic DAO to the Chauffeur interface and adds nothing of its own.
 */
public class ChauffeurDAO extends ChauffeurDAOImpl<Chauffeur> {
}
