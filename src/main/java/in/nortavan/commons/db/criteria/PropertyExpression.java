package in.nortavan.commons.db.criteria;

/**
 * @Description: PropertyExpression, a property, its operator tag and its value(s); a null property
 * name stands for the id column
 */
public class PropertyExpression implements Criterion {

    private final String propertyName;
    private final Object value;
    /**
     * Only "between" uses hi; the shorter constructors leave it null.
     */
    private final Object hi;
    private final String op;

    /**
     * "between": value is the low bound, hi the high bound.
     */
    public PropertyExpression(String propertyName, Object lo, Object hi, String op) {
        this.propertyName = propertyName;
        this.value = lo;
        this.hi = hi;
        this.op = op;
    }

    public PropertyExpression(String propertyName, Object value, String op) {
        // Operators with one value: hi stays null.
        this(propertyName, value, null, op);
    }

    public PropertyExpression(String propertyName, String op) {
        // Operators that take no value: both value and hi stay null. A null propertyName still
        // means the id column.
        this(propertyName, null, null, op);
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getValue() {
        return value;
    }

    public Object getHi() {
        return hi;
    }

    public String getOp() {
        return op;
    }
}
