package com.zalnevo.sandra;

import org.melravel.topia.persistence.TopiaEntityEnum;

/**
 * One constant per entity contract of the model, named after it.
 */
public enum SandraEntityEnum implements TopiaEntityEnum {
    /**
     * The constant names equal the simple names of the entity contracts. Inserting a constant
     * shifts the ordinals of all those after it.
     */
    ActionSecurite, Camion, ChargementUsineConfig, Chauffeur, Commande, Eleveur, EleveursDoublons, Etape,
    InfoAccess, InfoChargement, Label, Lieu, LigneProduit, Note, Societe, Tour, Transporteur, UserIndicateurs,
    Usine, Cron, Event, Queue, PointGPS, TraceGPS, Log, CREtape, CRTour, CRUsine, CompteursKm, SuiviEtape,
    SuiviLigneProduit, SuiviTour, SuiviUsine
}
