/*
 * Creates Criteria objects, backed by CriteriaImpl, for a given entity class.
 */
package in.nortavan.commons.db.criteria;

/**
 * @Description: CriteriaFactory
 */
public class CriteriaFactory {

    public static Criteria create(Class<?> entity) {
        return new CriteriaImpl(entity);
    }
}
