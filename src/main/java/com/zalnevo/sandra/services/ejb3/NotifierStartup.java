package com.zalnevo.sandra.services.ejb3;

import com.zalnevo.sandra.notifier.NotifierManager;
import com.zalnevo.sandra.services.local.ServiceNotifierLocal;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;

/**
 * Starts the notifier once when the application starts, so the crons stored in the database are
 * scheduled, and stops it with the application.
 */
@Singleton
@Startup
public class NotifierStartup {

    @EJB
    ServiceNotifierLocal serviceNotifier;

    /**
     * Called once by the container after injection; a failure here stops the singleton from
     * starting.
     */
    @PostConstruct
    public void start() {
        // The interceptor opens the transaction, which init hands over to NotifierManager
        serviceNotifier.init(null);
    }

    @PreDestroy
    public void stop() {
        // Reached statically rather than through the injected bean, because the manager outlives
        // each bean call.
        NotifierManager.getManager().stop();
    }
}
