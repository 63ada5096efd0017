/*
 * Empty generic layer between TraceGPSDAOAbstract and TraceGPSDAO; adds nothing.
 */
package com.zalnevo.sandra.entities.sig;

public class TraceGPSDAOImpl<E extends TraceGPS> extends TraceGPSDAOAbstract<E> {
}
