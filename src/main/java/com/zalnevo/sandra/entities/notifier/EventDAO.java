package com.zalnevo.sandra.entities.notifier;

/**
 * Concrete DAO bound to Event.
 */
public class EventDAO extends EventDAOImpl<Event> {
}
