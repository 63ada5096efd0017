package com.zalnevo.sandra.entities.notifier;

/**
 * Concrete entity; all state and behaviour come from CronAbstract.
 */
public class CronImpl extends CronAbstract {

    /**
     * Fixed serialization id; a serialized CronImpl reads back only with a matching value.
     */
    private static final long serialVersionUID = 2318870412649005167L;

}
