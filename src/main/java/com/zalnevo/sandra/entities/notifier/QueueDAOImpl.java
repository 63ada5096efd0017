/*
 * Empty generic layer between QueueDAOAbstract and QueueDAO; adds nothing.
 */
package com.zalnevo.sandra.entities.notifier;

public class QueueDAOImpl<E extends Queue> extends QueueDAOAbstract<E> {
}
