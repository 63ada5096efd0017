package com.zalnevo.sandra.ibu;

import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Collects old/new value pairs of entity properties and tells whether any of them changed. Values
 * are compared before the setters run.
 */
public class ModifsCollector {

    protected static final Log log = LogFactory.getLog(ModifsCollector.class);

    /**
     * Once add sets this flag, it stays true, since nothing here resets it. Use a new collector
     * for each change check.
     */
    protected boolean modified;

    /**
     * An empty string counts as null, so a missing IBU value does not modify a null property.
     */
    public void add(Class<?> entityClass, String property, Object oldValue, Object newValue) {
        // Both sides are normalised, so "" -> null and null -> "" count as unchanged.
        if (!Objects.equals(emptyToNull(oldValue), emptyToNull(newValue))) {
            modified = true;
            if (log.isDebugEnabled()) {
                log.debug(entityClass.getSimpleName() + "." + property + " modified : " + oldValue
                        + " -> " + newValue);
            }
        }
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Only the exact String "" maps to null. Whitespace such as " " still differs from null.
     */
    protected Object emptyToNull(Object value) {
        return "".equals(value) ? null : value;
    }
}
