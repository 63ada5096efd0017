/*
 * Stand-in for the ToPIA TaaS (security) type of the same name, which no registry serves.
 */
package org.melravel.topia.taas.entities;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * Grants actions (bit mask: load=1, create=2, update=4, delete=8) on what expression names,
 * usually a topiaId.
 */
public interface TaasAuthorization extends TopiaEntity {

    String getExpression();

    void setExpression(String expression);

    int getActions();

    void setActions(int actions);
}
