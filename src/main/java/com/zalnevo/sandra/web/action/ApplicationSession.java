package com.zalnevo.sandra.web.action;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What the web keeps for one HTTP session: the namings (labels of the entities of a class, shown in
 * the pages), cached until cleared.
 */
public class ApplicationSession implements Serializable {

    /**
     * This is fixed so that a session the container serialises can be read back while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 4310983647752125317L;

    /**
     * The kinds of cache of a session; each constant empties its own.
     */
    public enum Cache {
        /**
         * clear is abstract, so each new constant must bring its own body that empties its own
         * cache.
         */
        NAMING {
            @Override
            public void clear(ApplicationSession applicationSession) {
                applicationSession.namings.clear();
            }
        };

        public abstract void clear(ApplicationSession applicationSession);
    }

    /**
     * The namings by entity class.
     */
    protected Map<Class<?>, Object> namings = new HashMap<Class<?>, Object>();

    /**
     * Drops the naming of this class, so that it is read again from the services.
     */
    public void clearNaming(Class<?> entityClass) {
        // Removing a class that has no naming does nothing.
        namings.remove(entityClass);
    }
}
