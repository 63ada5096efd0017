/*
 * Compares an old and a new breeder or access entity property by property through JavaBean
 * accessors; when something differs, it sends one SandraNotifier event that carries the
 * application name and url, the login, ids and a "&&"-joined list of "property##old##new##"
 * entries. The same accessors and the collection-aware same comparison back copyEntityIfNecessary.
 * Access checks reload the signed-in user in the given transaction and look for an authorization
 * whose action bits and contract name both match. Every counter method funnels into one of three
 * add overloads: one changes a given UserIndicateurs, one loads or creates the current user's in a
 * transaction and may update it, and one wraps that in a transaction of its own.
 */
package com.zalnevo.sandra.services.ejb3;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.SandraHelper;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.Label;
import com.zalnevo.sandra.entities.TypeConnectionEnum;
import com.zalnevo.sandra.entities.UserIndicateurs;
import com.zalnevo.sandra.notifier.SandraNotifier;
import com.zalnevo.sandra.security.SecurityHelper;
import com.zalnevo.sandra.services.ServiceHelper;
import com.zalnevo.sandra.services.local.ServiceCommonLocal;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.ejb.Stateless;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.ejb3.annotation.SecurityDomain;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.melravel.topia.TopiaSecurityDAOHelper;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.taas.entities.TaasAuthorization;
import org.melravel.topia.taas.entities.TaasPrincipal;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * Services shared by the other beans: change notifications, property copies, labels, access checks
 * and the current user's indicators.
 */
@Stateless
@SecurityDomain("sandra")
public class ServiceCommonImpl extends BaseServiceImpl implements ServiceCommonLocal {

    /** Logger */
    @SuppressWarnings("hiding")
    protected static final Log log = LogFactory.getLog(ServiceCommonImpl.class);

    /** Breeder properties compared for the breeder change notifications. */
    protected static final String[] BREEDER_PROPERTIES = { Eleveur.PROPERTY_RAISON_SOCIALE,
            Eleveur.PROPERTY_TELEPHONE, Eleveur.PROPERTY_MOBILE, Eleveur.PROPERTY_ADRESSE,
            Eleveur.PROPERTY_VILLE, Eleveur.PROPERTY_CODE_POSTAL, Eleveur.PROPERTY_EMAIL,
            Eleveur.PROPERTY_CODE_INSEE, Eleveur.PROPERTY_CONTRAINTE_HORAIRE,
            Eleveur.PROPERTY_COMMENTAIRE };

    /** Access properties compared for the access change notifications: those every caller saves. */
    protected static final String[] INFO_ACCESS_PROPERTIES = { InfoAccess.PROPERTY_ACCES_SILO,
            InfoAccess.PROPERTY_COMMENTAIRE_SECURITE, InfoAccess.PROPERTY_MODE_CHARGEMENT,
            InfoAccess.PROPERTY_NIVEAU_SECURITE, InfoAccess.PROPERTY_RISQUES, InfoAccess.PROPERTY_TYPE };

    /** TaaS action bits checked by canReadEntity and canUpdateEntity. */
    protected static final int ACTION_LOAD = 1;

    /**
     * Bit value 4, so an authorization whose actions mask is 5 (1 | 4) grants both load and
     * update, while a mask of 1 grants load only.
     */
    protected static final int ACTION_UPDATE = 4;

    /*
     *
     * Security and labels
     *
     */

    @Override
    @Transaction
    public boolean canReadEntity(TopiaContext transaction, String simpleNameEntity) {
        // Returns false when nobody is signed in, when the name is null or when reading the
        // authorizations fails, because isAuthorized swallows the TopiaException.
        return isAuthorized(transaction, simpleNameEntity, ACTION_LOAD);
    }

    @Override
    @Transaction
    public boolean canUpdateEntity(TopiaContext transaction, String simpleNameEntity) {
        // An authorization that grants only load (actions 1) gives false here, as 1 & 4 is 0.
        return isAuthorized(transaction, simpleNameEntity, ACTION_UPDATE);
    }

