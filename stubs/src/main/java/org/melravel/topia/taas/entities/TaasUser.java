/*
 * Stand-in for the ToPIA TaaS (security) type of the same name, which no registry serves.
 */
package org.melravel.topia.taas.entities;

import java.util.Collection;
import java.util.Date;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * A user who signs in; link holds the topiaId of the user's Societe.
 */
public interface TaasUser extends TopiaEntity {

    String getLogin();

    void setLogin(String login);

    /** The hash of the password (TaasUtil.hash). */
    String getPassword();

    void setPassword(String password);

    String getEmail();

    void setEmail(String email);

    boolean getEnabled();

    void setEnabled(boolean enabled);

    String getLink();

    void setLink(String link);

    int getNumberOfConnection();

    void setNumberOfConnection(int numberOfConnection);

    Date getLastConnectionDate();

    void setLastConnectionDate(Date lastConnectionDate);

    Collection<TaasPrincipal> getPrincipals();

    void addPrincipals(TaasPrincipal principal);
}
