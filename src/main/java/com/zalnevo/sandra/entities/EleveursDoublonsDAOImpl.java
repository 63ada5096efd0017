/*
 * Generic EleveursDoublons DAO that takes all its behaviour from EleveursDoublonsDAOAbstract.
 */
package com.zalnevo.sandra.entities;

public class EleveursDoublonsDAOImpl<E extends EleveursDoublons> extends EleveursDoublonsDAOAbstract<E> {

	
	}
