package com.zalnevo.sandra.entities;

/**
 * Binds the generic DAO to the Note interface and adds nothing of its own.
 */
public class NoteDAO extends NoteDAOImpl<Note> {
}
