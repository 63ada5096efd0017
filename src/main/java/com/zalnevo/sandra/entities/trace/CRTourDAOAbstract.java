/*
 * Binds the generic TopiaDAOImpl to the tour report entity and its enum constant. It overrides
 * delete so that every tour follow-up pointing to the report loses that reference before the
 * report itself is removed.
 */
package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.SandraEntityEnum;

import java.util.List;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * Data access for CRTour.
 */
public abstract class CRTourDAOAbstract<E extends CRTour> extends TopiaDAOImpl<E> {

    @SuppressWarnings({"unchecked"})
    public Class<E> getEntityClass() {
        return (Class<E>) CRTour.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.CRTour;
    }

    @Override
    public void delete(E entity) throws TopiaException {
        // detach the tour follow-ups that still reference this report
        List<SuiviTour> list = getContext().getDAO(SuiviTour.class).findAllByProperties(SuiviTour.PROPERTY_C_RTOUR, entity);
        for (SuiviTour item : list) {
            // Only follow-ups whose report equals the one being deleted are cleared.
            if (entity.equals(item.getCRTour())) {
                item.setCRTour(null);
            }
        }
        super.delete(entity);
    }

}
