package com.zalnevo.sandra.entities;

/**
 * Usine
 */
public interface Usine extends Lieu {

    /**
     * Property name constants used by string-keyed queries and property events; they must match
     * the field names.
     */
    public static final String PROPERTY_ADRESSE = "adresse";

    public static final String PROPERTY_CODE_POSTAL = "codePostal";

    public static final String PROPERTY_VILLE = "ville";

    public static final String PROPERTY_CODE_INSEE = "codeINSEE";

    /**
     * The property name is in the form blockGPSModif, which does not follow the constant's
     * spelling.
     */
    public static final String PROPERTY_BLOCK_GPSMODIF = "blockGPSModif";

    /**
     * Adresse
     *
     * @param adresse adresse
     */
    void setAdresse(String adresse);

    /**
     * Get the attribute adresse.
     *
     * @return value of attribute adresse
     */
    String getAdresse();

    /**
     * setter
     *
     * @param codePostal codePostal
     */
    void setCodePostal(String codePostal);
    
    /**
     * getter
     * 
     * @return codePostal
     */
    String getCodePostal();
    
    /**
     * setter
     *
     * @param ville ville
     */
    void setVille(String ville);
    /**
     * getter
     * 
     * @return ville
     */
    String getVille();
    
    /**
     * setter
     * 
     * @param codeINSEE codeINSEE
     */
    void setCodeINSEE(String codeINSEE);
    
    /**
     * getter
     * 
     * @return codeINSEE
     */
    String getCodeINSEE();

    /**
     * true if GPS modification is blocked
     *
     * @param blockGPSModif blockGPSModif
     */
    void setBlockGPSModif(boolean blockGPSModif);

    /**
     * true if GPS modification is blocked
     *
     * @return blockGPSModif
     */
    boolean isBlockGPSModif();

    /**
     * true if GPS modification is blocked
     *
     * @return blockGPSModif
     */
    boolean getBlockGPSModif();

    /**
     * Redeclared from Lieu with no change to its contract.
     */
    @Override
    String getNom();

}
