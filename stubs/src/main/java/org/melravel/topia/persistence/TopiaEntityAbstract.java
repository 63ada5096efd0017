/*
 * Stand-in for the ToPIA framework class of the same name, which no registry serves.
 */
package org.melravel.topia.persistence;

/**
 * Base of the generated entities. No listener is ever registered here, so the fire methods do
 * nothing. Two entities are equal when they carry the same topiaId.
 */
public abstract class TopiaEntityAbstract implements TopiaEntity {

    private static final long serialVersionUID = 1L;

    protected String topiaId;

    @Override
    public String getTopiaId() {
        return topiaId;
    }

    @Override
    public void setTopiaId(String topiaId) {
        this.topiaId = topiaId;
    }

    protected void fireOnPreRead(String propertyName, Object value) {
    }

    protected void fireOnPostRead(String propertyName, Object value) {
    }

    protected void fireOnPreWrite(String propertyName, Object oldValue, Object newValue) {
    }

    protected void fireOnPostWrite(String propertyName, Object oldValue, Object newValue) {
    }

    protected void fireOnPostWrite(String propertyName, int index, Object oldValue, Object newValue) {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return topiaId != null && o instanceof TopiaEntity && topiaId.equals(((TopiaEntity) o).getTopiaId());
    }

    @Override
    public int hashCode() {
        return topiaId == null ? System.identityHashCode(this) : topiaId.hashCode();
    }
}
