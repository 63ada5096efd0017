/*
 * Records what happens on delivery tours: per-tour, per-step, per-factory and per-product-line
 * follow-up records and their reports. It also applies edits to breeders, place GPS points and
 * access descriptions, and keeps synchronization statistics and kilometre counters. Most write
 * methods follow one replace pattern: find the stored record, move its reports and children onto
 * the incoming object, remove and delete the old record, and commit. The incoming object then gets
 * a fresh TopiaId, is saved and is reattached to its parent. Along the way, change counters are
 * raised through serviceCommon and events are sent through serviceNotifier. The read side derives
 * a tour status code from the follow-up status or from the availability and loading of its
 * products.
 */
package com.zalnevo.sandra.services.ejb3;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.SandraHelper;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.CamionDAO;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.ChauffeurDAO;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.EleveurDAO;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.EtapeDAO;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.InfoAccessDAO;
import com.zalnevo.sandra.entities.Lieu;
import com.zalnevo.sandra.entities.LieuDAO;
import com.zalnevo.sandra.entities.LigneProduit;
import com.zalnevo.sandra.entities.LigneProduitDAO;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.SocieteDAO;
import com.zalnevo.sandra.entities.StatutEnum;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.TourDAO;
import com.zalnevo.sandra.entities.TourTypeModif;
import com.zalnevo.sandra.entities.TypeConnectionEnum;
import com.zalnevo.sandra.entities.UserIndicateurs;
import com.zalnevo.sandra.entities.UserIndicateursDAO;
import com.zalnevo.sandra.entities.Usine;
import com.zalnevo.sandra.entities.UsineDAO;
import com.zalnevo.sandra.entities.sig.PointGPS;
import com.zalnevo.sandra.entities.sig.PointGPSDAO;
import com.zalnevo.sandra.entities.sig.TraceGPS;
import com.zalnevo.sandra.entities.sig.TraceGPSDAO;
import com.zalnevo.sandra.entities.synchro.LogDAO;
import com.zalnevo.sandra.entities.trace.CREtape;
import com.zalnevo.sandra.entities.trace.CREtapeDAO;
import com.zalnevo.sandra.entities.trace.CRTour;
import com.zalnevo.sandra.entities.trace.CRTourDAO;
import com.zalnevo.sandra.entities.trace.CRUsine;
import com.zalnevo.sandra.entities.trace.CRUsineDAO;
import com.zalnevo.sandra.entities.trace.CompteursKm;
import com.zalnevo.sandra.entities.trace.CompteursKmDAO;
import com.zalnevo.sandra.entities.trace.CompteursKmImpl;
import com.zalnevo.sandra.entities.trace.SuiviEtape;
import com.zalnevo.sandra.entities.trace.SuiviEtapeDAO;
import com.zalnevo.sandra.entities.trace.SuiviLigneProduit;
import com.zalnevo.sandra.entities.trace.SuiviLigneProduitDAO;
import com.zalnevo.sandra.entities.trace.SuiviTour;
import com.zalnevo.sandra.entities.trace.SuiviTourDAO;
import com.zalnevo.sandra.entities.trace.SuiviUsine;
import com.zalnevo.sandra.entities.trace.SuiviUsineDAO;
import com.zalnevo.sandra.services.ServiceHelper;
import com.zalnevo.sandra.services.ServiceSuivi;
import com.zalnevo.sandra.services.local.ServiceCommonLocal;
import com.zalnevo.sandra.services.local.ServiceNotifierLocal;
import com.zalnevo.sandra.services.local.ServiceSuiviLocal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.ejb3.annotation.SecurityDomain;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaId;
import org.melravel.util.DateUtil;