    /**
     * True when one of the user's authorizations grants the action on the entity, named by its
     * simple name, its contract name, or the topiaId of one of its entities.
     */
    protected boolean isAuthorized(TopiaContext transaction, String simpleNameEntity, int action) {
        // A TopiaException while loading the user or its principals is logged and turned into
        // false instead of reaching the caller, so a read failure denies access.
        try {
            TaasUser user = getUser(transaction);
            // Any missing piece denies access: no signed-in user, a user without principals, or a
            // null name.
            if (user == null || user.getPrincipals() == null || simpleNameEntity == null) {
                return false;
            }
            for (TaasPrincipal principal : user.getPrincipals()) {
                // A principal with no authorizations is skipped rather than ending the search, so
                // later principals are still checked.
                if (principal.getAuthorizations() == null) {
                    continue;
                }
                for (TaasAuthorization authorization : principal.getAuthorizations()) {
                    // a topiaId starts with its contract name, before the first '#'
                    String contract = StringUtils.substringBefore(authorization.getExpression(), "#");
                    // The name must match the whole contract or its last dotted segment: with
                    // expression "a.b.Eleveur#12" and action 1, the name "Eleveur" matches through
                    // endsWith(".Eleveur"), while "leveur" does not, because the dot is required.
                    if ((authorization.getActions() & action) != 0 && contract != null
                            && (contract.equals(simpleNameEntity) || contract.endsWith("." + simpleNameEntity))) {
                        return true;
                    }
                }
            }
        } catch (TopiaException eee) {
            // Only logged, not rethrown; control falls through to return false.
            log.error("Failed to read the authorizations on " + simpleNameEntity, eee);
        }
        return false;
    }

    @Override
    @Transaction
    public String getLabel(TopiaContext transaction, String categorie, String id) throws TopiaException {
        // The natural id is given as id then category, the reverse of this method's parameter
        // order.
        Label label = SandraDAOHelper.getLabelDAO(transaction).findByNaturalId(id, categorie);
        // null when no label has that id and category.
        return label == null ? null : label.getValeur();
    }

    /*
     *
     * Change notifications. The callers give the event type before the login, so the two Strings
     * are named here in the order they are passed.
     *
     */

    @Override
    @Transaction
    public void notifyChangedBreeder(TopiaContext transaction, String typeChange, String login,
            Eleveur oldBreeder, Eleveur newBreeder) throws TopiaException {
        // Only breeder properties are compared; when none differ, or either breeder is null, the
        // list stays empty and no event is sent.
        List<String> modifications = new ArrayList<String>();
        addModifications(modifications, oldBreeder, newBreeder, BREEDER_PROPERTIES);
        // The breeder's topiaId is the single value passed after the login.
        notifyModifications(typeChange, modifications, login, getTopiaId(oldBreeder, newBreeder));
    }

    @Override
    @Transaction
    public void notifyChangedBreeder(TopiaContext transaction, String typeChange, String login,
            Eleveur oldBreeder, Eleveur newBreeder, InfoAccess oldInfos, InfoAccess newInfos)
            throws TopiaException {
        // Breeder and access differences share one list, so a single event carries both, and it is
        // sent when either part changed.
        List<String> modifications = new ArrayList<String>();
        addModifications(modifications, oldBreeder, newBreeder, BREEDER_PROPERTIES);
        addModifications(modifications, oldInfos, newInfos, INFO_ACCESS_PROPERTIES);
        // Only the breeder's topiaId follows the login here; the access's own id is not passed,
        // unlike in notifyChangedInfoAccess.
        notifyModifications(typeChange, modifications, login, getTopiaId(oldBreeder, newBreeder));
    }

