/*
 * Mutable query description for one entity class. add, addGroupBy and addOrderBy append to lists
 * and return this, so calls chain. The getters hand back those same live lists. Paging values stay
 * null until set, so a reader can tell "not set" apart from zero.
 */
package in.nortavan.commons.db.criteria;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: Criteria that keeps what it is given, in the order given
 */
public class CriteriaImpl implements Criteria {

    private final Class<?> entity;
    /**
     * Each list keeps insertion order and allows duplicates; nothing here combines or validates
     * what is added.
     */
    private final List<Criterion> criterions = new ArrayList<Criterion>();
    private final List<String> groupBys = new ArrayList<String>();
    private final List<Order> orderBys = new ArrayList<Order>();
    private Integer firstResult;
    private Integer maxResults;

    public CriteriaImpl(Class<?> entity) {
        this.entity = entity;
    }

    @Override
    public Criteria add(Criterion criterion) {
        criterions.add(criterion);
        return this;
    }

    @Override
    public Criteria addGroupBy(String column) {
        groupBys.add(column);
        return this;
    }

    @Override
    public Criteria addOrderBy(Order order) {
        orderBys.add(order);
        return this;
    }

    @Override
    public List<Criterion> getCriterions() {
        // Returns the internal list itself, so changes a caller makes to it show up in this
        // criteria.
        return criterions;
    }

    @Override
    public Class<?> getEntity() {
        return entity;
    }

    @Override
    public Integer getFirstResult() {
        return firstResult;
    }

    @Override
    public List<String> getGroupBys() {
        return groupBys;
    }

    @Override
    public Integer getMaxResults() {
        return maxResults;
    }

    @Override
    public List<Order> getOrderBys() {
        return orderBys;
    }

    @Override
    public Criteria setFirstResult(int firstResult) {
        // The int is boxed into the field; once set it can be overwritten but never put back to
        // null.
        this.firstResult = firstResult;
        return this;
    }

    @Override
    public Criteria setMaxResults(int maxResults) {
        this.maxResults = maxResults;
        return this;
    }
}
