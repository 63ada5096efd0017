package com.zalnevo.sandra.entities.notifier;

/**
 * Concrete DAO bound to Queue.
 */
public class QueueDAO extends QueueDAOImpl<Queue> {
}