    /**
     * The entity name is the topiaId of the breeder that holds the access.
     */
    @Override
    @Transaction
    public void notifyChangedInfoAccess(TopiaContext transaction, String typeChange, String login,
            String eleveurTopiaId, InfoAccess oldInfoAccess, InfoAccess newInfoAccess) throws TopiaException {
        // Only the access properties are compared; the breeder itself is known just by the id
        // passed in.
        List<String> modifications = new ArrayList<String>();
        addModifications(modifications, oldInfoAccess, newInfoAccess, INFO_ACCESS_PROPERTIES);
        // Two values follow the login: the breeder's topiaId, then the access's own topiaId (the
        // old one, else the new one).
        notifyModifications(typeChange, modifications, login, eleveurTopiaId,
                getTopiaId(oldInfoAccess, newInfoAccess));
    }

    /**
     * Latitude and longitude are the X and Y of the access's former GPS point (0 when it had
     * none); a move of the point counts as a modification.
     */
    @Override
    @Transaction
    public void notifyChangedInfoAccess(TopiaContext transaction, String typeChange, String login,
            String eleveurTopiaId, InfoAccess oldInfoAccess, InfoAccess newInfoAccess, Double latitude,
            Double longitude) throws TopiaException {
        List<String> modifications = new ArrayList<String>();
        addModifications(modifications, oldInfoAccess, newInfoAccess, INFO_ACCESS_PROPERTIES);
        // String.valueOf turns the boxed values into text, for example 47.5 into "47.5", so the
        // old and new points are compared as strings built the same way.
        String oldX = String.valueOf(latitude);
        String oldY = String.valueOf(longitude);
        // The GPS entry is considered only when the new access has a point; without one, no GPS
        // entry is added whatever the former point was.
        if (newInfoAccess != null && newInfoAccess.getGps() != null && newInfoAccess.getGps().getPoint() != null) {
            // With the old point at (47.5, -1.25) and a new point at (47.5, -1.25), both pairs of
            // strings are equal and nothing is added.
            String newX = String.valueOf(newInfoAccess.getGps().getPoint().getX());
            String newY = String.valueOf(newInfoAccess.getGps().getPoint().getY());
            // A move on either axis is enough: old (47.5, -1.25) and new (47.5, -1.3) add the GPS
            // property name followed by "##(47.5, -1.25)##(47.5, -1.3)##".
            if (!oldX.equals(newX) || !oldY.equals(newY)) {
                modifications.add(InfoAccess.PROPERTY_GPS + "##(" + oldX + ", " + oldY + ")##("
                        + newX + ", " + newY + ")##");
            }
        }
        // Four values follow the login: the breeder id, the access id, then the old X and Y as
        // strings; they are passed whenever any property changed, even if the point stayed put.
        notifyModifications(typeChange, modifications, login, eleveurTopiaId,
                getTopiaId(oldInfoAccess, newInfoAccess), oldX, oldY);
    }

    /**
     * Sends the event when something changed, with the parameters name, url, login, then the
     * given ids and values, then the modifications joined by "&&".
     */
    protected void notifyModifications(String typeChange, List<String> modifications, String login,
            String... values) throws TopiaException {
        // No difference means no event at all, so callers can call the notify methods without
        // checking first.
        if (modifications.isEmpty()) {
            return;
        }
        List<String> parameters = new ArrayList<String>();
        parameters.add(ServiceHelper.getSandraName());
        parameters.add(ServiceHelper.getSandraUrl());
        parameters.add(login);
        // Receivers rely on the order: login "u1", values (b1, a1) and two modifications give
        // [name, url, u1, b1, a1, "p##x##y##&&q##1##2##"].
        Collections.addAll(parameters, values);
        parameters.add(StringUtils.join(modifications, "&&"));
        // A new notifier is built for each event, and typeChange is passed as the event type.
        new SandraNotifier().notifyEvent(typeChange, parameters.toArray(new String[parameters.size()]));
    }

