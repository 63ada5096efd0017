package com.zalnevo.sandra.entities.notifier;

import java.util.List;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * A kind of notification, such as updateBreederGPS, with the names of the values each
 * notification of this kind carries, in order.
 */
public interface Event extends TopiaEntity {

    String PROPERTY_TYPE = "type";

    String PROPERTY_VARIABLES = "variables";

    /**
     * The type is the key events are looked up by.
     */
    void setType(String type);

    String getType();

    /**
     * Names of the values of a notification, in the order the notifier receives them.
     */
    void setVariables(List<String> variables);

    /**
     * Its order must match the order of the parameters in each Queue of this event.
     */
    List<String> getVariables();

}
