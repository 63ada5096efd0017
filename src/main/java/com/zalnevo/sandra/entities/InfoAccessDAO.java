package com.zalnevo.sandra.entities;

/**
 * Binds the generic DAO to the InfoAccess interface and adds nothing of its own.
 */
public class InfoAccessDAO extends InfoAccessDAOImpl<InfoAccess>{
}
