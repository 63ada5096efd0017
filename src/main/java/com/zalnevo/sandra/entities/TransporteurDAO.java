package com.zalnevo.sandra.entities;

/**
 * Binds the generic DAO to the Transporteur interface and adds nothing of its own.
 */
public class TransporteurDAO extends TransporteurDAOImpl<Transporteur> {
}
