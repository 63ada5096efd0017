package com.zalnevo.sandra.entities;

/**
 * Concrete Usine; adds the name Lieu asks for.
 */
public class UsineImpl extends UsineAbstract {

    private static final long serialVersionUID = 7605372215734908135L;

    /**
     * An Usine has no name of its own: its code stands for it.
     */
    @Override
    public String getNom() {
        // Callers asking a Lieu for its name get the code, null included.
        return getCode();
    }

}
