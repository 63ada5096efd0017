/*
 * Stand-in for the ToPIA framework class of the same name, which no registry serves.
 */
package org.melravel.topia.persistence.util;

import java.util.Collection;

import org.melravel.topia.persistence.TopiaEntity;

public class TopiaEntityHelper {

    /** The entity of the collection with this topiaId, or null (also for a null collection). */
    public static <T extends TopiaEntity> T getEntityByTopiaId(Collection<T> entities, String topiaId) {
        if (entities != null) {
            for (T entity : entities) {
                if (entity != null && entity.getTopiaId().equals(topiaId)) {
                    return entity;
                }
            }
        }
        return null;
    }
}
