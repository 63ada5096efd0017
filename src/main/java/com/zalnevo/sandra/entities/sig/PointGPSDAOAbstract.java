package com.zalnevo.sandra.entities.sig;

import com.zalnevo.sandra.SandraEntityEnum;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.Lieu;

import java.util.List;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * Data access for PointGPS.
 */
public abstract class PointGPSDAOAbstract<E extends PointGPS> extends TopiaDAOImpl<E> {

    @SuppressWarnings({"unchecked"})
    public Class<E> getEntityClass() {
        return (Class<E>) PointGPS.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.PointGPS;
    }

    @Override
    public void delete(E entity) throws TopiaException {
        // detach the places and the accesses that still reference this point: callers delete the
        // old point and commit before they set the new one
        List<Lieu> lieux = getContext().getDAO(Lieu.class).findAllByProperties(Lieu.PROPERTY_TOMTOM_GPS, entity);
        for (Lieu item : lieux) {
            // Only references still equal to this point are cleared, whatever the query returned.
            if (entity.equals(item.getTomtomGPS())) {
                item.setTomtomGPS(null);
            }
        }
        List<InfoAccess> accesses = getContext().getDAO(InfoAccess.class).findAllByProperties(InfoAccess.PROPERTY_GPS, entity);
        for (InfoAccess item : accesses) {
            if (entity.equals(item.getGps())) {
                item.setGps(null);
            }
        }
        // The row is removed only after every place and access has let go of it, so none is left
        // pointing at a deleted point.
        super.delete(entity);
    }

}
