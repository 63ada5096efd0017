package com.zalnevo.sandra.entities.trace;

/**
 * Implantation des opérations spécifiques du DAO sur l'entité {@link SuiviUsine}.
 */
public class SuiviUsineDAOImpl<E extends SuiviUsine> extends SuiviUsineDAOAbstract<E> {


}
