/*
 * Stores the fields of a feeding-zone access and implements InfoAccess, wrapping each scalar read
 * and write between pre and post hooks inherited from TopiaEntityAbstract and named by the
 * InfoAccess PROPERTY_ constants. The two collections, risk strings and locking users, are created
 * lazily on the first add, report the affected index to the write hooks and throw when asked to
 * remove an absent element. accept walks all twelve fields for an EntityVisitor, and getComposite
 * returns the GPS point and trace together with their own composites. Unlike Etape's product
 * lines, elements added here receive no back link to this access.
 */
package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.entities.sig.PointGPS;
import com.zalnevo.sandra.entities.sig.TraceGPS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;
import org.melravel.topia.persistence.util.TopiaEntityHelper;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * Information relative a l'acces du chargement sur l'exploitation de l'eleveur.
 * 
 * @see Eleveur
 */
public abstract class InfoAccessAbstract extends TopiaEntityAbstract implements InfoAccess {

  /** Mode de chargement (Porte, Souflerie, par camion, dechargement au pied de silos) */
  protected String accesSilo;

  /** Mode de chargement (laisser en automatique, electrique, traction animale) */
  protected String modeChargement;

  /**
   * Nom associe à l'accès à la zone d'alimentation (ie : Porte 3) utilisé par les chauffeurs
   */
  protected String nomAcces;

  /** Type de l'acces de zone d'alimentation */
  protected int type;

  /** Niveau d'urgence concernant acces zone alim (information pour chauffeur) */
  protected int niveauSecurite;

  /** Explication supplementaire a l'attention du chauffeur */
  protected String commentaireSecurite;

  /** Liste d'icones etude de risques pour l'entree dans la zone */
  protected Collection<String> risques;

  /** Etat de cette zone d'alim (complete / non commence etc...) */
  protected int etat;

  /** Eleveur possedant le graphique */
  protected Eleveur eleveur;

  /**
   * Adresse de la zone d'alimentation (point qui servent à situer la zone d'alimentation (==>
   * information d'entrepot)
   */
  protected PointGPS gps;

  /**
   * Série de points renseignant le chemin (le trajet d'acces chauffeur à la trace) de la zone
   * alim (information d'entrepot)
   */
  protected TraceGPS trace;

  /**
   * Le(s) compte s'étant connecté dernièrement pour la dernière fiche d'alim
   */
  protected Collection<TaasUser> usersVerrouillage;

  /**
   * Fixed so that serialized instances keep matching this class; changing it breaks
   * deserialization of earlier data.
   */
  private static final long serialVersionUID = 3832904342876284209L;

  /**
   * {@inheritDoc}
   */
  public void accept(EntityVisitor visitor) throws TopiaException {
    // All twelve fields are visited in declaration order; the two collections use the overload
    // that also names their element type.
    visitor.start(this);
    visitor.visit(this, "accesSilo", String.class, accesSilo);
    visitor.visit(this, "modeChargement", String.class, modeChargement);
    visitor.visit(this, "nomAcces", String.class, nomAcces);
    visitor.visit(this, "type", int.class, type);
    visitor.visit(this, "niveauSecurite", int.class, niveauSecurite);
    visitor.visit(this, "commentaireSecurite", String.class, commentaireSecurite);
    visitor.visit(this, "risques", Collection.class, String.class, risques);
    visitor.visit(this, "etat", int.class, etat);
    visitor.visit(this, "eleveur", Eleveur.class, eleveur);
    visitor.visit(this, "gps", PointGPS.class, gps);
    visitor.visit(this, "trace", TraceGPS.class, trace);
    visitor.visit(this, "usersVerrouillage", Collection.class, TaasUser.class, usersVerrouillage);
    visitor.end(this);
  }

  @Override
  public void setAccesSilo(String accesSilo) {
    // The old value is read first so both hooks get the same old/new pair; the PROPERTY_ constant
    // keeps the hook name identical to the one declared in InfoAccess.
    String oldValue = this.accesSilo;
    fireOnPreWrite(PROPERTY_ACCES_SILO, oldValue, accesSilo);
    this.accesSilo = accesSilo;
    fireOnPostWrite(PROPERTY_ACCES_SILO, oldValue, accesSilo);
  }

  @Override
  public String getAccesSilo() {
    // Each getter reports the read on both sides of copying the field and returns that copy.
    fireOnPreRead(PROPERTY_ACCES_SILO, this.accesSilo);
    String result = this.accesSilo;
    fireOnPostRead(PROPERTY_ACCES_SILO, this.accesSilo);
    return result;
  }

