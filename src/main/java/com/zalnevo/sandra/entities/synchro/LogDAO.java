package com.zalnevo.sandra.entities.synchro;

/**
 * Concrete DAO bound to Log.
 */
public class LogDAO extends LogDAOImpl<Log> {
}
