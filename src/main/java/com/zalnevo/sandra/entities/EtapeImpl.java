package com.zalnevo.sandra.entities;

/**
 * Concrete Etape entity.
 */
public class EtapeImpl extends EtapeAbstract {

    private static final long serialVersionUID = 3977583698302730549L;

    /**
     * The state stays at its initial value 0 until something is done at the stop.
     */
    @Override
    public boolean isActif() {
        // Any state other than 0 counts as inactive, negative values included.
        return getEtat() == 0;
    }

}
