/*
 * Holds one row of the breeder GPS CSV. InjectorEleveurGPS looks up the société by this code, then
 * the breeder within it, and fails the row when either one is missing.
 */
package com.zalnevo.sandra.ibu.csv.bean;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One row of the breeder GPS CSV (CSVReaderEleveurGPS): the breeder's société and code, and its
 * position (x = longitude, y = latitude).
 */
public class IbuEleveurGPS {

    protected String societe;

    protected String code;

    /**
     * These are primitive doubles, so an absent value is 0. InjectorEleveurGPS skips the position
     * when x or y is 0; for example, x 2.35 with y 0 leaves the stored point unchanged.
     */
    protected double x;

    protected double y;

    public String getSociete() {
        return societe;
    }

    public void setSociete(String societe) {
        this.societe = societe;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("societe", societe)
                .append("code", code)
                .append("x", x)
                .append("y", y)
                .toString();
    }
}
