package com.zalnevo.sandra.entities;

/**
 * Binds the generic DAO to the InfoChargement interface and adds nothing of its own.
 */
public class InfoChargementDAO extends InfoChargementDAOImpl<InfoChargement> {
}
