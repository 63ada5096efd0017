/*
 * Stand-in for the ToPIA TaaS (security) type of the same name, which no registry serves.
 */
package org.melravel.topia.taas.entities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

public class TaasUserImpl extends TopiaEntityAbstract implements TaasUser {

    private static final long serialVersionUID = 1L;

    protected String login;

    protected String password;

    protected String email;

    protected boolean enabled;

    protected String link;

    protected int numberOfConnection;

    protected Date lastConnectionDate;

    protected Collection<TaasPrincipal> principals;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getNumberOfConnection() {
        return numberOfConnection;
    }

    public void setNumberOfConnection(int numberOfConnection) {
        this.numberOfConnection = numberOfConnection;
    }

    public Date getLastConnectionDate() {
        return lastConnectionDate;
    }

    public void setLastConnectionDate(Date lastConnectionDate) {
        this.lastConnectionDate = lastConnectionDate;
    }

    public Collection<TaasPrincipal> getPrincipals() {
        return principals;
    }

    public void addPrincipals(TaasPrincipal principal) {
        if (principals == null) {
            principals = new ArrayList<TaasPrincipal>();
        }
        principals.add(principal);
    }

    public List<TopiaEntity> getAggregate() {
        return new ArrayList<TopiaEntity>();
    }

    public List<TopiaEntity> getComposite() {
        return new ArrayList<TopiaEntity>();
    }

    /**
     * Empty in this stub, so the visitor never gets start, visit or end. Generated ToPIA entities
     * call start, then visit for each property, then end.
     */
    public void accept(EntityVisitor visitor) {
    }
}
