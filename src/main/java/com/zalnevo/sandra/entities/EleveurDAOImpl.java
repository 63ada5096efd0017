/*
 * Concrete Eleveur DAO that adds nothing to EleveurDAOAbstract.
 */
package com.zalnevo.sandra.entities;

public class EleveurDAOImpl<E extends Eleveur> extends EleveurDAOAbstract<E> {

	
	}