  @Override
  public void setModeChargement(String modeChargement) {
    String oldValue = this.modeChargement;
    fireOnPreWrite(PROPERTY_MODE_CHARGEMENT, oldValue, modeChargement);
    this.modeChargement = modeChargement;
    fireOnPostWrite(PROPERTY_MODE_CHARGEMENT, oldValue, modeChargement);
  }

  @Override
  public String getModeChargement() {
    fireOnPreRead(PROPERTY_MODE_CHARGEMENT, this.modeChargement);
    String result = this.modeChargement;
    fireOnPostRead(PROPERTY_MODE_CHARGEMENT, this.modeChargement);
    return result;
  }

  @Override
  public void setNomAcces(String nomAcces) {
    String oldValue = this.nomAcces;
    fireOnPreWrite(PROPERTY_NOM_ACCES, oldValue, nomAcces);
    this.nomAcces = nomAcces;
    fireOnPostWrite(PROPERTY_NOM_ACCES, oldValue, nomAcces);
  }

  @Override
  public String getNomAcces() {
    fireOnPreRead(PROPERTY_NOM_ACCES, this.nomAcces);
    String result = this.nomAcces;
    fireOnPostRead(PROPERTY_NOM_ACCES, this.nomAcces);
    return result;
  }

  @Override
  public void setType(int type) {
    int oldValue = this.type;
    fireOnPreWrite(PROPERTY_TYPE, oldValue, type);
    this.type = type;
    fireOnPostWrite(PROPERTY_TYPE, oldValue, type);
  }

  @Override
  public int getType() {
    fireOnPreRead(PROPERTY_TYPE, this.type);
    int result = this.type;
    fireOnPostRead(PROPERTY_TYPE, this.type);
    return result;
  }

  @Override
  public void setNiveauSecurite(int niveauSecurite) {
    int oldValue = this.niveauSecurite;
    fireOnPreWrite(PROPERTY_NIVEAU_SECURITE, oldValue, niveauSecurite);
    this.niveauSecurite = niveauSecurite;
    fireOnPostWrite(PROPERTY_NIVEAU_SECURITE, oldValue, niveauSecurite);
  }

  @Override
  public int getNiveauSecurite() {
    fireOnPreRead(PROPERTY_NIVEAU_SECURITE, this.niveauSecurite);
    int result = this.niveauSecurite;
    fireOnPostRead(PROPERTY_NIVEAU_SECURITE, this.niveauSecurite);
    return result;
  }

  @Override
  public void setCommentaireSecurite(String commentaireSecurite) {
    String oldValue = this.commentaireSecurite;
    fireOnPreWrite(PROPERTY_COMMENTAIRE_SECURITE, oldValue, commentaireSecurite);
    this.commentaireSecurite = commentaireSecurite;
    fireOnPostWrite(PROPERTY_COMMENTAIRE_SECURITE, oldValue, commentaireSecurite);
  }

  @Override
  public String getCommentaireSecurite() {
    fireOnPreRead(PROPERTY_COMMENTAIRE_SECURITE, this.commentaireSecurite);
    String result = this.commentaireSecurite;
    fireOnPostRead(PROPERTY_COMMENTAIRE_SECURITE, this.commentaireSecurite);
    return result;
  }

  @Override
  public void addRisques(String risques) {
    // Old value is null because nothing is replaced; the ArrayList is created here on first use,
    // so duplicates and null strings are accepted.
    fireOnPreWrite(PROPERTY_RISQUES, null, risques);
    if (this.risques == null) {
      this.risques = new ArrayList<String>();
    }
    this.risques.add(risques);
    // The index is the size after the add: the first risk reports 1.
    fireOnPostWrite(PROPERTY_RISQUES, this.risques.size(), null, risques);
  }

  @Override
  public void addAllRisques(Collection<String> risques) {
    // A null collection is ignored; each entry goes through addRisques and fires its own hooks.
    if (risques == null) {
      return;
    }
    for (String item : risques) {
      addRisques(item);
    }
  }

  @Override
  public void setRisques(Collection<String> risques) {
    // The previous contents are copied for the hooks, while the caller's collection is stored by
    // reference.
    Collection<String> oldValue = (this.risques != null) ? new ArrayList<String>(this.risques) : null;
    fireOnPreWrite(PROPERTY_RISQUES, oldValue, risques);
    this.risques = risques;
    fireOnPostWrite(PROPERTY_RISQUES, oldValue, risques);
  }

