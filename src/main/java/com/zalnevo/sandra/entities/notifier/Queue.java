package com.zalnevo.sandra.entities.notifier;

import java.util.List;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * A notification waiting for its cron to fire: the values of one event, in the order of the
 * event's variables.
 */
public interface Queue extends TopiaEntity {

    String PROPERTY_CRON = "cron";

    String PROPERTY_PARAMETERS = "parameters";

    /**
     * Cleared to null when the cron is deleted; the parameters then stay queued without a cron.
     */
    void setCron(Cron cron);

    Cron getCron();

    void setParameters(List<String> parameters);

    List<String> getParameters();

}
