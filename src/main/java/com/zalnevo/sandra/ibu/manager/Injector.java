package com.zalnevo.sandra.ibu.manager;

import com.zalnevo.sandra.ibu.csv.bean.Ibu;

import org.melravel.topia.TopiaException;

/**
 * One injector per kind of entity. ManagerInjector holds one instance of each and reads the entity
 * of the last inject through getObject(), until clear() resets it.
 */
public interface Injector {

    /**
     * @return the entity found or created by the last inject, or null
     */
    Object getObject();

    /**
     * Forgets the state of the last inject.
     */
    void clear();

    /**
     * Injects the part of one IBU line that this injector handles.
     */
    void inject(ManagerInjector manager, Ibu ibu) throws TopiaException;
}
