/*
 * Creates or updates a Label keyed by category and id from an IbuLabel bean and stores its value,
 * while the generic Ibu overload does nothing.
 */
package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Label;
import com.zalnevo.sandra.entities.LabelDAO;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.csv.bean.IbuLabel;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;

import org.melravel.topia.TopiaException;

/**
 * Inject IBU for Label.
 */
public class InjectorLabel implements
        Injector {

    /** Label create by injector. */
    protected Label label;

    @Override
    public Label getObject() {
        return label;
    }

    @Override
    public void clear() {
        label = null;
    }

    /**
     * Kept empty so that only IbuLabel input changes labels; a call here leaves the label field as
     * it was.
     */
    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
        // No inject with this bean
    }

    public void inject(ManagerInjector manager, IbuLabel ibuLabel)
            throws TopiaException {

        LabelDAO dao = SandraDAOHelper.getLabelDAO(manager.getTransaction());

        // A match on both category and id is reused, so repeating a pair only replaces the value.
        // Otherwise a new Label gets both keys before the value is set and update is called.
        label = dao.findByProperties("categorie",
                ibuLabel.getCategory(), "id", ibuLabel.getId());

        if (label == null) {
            label = dao.create();
            label.setCategorie(ibuLabel.getCategory());
            label.setId(ibuLabel.getId());
        }

        label.setValeur(ibuLabel.getValue());

        dao.update(label);
    }

}
