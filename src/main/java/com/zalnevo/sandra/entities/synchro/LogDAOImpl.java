/*
 * Empty generic layer between LogDAOAbstract and LogDAO; adds nothing.
 */
package com.zalnevo.sandra.entities.synchro;

public class LogDAOImpl<E extends Log> extends LogDAOAbstract<E> {
}
