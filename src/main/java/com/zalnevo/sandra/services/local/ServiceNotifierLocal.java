package com.zalnevo.sandra.services.local;

import com.zalnevo.sandra.services.ServiceNotifier;

import javax.ejb.Local;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * EJB3 local access to {@link ServiceNotifier} services.
 *
 */
@Local
@LocalBinding(jndiBinding = "ServiceNotifierImpl/local")
public interface ServiceNotifierLocal extends ServiceNotifier {
}