@Stateless
@SecurityDomain("sandra")
@PermitAll
public class ServiceSuiviImpl extends BaseServiceImpl implements
		ServiceSuivi, ServiceSuiviLocal {
	/**
	 * Logger for this class
	 */
	private static final Log log = LogFactory
			.getLog(ServiceSuiviImpl.class);
	
	/**
	 * Sends named events with string arguments; used for breeder GPS, access GPS, driver and
	 * delivery report notifications.
	 */
	@EJB
	ServiceNotifierLocal serviceNotifier;
	/**
	 * Holds the shared change counters, field copying, change notifications, label lookup and
	 * synchronization statistics used by every write method here.
	 */
	@EJB
	ServiceCommonLocal serviceCommon;
	
	/**
	 * @param serviceNotifier the serviceNotifier to set
	 */
	public void setServiceNotifier(ServiceNotifierLocal serviceNotifier) {
		// Setters let the two services be supplied directly as well as through @EJB injection.
		this.serviceNotifier = serviceNotifier;
	}

	/**
	 * @param serviceCommon the serviceCommon to set
	 */
	public void setServiceCommon(ServiceCommonLocal serviceCommon) {
		this.serviceCommon = serviceCommon;
	}
	
	
	/*
	 * 
	 * Write section
	 * 
	 */
	
	@Override
	@Transaction
	public void updateEleveur(Eleveur eleveur) throws TopiaException {
		// Always throws; the matching overload that takes a TopiaContext is the one that runs.
		throw new RuntimeException("This method must be never call");
	}
	
	/**
	 * Updates a stored breeder from a detached copy, which is matched by company code and breeder
	 * code rather than by id.
	 */
	public void updateEleveur(TopiaContext transaction, Eleveur eleveur) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" updateEleveur "+eleveur.getNom());
		}
		EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(transaction);
		SocieteDAO societeDAO = SandraDAOHelper.getSocieteDAO(transaction);
		
		// The company is resolved by its code, so the incoming copy only needs its company code
		// filled in.
		String codeSociete = eleveur.getSociete().getCode();
		Societe societe = societeDAO.findByCode(codeSociete);
		// When the current user cannot see this breeder, the lookup returns nothing and the error
		// branch below runs.
		Eleveur eleveurOld = eleveurDAO.findByNaturalId(societe, eleveur.getCode());
		
		if(eleveurOld != null) {
			// The change notification runs before any field is copied, so it still compares the
			// stored values with the incoming ones.
			serviceCommon.notifyChangedBreeder(transaction, "updateBreeder", getUserLogin(), eleveurOld, eleveur);
			// copyEntityIfNecessary is applied to ten named fields one by one; any field not
			// listed here, such as code or company, is left untouched on the stored breeder.
			serviceCommon.copyEntityIfNecessary(transaction, eleveur, eleveurOld, "raisonSociale");
			serviceCommon.copyEntityIfNecessary(transaction, eleveur, eleveurOld, "telephone");
			serviceCommon.copyEntityIfNecessary(transaction, eleveur, eleveurOld, "mobile");
			serviceCommon.copyEntityIfNecessary(transaction, eleveur, eleveurOld, "adresse");
			serviceCommon.copyEntityIfNecessary(transaction, eleveur, eleveurOld, "ville");
			serviceCommon.copyEntityIfNecessary(transaction, eleveur, eleveurOld, "codePostal");
			serviceCommon.copyEntityIfNecessary(transaction, eleveur, eleveurOld, "email");
			serviceCommon.copyEntityIfNecessary(transaction, eleveur, eleveurOld, "codeINSEE");
			serviceCommon.copyEntityIfNecessary(transaction, eleveur, eleveurOld, "contrainteHoraire");
			serviceCommon.copyEntityIfNecessary(transaction, eleveur, eleveurOld, "commentaire");
			eleveurDAO.update(eleveurOld);
			return;
		}
		
		// A breeder not found by natural id is reported as a permission problem and ends the call
		// with a TopiaException.
		String message = "Eleveur ("+eleveur.getCode()+") not found. The user '"+getUserLogin()
				+"' probably does not have enough permissions.";
		if (log.isErrorEnabled()){
			log.error(message);
		}
		throw new TopiaException(message);
	}
	
	@Override
	@Transaction
	public void updateGPS(String topiaIdLieu,PointGPS pointGPS) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}
	
	/**
	 * Replaces the TomTom GPS point of a place when the new point is usable and differs from the
	 * stored one.
	 */
	public void updateGPS(TopiaContext transaction, String topiaIdLieu, PointGPS pointGPS) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" updateGPS lieu "+topiaIdLieu);
		}
		PointGPSDAO pointGPSDAO = SandraDAOHelper.getPointGPSDAO(transaction);
		LieuDAO lieuDAO = SandraDAOHelper.getLieuDAO(transaction);
		// An unknown place id makes the method return without any change.
		Lieu lieu = lieuDAO.findByTopiaId(topiaIdLieu);
		
		if(lieu != null) {		
			PointGPS pointGPSOld = lieu.getTomtomGPS();
			// Points with an X or Y of exactly 0 are ignored. A point equal to the stored one is
			// also ignored. For example, (2.35, 0) is rejected, and (2.35, 48.85) over a stored
			// (2.35, 48.85) changes nothing.
			if(pointGPS.getPoint().getX() != 0 &&
			   pointGPS.getPoint().getY() != 0 &&
			  (pointGPSOld == null ||
				(pointGPSOld.getPoint().getX() != pointGPS.getPoint().getX() ||
				 pointGPSOld.getPoint().getY() != pointGPS.getPoint().getY()))) {
				
				// The breeder is looked up with the place id itself, so it is found only when that
				// id also identifies a breeder. The update is allowed for places with no breeder,
				// or for breeders whose GPS edit count is 3 or less; a count of 4 blocks it. This
				// method only reads that count.
				Eleveur eleveur = SandraDAOHelper.getEleveurDAO(transaction).findByTopiaId(topiaIdLieu);
				
				// Update only if GPS hasn't been modified too much yet
				if(eleveur == null || eleveur.getNbTomTomGPSModif() <= 3) {		
					// The old point is deleted and committed before the new one is written.
					if(pointGPSOld != null) {
						pointGPSDAO.delete(pointGPSOld);
						transaction.commitTransaction();
					}
	
					
					// The incoming point gets a freshly generated id before being saved, whatever
					// id it arrived with.
					pointGPS.setTopiaId(TopiaId.create(PointGPS.class));
					pointGPSDAO.update(pointGPS);
					
					
					lieu.setTomtomGPS(pointGPS);
					lieuDAO.update(lieu);
					
					// Events and counters apply only to breeder places; other places are updated
					// silently.
					if(eleveur != null) {
						// Notify result 
						double oldX = pointGPSOld!=null && pointGPSOld.getPoint() != null?pointGPSOld.getPoint().getX():0;
						// A missing old point counts as (0, 0), so replacing nothing with any
						// accepted point always notifies.
						double oldY = pointGPSOld!=null && pointGPSOld.getPoint() != null?pointGPSOld.getPoint().getY():0;
						double newX = pointGPS.getPoint().getX();
						double newY = pointGPS.getPoint().getY();
						if(oldX != newX || oldY != newY) {
							// The event carries the breeder id followed by the old X and Y, then
							// the new X and Y, all as strings; both the GPS counter and the
							// general update counter go up by one.
							serviceNotifier.notifyEvent("updateBreederGPS", ServiceHelper.getSandraName(),ServiceHelper.getSandraUrl(), getUserLogin(),eleveur.getTopiaId(),String.valueOf(oldX),String.valueOf(oldY),String.valueOf(newX),String.valueOf(newY));
							serviceCommon.incNbGpsMaj(transaction);
							serviceCommon.incNbMaj(transaction);
						}
					
					}					
				}
			}
		}
	}
	
	@Override
	@Transaction
	public void updateInfoAcces(String topiaIdEleveur, InfoAccess accesEleveur, List<InfoAccess> accesSilos) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}
	
	/**
	 * Applies access descriptions for a breeder: its own access record and any number of silo
	 * access records. The breeder's security fields seed a new own-access record.
	 */
	public void updateInfoAcces(TopiaContext transaction, String topiaIdEleveur, InfoAccess accesEleveur, List<InfoAccess> accesSilos) throws TopiaException {
		
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" updateInfoAcces topiaIdEleveur["+topiaIdEleveur+"]");
		}
		// The breeder is loaded by id and is then used without a null check in every branch.
		InfoAccessDAO infoAccessDAO = SandraDAOHelper.getInfoAccessDAO(transaction);
		EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(transaction);
		
		
		// Get the breeder in the database
		Eleveur eleveur 		= eleveurDAO.findByTopiaId(topiaIdEleveur);
		
		// If accesEleveur isn't send, just create it
		if(accesEleveur == null) {
			// When no own-access description is sent, a new record is created from the DAO
			// instead.
			accesEleveur = infoAccessDAO.create();
			
			// On creation, keep previous security values which are at EleveurLevel
			accesEleveur.setNiveauSecurite(eleveur.getNiveauSecurite());
			// The new record takes the breeder's security level and general comment, and type 0.
			accesEleveur.setCommentaireSecurite(eleveur.getCommentaire());
			// This created record is not passed to the detail update below, so it gets no GPS,
			// risks or notification.
			accesEleveur.setType(0);
		} else {
			
			// Update only if GPS hasn't been modified too much yet
			if(eleveur.getNbTomTomGPSModif() <= 3) {
				// Try to define if accesEleveur is already defined
				String accesEleveurId = accesEleveur.getTopiaId();
				// An access description without an id is new: it gets an id, and an empty stored
				// record with that same id is created and linked to the breeder, so the detail
				// update can then find and fill it.
				if(accesEleveurId==null) {
					accesEleveur.setTopiaId(TopiaId.create(InfoAccess.class));
					eleveur.setAccesEleveur(infoAccessDAO.create("topiaId", accesEleveur.getTopiaId()));
				}
				// The own-access update is skipped entirely once the breeder has more than 3 GPS
				// edits; silo updates below have no such limit.
				updateInfoAcces(transaction,true,eleveur,accesEleveur);
			}
		}
		
		// A null silo list leaves silos unchanged; each listed silo goes through the same new-id
		// handling as the own access.
		if(accesSilos!=null) {
			for (InfoAccess accesSilo : accesSilos) {
				// Try to define if accesSilo is already defined
				String accesSiloId = accesSilo.getTopiaId();
				if(accesSiloId==null) {
					accesSilo.setTopiaId(TopiaId.create(InfoAccess.class));
					eleveur.addAccesSilos(infoAccessDAO.create("topiaId", accesSilo.getTopiaId()));
				}
				// The boolean false selects the silo event name and makes security changes count
				// towards the security counter too.
				updateInfoAcces(transaction,false,eleveur,accesSilo);
			}
		}
		
		// Update breeder
		eleveurDAO.update(eleveur);
	}
	
	/**
	 * Used by updateInfoAcces to manage update of additional properties of InfoAccess
	 * @param transaction
	 * @param isAccesEleveur
	 * @param eleveur
	 * @param infoAccessUpdate
	 * @throws TopiaException
	 */
	protected void updateInfoAcces(TopiaContext transaction, boolean isAccesEleveur, Eleveur eleveur, InfoAccess infoAccessUpdate) throws TopiaException {
		
		// Get the infoAccess in the database
		InfoAccessDAO infoAccessDAO = SandraDAOHelper.getInfoAccessDAO(transaction);
		
		// The incoming object is only a carrier of values; every change is applied to the stored
		// record found by its id.
		String infoAccessId = infoAccessUpdate.getTopiaId();
		InfoAccess infoAccess 	= infoAccessDAO.findByTopiaId(infoAccessId);

		// A stored record missing for that id is skipped with two warnings rather than failing the
		// whole call.
		if (infoAccess == null) {
		    log.warn("Info access not found with id[" +infoAccessId+ "] name[" + infoAccessUpdate.getAccesSilo() + "]");
		    log.warn("Ino access will not be updated");
		    return;
		}
		
		// Read once so that both notification branches send the same breeder id.
		String eleveurTopiaId = eleveur.getTopiaId();
        
		// Will create ActionSecurite if needed
		infoAccessUpdate.setNiveauSecurite(infoAccess.getNiveauSecurite());
		// The incoming copy takes the stored security level before the security action check runs,
		// so the level comparison further down sees only what that check leaves on the copy.
		SandraHelper.createActionSecuriteIfNeeded(transaction, getUserLogin(), eleveur, infoAccessUpdate);
	
        // The change notification runs before any copying, so it still sees the stored values next
        // to the new ones.
        if(isAccesEleveur) {
			serviceCommon.notifyChangedInfoAccess(transaction, "updateAccesEleveur",getUserLogin(), eleveurTopiaId,infoAccess,infoAccessUpdate);
		} else {
			serviceCommon.notifyChangedInfoAccess(transaction, "updateAccesSilo",getUserLogin(), eleveurTopiaId,infoAccess,infoAccessUpdate);
		}
		
		// copyEntityIfNecessary is applied to three named fields one by one. The state is then set
		// outright, so a null incoming state replaces the stored one.
		serviceCommon.copyEntityIfNecessary(transaction, infoAccessUpdate, infoAccess, "accesSilo");
		serviceCommon.copyEntityIfNecessary(transaction, infoAccessUpdate, infoAccess, "commentaireSecurite");
		serviceCommon.copyEntityIfNecessary(transaction, infoAccessUpdate, infoAccess, "modeChargement");
		infoAccess.setEtat(infoAccessUpdate.getEtat());
		
		// Now the specific part for FIELD on infoAccess
		if(!(infoAccess.getNiveauSecurite() == infoAccessUpdate.getNiveauSecurite())) {
			// A changed security level counts as one general update. For silo records it also
			// counts as one security update.
			infoAccess.setNiveauSecurite(infoAccessUpdate.getNiveauSecurite());
			if(!isAccesEleveur){
				serviceCommon.incNbSecuMaj(transaction);
			}
			serviceCommon.incNbMaj(transaction);
		}
		
		// Risks are compared as whole collections. A null stored collection always counts as a
		// change, even when the incoming one is null too.
		Collection<String> risquesUpdated = infoAccessUpdate.getRisques();
		Collection<String> risques = infoAccess.getRisques();
		
		// Assigns the incoming collection itself to the stored record and counts one update.
		if(risques == null || !risques.equals(risquesUpdated)) {
			infoAccess.setRisques(risquesUpdated);
			serviceCommon.incNbMaj(transaction);
		}
		
		// A type change also counts as one general update; with a security, risk and type change
		// together, the general counter goes up by 3 before the GPS step.
		int newType = infoAccessUpdate.getType();
		int oldType = infoAccess.getType();
		
		if(newType != oldType){
			infoAccess.setType(newType);	
			serviceCommon.incNbMaj(transaction);
		}
		
		// And finaly the key part of GPS
		updateInfoAccessGPS(transaction,eleveur,infoAccess,infoAccessUpdate);
	}
	
	/**
	 * Simple and generic method to update InfoAccess in a generic way
	 * according to these rules :
	 * <ul>
	 * <li>We update GPS point</li>
	 * <li>We update GPS trace</li>
	 * <li>And finally we update infoAccess</li>
	 * </ul>
	 *
	 * @param infoAccesOld
	 * @param infoAccessUpdate
	 * @throws TopiaException
	 */
	protected void updateInfoAccessGPS(TopiaContext transaction, Eleveur eleveur, InfoAccess infoAccesOld, InfoAccess infoAccessUpdate) throws TopiaException {
		// Replaces the GPS point of a stored access record and, when one is sent, its trace; it
		// then saves the record and reports only point moves.
		if (log.isDebugEnabled()){
			log.debug("Update infoAccess GPS");
		}
		// dao
		InfoAccessDAO infoAccessDAO = SandraDAOHelper.getInfoAccessDAO(transaction);
		// Points, traces and the access record itself are saved through three separate DAOs, in
		// that order.
		PointGPSDAO pointGPSDAO = SandraDAOHelper.getPointGPSDAO(transaction);
		// The trace DAO is used only when the incoming description carries a trace.
		TraceGPSDAO traceGPSDAO = SandraDAOHelper.getTraceGPSDAO(transaction);
		
		//////////////////////////////////////////////
		//     GPS
		/////////////////////////////////////////////
		// Point gps
		////////////
		PointGPS pointGPSOld = infoAccesOld.getGps();
		// The old point is deleted and committed first, even when the incoming point is null or
		// equal to it.
		if(pointGPSOld != null) {
			pointGPSDAO.delete(pointGPSOld);
			transaction.commitTransaction();
		}
		
		// A null incoming point leaves the record with no GPS point at all.
		PointGPS pointGPS = infoAccessUpdate.getGps();		
		if(pointGPS != null) {
			pointGPS.setTopiaId(TopiaId.create(PointGPS.class));
			pointGPSDAO.update(pointGPS);
		}
		// Set in both cases, so an absent point clears the stored one.
		infoAccesOld.setGps(pointGPS);
		
		// Trace
		////////
		TraceGPS traceGPS = infoAccessUpdate.getTrace();
		// A null trace keeps whatever trace is already stored.
		if (traceGPS != null) {
			// The points are copied out before the list is cleared, because each one needs a new
			// id before it is added back to the trace.
			List<PointGPS> pointsGPS = new ArrayList<PointGPS>(traceGPS.getListePoints());
			// Clearing then re-adding keeps the original point order in the list.
			traceGPS.clearListePoints();
			for(PointGPS tracePoint : pointsGPS) {
				tracePoint.setTopiaId(TopiaId.create(PointGPS.class));
				pointGPSDAO.update(tracePoint);
				traceGPS.addListePoints(tracePoint);
			}
			// The trace itself also gets a new id, so the stored record ends up pointing at a
			// newly saved trace.
			traceGPS.setTopiaId(TopiaId.create(TraceGPS.class));
			traceGPSDAO.update(traceGPS);
			infoAccesOld.setTrace(traceGPS);
		}
		
		// The access record is saved with its new point and trace before any notification is sent.
		infoAccessDAO.update(infoAccesOld);
		
		// Notify changes (ONLY for GPS)
		double oldX = pointGPSOld!=null && pointGPSOld.getPoint() != null?pointGPSOld.getPoint().getX():0;
		// Missing points count as (0, 0). Removing a stored (1.5, 47.2) point therefore notifies a
		// move to (0, 0), and equal points notify nothing.
		double oldY = pointGPSOld!=null && pointGPSOld.getPoint() != null?pointGPSOld.getPoint().getY():0;
		// The new point is checked for null here because it may have been absent in the incoming
		// description.
		double newX = pointGPS!=null && pointGPS.getPoint() != null?pointGPS.getPoint().getX():0;
		double newY = pointGPS!=null && pointGPS.getPoint() != null?pointGPS.getPoint().getY():0;
		
		// Only point moves are reported; trace changes never produce an event or a counter
		// increase.
		if(oldX != newX || oldY != newY) {
			// Look if silo found linked to eleveur or not
			Eleveur eleveurFound = SandraDAOHelper.getEleveurDAO(transaction).findByAccesEleveur(infoAccesOld);
			// When a breeder holds this record as its own access, the breeder event is sent.
			// Otherwise the record is treated as a silo, and the silo event adds the access id
			// before the coordinates.
			if(eleveurFound != null) {
				serviceNotifier.notifyEvent("updateAccesEleveurGPS", ServiceHelper.getSandraName(),ServiceHelper.getSandraUrl(), getUserLogin(),eleveur.getTopiaId(),String.valueOf(oldX),String.valueOf(oldY),String.valueOf(newX),String.valueOf(newY));
			} else {
				// Silo events carry one more string than breeder events: the access record id
				// comes right after the breeder id.
				serviceNotifier.notifyEvent("updateSiloGPS", ServiceHelper.getSandraName(),ServiceHelper.getSandraUrl(), getUserLogin(),eleveur.getTopiaId(),infoAccesOld.getTopiaId(),String.valueOf(oldX),String.valueOf(oldY),String.valueOf(newX),String.valueOf(newY));
			}
			// A point move counts one general update, whichever event was sent.
			serviceCommon.incNbMaj(transaction);
		}
	}
	
	@Override
	@Transaction
	public String updateSuiviTour(String topiaIdTourCurrent, SuiviTour suiviTour) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}
	
	/**
	 * Replaces the follow-up record of a tour with the incoming one and returns the new record id.
	 * It then recomputes the duration stored on the tour two places back for the same truck.
	 */
	public String updateSuiviTour(TopiaContext transaction, String topiaIdTourCurrent, SuiviTour suiviTour) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" updateSuiviTour topiaIdTourCurrent["+topiaIdTourCurrent+"]");
		}
		// Logged at info level so every follow-up replacement leaves a trace in the log.
		log.info("Updating suivi tour for tour: " + topiaIdTourCurrent);
		if (log.isDebugEnabled()) {
		    log.debug("Suivi tour: " + suiviTour);
		}
		// The tour DAO is used again below to save the tour with its new follow-up.
		TourDAO tourDAO = SandraDAOHelper.getTourDAO(transaction);
		SuiviTourDAO suiviTourDAO = SandraDAOHelper.getSuiviTourDAO(transaction);
		// An unknown tour skips all work, and the incoming record's current id is returned
		// unchanged.
		Tour tour = tourDAO.findByTopiaId(topiaIdTourCurrent);
		if (log.isDebugEnabled()) {
		    log.debug("Tour is: " + tour);
		}
		
		// Everything up to the warning below needs the tour.
		if(tour != null) {
			// Set chauffeur if needed
			if(suiviTour.getReel() != null) {
				// The DAO is looked up only when a real driver is sent.
				ChauffeurDAO chauffeurDAO = SandraDAOHelper.getChauffeurDAO(transaction);
			 	// The driver sent is only used for its code; the stored driver with that code
			 	// replaces it, and an unknown code leaves a null driver.
			 	Chauffeur chauffeur = chauffeurDAO.findByCode(suiviTour.getReel().getCode());
			 	// The stored driver, possibly null, replaces the one sent.
			 	suiviTour.setReel(chauffeur);
			}

			// The new record always gets a freshly generated id, so the returned id is never one
			// the caller sent.
			suiviTour.setTopiaId(TopiaId.create(SuiviTour.class));
			suiviTourDAO.update(suiviTour);
					
			// Read before the tour is repointed, since the old record is needed to carry its
			// children over.
			SuiviTour suiviTourOld = tour.getSuiviTour();
			// The tour points to the new record before the old one is touched.
			tour.setSuiviTour(suiviTour);
			tourDAO.update(tour);
			
			// The old record's report, steps and factories are moved onto the new record before it
			// is deleted and committed, so no report or child is lost.
			if(suiviTourOld != null &&
			  !suiviTourOld.getTopiaId().equals(suiviTour.getTopiaId())){
				// DATA HAVE CHANGE
	            int oldStatus = suiviTourOld.getStatus();
	            // A status change counts one update; other field changes do not.
	            int newStatus = suiviTour.getStatus();
	            // Equal status codes leave the counter as it is.
	            if(oldStatus != newStatus) {
	            	serviceCommon.incNbMaj(transaction);
	            }

		        // The children are added to what the incoming record already holds rather than
		        // replacing it.
		        suiviTour.setCRTour(suiviTourOld.getCRTour());
		        suiviTour.addAllSuiviEtapes(suiviTourOld.getSuiviEtapes());
		        suiviTour.addAllSuiviUsines(suiviTourOld.getSuiviUsines());
		        
		        // AFTER CHECK DATA
		        suiviTourDAO.delete(suiviTourOld);
		        // Commits the switch from the old record to the new one.
		        transaction.commitTransaction();
			}
			else
			{
				// When there was no earlier follow-up, a non-empty driver full name triggers a
				// notification carrying that name and the tour id.
				String chauffeur = suiviTour.getChauffeurNomPrenom();
				// An empty or null name sends nothing.
				if (StringUtils.isNotEmpty(chauffeur)) {
					// This event has fewer arguments than the GPS events: name, user, driver name
					// and tour id.
					serviceNotifier.notifyEvent("updateReportDriverNotAffectedToTruck",
							ServiceHelper.getSandraName(), 
							getUserLogin(),
							chauffeur,
							tour.getTopiaId());
				}
				
			}
			//Calcul la duree du tour précédent par différence entre la date d'entrée aux usines de l'etat de chargement 
			//et la date d'entrée à l'usine de déchargement du tour précédent
			Tour tourPrecedent = this.getPrecedentTour(transaction,tour);
			// Two earlier tours of the same truck are needed; missing either one leaves all
			// durations unchanged.
			if(tourPrecedent != null){
				// The search starts from the previous tour, so it finds the tour two places back.
				Tour tourPrecedentDuTourPrecedent = this.getPrecedentTour(transaction,tourPrecedent);
				if(tourPrecedentDuTourPrecedent != null){
					// sélectionne la première usine de déchargement du tour précédent
					SuiviUsine usineDepartTourPrecedent = this.getUsineDepartTour(tourPrecedent);
					// For each of the two earlier tours, the factory with the lowest new order
					// counts as its starting factory.
					SuiviUsine usineDepartTourPrecedentDuTourPrecedent = this.getUsineDepartTour(tourPrecedentDuTourPrecedent);
					
					// Either tour having no factory follow-up stops the duration update.
					if(usineDepartTourPrecedent!=null && usineDepartTourPrecedentDuTourPrecedent != null){
						// on recupere les dates d'entrées aux usines de déchargement correspondantes
						Date dateSortie = usineDepartTourPrecedent.getDateEntree();
						// The duration runs from the two-back tour's first factory entry to the
						// previous tour's first factory entry. For example, 08:00 to 14:00 the
						// next day stores a Date of 30 hours in milliseconds from the epoch.
						Date dateEntree = usineDepartTourPrecedentDuTourPrecedent.getDateEntree();
						
						// A missing entry date on either factory leaves the duration unchanged.
						if(dateEntree!=null && dateSortie!=null){
							//on calcul la durée
							Date date = new Date(dateSortie.getTime() - dateEntree.getTime()); 
							
							// on recupere le suiviTour du tour précédent du tour précédent
							SuiviTour suiviTourPrecedentDuTourPrecedent = tourPrecedentDuTourPrecedent.getSuiviTour();
							// The duration goes onto the follow-up of the tour two back, and that
							// record is saved.
							suiviTourPrecedentDuTourPrecedent.setDuree(date);
							// Saved through the same follow-up DAO as the new record above.
							suiviTourDAO.update(suiviTourPrecedentDuTourPrecedent);
						}
					}
				}
				
			}
		}
		else {
			// Logged as a warning only; the call still returns normally.
			log.warn("No tour found with topiaId : "+topiaIdTourCurrent);
		}
		
		// Returns the fresh id when the tour was found.
		return suiviTour.getTopiaId();
	}
	
	/**
	 * recherche la première usine de chargement du SuiviTour du Tour    
	 * @param tour
	 */
	protected SuiviUsine getUsineDepartTour(Tour tour){
		// Stays null when the tour has no follow-up or no factory entries.
		SuiviUsine depart = null;
		// A tour without follow-up gives a null result.
		SuiviTour suiviTour = tour.getSuiviTour();
		if(suiviTour !=null){
			List<SuiviUsine> suiviUsines = suiviTour.getSuiviUsines();
			if(suiviUsines !=null){
				for(SuiviUsine usine : suiviUsines){
					// Keeps the smallest new order. Because the comparison is strict, ties go to
					// the earlier entry: for orders 3, 1, 1 the first entry with order 1 wins.
					if(depart == null || usine.getNouvelleOrdre() < depart.getNouvelleOrdre() ){
						depart = usine;
					}
				}
			}
		}
		// May be null; the caller checks both starting factories before using them.
		return depart;
	}
	
	/**
	 * Recherche le tour précédent du même camion
	 * @param transaction
	 * @param tour
	 * @throws TopiaException
	 */
	@SuppressWarnings("unchecked")
	protected Tour getPrecedentTour(TopiaContext transaction,Tour tour) throws TopiaException{
		// Returns null when no earlier tour is found.
		Tour tourPrecedent = null;
		List  tours = null;
		// The calendar starts at this tour's delivery date and is moved in place by the search
		// below.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(tour.getDateLivraison());
		int numero = tour.getNumero();
		Camion camion = tour.getCamion();
		// A first tour of the day is looked up on earlier days. Later tours are looked up on the
		// same day with the number just below.
		if(numero == 1){
			//recherche sur entre deux dates
			String requete = "FROM com.zalnevo.sandra.entities.Tour tour " +
			 "WHERE tour.dateLivraison >= :dateDebut AND tour.dateLivraison <= :dateFin " +
			 "AND tour.camion = :camion ORDER BY tour.numero DESC";
			// Recomputed on each day the loop tries.
			Date dateDebut = null; 
			Date dateFin = null;
			// Walks back one day at a time, at most 5 days, and stops at the first day with any
			// tour. For a first tour on day D, it checks D-1, then D-2, and so on until D-5.
			for(int i = 0;i<5 && (tours == null || tours.isEmpty());i++){
				// The calendar keeps its earlier moves, so each pass goes one more day back.
				calendar.add(Calendar.DATE, -1);
				// Each pass covers a whole day, from its minimum to its maximum time.
				dateDebut = DateUtil.setMinTimeOfDay(calendar.getTime());
				dateFin = DateUtil.setMaxTimeOfDay(calendar.getTime());
				tours = transaction.findAll(
						requete, 
	        			"dateDebut", dateDebut,
	        			"dateFin",dateFin,
	        			"camion",camion);
			}
			
		}
		else{
			//recherche sur une date spécifique
			String requete = "FROM com.zalnevo.sandra.entities.Tour tour WHERE tour.dateLivraison >= :dateDebut AND tour.dateLivraison <= :dateFin AND tour.camion = :camion AND tour.numero = :numero";
			// The same-day search covers the full delivery day, so the time part of the delivery
			// date does not matter.
			Date dateDebut = DateUtil.setMinTimeOfDay(calendar.getTime());
			Date dateFin = DateUtil.setMaxTimeOfDay(calendar.getTime());
			// For tour number 3, this looks for tour number 2 of the same truck on the same day.
			tours = transaction.findAll(
					requete, 
        			"dateDebut", dateDebut,
        			"dateFin",dateFin,
        			"camion",camion,
        			"numero",numero-1);
		}
		
		
		// For the first-tour search, the results are sorted by descending number, so the first row
		// is the day's last tour.
		if(tours !=null && !tours.isEmpty()){
			// With several rows, only the first is used.
			tourPrecedent = (Tour)tours.get(0);
		}
		return tourPrecedent;
	}
	
	@Override
	@Transaction
	public String updateSuiviEtape(String topiaIdTourCurrent, String topiaIdEtape, SuiviEtape suiviEtape) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}
	
	/**
	 * Replaces the follow-up record of a step with the incoming one and returns the new id. It
	 * then attaches the new record to the tour's follow-up when there is one.
	 */
	public String updateSuiviEtape(TopiaContext transaction, String topiaIdTourCurrent, String topiaIdEtape, SuiviEtape suiviEtape) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" updateSuiviEtape topiaIdTourCurrent["+topiaIdTourCurrent+"] topiaIdEtape["+topiaIdEtape+"]");
		}
		TourDAO tourDAO = SandraDAOHelper.getTourDAO(transaction);
		EtapeDAO etapeDAO = SandraDAOHelper.getEtapeDAO(transaction);
		SuiviEtapeDAO suiviEtapeDAO = SandraDAOHelper.getSuiviEtapeDAO(transaction);
		
		// The step is found by id, and its stored follow-up is found through the step.
		Etape etape = etapeDAO.findByTopiaId(topiaIdEtape);
		// A step that has no follow-up yet goes straight to creating one.
		SuiviEtape suiviEtapeOld = suiviEtapeDAO.findByEtape(etape);
		
		// The tour is used without a null check; only its follow-up record may be absent.
		Tour tour = tourDAO.findByTopiaId(topiaIdTourCurrent);
		// May be null; then the new step follow-up is saved but not attached to any tour
		// follow-up.
		SuiviTour suiviTour = tour.getSuiviTour();
		
		// The old record exists only when the step was already followed.
		if(suiviEtapeOld != null) {
            int oldNouvelleOrdre = suiviEtapeOld.getNouvelleOrdre();
            int newNouvelleOrdre = suiviEtape.getNouvelleOrdre();
            // A change of new order counts one update.
            if(oldNouvelleOrdre != newNouvelleOrdre) {
            	serviceCommon.incNbMaj(transaction);
            }

			// The step report moves to the new record and is detached from the old one, so only
			// the new record holds it when the old one is deleted.
			CREtape crEtape = suiviEtapeOld.getCREtape();
			// Detaching keeps the report from being tied to the record about to be deleted.
			suiviEtapeOld.setCREtape(null);
			suiviEtape.setCREtape(crEtape);
			
			// BEFORE CHECK DATA
			if(suiviTour != null && !suiviTour.isSuiviEtapesEmpty() && suiviTour.getSuiviEtapes().contains(suiviEtapeOld)) {
				// The old record leaves the tour's list before its deletion is committed.
				suiviTour.removeSuiviEtapes(suiviEtapeOld);
			}
	        
			// AFTER CHECK DATA
	        suiviEtapeDAO.delete(suiviEtapeOld);
	        // Commits the deletion before the new record is saved.
	        transaction.commitTransaction();
		}
	        
		// The new record always gets a fresh id and is tied to the step before saving.
		suiviEtape.setTopiaId(TopiaId.create(SuiviEtape.class));
		suiviEtape.setEtape(etape);			
		suiviEtapeDAO.update(suiviEtape);
		
		// Without a tour follow-up, the new step follow-up stays unattached.
		if(suiviTour != null) {
			suiviTour.addSuiviEtapes(suiviEtape);
			SandraDAOHelper.getSuiviTourDAO(transaction).update(suiviTour);
		}
		
		return suiviEtape.getTopiaId();
	}
	
	@Override
	@Transaction
	public String updateSuiviUsine(
			String topiaIdTourCurrent, 
			String codeUsine,
			int creationOrdreUsine,
			SuiviUsine suiviUsine) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}
	
	/**
	 * Replaces a tour's factory follow-up entry, identified by factory code and creation order,
	 * and returns the new entry's id. It returns null when the tour or its follow-up is missing.
	 */
	public String updateSuiviUsine(TopiaContext transaction, String topiaIdTourCurrent, String codeUsine, int creationOrdreUsine, SuiviUsine suiviUsine) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" updateSuiviUsine topiaIdTourCurrent["+topiaIdTourCurrent+"] codeUsine["+codeUsine+"] creationOrdreUsine["+creationOrdreUsine+"]");
		}
		TourDAO tourDAO = SandraDAOHelper.getTourDAO(transaction);
		UsineDAO usineDAO = SandraDAOHelper.getUsineDAO(transaction);
		SuiviUsineDAO suiviUsineDAO = SandraDAOHelper.getSuiviUsineDAO(transaction);
		
		// The tour is looked up first so that an unknown id can end the call early.
		Tour tour = tourDAO.findByTopiaId(topiaIdTourCurrent);
		// An unknown tour returns null without writing anything.
		if(tour == null){
			log.info("No tour find with topiaId : "+topiaIdTourCurrent);
			return null;
		}
		// The factory itself is loaded by code, while the old entry is matched by the code on each
		// entry.
		Usine usine = usineDAO.findByCode(codeUsine);
		SuiviUsine suiviUsineOld= null;
		// The tour's follow-up owns the factory entries and receives the new one.
		SuiviTour suiviTour = tour.getSuiviTour();
		if(suiviTour != null){
			List<SuiviUsine> suiviUsines = suiviTour.getSuiviUsines();
			
			// An empty list is logged as an error but does not stop the update; a new entry is
			// still added.
			if(suiviUsines == null || suiviUsines.isEmpty()){
				log.error("SuiviUsines are null or empty for tour : "+topiaIdTourCurrent);
			}
			else{
				// The iterator is read only until the first match.
				Iterator<SuiviUsine> iterator = suiviUsines.iterator();
				
				// Stops at the first entry matching both the creation order and the factory code,
				// so a later duplicate is never replaced.
				while(iterator.hasNext() && suiviUsineOld == null){
					SuiviUsine item = iterator.next();
					// Both the creation order and the factory code must match.
					if(	item.getCreationOrdre() == creationOrdreUsine && 
						item.getUsine().getCode().equals(codeUsine)){
						suiviUsineOld = item;
					}
				}
			}
			
			// A null incoming entry is replaced by a blank one from the DAO, so a factory can be
			// added with no data.
			if(suiviUsine == null) {
				suiviUsine = suiviUsineDAO.create();
			}
			else {
				// Only an incoming entry gets a new id here; a DAO-created blank entry keeps the
				// id it was given at creation.
				suiviUsine.setTopiaId(TopiaId.create(SuiviUsine.class));
			}
			// The factory found by code is set on the entry, even when that lookup found nothing.
			suiviUsine.setUsine(usine);
			
			// The old entry's data is moved over only when a match was found.
			if(suiviUsineOld != null){
				
                Date oldHeureChargement = suiviUsineOld.getHeureChargement();
                Date newHeureChargement = suiviUsine.getHeureChargement();
                // A missing old loading time, or one different from the new time, counts as one
                // update; a new null time over an old set time counts too.
                if(oldHeureChargement == null ||
                   (!oldHeureChargement.equals(newHeureChargement))) {
                	serviceCommon.incNbMaj(transaction);
                }
				// The factory report and product line entries move to the new entry before the old
				// one is deleted.
				suiviUsine.setCRUsine(suiviUsineOld.getCRUsine());
				// The lines are added to the ones the new entry already holds.
				suiviUsine.addAllSuiviLigneProduit(suiviUsineOld.getSuiviLigneProduit());
				
				// BEFORE CHECK DATA
				if(!suiviTour.isSuiviUsinesEmpty() && suiviTour.getSuiviUsines().contains(suiviUsineOld)) {
					// The old entry leaves the tour's list before its deletion is committed.
					suiviTour.removeSuiviUsines(suiviUsineOld);
				}
		        
				// AFTER CHECK DATA
		        suiviUsineDAO.delete(suiviUsineOld);
		        // Commits the deletion before the new entry is saved.
		        transaction.commitTransaction();
		        
			}
			
			// The new entry is saved even when no old entry matched, which adds a factory
			// follow-up.
			suiviUsineDAO.update(suiviUsine);
			
			// The new entry is added to the tour's follow-up list, and that record is saved.
			suiviTour.addSuiviUsines(suiviUsine);
			SandraDAOHelper.getSuiviTourDAO(transaction).update(suiviTour);
		
		}else{
			// A tour without follow-up returns null and saves nothing, even when a factory entry
			// was sent.
			log.error("SuiviTour is null for tour "+topiaIdTourCurrent);
			return null;
		}
		
		
		
		// Logged at info level with the id that is returned.
		log.info("Adding suiviUsine : "+suiviUsine.getTopiaId());
		return suiviUsine.getTopiaId();
	}
	
	@Override
	@Transaction
	public void updateCRTour(String topiaIdSuiviTour, CRTour crTour, long updateSynchroNumber) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}
	
	/**
	 * Replaces the report of a tour follow-up. It then records a MODIF entry carrying the given
	 * synchronization number in the synchronization log for the owning tour.
	 */
	public void updateCRTour(TopiaContext transaction, String topiaIdSuiviTour, CRTour crTour, long updateSynchroNumber) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" updateCRTour topiaIdSuiviTour["+topiaIdSuiviTour+"]");
		}
 		SuiviTourDAO suiviTourDAO = SandraDAOHelper.getSuiviTourDAO(transaction);
		TourDAO tourDAO = SandraDAOHelper.getTourDAO(transaction);
 		CRTourDAO crTourDAO = SandraDAOHelper.getCRTourDAO(transaction);
 		LogDAO logDAO = SandraDAOHelper.getLogDAO(transaction);
		
		// The follow-up record is used without a null check.
		SuiviTour suiviTour = suiviTourDAO.findByTopiaId(topiaIdSuiviTour);
		// The old report is deleted and committed before the new one is saved.
		CRTour crTourOld = suiviTour.getCRTour();
		// With no report stored yet, there is nothing to delete.
		if(crTourOld != null) {
			crTourDAO.delete(crTourOld);
			transaction.commitTransaction();
		}

		// The owning tour is looked up from the follow-up record; without one, the log step is
		// skipped.
		Tour tour = tourDAO.findBySuiviTour(suiviTour);
		
		// The new report always gets a fresh id.
		crTour.setTopiaId(TopiaId.create(CRTour.class));
		crTourDAO.update(crTour);

		// The follow-up record points to the new report and is saved.
		suiviTour.setCRTour(crTour);
		suiviTourDAO.update(suiviTour);
		
		// Only reports whose follow-up belongs to a tour update the synchronization log.
		if (tour != null) {
			// There is at most one log entry per tour id; a missing one is created with that tour
			// id.
			com.zalnevo.sandra.entities.synchro.Log logEntity = logDAO.findByTourTopiaID(tour.getTopiaId());
			// Created on the first report for this tour.
			if(logEntity == null) {
				logEntity = logDAO.create("tourTopiaID",tour.getTopiaId());
			}
			
			// The synchronization number, current time and MODIF type overwrite whatever the entry
			// held before.
			logEntity.setSynchroNumber(updateSynchroNumber);
			logEntity.setTimeStamp(System.currentTimeMillis());
			logEntity.setTypeModif(TourTypeModif.MODIF);
			
			SandraDAOHelper.getLogDAO(transaction).update(logEntity);
		}
		
	}
	
	@Override
	@Transaction
	public void updateCREtape(String topiaIdSuiviEtape, CREtape crEtape) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}
	
	/**
	 * Replaces the report of a step follow-up. It sends a delivery problem event when the delivery
	 * status is anything but the literal RAS.
	 */
	public void updateCREtape(TopiaContext transaction, String topiaIdSuiviEtape, CREtape crEtape) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" updateCREtape topiaIdSuiviEtape["+topiaIdSuiviEtape+"]");
		}
 		SuiviEtapeDAO suiviEtapeDAO = SandraDAOHelper.getSuiviEtapeDAO(transaction);
 		CREtapeDAO crEtapeDAO = SandraDAOHelper.getCREtapeDAO(transaction);
		
		// The follow-up record is used without a null check.
		SuiviEtape suiviEtape = suiviEtapeDAO.findByTopiaId(topiaIdSuiviEtape);
		
		// The new report is saved before the old one is deleted, so both exist briefly inside this
		// transaction.
		crEtape.setTopiaId(TopiaId.create(CREtape.class));
		crEtapeDAO.update(crEtape);
		
		// Read after the new report is saved but before the follow-up record is repointed.
		CREtape crEtapeOld = suiviEtape.getCREtape();
		if(crEtapeOld != null) {
			crEtapeDAO.delete(crEtapeOld);
			transaction.commitTransaction();
		}

		// The follow-up record points to the new report and is saved.
		suiviEtape.setCREtape(crEtape);
		suiviEtapeDAO.update(suiviEtape);
		
		// Logged at info level whatever its value.
		String livraisonStatut = crEtape.getLivraisonStatut();
		log.info("Livraison statut : " + livraisonStatut);
		// A null status also differs from RAS and sends the event. The event carries the step id,
		// the current date, the label of the purge code under the PGE key, the status, the
		// delivery comment and the delivery time.
		if (!"RAS".equals(livraisonStatut)) {
		    serviceNotifier.notifyEvent("updateReportKo",
		            ServiceHelper.getSandraName(),
		            getUserLogin(),
		            suiviEtape.getEtape().getTopiaId(), 
		            SandraHelper.convertDateToString(new Date()), 
		            serviceCommon.getLabel(transaction,"PGE",String.valueOf(crEtape.getPurge())),
		            crEtape.getLivraisonStatut(), 
		            crEtape.getCommentaireLivraison(),
		            SandraHelper.convertDateToString(crEtape.getEtapeHeureLivraison()));
		}
		
	}
	
	@Override
	@Transaction
	public void updateCRUsine(String topiaIdSuiviUsine, CRUsine crUsine) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}
	
	/**
	 * Replaces the report of a factory follow-up entry. It saves the new report, then deletes and
	 * commits the old one, then repoints the entry.
	 */
	public void updateCRUsine(TopiaContext transaction, String topiaIdSuiviUsine, CRUsine crUsine) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" updateCRUsine topiaIdSuiviUsine["+topiaIdSuiviUsine+"]");
		}
 		SuiviUsineDAO suiviUsineDAO = SandraDAOHelper.getSuiviUsineDAO(transaction);
 		CRUsineDAO crUsineDAO = SandraDAOHelper.getCRUsineDAO(transaction);
		
		SuiviUsine suiviUsine = suiviUsineDAO.findByTopiaId(topiaIdSuiviUsine);
		
		// The new report always gets a fresh id.
		crUsine.setTopiaId(TopiaId.create(CRUsine.class));
		crUsineDAO.update(crUsine);
		
		// With no report stored yet, the entry simply gets the new one.
		CRUsine crUsineOld = suiviUsine.getCRUsine();
		if(crUsineOld != null) {
			crUsineDAO.delete(crUsineOld);
			transaction.commitTransaction();
		}
		
		suiviUsine.setCRUsine(crUsine);
		suiviUsineDAO.update(suiviUsine);
	}
	
	@Override
	@Transaction
	public void updateSuiviLigneProduit(
			String topiaIdLigneProduit, 
			String topiaIdSuiviUsine, 
			SuiviLigneProduit suiviLigneProduit) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}
	
	/**
	 * Replaces the follow-up of one product line under a given factory follow-up entry. It records
	 * a compartment change as one update.
	 */
	public void updateSuiviLigneProduit(
			TopiaContext transaction, 
			String topiaIdLigneProduit, 
			String topiaIdSuiviUsine, 
			SuiviLigneProduit suiviLigneProduit) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" updateSuiviLigneProduit topiaIdLigneProduit["+topiaIdLigneProduit+"] topiaIdSuiviUsine["+topiaIdSuiviUsine+"]");
		}
 		LigneProduitDAO ligneProduitDAO = SandraDAOHelper.getLigneProduitDAO(transaction);
 		SuiviLigneProduitDAO suiviLigneProduitDAO = SandraDAOHelper.getSuiviLigneProduitDAO(transaction);
 		SuiviUsineDAO suiviUsineDAO = SandraDAOHelper.getSuiviUsineDAO(transaction);
		
		// The product line and the factory entry are loaded by id, and the old follow-up is found
		// through the product line.
		LigneProduit ligneProduit = ligneProduitDAO.findByTopiaId(topiaIdLigneProduit);
		SuiviUsine suiviUsine = suiviUsineDAO.findByTopiaId(topiaIdSuiviUsine);
		// A product line with no follow-up yet goes straight to creating one.
		SuiviLigneProduit suiviLigneProduitOld = suiviLigneProduitDAO.findByLigneProduit(ligneProduit);
		// Compartment, removal and deletion steps apply only when an old follow-up exists.
		if(suiviLigneProduitOld != null) {
			String oldsCompartiments = suiviLigneProduitOld.getCompartiments();
			String newCompartiments = suiviLigneProduit.getCompartiments();
			// A null old compartment string, or one not equal to the new one, counts as one
			// update.
			if(oldsCompartiments == null ||
			  (!oldsCompartiments.equals(newCompartiments))) {
				serviceCommon.incNbMaj(transaction);
			}
			
			// BEFORE CHECK DATA
			if(!suiviUsine.isSuiviLigneProduitEmpty() && suiviUsine.getSuiviLigneProduit().contains(suiviLigneProduitOld)) {
				suiviUsine.removeSuiviLigneProduit(suiviLigneProduitOld);
				transaction.commitTransaction();
			}
	        
			// AFTER CHECK DATA
			suiviLigneProduitDAO.delete(suiviLigneProduitOld);
			// A second commit follows the deletion, before the new line is saved.
			transaction.commitTransaction();
		}
			
		// The new line always gets a fresh id and is tied to the product line before saving.
		suiviLigneProduit.setTopiaId(TopiaId.create(SuiviLigneProduit.class));
		suiviLigneProduit.setLigneProduit(ligneProduit);
		suiviLigneProduitDAO.update(suiviLigneProduit);
		
		// The new line is added to the factory entry, which is then saved.
		suiviUsine.addSuiviLigneProduit(suiviLigneProduit);
		suiviUsineDAO.update(suiviUsine);
		
		log.info("Adding suiviLigneProduit : "+suiviLigneProduit.getTopiaId());
		
	}	
	
	/*
	 * 
	 * Read section
	 * 
	 */
	@Override
	@Transaction
	public int getStatusForTour(String tourTopiaId) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}
	
	/**
	 * Returns the status code of a tour. A delivered or part-delivered follow-up status is
	 * returned as is; otherwise the code comes from the availability and loading of the tour's
	 * products.
	 */
	public int getStatusForTour(TopiaContext transaction, String tourTopiaId) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" updateSuiviLigneProduit tourTopiaId["+tourTopiaId+"] getStatusForTour : "+tourTopiaId);
		}
		// Stays null unless the follow-up carries one of the two delivered statuses.
		StatutEnum statut = null;
		TourDAO tourDAO = SandraDAOHelper.getTourDAO(transaction);
		// The tour is used without a null check.
		Tour tour = tourDAO.findByTopiaId(tourTopiaId);
		// A tour without follow-up always falls back to the product-based status.
		SuiviTour suiviTour = tour.getSuiviTour();
		List<LigneProduit> produits = new ArrayList<LigneProduit>();
		
		// Products from followed steps are gathered only when the follow-up exists and has no
		// delivered status.
		if(suiviTour != null) {

			// Specific statuses where the tour is (partly) delivered
			if(suiviTour.getStatus() == StatutEnum.SEMI_LIVRE.getCode()) {
				statut = StatutEnum.SEMI_LIVRE; 
			}
			
			// Checked after SEMI_LIVRE, so TERMINE wins if both codes were ever equal.
			if(suiviTour.getStatus() == StatutEnum.TERMINE.getCode()) {
				statut = StatutEnum.TERMINE; 
			} 
	
			// When needed, collect the produits of the followed etapes
			if(statut == null) {
				// Products of every step with a follow-up are added, and steps missing on a
				// follow-up are skipped.
				List<SuiviEtape> suiviEtapes = suiviTour.getSuiviEtapes();
				for(SuiviEtape suiviEtape : suiviEtapes) {			
					Etape etape = suiviEtape.getEtape();
					if(etape != null) {
						produits.addAll(etape.getProduits());
					}
				}
			}
		}

		// In other case we fall back on the fact that
		// if all is available - DISPONIBLE
		// if only one is available - SEMI_DISPONIBLE
		// else - PLANIFIE
		List<Etape> etapes = tour.getEtapes();
		// Products of the tour's own steps are always added as well, so a step both planned and
		// followed contributes its products twice.
		for (Etape etape: etapes) {
			produits.addAll(etape.getProduits());					
		}

		// A delivered status found above is kept; only a null status is replaced by the
		// product-based one.
		if (statut == null) {
			statut = getStatutSteps(produits);
		}
		
		// The enum is turned into its numeric code for the caller.
		int code = statut.getCode();
		if (log.isDebugEnabled()){
			log.debug("Return code "+code+" for tour : "+tourTopiaId);
		}
		return code;
	}
	
	/**
	 * Picks a status from the product lines in priority order: loaded, all available, some
	 * available, then planned.
	 */
	protected StatutEnum getStatutSteps(List<LigneProduit> produits) {
		// Set once any product line is available.
		boolean oneAvailable = false;
		// Starts true, so an empty product list gives DISPONIBLE.
		boolean allAvailable = true;
		boolean oneCharged = false;
		StatutEnum statut;
		// Every line is checked; none of the flags stops the loop early.
		for (LigneProduit produit: produits) {
			oneAvailable |= produit.getDisponible();
			allAvailable &= produit.getDisponible();
			// Loaded means a loading quantity above 0 on at least one line, and that wins over any
			// availability. For example, two available lines and one with quantity 0 give
			// DISPONIBLE, while one line with quantity 5 gives CHARGE.
			oneCharged |= produit.getInfoChargement().getQuantite() > 0;
		}

		// Loading takes priority over all the availability flags.
		if (oneCharged) {
			statut = StatutEnum.CHARGE;
		} else if (allAvailable) {
			statut = StatutEnum.DISPONIBLE;
		} else if (oneAvailable) {
			statut = StatutEnum.SEMI_DISPONIBLE;
		} else {
			statut = StatutEnum.PLANIFIE;
		}
		return statut;
	}
	
	@Override
	@Transaction
	public UserIndicateurs updateSynchroStat(int typeConnection, boolean gprs, int sendSize, int recieveSize, int synchroNumber, int okSynchroNumber) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}
	
	/**
	 * Adds the statistics of one synchronization session to the current user's indicators, saves
	 * them and returns the saved instance.
	 */
	public UserIndicateurs updateSynchroStat(TopiaContext transaction, int typeConnection, boolean gprs, int sendSize, int recieveSize, int synchroNumber, int okSynchroNumber) throws TopiaException {
		// The numeric connection type is turned into its enum before logging and counting.
		TypeConnectionEnum typeConnectionEnum = TypeConnectionEnum.getTypeConnectionEnum(typeConnection);

		if (log.isDebugEnabled()){
			log.debug(
					"["+getUserLogin()+"]"+" updateSynchroStat with "+
					"connection of type "+ (gprs?"SYNCHRO on GPRS":typeConnectionEnum) +" : sendSize[" + sendSize + "]" +
					" recieveSize[" + recieveSize + "]" +
					" synchroNumber[" + synchroNumber + "]" +
					" okSynchroNumber[" + okSynchroNumber + "]"
			);
		}
		
 		// The session is counted first. Each later helper returns the indicators object to use
 		// next, so the result is reassigned at every step.
 		UserIndicateurs userIndicateurs = serviceCommon.incSynch(
				transaction,
				typeConnectionEnum,
				gprs,
				false);
 		
 		// Sent and received byte counts go to either the GPRS or the Wifi totals, never both.
 		if(gprs) {
			userIndicateurs = serviceCommon.incNbOctetsSendGPRS(userIndicateurs, sendSize);
			userIndicateurs = serviceCommon.incNbOctetsReceivedGPRS(userIndicateurs, recieveSize);
 		} else {
			userIndicateurs = serviceCommon.incNbOctetsSendWifi(userIndicateurs, sendSize);
			userIndicateurs = serviceCommon.incNbOctetsReceivedWifi(userIndicateurs, recieveSize);
 		}  		
		// Failed synchronizations are the difference between attempted and successful ones.
		int synchKo = synchroNumber - okSynchroNumber;
		// Nothing is added when every attempt succeeded, or when more successes than attempts are
		// reported.
		if(synchKo > 0) {			
			// One less than the difference is added: 5 attempts with 3 successes add 1, and 4 with
			// 3 add 0.
			userIndicateurs = serviceCommon.incNbSynchKo(userIndicateurs, synchKo-1);
		}
 		
 		UserIndicateursDAO userIndicateursDAO = SandraDAOHelper.getUserIndicateursDAO(transaction);
 		// The object returned by the DAO update is the one handed back to the caller.
 		userIndicateurs = userIndicateursDAO.update(userIndicateurs);
 		
 		return userIndicateurs;
	}
	
	
	@Override
	@Transaction
	public void addCompteurKm(String codeUsine , String codeCamion, String codeSociete, Date dateEntree, Date dateSortie, int compteur) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}
	
	/**
	 * Stores one odometer reading for a truck at a factory, unless a reading already exists for
	 * the same exit date, truck and factory.
	 */
	public void addCompteurKm(TopiaContext transaction, String codeUsine , String codeCamion, String codeSociete, Date dateEntree, Date dateSortie, int compteur) throws TopiaException {
		UsineDAO usineDAO =  SandraDAOHelper.getUsineDAO(transaction);
		// The factory and the company are loaded by natural id, and the truck by its code within
		// that company.
		Usine usine = usineDAO.findByNaturalId(codeUsine);
		SocieteDAO societeDAO =  SandraDAOHelper.getSocieteDAO(transaction);
		Societe societe = societeDAO.findByNaturalId(codeSociete);
		CamionDAO camionDAO = SandraDAOHelper.getCamionDAO(transaction);
		// The truck code alone is not enough; the truck is identified by its code together with
		// its company.
		Camion camion = camionDAO.findByNaturalId(codeCamion, societe);
		CompteursKmDAO compteursKmDAO = SandraDAOHelper.getCompteursKmDAO(transaction);
		// Only the exit date, truck and factory identify a reading. A second call with another
		// entry date or counter value is logged and dropped.
		boolean exist = compteursKmDAO.existByNaturalId(dateSortie, camion, usine);
		// A new reading is built only when none exists for that key.
		if(!exist){
			CompteursKm compteursKm = new CompteursKmImpl();
			compteursKm.setCamion(camion);
			compteursKm.setUsine(usine);
			compteursKm.setDateEntree(dateEntree);
			compteursKm.setDateSortie(dateSortie);
			compteursKm.setCompteur(compteur);
			// Every field of the new reading is set from the arguments before it is created.
			compteursKmDAO.create(compteursKm);
		}else{
			// The duplicate is reported with the exit date and the company, truck and factory
			// codes; nothing is written.
			log.warn("CompteurKm is already inserted for "+dateSortie+" "+codeSociete+"-"+codeCamion+" "+codeUsine);
		}
		
	}
}
