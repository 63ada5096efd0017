/*
 * Empty generic layer between PointGPSDAOAbstract and PointGPSDAO; adds nothing.
 */
package com.zalnevo.sandra.entities.sig;

public class PointGPSDAOImpl<E extends PointGPS> extends PointGPSDAOAbstract<E> {
}
