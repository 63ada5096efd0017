package com.zalnevo.sandra.entities.notifier;

/**
 * Concrete entity; all state and behaviour come from EventAbstract.
 */
public class EventImpl extends EventAbstract {

    /**
     * Fixed serialization id; a serialized EventImpl reads back only with a matching value.
     */
    private static final long serialVersionUID = 1935550227384017462L;

}
