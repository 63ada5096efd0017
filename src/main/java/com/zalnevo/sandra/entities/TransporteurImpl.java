package com.zalnevo.sandra.entities;

/**
 * Concrete entity; all state and behaviour come from TransporteurAbstract.
 */
public class TransporteurImpl extends TransporteurAbstract {

    /**
     * Kept fixed so serialized carriers stay readable while the class stays compatible.
     */
    private static final long serialVersionUID = 8830173465271094453L;

}
