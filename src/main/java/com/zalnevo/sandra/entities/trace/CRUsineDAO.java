package com.zalnevo.sandra.entities.trace;

/**
 * Concrete DAO bound to CRUsine.
 */
public class CRUsineDAO extends CRUsineDAOImpl<CRUsine> {
}
