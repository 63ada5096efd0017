/*
 * Concrete DAO for SuiviUsine that only fixes the type parameter.
 */
package com.zalnevo.sandra.entities.trace;

public class SuiviUsineDAO extends SuiviUsineDAOImpl<SuiviUsine> {

}
