package com.zalnevo.sandra.entities;

/**
 * Binds the generic DAO to the ActionSecurite interface and adds nothing of its own.
 */
public class ActionSecuriteDAO extends ActionSecuriteDAOImpl<ActionSecurite> {
}