  @Override
  public void removeRisques(String risques) {
    // The pre-write hook fires before the check, even if removal then throws.
    fireOnPreWrite(PROPERTY_RISQUES, risques, null);
    // Collection.remove drops one equal entry: from ["a", "a"], removing "a" leaves ["a"] and
    // reports 2, the size before removal.
    if (this.risques != null && this.risques.remove(risques)) {
      fireOnPostWrite(PROPERTY_RISQUES, this.risques.size() + 1, risques, null);
      return;
    }
    // Reached for an absent entry or a collection never created.
    throw new IllegalArgumentException("List does not contain given element");
  }

  /**
   * A null collection returns with no hooks; otherwise it is emptied in place after a snapshot, so
   * it stays non-null with size 0.
   */
  public void clearRisques() {
    if (risques == null) {
      return;
    }
    Collection<String> oldValue = new ArrayList<String>(risques);
    fireOnPreWrite(PROPERTY_RISQUES, oldValue, risques);
    risques.clear();
    fireOnPostWrite(PROPERTY_RISQUES, oldValue, risques);
  }

  @Override
  public Collection<String> getRisques() {
    // The live collection is returned without read hooks, or null before any add or set.
    return risques;
  }

  @Override
  public int sizeRisques() {
    // Never-created collection counts as empty.
    if (risques == null) {
      return 0;
    }
    return risques.size();
  }

  @Override
  public boolean isRisquesEmpty() {
    int size = sizeRisques();
    return size == 0;
  }

  @Override
  public void setEtat(int etat) {
    int oldValue = this.etat;
    fireOnPreWrite(PROPERTY_ETAT, oldValue, etat);
    this.etat = etat;
    fireOnPostWrite(PROPERTY_ETAT, oldValue, etat);
  }

  @Override
  public int getEtat() {
    fireOnPreRead(PROPERTY_ETAT, this.etat);
    int result = this.etat;
    fireOnPostRead(PROPERTY_ETAT, this.etat);
    return result;
  }

  @Override
  public void setEleveur(Eleveur eleveur) {
    Eleveur oldValue = this.eleveur;
    fireOnPreWrite(PROPERTY_ELEVEUR, oldValue, eleveur);
    this.eleveur = eleveur;
    fireOnPostWrite(PROPERTY_ELEVEUR, oldValue, eleveur);
  }

  @Override
  public Eleveur getEleveur() {
    fireOnPreRead(PROPERTY_ELEVEUR, this.eleveur);
    Eleveur result = this.eleveur;
    fireOnPostRead(PROPERTY_ELEVEUR, this.eleveur);
    return result;
  }

  @Override
  public void setGps(PointGPS gps) {
    PointGPS oldValue = this.gps;
    fireOnPreWrite(PROPERTY_GPS, oldValue, gps);
    this.gps = gps;
    fireOnPostWrite(PROPERTY_GPS, oldValue, gps);
  }

  @Override
  public PointGPS getGps() {
    fireOnPreRead(PROPERTY_GPS, this.gps);
    PointGPS result = this.gps;
    fireOnPostRead(PROPERTY_GPS, this.gps);
    return result;
  }

  @Override
  public void setTrace(TraceGPS trace) {
    TraceGPS oldValue = this.trace;
    fireOnPreWrite(PROPERTY_TRACE, oldValue, trace);
    this.trace = trace;
    fireOnPostWrite(PROPERTY_TRACE, oldValue, trace);
  }

  @Override
  public TraceGPS getTrace() {
    fireOnPreRead(PROPERTY_TRACE, this.trace);
    TraceGPS result = this.trace;
    fireOnPostRead(PROPERTY_TRACE, this.trace);
    return result;
  }

  @Override
  public void addUsersVerrouillage(TaasUser usersVerrouillage) {
    // Created lazily as an ArrayList; the same user added twice is stored twice.
    fireOnPreWrite(PROPERTY_USERS_VERROUILLAGE, null, usersVerrouillage);
    if (this.usersVerrouillage == null) {
      this.usersVerrouillage = new ArrayList<TaasUser>();
    }
    this.usersVerrouillage.add(usersVerrouillage);
    // Size after the add, so the second user reports 2.
    fireOnPostWrite(PROPERTY_USERS_VERROUILLAGE, this.usersVerrouillage.size(), null, usersVerrouillage);
  }

