/*
 * Keeps one Event per type. inject finds the Event for the row's type or creates it, replaces its
 * variable list with the row's pipe-separated values, and saves it. getObject returns that event
 * until clear resets it.
 */
package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.notifier.Event;
import com.zalnevo.sandra.entities.notifier.EventDAO;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.csv.bean.IbuEvent;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;

import java.util.Arrays;

import org.melravel.topia.TopiaException;

public class InjectorEvent implements Injector {

    protected Event event;

    @Override
    public Event getObject() {
        return event;
    }

    @Override
    public void clear() {
        event = null;
    }

    /**
     * Rows typed only as Ibu are ignored; the IbuEvent overload below does the work.
     */
    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
    }

    public void inject(ManagerInjector manager, IbuEvent ibuEvent) throws TopiaException {

        EventDAO eventDAO = SandraDAOHelper.getEventDAO(manager.getTransaction());

        event = eventDAO.findByType(ibuEvent.getType());
        if (event == null) {
            event = eventDAO.create();
            event.setType(ibuEvent.getType());
        }
        // split takes a regular expression, so the pipe is escaped. Trailing empty parts are
        // dropped: "a|b||" gives [a, b], while an empty string gives one empty entry.
        String[] variables = ibuEvent.getVariables().split("\\|");
        event.setVariables(Arrays.asList(variables));

        // update runs for found and newly created events alike, so the replaced variable list is
        // saved in both cases.
        eventDAO.update(event);
    }

}
