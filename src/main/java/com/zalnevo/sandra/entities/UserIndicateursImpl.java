/*
 * Concrete entity class using UserIndicateursAbstract's fields and event-firing accessors as they
 * are.
 */
package com.zalnevo.sandra.entities;

public class UserIndicateursImpl extends UserIndicateursAbstract {
    private static final long serialVersionUID = 3617570522427254370L;
}
