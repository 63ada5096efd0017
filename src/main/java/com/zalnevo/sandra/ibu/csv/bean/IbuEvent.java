package com.zalnevo.sandra.ibu.csv.bean;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One row of the events CSV (CSVReaderEvent): the event type and its variables, one
 * pipe-separated string.
 */
public class IbuEvent {

    protected String type;

    /**
     * A single string with '|' between the variables. Callers split it themselves, and a value
     * without '|' is one variable.
     */
    protected String variables;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVariables() {
        return variables;
    }

    public void setVariables(String variables) {
        this.variables = variables;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("type", type)
                .append("variables", variables)
                .toString();
    }
}