    /**
     * Adds one "property##old##new##" entry per property whose value differs.
     */
    protected void addModifications(List<String> modifications, TopiaEntity oldEntity,
            TopiaEntity newEntity, String... properties) {
        // If either entity is null, nothing is compared, so a creation or a deletion adds no
        // entries here.
        if (oldEntity == null || newEntity == null) {
            return;
        }
        for (String property : properties) {
            // Each property is read through its JavaBean accessor; a name that cannot be resolved
            // makes getProperty throw IllegalArgumentException, which aborts the whole
            // notification.
            Object oldValue = getProperty(oldEntity, property);
            Object newValue = getProperty(newEntity, property);
            // Collections are compared by content in same, so a reloaded list with the same
            // elements counts as no change.
            if (!same(oldValue, newValue)) {
                // A null value prints as the empty string: old null and new "B" for property p
                // give "p####B##".
                modifications.add(property + "##" + Objects.toString(oldValue, "") + "##"
                        + Objects.toString(newValue, "") + "##");
            }
        }
    }

    protected String getTopiaId(TopiaEntity oldEntity, TopiaEntity newEntity) {
        // Prefers the old entity's id, falls back to the new one's, and returns null when both are
        // null.
        return oldEntity != null ? oldEntity.getTopiaId() : newEntity == null ? null : newEntity.getTopiaId();
    }

    /*
     *
     * Property copy
     *
     */

    /**
     * Copies the property named propertyName of entity to entity2 when their values differ, and
     * returns entity2.
     */
    @Override
    @Transaction
    public <E extends TopiaEntity> E copyEntityIfNecessary(TopiaContext transaction, E entity, E entity2,
            String propertyName) {
        // entity is read through the same accessor lookup as the notifications, so a bad property
        // name throws IllegalArgumentException before anything is written.
        Object value = getProperty(entity, propertyName);
        // Uses the same comparison as the change notifications, so a collection holding the same
        // elements in another order is not rewritten.
        if (!same(value, getProperty(entity2, propertyName))) {
            try {
                // entity2's own setter is found by name and given the value as is; any failure to
                // find or call it is wrapped below in an IllegalArgumentException that names the
                // property.
                new PropertyDescriptor(propertyName, entity2.getClass()).getWriteMethod().invoke(entity2, value);
            } catch (Exception eee) {
                throw new IllegalArgumentException("Can't set " + propertyName + " on " + entity2, eee);
            }
        }
        // entity2 is returned whether or not it changed, so callers can chain the copies.
        return entity2;
    }

    protected Object getProperty(Object entity, String propertyName) {
        try {
            // The two-argument PropertyDescriptor needs both a getter and a setter named after the
            // property, so a property with only a getter fails here too.
            return new PropertyDescriptor(propertyName, entity.getClass()).getReadMethod().invoke(entity);
        } catch (Exception eee) {
            throw new IllegalArgumentException("Can't read " + propertyName + " on " + entity, eee);
        }
    }

    /**
     * Equality of two values; collections are compared by their elements (a Hibernate bag is equal
     * only to itself) and a null collection is an empty one.
     */
    protected boolean same(Object value, Object value2) {
        if (value instanceof Collection || value2 instanceof Collection) {
            // A null on either side stands for an empty collection, so null and an empty list
            // count as the same.
            Collection<?> c = value == null ? Collections.emptyList() : (Collection<?>) value;
            Collection<?> c2 = value2 == null ? Collections.emptyList() : (Collection<?>) value2;
            // Size plus mutual containment ignores order: [a, b] and [b, a] are the same, while
            // [a] and [a, b] already differ on size.
            return c.size() == c2.size() && c.containsAll(c2) && c2.containsAll(c);
        }
        // Other values use equals, and two nulls are equal.
        return Objects.equals(value, value2);
    }

    /*
     *
     * User indicators: the (UserIndicateurs) forms change the given instance and the caller saves
     * it; the context forms change the current user's indicators in that transaction and save them
     * when persist (default true); the forms without context do so in a transaction of their own.
     *
     */

    /**
     * The current user, loaded in the transaction; null when nobody is signed in.
     */
    protected TaasUser getUser(TopiaContext transaction) throws TopiaException {
        // SecurityHelper gives the signed-in user, which is then reloaded by topiaId so that its
        // principals and authorizations come from this transaction.
        TaasUser user = SecurityHelper.getUser();
        if (user == null) {
            return null;
        }
        return TopiaSecurityDAOHelper.getTaasUserDAO(transaction).findByTopiaId(user.getTopiaId());
    }

