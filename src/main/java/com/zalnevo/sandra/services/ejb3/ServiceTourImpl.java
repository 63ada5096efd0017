/*
 * Reads and updates what the trucks use: camions and their associates, drivers, labels, tours, the
 * change kinds logged for tours and the loading-info flags of product lines. Each interface method
 * marked @Transaction has a twin that takes a TopiaContext first, and TransactionManager opens the
 * transaction and runs that twin, so the work is done in the twins. Lookups go through getCamion,
 * getCamionByCode, getTourWhithId and the chauffeur finders, which throw a TopiaException with an
 * error key instead of returning null. getModifiedTopiaIDTourForCamionSince builds on
 * getTopiaIDTourForCamion, and clearInfoChargement builds on notifyInfoChargement, so each pair
 * shares the same lookups and filters.
 */
package com.zalnevo.sandra.services.ejb3;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.CamionDAO;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.ChauffeurDAO;
import com.zalnevo.sandra.entities.InfoChargement;
import com.zalnevo.sandra.entities.InfoChargementDAO;
import com.zalnevo.sandra.entities.Label;
import com.zalnevo.sandra.entities.LabelDAO;
import com.zalnevo.sandra.entities.LigneProduit;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.TourDAO;
import com.zalnevo.sandra.entities.TourTypeModif;
import com.zalnevo.sandra.services.ServiceTour;
import com.zalnevo.sandra.services.local.ServiceTourLocal;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.security.PermitAll;
import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.ejb3.annotation.SecurityDomain;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaId;

/**
 * What a truck downloads: its trucks, drivers, labels, tours and loading info. A camion code is
 * unique over all companies, so the usineId arguments are not needed to find anything. A wrong id
 * throws a TopiaException whose message is the error key.
 */
