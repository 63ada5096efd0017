/*
 * Binds the generic DAO to TraceGPS with no finders and no delete override, so lookups and
 * deletion are whatever TopiaDAOImpl provides.
 */
package com.zalnevo.sandra.entities.sig;

import com.zalnevo.sandra.SandraEntityEnum;

import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * Data access for TraceGPS.
 */
public abstract class TraceGPSDAOAbstract<E extends TraceGPS> extends TopiaDAOImpl<E> {

    @SuppressWarnings({"unchecked"})
    public Class<E> getEntityClass() {
        return (Class<E>) TraceGPS.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.TraceGPS;
    }

}