    /**
     * The current user's indicators, created when missing; null when nobody is signed in.
     */
    protected UserIndicateurs getUserIndicateurs(TopiaContext transaction) throws TopiaException {
        TaasUser user = getUser(transaction);
        if (user == null) {
            log.warn("No user signed in, no indicator counted");
            return null;
        }
        // Returns the reloaded user's indicators, which SandraHelper creates when the user has
        // none yet.
        return SandraHelper.createUserIndicateurIfDontExist(transaction, user);
    }

    /**
     * Adds n to the counter named property and stamps the modification date.
     */
    protected UserIndicateurs add(UserIndicateurs indicateurs, String property, int n) {
        // A null instance, as getUserIndicateurs returns when nobody is signed in, is passed
        // straight through, so no counting call fails for want of a user.
        if (indicateurs == null) {
            return null;
        }
        // A name outside this switch throws IllegalArgumentException before the date is stamped;
        // with nbMaj at 3, add(i, PROPERTY_NB_MAJ, 2) sets it to 5.
        switch (property) {
        case UserIndicateurs.PROPERTY_NB_GPS_MAJ:
            indicateurs.setNbGpsMaj(indicateurs.getNbGpsMaj() + n);
            break;
        case UserIndicateurs.PROPERTY_NB_SECU_MAJ:
            indicateurs.setNbSecuMaj(indicateurs.getNbSecuMaj() + n);
            break;
        case UserIndicateurs.PROPERTY_NB_MAJ:
            indicateurs.setNbMaj(indicateurs.getNbMaj() + n);
            break;
        case UserIndicateurs.PROPERTY_NB_SYNCH_WIFI:
            indicateurs.setNbSynchWifi(indicateurs.getNbSynchWifi() + n);
            break;
        case UserIndicateurs.PROPERTY_NB_SYNCH_AUTO:
            indicateurs.setNbSynchAuto(indicateurs.getNbSynchAuto() + n);
            break;
        case UserIndicateurs.PROPERTY_NB_SYNCH_GPRS:
            indicateurs.setNbSynchGPRS(indicateurs.getNbSynchGPRS() + n);
            break;
        case UserIndicateurs.PROPERTY_NB_SYNCH_KO:
            indicateurs.setNbSynchKo(indicateurs.getNbSynchKo() + n);
            break;
        // Byte counters go through the same path, with n the number of bytes, so one call adds a
        // whole transfer.
        case UserIndicateurs.PROPERTY_NB_OCTETS_RECEIVED_GPRS:
            indicateurs.setNbOctetsReceivedGPRS(indicateurs.getNbOctetsReceivedGPRS() + n);
            break;
        case UserIndicateurs.PROPERTY_NB_OCTETS_SEND_GPRS:
            indicateurs.setNbOctetsSendGPRS(indicateurs.getNbOctetsSendGPRS() + n);
            break;
        case UserIndicateurs.PROPERTY_NB_OCTETS_RECEIVED_WIFI:
            indicateurs.setNbOctetsReceivedWifi(indicateurs.getNbOctetsReceivedWifi() + n);
            break;
        case UserIndicateurs.PROPERTY_NB_OCTETS_SEND_WIFI:
            indicateurs.setNbOctetsSendWifi(indicateurs.getNbOctetsSendWifi() + n);
            break;
        case UserIndicateurs.PROPERTY_NB_NOTIFS:
            indicateurs.setNbNotifs(indicateurs.getNbNotifs() + n);
            break;
        default:
            throw new IllegalArgumentException("No counter " + property);
        }
        // Stamped on every successful call, even when n is 0.
        indicateurs.setLastModif(new Date());
        return indicateurs;
    }

    protected UserIndicateurs add(TopiaContext transaction, String property, int n, boolean persist)
            throws TopiaException {
        // A null from getUserIndicateurs goes through add unchanged and skips the save below.
        UserIndicateurs indicateurs = add(getUserIndicateurs(transaction), property, n);
        if (persist && indicateurs != null) {
            // Keeps the instance that update returns; with persist false the change stays only on
            // the loaded instance, and the caller saves it.
            indicateurs = SandraDAOHelper.getUserIndicateursDAO(transaction).update(indicateurs);
        }
        return indicateurs;
    }