@Stateless
@SecurityDomain("sandra")
@PermitAll
public class ServiceTourImpl extends BaseServiceImpl implements
		ServiceTour, ServiceTourLocal {
	/**
	 * Logger for this class
	 */
	private static final Log log = LogFactory
			.getLog(ServiceTourImpl.class);

	/*
	 * 
	 * Camion section
	 * 
	 */

	@Override
	@Transaction
	public List<Camion> getAssociatedCamionForPrincipalCamion(String camionPrincipalId, String usineId) throws TopiaException {
		// This has no TopiaContext parameter, so TransactionManager runs the overload below, which
		// takes the transaction first. This body runs only when the call is not intercepted. The
		// same holds for every throwing twin in this class.
		throw new RuntimeException("This method must be never call");
	}

	/**
	 * An unknown camionPrincipalId stops in getCamion with error.service.camion.unfound. Otherwise
	 * the associates are copied into a new list, so a caller that changes the result does not
	 * change the camion's collection.
	 */
	public List<Camion> getAssociatedCamionForPrincipalCamion(TopiaContext transaction, String camionPrincipalId, String usineId) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" getAssociatedCamionForPrincipalCamion "+camionPrincipalId);
		}
		Camion camion = getCamion(transaction, camionPrincipalId);
		List<Camion> result = new ArrayList<Camion>();
		// A camion without associates can return null here, and the caller then gets an empty list
		// instead.
		if(camion.getCamionsAssocies() != null) {
			result.addAll(camion.getCamionsAssocies());
		}
		return result;
	}

	@Override
	@Transaction
	public Camion getPrincipalCamionWithCamionId(String camionId, String usineId) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}

	/**
	 * The id is resolved first, so an unknown id throws error.service.camion.unfound instead of
	 * running the search with a null camion.
	 */
	public Camion getPrincipalCamionWithCamionId(TopiaContext transaction, String camionId, String usineId) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" getPrincipalCamionWithCamionId "+camionId);
		}
		// The principal is the camion listing this one among its associates, null if none does
		Camion camion = getCamion(transaction, camionId);
		return SandraDAOHelper.getCamionDAO(transaction).findContainsCamionsAssocies(camion);
	}

	/*
	 * 
	 * Chauffeur section
	 * 
	 */

	@Override
	@Transaction
	public List<Chauffeur> getChauffeursForCamion(String camionId, String usineId) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}

	/**
	 * Returns the camion's default drivers as a new list. The list is empty when the camion has
	 * none, and the call throws through getCamion when the id is unknown.
	 */
	public List<Chauffeur> getChauffeursForCamion(TopiaContext transaction, String camionId, String usineId) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" getChauffeursForCamion "+camionId);
		}
		Camion camion = getCamion(transaction, camionId);
		List<Chauffeur> result = new ArrayList<Chauffeur>();
		if(camion.getDefautChauffeurs() != null) {
			result.addAll(camion.getDefautChauffeurs());
		}
		return result;
	}

	@Override
	@Transaction
	@Deprecated
	public Chauffeur getChauffeursWithId(String id, String usineId) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}

	@Deprecated
	public Chauffeur getChauffeursWithId(TopiaContext transaction, String id, String usineId) throws TopiaException {
		// The usineId is dropped, and the lookup goes by id alone through the two-argument
		// overload.
		return getChauffeursWithId(transaction, id);
	}

	@Override
	@Transaction
	public Chauffeur getChauffeursWithId(String id) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}

	public Chauffeur getChauffeursWithId(TopiaContext transaction, String id) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" getChauffeursWithId "+id);
		}
		// findByTopiaId returns null for an unknown id, and the null is turned into the error key
		// below.
		Chauffeur chauffeur = SandraDAOHelper.getChauffeurDAO(transaction).findByTopiaId(id);
		if(chauffeur == null) {
			throw new TopiaException("error.service.chauffeur.unfound");
		}
		return chauffeur;
	}

	@Override
	@Transaction
	@Deprecated
	public Chauffeur getChauffeursWithTrigramme(String rfidChauffeur, String usineId) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}

	@Deprecated
	public Chauffeur getChauffeursWithTrigramme(TopiaContext transaction, String rfidChauffeur, String usineId) throws TopiaException {
		return getChauffeursWithTrigramme(transaction, rfidChauffeur);
	}

	@Override
	@Transaction
	public Chauffeur getChauffeursWithTrigramme(String rfidChauffeur) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}

	public Chauffeur getChauffeursWithTrigramme(TopiaContext transaction, String rfidChauffeur) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" getChauffeursWithTrigramme "+rfidChauffeur);
		}
		// The badge read by the truck holds the driver's trigramme
		ChauffeurDAO chauffeurDAO = SandraDAOHelper.getChauffeurDAO(transaction);
		Chauffeur chauffeur = chauffeurDAO.findByTrigramme(rfidChauffeur);
		// A trigramme that matches no driver throws the same key as an unknown id, so callers get
		// the same error from both lookups.
		if(chauffeur == null) {
			throw new TopiaException("error.service.chauffeur.unfound");
		}
		return chauffeur;
	}

	/*
	 * 
	 * Label section
	 * 
	 */

	@Override
	@Transaction
	public List<Label> getLabelListForCategorie(String categorie) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}

	public List<Label> getLabelListForCategorie(TopiaContext transaction, String categorie) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" getLabelListForCategorie "+categorie);
		}
		// There is no existence check here: an unknown categorie gives whatever the DAO returns
		// for no match, not an error.
		return SandraDAOHelper.getLabelDAO(transaction).findAllByCategorie(categorie);
	}

	@Override
	@Transaction
	public void createLabel(Label label) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}

	public void createLabel(TopiaContext transaction, Label label) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" createLabel "+label.getCategorie()+" "+label.getId());
		}
		LabelDAO labelDAO = SandraDAOHelper.getLabelDAO(transaction);
		// The natural key is the pair (id, categorie). Example: a label ("A", "X") already stored
		// makes a second ("A", "X") throw error.service.label.already.exists, and nothing is
		// written. ("A", "Y") is accepted.
		if(labelDAO.findByNaturalId(label.getId(), label.getCategorie()) != null) {
			throw new TopiaException("error.service.label.already.exists");
		}
		// A fresh topiaId of the Label class is set before update, so the label is stored under
		// that new id, whatever id the caller gave it.
		label.setTopiaId(TopiaId.create(Label.class));
		labelDAO.update(label);
	}

	/*
	 * 
	 * Tour section
	 * 
	 */

	@Override
	@Transaction
	public List<String> getTopiaIDTourForCamion(String camionCode, String usineId) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}

	@SuppressWarnings("unchecked")
	public List<String> getTopiaIDTourForCamion(TopiaContext transaction, String camionCode, String usineId) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" getTopiaIDTourForCamion "+camionCode);
		}
		// The code lookup throws error.service.camion.unfound for an unknown code, so the query
		// always has a camion to bind.
		Camion camion = getCamionByCode(transaction, camionCode);
		// Only topiaIds are selected, sorted by delivery date and then by number. Example: two
		// tours on the same day numbered 2 and 1 come back as 1, 2, after any tour of an earlier
		// day.
		String requete = "SELECT tour.topiaId FROM " + Tour.class.getName() + " tour"
				+ " WHERE tour.camion = :camion ORDER BY tour.dateLivraison, tour.numero";
		return transaction.findAll(requete, "camion", camion);
	}

	@Override
	@Transaction
	public List<TourTypeModif> getModifiedTopiaIDTourForCamionSince(String camionCode, String usineId, Long since) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}

	/**
	 * The kinds of the last changes of the camion's tours logged after since (every one when since
	 * is null), oldest first. A tour that no longer exists is no longer the camion's, so it is left out.
	 */
	@SuppressWarnings("unchecked")
	public List<TourTypeModif> getModifiedTopiaIDTourForCamionSince(TopiaContext transaction, String camionCode, String usineId, Long since) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" getModifiedTopiaIDTourForCamionSince "+camionCode+" since "+since);
		}
		List<String> tourIds = getTopiaIDTourForCamion(transaction, camionCode, usineId);
		// A camion with no tours returns at once, so the query below never runs with an empty IN
		// list.
		if(tourIds.isEmpty()) {
			return new ArrayList<TourTypeModif>();
		}
		String requete = "SELECT synchroLog.typeModif FROM "
				+ com.zalnevo.sandra.entities.synchro.Log.class.getName() + " synchroLog"
				+ " WHERE synchroLog.tourTopiaID IN (:tourIds) AND synchroLog.timeStamp > :since"
				+ " ORDER BY synchroLog.timeStamp";
		// The comparison is strict, so a log stamped exactly at since is left out. Example: since
		// = 1000 keeps 1001 and later. When since is null, Long.MIN_VALUE stands in, so every
		// greater timestamp passes.
		return transaction.findAll(requete, "tourIds", tourIds, "since", since == null ? Long.MIN_VALUE : since);
	}

	@Override
	@Transaction
	public Tour getTourWhithId(String id) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}

	public Tour getTourWhithId(TopiaContext transaction, String id) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" getTourWhithId "+id);
		}
		// Tours are found by topiaId, and an unknown id throws error.service.tour.unfound.
		// notifyInfoChargement and updateRetourUsine rely on that before they do anything.
		Tour tour = SandraDAOHelper.getTourDAO(transaction).findByTopiaId(id);
		if(tour == null) {
			throw new TopiaException("error.service.tour.unfound");
		}
		return tour;
	}

	/*
	 * 
	 * Loading section
	 * 
	 */

	@Override
	@Transaction
	public List<LigneProduit> notifyInfoChargement(String tourId) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}

	/**
	 * The product lines of the tour whose loading info changed at the last IBU injection.
	 */
	@SuppressWarnings("unchecked")
	public List<LigneProduit> notifyInfoChargement(TopiaContext transaction, String tourId) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" notifyInfoChargement "+tourId);
		}
		// The tour is resolved first, so an unknown tourId throws before the query runs.
		Tour tour = getTourWhithId(transaction, tourId);
		// A product line belongs to the tour through its step (etape.tour). Only lines whose
		// loading info has notifier set to true are kept.
		String requete = "SELECT produit FROM " + LigneProduit.class.getName() + " produit"
				+ " WHERE produit.etape.tour = :tour AND produit.infoChargement.notifier = true";
		return transaction.findAll(requete, "tour", tour);
	}

	@Override
	@Transaction
	public void clearInfoChargement(String tourId) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}

	public void clearInfoChargement(TopiaContext transaction, String tourId) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" clearInfoChargement "+tourId);
		}
		InfoChargementDAO infoChargementDAO = SandraDAOHelper.getInfoChargementDAO(transaction);
		// This goes over exactly the lines notifyInfoChargement returns, resetting each flag and
		// storing it. A second call finds no flagged lines and changes nothing. An unknown tourId
		// throws before any change.
		for (LigneProduit produit : notifyInfoChargement(transaction, tourId)) {
			InfoChargement infoChargement = produit.getInfoChargement();
			infoChargement.setNotifier(false);
			infoChargementDAO.update(infoChargement);
		}
	}

	@Override
	@Transaction
	public void updateRetourUsine(Date dateDepartUsineRetour, String idTourRetour, String usineRetourId,
			int nbOperationUsineRetour, Date dateArriveeUsineRetour) throws TopiaException {
		throw new RuntimeException("This method must be never call");
	}

	/**
	 * The truck announces its return to the factory for the tour: the arrival date puts the tour in
	 * that factory's loading planning.
	 */
	public void updateRetourUsine(TopiaContext transaction, Date dateDepartUsineRetour, String idTourRetour, String usineRetourId,
			int nbOperationUsineRetour, Date dateArriveeUsineRetour) throws TopiaException {
		if (log.isDebugEnabled()){
			log.debug("["+getUserLogin()+"]"+" updateRetourUsine tour["+idTourRetour+"] usine["+usineRetourId
					+"] depart["+dateDepartUsineRetour+"] operations["+nbOperationUsineRetour+"] arrivee["+dateArriveeUsineRetour+"]");
		}
		TourDAO tourDAO = SandraDAOHelper.getTourDAO(transaction);
		// getTourWhithId throws for an unknown idTourRetour, so nothing is updated then.
		Tour tour = getTourWhithId(transaction, idTourRetour);
		// Of the arguments, only the arrival date is written to the tour, as its return
		// notification.
		tour.setNotificationRetourUsine(dateArriveeUsineRetour);
		tourDAO.update(tour);
	}

	/*
	 * 
	 * Helpers
	 * 
	 */

	protected Camion getCamion(TopiaContext transaction, String topiaId) throws TopiaException {
		// This is the topiaId lookup shared by the camion and chauffeur-for-camion methods. A null
		// from the DAO becomes error.service.camion.unfound.
		Camion camion = SandraDAOHelper.getCamionDAO(transaction).findByTopiaId(topiaId);
		if(camion == null) {
			throw new TopiaException("error.service.camion.unfound");
		}
		return camion;
	}

	/**
	 * This is the code lookup used by getTopiaIDTourForCamion and, through it, by
	 * getModifiedTopiaIDTourForCamionSince. It throws the same key as getCamion when no camion has
	 * the code.
	 */
	protected Camion getCamionByCode(TopiaContext transaction, String code) throws TopiaException {
		CamionDAO camionDAO = SandraDAOHelper.getCamionDAO(transaction);
		Camion camion = camionDAO.findByCode(code);
		if(camion == null) {
			throw new TopiaException("error.service.camion.unfound");
		}
		return camion;
	}
}
