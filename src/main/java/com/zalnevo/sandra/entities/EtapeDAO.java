/*
 * Concrete DAO for Etape entities, adding nothing to EtapeDAOImpl.
 */
package com.zalnevo.sandra.entities;

public class EtapeDAO extends EtapeDAOImpl<Etape>{
}