    /**
     * Counts in a transaction of its own, committed on return.
     */
    protected UserIndicateurs add(String property, int n) throws TopiaException {
        TopiaContext transaction;
        try {
            // The transaction comes from the root context, not from a caller, so these overloads
            // can be used where no transaction is at hand.
            transaction = ServiceHelper.getRootContext().beginTransaction();
        } catch (IOException eee) {
            // The IOException is wrapped so callers only ever handle TopiaException.
            throw new TopiaException("Can't open the indicators transaction", eee);
        }
        try {
            // persist is true, so the indicators are updated before the commit.
            UserIndicateurs result = add(transaction, property, n, true);
            // If add throws, the commit is skipped and the finally block only closes the
            // transaction, so nothing is saved.
            transaction.commitTransaction();
            return result;
        } finally {
            // Closed on every path, after a commit or after an exception.
            transaction.closeContext();
        }
    }

    @Override
    @Transaction
    public UserIndicateurs incSynch(TopiaContext transaction, TypeConnectionEnum type, boolean success,
            boolean auto) throws TopiaException {
        // Unlike the single counters, up to three increments and one save happen together here.
        UserIndicateurs indicateurs = getUserIndicateurs(transaction);
        if (indicateurs == null) {
            return null;
        }
        // Only WIFI and GPRS have counters; any other type, or null, raises none but still updates
        // the last synch date.
        if (type == TypeConnectionEnum.WIFI) {
            add(indicateurs, UserIndicateurs.PROPERTY_NB_SYNCH_WIFI, 1);
        } else if (type == TypeConnectionEnum.GPRS) {
            add(indicateurs, UserIndicateurs.PROPERTY_NB_SYNCH_GPRS, 1);
        }
        // The auto counter rises only for a successful automatic synch; a failure is not counted
        // here, which is left to incNbSynchKo.
        if (auto && success) {
            add(indicateurs, UserIndicateurs.PROPERTY_NB_SYNCH_AUTO, 1);
        }
        // Set on every call, failed ones included, whereas lastModif changes only when add raised
        // a counter.
        indicateurs.setLastSynch(new Date());
        // Always saved in the given transaction, so no persist flag is offered.
        return SandraDAOHelper.getUserIndicateursDAO(transaction).update(indicateurs);
    }

    @Override
    public UserIndicateurs incNbOctetsReceivedGPRS(int nbOctets) throws TopiaException {
        // Counts in its own committed transaction.
        return add(UserIndicateurs.PROPERTY_NB_OCTETS_RECEIVED_GPRS, nbOctets);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbOctetsReceivedGPRS(TopiaContext transaction, int nbOctets) throws TopiaException {
        // persist true: updated in the caller's transaction and committed with it.
        return add(transaction, UserIndicateurs.PROPERTY_NB_OCTETS_RECEIVED_GPRS, nbOctets, true);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbOctetsReceivedGPRS(TopiaContext transaction, int nbOctets, boolean persist)
            throws TopiaException {
        // With persist false the caller has to save the returned instance.
        return add(transaction, UserIndicateurs.PROPERTY_NB_OCTETS_RECEIVED_GPRS, nbOctets, persist);
    }

    @Override
    public UserIndicateurs incNbOctetsReceivedGPRS(UserIndicateurs indicateurs, int nbOctets) {
        // Only changes the given instance; nothing is loaded or saved, and a null instance gives
        // null.
        return add(indicateurs, UserIndicateurs.PROPERTY_NB_OCTETS_RECEIVED_GPRS, nbOctets);
    }

    @Override
    public UserIndicateurs incNbOctetsSendGPRS(int nbOctets) throws TopiaException {
        return add(UserIndicateurs.PROPERTY_NB_OCTETS_SEND_GPRS, nbOctets);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbOctetsSendGPRS(TopiaContext transaction, int nbOctets) throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_OCTETS_SEND_GPRS, nbOctets, true);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbOctetsSendGPRS(TopiaContext transaction, int nbOctets, boolean persist)
            throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_OCTETS_SEND_GPRS, nbOctets, persist);
    }

