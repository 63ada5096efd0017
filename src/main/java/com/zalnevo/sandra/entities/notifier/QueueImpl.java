package com.zalnevo.sandra.entities.notifier;

/**
 * Concrete entity; all state and behaviour come from QueueAbstract.
 */
public class QueueImpl extends QueueAbstract {

    /**
     * Changing this value breaks reading instances serialized before the change.
     */
    private static final long serialVersionUID = 5091726671935308264L;

}
