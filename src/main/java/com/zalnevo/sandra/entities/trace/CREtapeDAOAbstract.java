/*
 * Binds the generic TopiaDAOImpl to the stop report entity and its enum constant. It overrides
 * delete so that every stop follow-up pointing to the report loses that reference before the
 * report itself is removed.
 */
package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.SandraEntityEnum;

import java.util.List;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * Data access for CREtape.
 */
public abstract class CREtapeDAOAbstract<E extends CREtape> extends TopiaDAOImpl<E> {

    @SuppressWarnings({"unchecked"})
    public Class<E> getEntityClass() {
        return (Class<E>) CREtape.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.CREtape;
    }

    @Override
    public void delete(E entity) throws TopiaException {
        // detach the stop follow-ups that still reference this report
        List<SuiviEtape> list = getContext().getDAO(SuiviEtape.class).findAllByProperties(SuiviEtape.PROPERTY_C_RETAPE, entity);
        for (SuiviEtape item : list) {
            // Only follow-ups whose report equals the one being deleted are cleared.
            if (entity.equals(item.getCREtape())) {
                item.setCREtape(null);
            }
        }
        super.delete(entity);
    }

}
