package com.zalnevo.sandra.services.local;

import com.zalnevo.sandra.services.InjectorIBU;

import javax.ejb.Local;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * EJB3 local access to {@link InjectorIBU} services.
 *
 */
@Local
@LocalBinding(jndiBinding = "InjectorIBUImpl/local")
public interface InjectorIBULocal extends InjectorIBU {
}
