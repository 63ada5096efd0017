package com.zalnevo.sandra.entities;

/**
 * Binds the generic DAO to the Camion interface and adds nothing of its own.
 */
public class CamionDAO extends CamionDAOImpl<Camion> {
}
