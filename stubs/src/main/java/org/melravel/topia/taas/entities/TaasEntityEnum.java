/*
 * Stand-in for the ToPIA TaaS (security) type of the same name, which no registry serves.
 */
package org.melravel.topia.taas.entities;

import org.melravel.topia.persistence.TopiaEntityEnum;

public enum TaasEntityEnum implements TopiaEntityEnum {
    TaasUser, TaasPrincipal, TaasAuthorization
}
