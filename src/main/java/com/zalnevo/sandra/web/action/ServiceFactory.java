package com.zalnevo.sandra.web.action;

import com.zalnevo.sandra.services.ServiceSchedule;
import com.zalnevo.sandra.services.ServiceWeb;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Gives the web the services of the host: the local views of the beans, looked up by their names,
 * so that their calls go through the container (transactions, signed-in user).
 */
public class ServiceFactory {

    /**
     * Where TomEE shows the local views in the web, under the names that the host gives the beans
     * (openejb.jndiname.format={ejbName}/{interfaceType.annotationNameLC}).
     */
    protected static final String PREFIX = "openejb:local/";

    public static ServiceWeb newServiceWeb() throws NamingException {
        // Each call builds a new InitialContext and looks the bean up again. Nothing is cached.
        return (ServiceWeb) lookup("ServiceWebImpl/local");
    }

    public static ServiceSchedule newServiceSchedule() throws NamingException {
        return (ServiceSchedule) lookup("ServiceScheduleImpl/local");
    }

    protected static Object lookup(String name) throws NamingException {
        // For example, "ServiceWebImpl/local" is looked up as
        // "openejb:local/ServiceWebImpl/local".
        return new InitialContext().lookup(PREFIX + name);
    }
}
