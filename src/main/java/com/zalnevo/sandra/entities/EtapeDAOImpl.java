/*
 * Generic DAO layer for Etape subtypes, adding nothing to EtapeDAOAbstract.
 */
package com.zalnevo.sandra.entities;

public class EtapeDAOImpl<E extends Etape> extends EtapeDAOAbstract<E>{
}