    @Override
    public UserIndicateurs incNbOctetsSendGPRS(UserIndicateurs indicateurs, int nbOctets) {
        // Changes only the given instance, as with the other instance forms.
        return add(indicateurs, UserIndicateurs.PROPERTY_NB_OCTETS_SEND_GPRS, nbOctets);
    }

    @Override
    public UserIndicateurs incNbOctetsReceivedWifi(int nbOctets) throws TopiaException {
        // Counts in its own transaction, committed on return.
        return add(UserIndicateurs.PROPERTY_NB_OCTETS_RECEIVED_WIFI, nbOctets);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbOctetsReceivedWifi(TopiaContext transaction, int nbOctets) throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_OCTETS_RECEIVED_WIFI, nbOctets, true);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbOctetsReceivedWifi(TopiaContext transaction, int nbOctets, boolean persist)
            throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_OCTETS_RECEIVED_WIFI, nbOctets, persist);
    }

    @Override
    public UserIndicateurs incNbOctetsReceivedWifi(UserIndicateurs indicateurs, int nbOctets) {
        return add(indicateurs, UserIndicateurs.PROPERTY_NB_OCTETS_RECEIVED_WIFI, nbOctets);
    }

    @Override
    public UserIndicateurs incNbOctetsSendWifi(int nbOctets) throws TopiaException {
        return add(UserIndicateurs.PROPERTY_NB_OCTETS_SEND_WIFI, nbOctets);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbOctetsSendWifi(TopiaContext transaction, int nbOctets) throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_OCTETS_SEND_WIFI, nbOctets, true);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbOctetsSendWifi(TopiaContext transaction, int nbOctets, boolean persist)
            throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_OCTETS_SEND_WIFI, nbOctets, persist);
    }

    @Override
    public UserIndicateurs incNbOctetsSendWifi(UserIndicateurs indicateurs, int nbOctets) {
        return add(indicateurs, UserIndicateurs.PROPERTY_NB_OCTETS_SEND_WIFI, nbOctets);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbSynchKo(TopiaContext transaction, int nbSynch) throws TopiaException {
        // Adds nbSynch failed synchs in the caller's transaction and saves them.
        return add(transaction, UserIndicateurs.PROPERTY_NB_SYNCH_KO, nbSynch, true);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbSynchKo(TopiaContext transaction, int nbSynch, boolean persist)
            throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_SYNCH_KO, nbSynch, persist);
    }

    @Override
    public UserIndicateurs incNbSynchKo(UserIndicateurs indicateurs, int nbSynch) {
        return add(indicateurs, UserIndicateurs.PROPERTY_NB_SYNCH_KO, nbSynch);
    }

    @Override
    public UserIndicateurs incNbSynchKo() throws TopiaException {
        // A single failed synch, counted and committed in its own transaction.
        return add(UserIndicateurs.PROPERTY_NB_SYNCH_KO, 1);
    }

    @Override
    public UserIndicateurs incNbNotifs() throws TopiaException {
        // One notification, counted and committed in its own transaction.
        return add(UserIndicateurs.PROPERTY_NB_NOTIFS, 1);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbNotifs(TopiaContext transaction) throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_NOTIFS, 1, true);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbNotifs(TopiaContext transaction, boolean persist) throws TopiaException {
        // With persist false the caller must save the returned indicators.
        return add(transaction, UserIndicateurs.PROPERTY_NB_NOTIFS, 1, persist);
    }

    @Override
    public UserIndicateurs incNbNotifs(UserIndicateurs indicateurs) {
        return add(indicateurs, UserIndicateurs.PROPERTY_NB_NOTIFS, 1);
    }

    @Override
    public UserIndicateurs incNbSynchAuto() throws TopiaException {
        // incSynch also raises this counter for automatic successes, so calling both would count
        // one synch twice.
        return add(UserIndicateurs.PROPERTY_NB_SYNCH_AUTO, 1);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbSynchAuto(TopiaContext transaction) throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_SYNCH_AUTO, 1, true);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbSynchAuto(TopiaContext transaction, boolean persist) throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_SYNCH_AUTO, 1, persist);
    }

    @Override
    public UserIndicateurs incNbSynchAuto(UserIndicateurs indicateurs) {
        return add(indicateurs, UserIndicateurs.PROPERTY_NB_SYNCH_AUTO, 1);
    }

    @Override
    public UserIndicateurs incNbGpsMaj() throws TopiaException {
        // One GPS update counted in a transaction of its own.
        return add(UserIndicateurs.PROPERTY_NB_GPS_MAJ, 1);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbGpsMaj(TopiaContext transaction) throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_GPS_MAJ, 1, true);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbGpsMaj(TopiaContext transaction, boolean persist) throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_GPS_MAJ, 1, persist);
    }

    @Override
    public UserIndicateurs incNbGpsMaj(UserIndicateurs indicateurs) {
        return add(indicateurs, UserIndicateurs.PROPERTY_NB_GPS_MAJ, 1);
    }

    @Override
    public UserIndicateurs incNbSecuMaj() throws TopiaException {
        return add(UserIndicateurs.PROPERTY_NB_SECU_MAJ, 1);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbSecuMaj(TopiaContext transaction) throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_SECU_MAJ, 1, true);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbSecuMaj(TopiaContext transaction, boolean persist) throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_SECU_MAJ, 1, persist);
    }

    @Override
    public UserIndicateurs incNbSecuMaj(UserIndicateurs indicateurs) {
        return add(indicateurs, UserIndicateurs.PROPERTY_NB_SECU_MAJ, 1);
    }

    @Override
    public UserIndicateurs incNbMaj() throws TopiaException {
        // One update counted in a transaction of its own.
        return add(UserIndicateurs.PROPERTY_NB_MAJ, 1);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbMaj(TopiaContext transaction) throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_MAJ, 1, true);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbMaj(TopiaContext transaction, boolean persist) throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_MAJ, 1, persist);
    }

    @Override
    public UserIndicateurs incNbMaj(UserIndicateurs indicateurs) {
        return add(indicateurs, UserIndicateurs.PROPERTY_NB_MAJ, 1);
    }

    @Override
    public UserIndicateurs incNbSynchWifi() throws TopiaException {
        // incSynch also raises this counter for WIFI synchs, so it should not be called for the
        // same synch.
        return add(UserIndicateurs.PROPERTY_NB_SYNCH_WIFI, 1);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbSynchWifi(TopiaContext transaction) throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_SYNCH_WIFI, 1, true);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbSynchWifi(TopiaContext transaction, boolean persist) throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_SYNCH_WIFI, 1, persist);
    }

    @Override
    public UserIndicateurs incNbSynchWifi(UserIndicateurs indicateurs) {
        return add(indicateurs, UserIndicateurs.PROPERTY_NB_SYNCH_WIFI, 1);
    }

    @Override
    public UserIndicateurs incNbSynchGprs() throws TopiaException {
        // incSynch also raises this counter for GPRS synchs, so it should not be called for the
        // same synch.
        return add(UserIndicateurs.PROPERTY_NB_SYNCH_GPRS, 1);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbSynchGprs(TopiaContext transaction) throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_SYNCH_GPRS, 1, true);
    }

    @Override
    @Transaction
    public UserIndicateurs incNbSynchGprs(TopiaContext transaction, boolean persist) throws TopiaException {
        return add(transaction, UserIndicateurs.PROPERTY_NB_SYNCH_GPRS, 1, persist);
    }

    @Override
    public UserIndicateurs incNbSynchGprs(UserIndicateurs indicateurs) {
        // Changes only the given instance; the caller saves it, and null gives null.
        return add(indicateurs, UserIndicateurs.PROPERTY_NB_SYNCH_GPRS, 1);
    }
}
