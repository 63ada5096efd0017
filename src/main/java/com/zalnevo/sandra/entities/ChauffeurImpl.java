package com.zalnevo.sandra.entities;

/**
 * Concrete Chauffeur entity; everything comes from the generated base.
 */
public class ChauffeurImpl extends ChauffeurAbstract {

    /**
     * Fixed value, so serialized instances stay compatible across recompiles of this class.
     */
    private static final long serialVersionUID = 3257562914902045233L;

}
