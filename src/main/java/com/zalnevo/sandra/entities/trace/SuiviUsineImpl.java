package com.zalnevo.sandra.entities.trace;

/**
 * Concrete entity; holds the members SuiviUsineAbstract lacks.
 */
public class SuiviUsineImpl extends SuiviUsineAbstract {

    private static final long serialVersionUID = 1298466374120955307L;

    /**
     * These overrides route getCRUsine/setCRUsine to the superclass's getcRUsine/setcRUsine pair,
     * which holds the value.
     */
    @Override
    public CRUsine getCRUsine() {
        return getcRUsine();
    }

    @Override
    public void setCRUsine(CRUsine cRUsine) {
        setcRUsine(cRUsine);
    }

    /**
     * {@inheritDoc}
     * True while the truck has not entered the factory yet.
     */
    @Override
    public boolean isActif() {
        return getDateEntree() == null;
    }

}
