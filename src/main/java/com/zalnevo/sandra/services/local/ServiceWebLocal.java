package com.zalnevo.sandra.services.local;

import com.zalnevo.sandra.services.ServiceWeb;

import javax.ejb.Local;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * EJB3 local access to {@link ServiceWeb} services.
 *
 */
@Local
@LocalBinding(jndiBinding = "ServiceWebImpl/local")
public interface ServiceWebLocal extends ServiceWeb {
}
