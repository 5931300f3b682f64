/*
 * Static factory methods that build criterion objects for queries. Each one only forwards its
 * arguments to a LogicalExpression, PropertyExpression or Junction constructor, together with a
 * fixed operator token such as "equal", "not_equal", ">=" or "in". The tokens mix words and
 * symbols, so any code that reads them has to match these exact strings. Comparisons come in
 * pairs: one form compares a property with a value, and the Property form compares it with another
 * property's name.
 */
package in.nortavan.commons.db.criteria;

import java.util.Collection;

/**
 * @Description: Restrictions
 */
public class Restrictions {

    /**
     * Joins two criterions under the "and" token; or below does the same with "or".
     */
    public static LogicalExpression and(Criterion lhs, Criterion rhs) {
        return new LogicalExpression(lhs, rhs, "and");
    }

    public static LogicalExpression or(Criterion lhs, Criterion rhs) {
        return new LogicalExpression(lhs, rhs, "or");
    }

    /**
     * Uses the four-argument constructor and passes both bounds.
     */
    public static PropertyExpression between(String propertyName, Object lo, Object hi) {
        return new PropertyExpression( propertyName, lo, hi, "between");
    }

    /**
     * Passes null as the property name, so only the value and "equal" are set here.
     */
    public static PropertyExpression idEq(Object value) {
        return new PropertyExpression(null, value, "equal");
    }

    public static PropertyExpression eq(String propertyName, Object value) {
        return new PropertyExpression( propertyName, value, "equal");
    }

    /**
     * The other property's name goes into the same value slot that eq uses, so the same
     * three-argument constructor receives it as a plain String value.
     */
    public static PropertyExpression eqProperty(String propertyName, String otherPropertyName) {
        return new PropertyExpression(propertyName, otherPropertyName, "equal");
    }

    public static PropertyExpression ne(String propertyName, Object value) {
        return new PropertyExpression( propertyName, value, "not_equal");
    }

    public static PropertyExpression neProperty(String propertyName, String otherPropertyName) {
        return new PropertyExpression( propertyName, otherPropertyName, "not_equal");
    }

    /**
     * Null checks take no value and use the two-argument constructor.
     */
    public static PropertyExpression isNull(String propertyName) {
        return new PropertyExpression( propertyName, "is_null");
    }

    public static PropertyExpression isNotNull(String propertyName) {
        return new PropertyExpression( propertyName, "is_not_null");
    }

    public static PropertyExpression ge(String propertyName, Object value) {
        return new PropertyExpression( propertyName, value, ">=");
    }

    public static PropertyExpression geProperty(String propertyName, String otherPropertyName) {
        return new PropertyExpression( propertyName, otherPropertyName, ">=");
    }

    public static PropertyExpression gt(String propertyName, Object value) {
        return new PropertyExpression( propertyName, value, ">");
    }

    public static PropertyExpression gtProperty(String propertyName, String otherPropertyName) {
        return new PropertyExpression( propertyName, otherPropertyName, ">");
    }

    public static PropertyExpression le(String propertyName, Object value) {
        return new PropertyExpression( propertyName, value, "<=");
    }

    public static PropertyExpression leProperty(String propertyName, String otherPropertyName) {
        return new PropertyExpression( propertyName, otherPropertyName, "<=");
    }

    public static PropertyExpression lt(String propertyName, Object value) {
        return new PropertyExpression( propertyName, value, "<");
    }

    public static PropertyExpression ltProperty(String propertyName, String otherPropertyName) {
        return new PropertyExpression( propertyName, otherPropertyName, "<");
    }


    public static PropertyExpression like(String propertyName, Object value) {
        return new PropertyExpression( propertyName, value, "like");
    }


    /**
     * Both in overloads pass the collection or array through unchanged as the value, with the "in"
     * token.
     */
    public static PropertyExpression in(String propertyName, Collection<?> values) {
        return new PropertyExpression( propertyName, values,  "in");
    }

    public static PropertyExpression in(String propertyName, Object[] values) {
        return new PropertyExpression( propertyName, values, "in");
    }

    /**
     * A junction starts with only its type token, "conjunction" or "disjunction", and gets no
     * criterions here.
     */
    public static Junction conjunction() {
        return new Junction("conjunction");
    }

    public static Junction disjunction() {
        return new Junction("disjunction");
    }
}
