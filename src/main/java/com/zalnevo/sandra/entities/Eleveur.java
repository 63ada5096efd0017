package com.zalnevo.sandra.entities;

import java.util.Collection;

/**
 * Lieu d'elevage des animaux.
 */
public interface Eleveur extends Lieu {

    /** Property constant for Raison sociale property. */
    public static final String PROPERTY_RAISON_SOCIALE = "raisonSociale";

    /** Property constant for N?? Telephone property. */
    public static final String PROPERTY_TELEPHONE = "telephone";

    /** Property constant for Portable Eleveur property. */
    public static final String PROPERTY_MOBILE = "mobile";

    /** Property constant for Rue property. */
    public static final String PROPERTY_ADRESSE = "adresse";

    /** Property constant for Ville property. */
    public static final String PROPERTY_VILLE = "ville";

    /** Property constant for Code postal property. */
    public static final String PROPERTY_CODE_POSTAL = "codePostal";

    /** Property constant for Niveau de s??curite property. */
    public static final String PROPERTY_NIVEAU_SECURITE = "niveauSecurite";

    /** Property constant for Email property. */
    public static final String PROPERTY_EMAIL = "email";

    /** Property constant for Code INSEE property. */
    public static final String PROPERTY_CODE_INSEE = "codeINSEE";

    /** Property constant for Commentaire soci??t?? property. */
    public static final String PROPERTY_COMMENTAIRE = "commentaire";

    /** Property constant for Contrainte horaire property. */
    public static final String PROPERTY_CONTRAINTE_HORAIRE = "contrainteHoraire";

    /** Property constant for Nb Tom Tom GPS a Mettre a jour property. */
    public static final String PROPERTY_NB_TOM_TOM_GPSMODIF = "nbTomTomGPSModif";

    /** Property constant for Information sur l'accessibilit?? ?? l'??l??veur property. */
    public static final String PROPERTY_ACCES_ELEVEUR = "accesEleveur";

    /** Property constant for Acces silos property. */
    public static final String PROPERTY_ACCES_SILOS = "accesSilos";

    /** Property constant for son entreprise propri??taire property. */
    public static final String PROPERTY_SOCIETE = "societe";

    /** Property constant for Notes sur le client property. */
    public static final String PROPERTY_NOTES = "notes";

    /** Property constant for 'Action de s??curit??' surle le client property. */
    public static final String PROPERTY_ACTION_SECURITE = "actionSecurite";

    /**
     * Raison social de cet ??leveur.
     *
     * @param raisonSociale new value for raisonSociale property
     */
    void setRaisonSociale(String raisonSociale);

    /**
     * Raison social de cet ??leveur.
     *
     * @return the value of raisonSociale property
     */
    String getRaisonSociale();

    /**
     * Numero de t??l??phone.
     *
     * @param telephone new value for telephone property
     */
    void setTelephone(String telephone);

    /**
     * Numero de t??l??phone.
     *
     * @return the value of telephone property
     */
    String getTelephone();

    /**
     * Numero de t??l??phone mobile.
     *
     * @param mobile new value for mobile property
     */
    void setMobile(String mobile);

    /**
     * Numero de t??l??phone mobile.
     *
     * @return the value of mobile property
     */
    String getMobile();

    /**
     * Adresse de cet ??leveur.
     *
     * @param adresse new value for adresse property
     */
    void setAdresse(String adresse);

    /**
     * Adresse de cet ??leveur.
     *
     * @return the value of adresse property
     */
    String getAdresse();

    /**
     * Ville de cet ??leveur.
     *
     * @param ville new value for ville property
     */
    void setVille(String ville);

    /**
     * Ville de cet ??leveur.
     *
     * @return the value of ville property
     */
    String getVille();

    /**
     * Code postal de cet ??leveur.
     *
     * @param codePostal new value for codePostal property
     */
    void setCodePostal(String codePostal);

    /**
     * Code postal de cet ??leveur.
     *
     * @return the value of codePostal property
     */
    String getCodePostal();


