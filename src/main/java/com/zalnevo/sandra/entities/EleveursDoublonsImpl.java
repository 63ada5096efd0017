/*
 * Concrete EleveursDoublons entity whose fields and accessors all come from
 * EleveursDoublonsAbstract.
 */
package com.zalnevo.sandra.entities;

public class EleveursDoublonsImpl extends EleveursDoublonsAbstract {

    /** 
     * Used for serialization.
     */
    private static final long serialVersionUID = 7291667976178328889L;

}
