/*
 * Holds one row of the labels CSV as three strings (category, id and value) with no parsing or
 * checks. toString prints all three for logging.
 */
package com.zalnevo.sandra.ibu.csv.bean;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One row of the labels CSV (CSVReaderLabel).
 */
public class IbuLabel {

    protected String category;

    /**
     * Kept as text, so an id with leading zeros or letters is read exactly as given.
     */
    protected String id;

    protected String value;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("category", category)
                .append("id", id)
                .append("value", value)
                .toString();
    }
}
