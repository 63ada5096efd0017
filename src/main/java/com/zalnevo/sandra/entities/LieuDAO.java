package com.zalnevo.sandra.entities;

/**
 * Binds the generic DAO to the Lieu interface and adds nothing of its own.
 */
public class LieuDAO extends LieuDAOImpl<Lieu> {
}
