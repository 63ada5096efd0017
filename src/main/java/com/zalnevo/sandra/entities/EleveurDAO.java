package com.zalnevo.sandra.entities;

/**
 * Entity DAO implementation for Eleveur.
 *
 */
public class EleveurDAO extends EleveurDAOImpl<Eleveur> {

}
