package com.zalnevo.sandra.entities;

/**
 * Binds the generic DAO to the Label interface and adds nothing of its own.
 */
public class LabelDAO extends LabelDAOImpl<Label> {
}
