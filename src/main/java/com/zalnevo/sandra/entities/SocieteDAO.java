package com.zalnevo.sandra.entities;

/**
 * Binds the generic DAO to the Societe interface and adds nothing of its own.
 */
public class SocieteDAO extends SocieteDAOImpl<Societe> {
}
