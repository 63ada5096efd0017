package com.zalnevo.sandra.entities;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * One product line of an order, delivered at an Etape from an Usine into a silo.
 */
public interface LigneProduit extends TopiaEntity {

    /**
     * These names are the ones listeners and DAO finders use. Renaming one means changing the
     * matching string literals in LigneProduitAbstract and LigneProduitDAOAbstract too.
     */
    String PROPERTY_CODE = "code";

    String PROPERTY_LIBELLE = "libelle";

    String PROPERTY_PRESENTATION = "presentation";

    String PROPERTY_CONDITIONNEMENT = "conditionnement";

    String PROPERTY_CAPACITE_UNITAIRE = "capaciteUnitaire";

    String PROPERTY_QUANTITE_COMMANDEE = "quantiteCommandee";

    String PROPERTY_QUANTITE_ACHARGER = "quantiteACharger";

    String PROPERTY_MEDICAMENT = "medicament";

    String PROPERTY_ORDRE = "ordre";

    String PROPERTY_COMMENTAIRE = "commentaire";

    String PROPERTY_ACCES = "acces";

    String PROPERTY_EQUIPEMENT = "equipement";

    String PROPERTY_DISPONIBLE = "disponible";

    /**
     * The step side of Etape.produits; Etape.addProduits sets it.
     */
    String PROPERTY_ETAPE = "etape";

    String PROPERTY_COMMANDE = "commande";

    String PROPERTY_USINE = "usine";

    String PROPERTY_INFO_CHARGEMENT = "infoChargement";

    String PROPERTY_SILO = "silo";

    void setCode(String code);

    String getCode();

    void setLibelle(String libelle);

    String getLibelle();

    void setPresentation(String presentation);

    String getPresentation();

    void setConditionnement(String conditionnement);

    String getConditionnement();

    void setCapaciteUnitaire(String capaciteUnitaire);

    String getCapaciteUnitaire();

    /**
     * The quantities are primitive ints, so they are never null. A quantity that was never set
     * reads as 0.
     */
    void setQuantiteCommandee(int quantiteCommandee);

    int getQuantiteCommandee();

    void setQuantiteACharger(int quantiteACharger);

    int getQuantiteACharger();

    /**
     * Like disponible, this is a primitive boolean, so a line where it was never set reads false.
     */
    void setMedicament(boolean medicament);

    /**
     * Both isMedicament and getMedicament are declared for the boolean property; they return the
     * same value.
     */
    boolean isMedicament();

    boolean getMedicament();

    /**
     * @param ordre the line's number within its commande, half of the natural id
     */
    void setOrdre(int ordre);

    int getOrdre();

    void setCommentaire(String commentaire);

    String getCommentaire();

    void setAcces(String acces);

    String getAcces();

    void setEquipement(String equipement);

    String getEquipement();

    /**
     * @param disponible whether the factory has the product ready for loading
     */
    void setDisponible(boolean disponible);

    boolean isDisponible();

    boolean getDisponible();

    /**
     * LigneProduitAbstract.setEtape only assigns this side. The line is not added to the step's
     * produits by it.
     */
    void setEtape(Etape etape);

    Etape getEtape();

    /**
     * @param commande the order, the other half of the natural id
     */
    void setCommande(Commande commande);

    Commande getCommande();

    void setUsine(Usine usine);

    Usine getUsine();

    /**
     * The loading information belongs to this line only; InfoChargement.ligneProduit points back.
     */
    void setInfoChargement(InfoChargement infoChargement);

    InfoChargement getInfoChargement();

    void setSilo(InfoAccess silo);

    InfoAccess getSilo();

}
