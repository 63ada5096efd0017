package com.zalnevo.sandra.services.local;

import com.zalnevo.sandra.services.ServiceSuivi;

import javax.ejb.Local;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * EJB3 local access to {@link ServiceSuivi} services.
 *
 */
@Local
@LocalBinding(jndiBinding = "ServiceSuiviImpl/local")
public interface ServiceSuiviLocal extends ServiceSuivi {
}
