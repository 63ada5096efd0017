package com.zalnevo.sandra.entities;

/**
 * Concrete generic DAO; all behaviour comes from NoteDAOAbstract.
 */
public class NoteDAOImpl<E extends Note> extends NoteDAOAbstract<E> {
}