  @Override
  public void addAllUsersVerrouillage(Collection<TaasUser> usersVerrouillage) {
    // Null is a no-op; each user is added through addUsersVerrouillage with its own hooks.
    if (usersVerrouillage == null) {
      return;
    }
    for (TaasUser item : usersVerrouillage) {
      addUsersVerrouillage(item);
    }
  }

  @Override
  public void setUsersVerrouillage(Collection<TaasUser> usersVerrouillage) {
    // Snapshot of the old users for the hooks; the new collection is kept as given.
    Collection<TaasUser> oldValue = (this.usersVerrouillage != null) ? new ArrayList<TaasUser>(this.usersVerrouillage) : null;
    fireOnPreWrite(PROPERTY_USERS_VERROUILLAGE, oldValue, usersVerrouillage);
    this.usersVerrouillage = usersVerrouillage;
    fireOnPostWrite(PROPERTY_USERS_VERROUILLAGE, oldValue, usersVerrouillage);
  }

  @Override
  public void removeUsersVerrouillage(TaasUser usersVerrouillage) {
    // Fires before the membership check, so it runs even on the failing path.
    fireOnPreWrite(PROPERTY_USERS_VERROUILLAGE, usersVerrouillage, null);
    // Removal matches by equals and takes one occurrence; the reported index is the size before
    // removal.
    if (this.usersVerrouillage != null && this.usersVerrouillage.remove(usersVerrouillage)) {
      fireOnPostWrite(PROPERTY_USERS_VERROUILLAGE, this.usersVerrouillage.size() + 1, usersVerrouillage, null);
      return;
    }
    throw new IllegalArgumentException("List does not contain given element");
  }

  /**
   * Null collection returns without hooks; otherwise it is emptied in place after copying the old
   * users.
   */
  public void clearUsersVerrouillage() {
    if (usersVerrouillage == null) {
      return;
    }
    Collection<TaasUser> oldValue = new ArrayList<TaasUser>(usersVerrouillage);
    fireOnPreWrite(PROPERTY_USERS_VERROUILLAGE, oldValue, usersVerrouillage);
    usersVerrouillage.clear();
    fireOnPostWrite(PROPERTY_USERS_VERROUILLAGE, oldValue, usersVerrouillage);
  }

  @Override
  public Collection<TaasUser> getUsersVerrouillage() {
    // Live collection, no read hooks; modifying it skips the write hooks.
    return usersVerrouillage;
  }

  @Override
  public TaasUser getUsersVerrouillageByTopiaId(String topiaId) {
    // The search by topiaId is done by TopiaEntityHelper over the current collection.
    return TopiaEntityHelper.getEntityByTopiaId(usersVerrouillage, topiaId);
  }

  @Override
  public int sizeUsersVerrouillage() {
    // Treated as empty when never created.
    if (usersVerrouillage == null) {
      return 0;
    }
    return usersVerrouillage.size();
  }

  @Override
  public boolean isUsersVerrouillageEmpty() {
    int size = sizeUsersVerrouillage();
    return size == 0;
  }

  /** {@inheritDoc} */
  public List<TopiaEntity> getAggregate() throws org.melravel.topia.TopiaException {
    List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
    List<TopiaEntity> result = new ArrayList<TopiaEntity>();
    for (TopiaEntity entity : tmp) {
      result.add(entity);
      result.addAll(entity.getAggregate());
    }
    return result;
  }

  /** {@inheritDoc} */
  public  List<TopiaEntity> getComposite() throws TopiaException {
    // The getters are used here, so read hooks fire; either value may be null and is then skipped,
    // e.g. with only gps set the result is gps followed by its composites.
    List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
    tmp.add(this.getGps());
    tmp.add(this.getTrace());
    List<TopiaEntity> result = new ArrayList<TopiaEntity>();
    for (TopiaEntity entity : tmp) {
      if (entity != null) {
        result.add(entity);
        result.addAll(entity.getComposite());
      }
    }
    return result;
  }

  @Override
  public String toString() {
    // eleveur is left out; the collections are printed through their own toString.
    return new ToStringBuilder(this)
        .append("accesSilo", accesSilo)
        .append("modeChargement", modeChargement)
        .append("nomAcces", nomAcces)
        .append("type", type)
        .append("niveauSecurite", niveauSecurite)
        .append("commentaireSecurite", commentaireSecurite)
        .append("risques", risques)
        .append("etat", etat)
        .append("gps", gps)
        .append("trace", trace)
        .append("usersVerrouillage", usersVerrouillage)
        .toString();
  }
}
