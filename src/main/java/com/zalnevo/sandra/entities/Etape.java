package com.zalnevo.sandra.entities;

import java.util.List;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * One stop of a Tour at an eleveur, with an order number, a state code and product lines.
 */
public interface Etape extends TopiaEntity {

    /**
     * Name of the property {@code ordre}.
     */
    String PROPERTY_ORDRE = "ordre";

    /**
     * Name of the property {@code commentaire}.
     */
    String PROPERTY_COMMENTAIRE = "commentaire";

    /**
     * Name of the property {@code etat}.
     */
    String PROPERTY_ETAT = "etat";

    /**
     * Name of the property {@code tour}.
     */
    String PROPERTY_TOUR = "tour";

    /**
     * Name of the property {@code eleveur}.
     */
    String PROPERTY_ELEVEUR = "eleveur";

    /**
     * Name of the property {@code produits}.
     */
    String PROPERTY_PRODUITS = "produits";
    /**
     * Sets the stop's order number; the shown code places no limits on the value.
     */
    void setOrdre(int ordre);

    int getOrdre();

    void setCommentaire(String commentaire);

    String getCommentaire();

    void setEtat(int etat);

    int getEtat();

    void setTour(Tour tour);

    Tour getTour();

    /**
     * Setting this to null is how EleveurDAOAbstract.delete detaches a stop from a deleted
     * eleveur.
     */
    void setEleveur(Eleveur eleveur);

    Eleveur getEleveur();

    void addProduits(LigneProduit produits);

    void addAllProduits(List<LigneProduit> produits);

    void setProduits(List<LigneProduit> produits);

    void removeProduits(LigneProduit produits);

    void clearProduits();

    List<LigneProduit> getProduits();

    /**
     * Looks up one product line by its topiaId.
     */
    LigneProduit getProduitsByTopiaId(String topiaId);

    int sizeProduits();

    boolean isProduitsEmpty();

    /**
     * Permet d'indiquer que cette étape n'a pas encore été executé.
     *
     * @return true si aucun préparatif ou déchargement n'a encore été fait, else false.
     */
    boolean isActif();

}
