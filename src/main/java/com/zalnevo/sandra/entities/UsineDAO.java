package com.zalnevo.sandra.entities;

/**
 * Binds the generic DAO to the Usine interface and adds nothing of its own.
 */
public class UsineDAO extends UsineDAOImpl<Usine> {
}
