package com.zalnevo.sandra.services.local;

import com.zalnevo.sandra.services.ServiceSynchNumber;

import javax.ejb.Local;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * EJB3 local access to {@link ServiceSynchNumber} services.
 *
 */
@Local
@LocalBinding(jndiBinding = "ServiceSynchNumberImpl/local")
public interface ServiceSynchNumberLocal extends ServiceSynchNumber {
}
