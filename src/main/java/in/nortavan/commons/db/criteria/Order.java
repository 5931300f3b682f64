/*
 * Immutable sort key: a property name plus a flag that is true for ascending and false for
 * descending.
 */
package in.nortavan.commons.db.criteria;

/**
 * @Description: Order, a property and its direction
 */
public class Order {

    private final String propertyName;
    private final boolean ascending;

    public Order(String propertyName, boolean ascending) {
        this.propertyName = propertyName;
        this.ascending = ascending;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public boolean isAscending() {
        return ascending;
    }
}
