package com.zalnevo.sandra.services.local;

import com.zalnevo.sandra.services.ServiceTour;

import javax.ejb.Local;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * EJB3 local access to {@link ServiceTour} services.
 *
 */
@Local
@LocalBinding(jndiBinding = "ServiceTourImpl/local")
public interface ServiceTourLocal extends ServiceTour {
}
