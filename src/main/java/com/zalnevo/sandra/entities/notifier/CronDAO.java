package com.zalnevo.sandra.entities.notifier;

/**
 * Concrete DAO bound to Cron.
 */
public class CronDAO extends CronDAOImpl<Cron> {
}
