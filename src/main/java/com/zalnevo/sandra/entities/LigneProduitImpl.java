package com.zalnevo.sandra.entities;

/**
 * Concrete LigneProduit entity; everything comes from the generated base.
 */
public class LigneProduitImpl extends LigneProduitAbstract {

    /**
     * Changing this value makes previously serialized instances unreadable by this class.
     */
    private static final long serialVersionUID = 3905239004578690609L;

}
