/*
 * Declares the driver entity contract: identifying text fields (code, trigramme, nom, prenom) and
 * a collection of trucks with add, remove, clear, lookup and size operations. CamionAbstract reads
 * and fills this collection through getCamions and setCamions when drivers are linked to a truck,
 * and the truck DAO calls removeCamions before deleting a truck.
 */
package com.zalnevo.sandra.entities;

import java.util.Collection;

import org.melravel.topia.persistence.TopiaEntity;

public interface Chauffeur extends TopiaEntity {

    String PROPERTY_CODE = "code";

    String PROPERTY_TRIGRAMME = "trigramme";

    String PROPERTY_NOM = "nom";

    String PROPERTY_PRENOM = "prenom";

    /**
     * Property name of the truck collection; it is the driver-side counterpart of the truck's
     * defautChauffeurs.
     */
    String PROPERTY_CAMIONS = "camions";

    /**
     * @param code code to set
     */
    void setCode(String code);

    String getCode();

    /**
     * @param trigramme trigramme to set
     */
    void setTrigramme(String trigramme);

    String getTrigramme();

    /**
     * @param nom nom to set
     */
    void setNom(String nom);

    String getNom();

    /**
     * @param prenom prenom to set
     */
    void setPrenom(String prenom);

    String getPrenom();

    public void addCamions(Camion camions);

    public void addAllCamions(Collection<Camion> camions);

    public void setCamions(Collection<Camion> camions);

    /**
     * Called by the truck DAO on delete to drop the truck from each driver that still lists it.
     */
    public void removeCamions(Camion camions);

     public void clearCamions();

     public Collection<Camion> getCamions();

     public Camion getCamionsByTopiaId(String topiaId);

    public int sizeCamions();

    public boolean isCamionsEmpty();

}
