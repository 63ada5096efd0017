package com.zalnevo.sandra.entities.sig;

/**
 * Concrete entity; all state and behaviour come from TraceGPSAbstract.
 */
public class TraceGPSImpl extends TraceGPSAbstract {

    private static final long serialVersionUID = 7743152086239941605L;

}
