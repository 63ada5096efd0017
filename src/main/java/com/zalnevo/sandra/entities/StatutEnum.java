package com.zalnevo.sandra.entities;

/**
 * Loading state of a tour, sent to the clients as an int code. SEMI_LIVRE and TERMINE carry
 * the SuiviTour status they come from (4 and -1); the planning states count up from 0.
 */
public enum StatutEnum {

    /** No product of the tour is ready. */
    PLANIFIE(0),

    /** Some products of the tour are ready. */
    SEMI_DISPONIBLE(1),

    /** Every product of the tour is ready. */
    DISPONIBLE(2),

    /** Some product has been loaded. */
    CHARGE(3),

    /** Part of the tour is delivered. */
    SEMI_LIVRE(4),

    /** The tour is finished. */
    TERMINE(-1);

    /**
     * Codes are not ordinals: TERMINE is declared last but has code -1, so send getCode(), not
     * ordinal().
     */
    private final int code;

    StatutEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
