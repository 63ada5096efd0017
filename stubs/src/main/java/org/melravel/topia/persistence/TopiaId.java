/*
 * Stand-in for the ToPIA framework class of the same name, which no registry serves.
 */
package org.melravel.topia.persistence;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Makes new topiaIds: contract name, creation time and a random part, joined by '#'.
 */
public class TopiaId {

    public static String create(Class<?> contract) {
        return contract.getName() + '#' + System.currentTimeMillis() + '#' + ThreadLocalRandom.current().nextDouble();
    }
}
