/*
 * Empty subclass of SuiviEtapeDAOAbstract that SuiviEtapeDAO extends; it adds no behaviour.
 */
package com.zalnevo.sandra.entities.trace;

public class SuiviEtapeDAOImpl<E extends SuiviEtape> extends SuiviEtapeDAOAbstract<E> {
}
