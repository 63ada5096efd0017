/*
 * Declares the persistent contract for one access to a feeding zone on an Eleveur's farm: loading
 * mode and silo access, a driver-facing name, type, safety level and comment, a collection of risk
 * entries, a state code, the owner, a GPS point and trace, and the users holding a lock. Each
 * property has a PROPERTY_ name constant that the implementation passes to its write and read
 * hooks. Collection properties get add, addAll, set, remove, clear, get, size and isEmpty methods.
 */
package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.entities.sig.PointGPS;
import com.zalnevo.sandra.entities.sig.TraceGPS;

import java.util.Collection;

import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * Information relative a l'acces du chargement sur l'exploitation de l'eleveur.
 * 
 * @see Eleveur
 */
public interface InfoAccess extends TopiaEntity {

  /**
   * InfoAccessAbstract passes these constants as the property name to its hooks, so renaming one
   * changes the name the hooks and listeners see.
   */
  String PROPERTY_ACCES_SILO = "accesSilo";

  /**
   * Mode de chargement (Porte, Souflerie, par camion, dechargement au pied de silos)
   * 
   * @param accesSilo le mode de chargement
   */
  void setAccesSilo(String accesSilo);

  String getAccesSilo();

  String PROPERTY_MODE_CHARGEMENT = "modeChargement";

  void setModeChargement(String modeChargement);

  String getModeChargement();

  String PROPERTY_NOM_ACCES = "nomAcces";

  void setNomAcces(String nomAcces);

  String getNomAcces();

  String PROPERTY_TYPE = "type";

  void setType(int type);

  int getType();

  String PROPERTY_NIVEAU_SECURITE = "niveauSecurite";

  void setNiveauSecurite(int niveauSecurite);

  int getNiveauSecurite();

  String PROPERTY_COMMENTAIRE_SECURITE = "commentaireSecurite";

  void setCommentaireSecurite(String commentaireSecurite);

  String getCommentaireSecurite();

  String PROPERTY_RISQUES = "risques";

  /**
   * In InfoAccessAbstract, entries may repeat and are stored in insertion order.
   */
  void addRisques(String risques);

  void addAllRisques(Collection<String> risques);

  void setRisques(Collection<String> risques);

  /**
   * In InfoAccessAbstract this throws IllegalArgumentException when the entry is not present.
   */
  void removeRisques(String risques);

  void clearRisques();

  Collection<String> getRisques();

  /**
   * Returns 0 when the collection has never been created.
   */
  int sizeRisques();

  boolean isRisquesEmpty();

  String PROPERTY_ETAT = "etat";

  void setEtat(int etat);

  int getEtat();

  String PROPERTY_ELEVEUR = "eleveur";

  void setEleveur(Eleveur eleveur);

  Eleveur getEleveur();

  String PROPERTY_GPS = "gps";

  void setGps(PointGPS gps);

  PointGPS getGps();

  String PROPERTY_TRACE = "trace";

  void setTrace(TraceGPS trace);

  TraceGPS getTrace();

  String PROPERTY_USERS_VERROUILLAGE = "usersVerrouillage";

  void addUsersVerrouillage(TaasUser usersVerrouillage);

  void addAllUsersVerrouillage(Collection<TaasUser> usersVerrouillage);

  void setUsersVerrouillage(Collection<TaasUser> usersVerrouillage);

  void removeUsersVerrouillage(TaasUser usersVerrouillage);

  void clearUsersVerrouillage();

  Collection<TaasUser> getUsersVerrouillage();

  /**
   * Finds a locking user by its topiaId among usersVerrouillage.
   */
  TaasUser getUsersVerrouillageByTopiaId(String topiaId);

  int sizeUsersVerrouillage();

  boolean isUsersVerrouillageEmpty();

}
