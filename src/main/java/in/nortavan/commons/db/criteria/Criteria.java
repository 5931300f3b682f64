/*
 * Query description for one entity class, holding criterions, group-bys, order-bys and paging
 * limits.
 */
package in.nortavan.commons.db.criteria;

import java.util.List;

/**
 * @Description: Criteria
 */
public interface Criteria {

    /**
     * add, addGroupBy, addOrderBy and both setters return a Criteria, so calls can be chained.
     */
    Criteria add(Criterion criterion);
    Criteria addGroupBy(String column);
    Criteria addOrderBy(Order order);
    List<Criterion> getCriterions();
    Class<?> getEntity();
    Integer getFirstResult();
    List<String> getGroupBys();
    Integer getMaxResults();
    List<Order> getOrderBys();
    Criteria setFirstResult(int firstResult);
    Criteria setMaxResults(int maxResults);
}
