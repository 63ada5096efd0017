/*
 * Binds the EleveursDoublons DAO hierarchy to the EleveursDoublons interface type.
 */
package com.zalnevo.sandra.entities;

public class EleveursDoublonsDAO extends EleveursDoublonsDAOImpl<EleveursDoublons> {

	
	}