    /**
     * Niveau de s??curit?? pour l'??leveur rang??
     * de 0 pas de g??nes particuli??re A beaucoup de risques
     *
     * @param niveauSecurite new value for niveauSecurite property
     */
    void setNiveauSecurite(int niveauSecurite);

    /**
     * Niveau de s??curit?? pour l'??leveur rang?? de 0 pas
     * de g??nes particuli??re A beaucoup de risques
     *
     * @return the value of niveauSecurite property
     */
    int getNiveauSecurite();

    /**
     * Email de cet ??leveur.
     *
     * @param email new value for email property
     */
    void setEmail(String email);

    /**
     * Email de cet ??leveur.
     *
     * @return the value of email property
     */
    String getEmail();

    /**
     * code INSEE de cet ??leveur
     *
     * @param codeINSEE new value for codeINSEE property
     */
    void setCodeINSEE(String codeINSEE);

    /**
     * code INSEE de cet ??leveur.
     *
     * @return the value of codeINSEE property
     */
    String getCodeINSEE();

    /**
     * Commentaire sur cet ??leveur.
     *
     * @param commentaire new value for commentaire property
     */
    void setCommentaire(String commentaire);

    /**
     * Commentaire sur cet ??leveur.
     *
     * @return the value of commentaire property
     */
    String getCommentaire();

    /**
     * Contrainte horaire pendant lesquelles l'??leveur ne peut pas etre visiter.
     *
     * @param contrainteHoraire new value for contrainteHoraire property
     */
    void setContrainteHoraire(String contrainteHoraire);

    /**
     * Contrainte horaire pendant lesquelles l'??leveur ne peut pas etre visiter.
     *
     * @return the value of contrainteHoraire property
     */
    String getContrainteHoraire();

    /**
     * Nombre de mise a jour en attente pour une GPS de cet eleveur.
     *
     * @param nbTomTomGPSModif new value for nbTomTomGPSModif property
     */
    void setNbTomTomGPSModif(int nbTomTomGPSModif);

    /**
     * Nombre de mise a jour en attente pour une GPS de cet eleveur.
     *
     * @return the value of nbTomTomGPSModif property
     */
    int getNbTomTomGPSModif();

    /**
     * l'information de securite sur l'accessibilite de l'eleveur.
     *
     * @param accesEleveur new value for accesEleveur property
     */
    void setAccesEleveur(InfoAccess accesEleveur);

    /**
     * l'information de securite sur l'accessibilite de l'eleveur.
     *
     * @return the value of accesEleveur property
     */
    InfoAccess getAccesEleveur();

    /**
     * Add one element to collection {@link #getAccesSilos} attribute.
     *
     * @param accesSilos added value
     */
    void addAccesSilos(InfoAccess accesSilos);

    /**
     * Add all collection {@link #getAccesSilos} attribute.
     *
     * @param accesSilos added values
     */
    void addAllAccesSilos(Collection<InfoAccess> accesSilos);

    /**
     * Set collection {@link #getAccesSilos} attribute.
     *
     * @param accesSilos added value
     */
    void setAccesSilos(Collection<InfoAccess> accesSilos);

    /**
     * Remove one element from collection {@link #getAccesSilos} attribute.
     *
     * @param accesSilos deleted value
     */
    void removeAccesSilos(InfoAccess accesSilos);

    /** Clear collection {@link #getAccesSilos} attribute. */
    void clearAccesSilos();

    /**
     * Les acces aux silos.
     *
     * @return the value of accesSilos property
     */
    Collection<InfoAccess> getAccesSilos();

    /**
     * Get the specified {@link InfoAccess} in {@link #getAccesSilos} by its {@code topiaId}.
     *
     * @param topiaId the id of the expected {@link InfoAccess} entity to retrieve
     * @return the expected {@link InfoAccess} entity retrieved or {@code null} if not found.
     */
    InfoAccess getAccesSilosByTopiaId(String topiaId);

    /**
     * get the size of collection {@link #getAccesSilos}.
     *
     * @return the size of the collection {@link #getAccesSilos}
     */
    int sizeAccesSilos();

