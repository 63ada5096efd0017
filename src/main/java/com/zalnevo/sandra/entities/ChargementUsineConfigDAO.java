package com.zalnevo.sandra.entities;

/**
 * Binds the generic DAO to the ChargementUsineConfig interface and adds nothing of its own.
 */
public class ChargementUsineConfigDAO extends ChargementUsineConfigDAOImpl<ChargementUsineConfig> {
}
