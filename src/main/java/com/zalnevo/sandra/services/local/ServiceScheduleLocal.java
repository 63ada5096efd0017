package com.zalnevo.sandra.services.local;

import com.zalnevo.sandra.services.ServiceSchedule;

import javax.ejb.Local;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * EJB3 local access to {@link ServiceSchedule} services.
 *
 */
@Local
@LocalBinding(jndiBinding = "ServiceScheduleImpl/local")
public interface ServiceScheduleLocal extends ServiceSchedule {
}