    /**
     * Check if {@link #getAccesSilos} collection is null or empty or not.
     *
     * @return {@code true} if collection is null or empty, {@code false} otherwise.
     */
    boolean isAccesSilosEmpty();

    /**
     * l'entreprise propriétaire des camions effectuant les livraisons.
     *
     * @param societe new value for societe property
     */
    void setSociete(Societe societe);

    /**
     * l'entreprise propriétaire des camions effectuant les livraisons.
     *
     * @return the value of societe property
     */
    Societe getSociete();

    /**
     * Add one element to collection {@link #getNotes} attribute.
     *
     * @param note added value
     */
    void addNotes(Note note);

    /**
     * Add all collection {@link #getNotes} attribute.
     *
     * @param notes added values
     */
    void addAllNotes(Collection<Note> notes);

    /**
     * Set collection {@link #getNotes} attribute.
     *
     * @param notes added value
     */
    void setNotes(Collection<Note> notes);

    /**
     * Remove one element from collection {@link #getNotes} attribute.
     *
     * @param notes deleted value
     */
    void removeNotes(Note notes);

    /** Clear collection {@link #getNotes} attribute. */
    void clearNotes();

    /**
     * Les notes sur le client.
     *
     * @return the value of notes property
     */
    Collection<Note> getNotes();

    /**
     * Get the specified {@link Note} in {@link #getNotes} by its {@code topiaId}.
     *
     * @param topiaId the id of the expected {@link Note} entity to retrieve
     * @return the expected {@link Note} entity retrieved or {@code null} if not found.
     */
    Note getNotesByTopiaId(String topiaId);

    /**
     * get the size of collection {@link #getNotes}.
     *
     * @return the size of the collection {@link #getNotes}
     */
    int sizeNotes();

    /**
     * Check if {@link #getNotes} collection is null or empty or not.
     *
     * @return {@code true} if collection is null or empty, {@code false} otherwise.
     */
    boolean isNotesEmpty();

    /**
     * Add one element to collection {@link #getActionSecurite} attribute.
     *
     * @param actionSecurite added value
     */
    void addActionSecurite(ActionSecurite actionSecurite);

    /**
     * Add all collection {@link #getActionSecurite} attribute.
     *
     * @param actionSecurite added values
     */
    void addAllActionSecurite(Collection<ActionSecurite> actionSecurite);

    /**
     * Set collection {@link #getActionSecurite} attribute.
     *
     * @param actionSecurite added value
     */
    void setActionSecurite(Collection<ActionSecurite> actionSecurite);

    /**
     * Remove one element from collection {@link #getActionSecurite} attribute.
     *
     * @param actionSecurite deleted value
     */
    void removeActionSecurite(ActionSecurite actionSecurite);

    /** Clear collection {@link #getActionSecurite} attribute. */
    void clearActionSecurite();

    /**
     * 'Action de s??curit??' sur l'??leveur.
     *
     * @return the value of actionSecurite property
     */
    Collection<ActionSecurite> getActionSecurite();

    /**
     * Get the specified {@link ActionSecurite} in {@link #getActionSecurite} by its {@code topiaId}.
     *
     * @param topiaId the id of the expected {@link ActionSecurite} entity to retrieve
     * @return the expected {@link ActionSecurite} entity retrieved or {@code null} if not found.
     */
    ActionSecurite getActionSecuriteByTopiaId(String topiaId);

    /**
     * get the size of collection {@link #getActionSecurite}.
     *
     * @return the size of the collection {@link #getActionSecurite}
     */
    int sizeActionSecurite();

    /**
     * Check if {@link #getActionSecurite} collection is null or empty or not.
     *
     * @return {@code true} if collection is null or empty, {@code false} otherwise.
     */
    boolean isActionSecuriteEmpty();

    /** @return le nom de l'eleveur */
    String getNom();

    /** @return la liste des acces actifs */
    Collection<InfoAccess> getActiveAccesSilo();

    /** @return le niveau de securite global de l'eleveur */
    int getGloabalNiveauSecurite();
}
