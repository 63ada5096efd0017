/*
 * Empty generic layer between EventDAOAbstract and EventDAO; adds nothing.
 */
package com.zalnevo.sandra.entities.notifier;

public class EventDAOImpl<E extends Event> extends EventDAOAbstract<E> {
}
