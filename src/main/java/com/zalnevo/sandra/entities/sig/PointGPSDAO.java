package com.zalnevo.sandra.entities.sig;

/**
 * Concrete DAO bound to PointGPS.
 */
public class PointGPSDAO extends PointGPSDAOImpl<PointGPS> {
}
