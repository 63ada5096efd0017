package com.zalnevo.sandra.entities.sig;

/**
 * Concrete DAO bound to TraceGPS.
 */
public class TraceGPSDAO extends TraceGPSDAOImpl<TraceGPS> {
}
