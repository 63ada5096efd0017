/*
 * Binds the generic TopiaDAOImpl to the factory report entity and its enum constant. It overrides
 * delete so that every factory follow-up pointing to the report loses that reference before the
 * report itself is removed.
 */
package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.SandraEntityEnum;

import java.util.List;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * Data access for CRUsine.
 */
public abstract class CRUsineDAOAbstract<E extends CRUsine> extends TopiaDAOImpl<E> {

    @SuppressWarnings({"unchecked"})
    public Class<E> getEntityClass() {
        return (Class<E>) CRUsine.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.CRUsine;
    }

    @Override
    public void delete(E entity) throws TopiaException {
        // detach the factory follow-ups that still reference this report
        List<SuiviUsine> list = getContext().getDAO(SuiviUsine.class).findAllByProperties(SuiviUsine.PROPERTY_C_RUSINE, entity);
        for (SuiviUsine item : list) {
            // Only follow-ups whose report equals the one being deleted are cleared.
            if (entity.equals(item.getCRUsine())) {
                item.setCRUsine(null);
            }
        }
        super.delete(entity);
    }

}
