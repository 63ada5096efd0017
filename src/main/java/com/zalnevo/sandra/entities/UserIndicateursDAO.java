package com.zalnevo.sandra.entities;

/**
 * Dao sur les indicateurs des utilisateurs.
 */
public class UserIndicateursDAO extends UserIndicateursDAOImpl<UserIndicateurs> {

}
