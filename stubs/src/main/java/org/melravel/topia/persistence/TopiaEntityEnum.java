/*
 * Stand-in for the ToPIA framework type of the same name, which no registry serves.
 */
package org.melravel.topia.persistence;

/**
 * Names the entity contract that a DAO serves.
 */
public interface TopiaEntityEnum {
}
