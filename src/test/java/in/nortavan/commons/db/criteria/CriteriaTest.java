/*
 * Builds a query with CriteriaFactory and Restrictions and checks that each piece keeps exactly
 * what it was given: criterions in the order they were added, group-bys, order-bys, paging, and
 * each restriction's operator string and operands. It also checks the Collections helpers for
 * joining arrays and testing lists.
 */
package in.nortavan.commons.db.criteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import in.nortavan.commons.util.Collections;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CriteriaTest {

    @Test
    public void criteriaKeepWhatTheyAreGiven() {
        PropertyExpression eq = Restrictions.eq("name", "Ann");
        PropertyExpression between = Restrictions.between("amount", 1, 9);
        LogicalExpression or = Restrictions.or(eq, Restrictions.isNull("company"));
        Order order = new Order("date", false);
        // Each builder call returns the criteria, so the calls chain.
        Criteria criteria = CriteriaFactory.create(String.class).add(or).add(between)
                .addGroupBy("type").addOrderBy(order).setFirstResult(5).setMaxResults(10);

        assertSame(String.class, criteria.getEntity());
        // Top-level criterions are kept in the order of the add calls, with the or expression kept
        // whole rather than flattened.
        assertEquals(Arrays.<Criterion>asList(or, between), criteria.getCriterions());
        assertEquals(Arrays.asList("type"), criteria.getGroupBys());
        assertSame(order, criteria.getOrderBys().get(0));
        assertEquals(Integer.valueOf(5), criteria.getFirstResult());
        assertEquals(Integer.valueOf(10), criteria.getMaxResults());
        // create returns a new criteria on every call.
        assertTrue(CriteriaFactory.create(String.class) != CriteriaFactory.create(String.class));

        assertSame(eq, or.getLhs());
        assertEquals("or", or.getOp());
        assertEquals("is_null", ((PropertyExpression) or.getRhs()).getOp());
        assertEquals("company", ((PropertyExpression) or.getRhs()).getPropertyName());
        assertEquals("and", Restrictions.and(eq, eq).getOp());
        assertEquals("Ann", eq.getValue());
        assertEquals("equal", eq.getOp());
        assertEquals(1, between.getValue());
        // between keeps its low bound as the value and its high bound in getHi.
        assertEquals(9, between.getHi());
        assertEquals("between", between.getOp());
        PropertyExpression idEq = Restrictions.idEq(7L);
        // idEq has no property name and carries the id as its value.
        assertNull(idEq.getPropertyName());
        assertEquals(7L, idEq.getValue());
        List<Integer> ids = Arrays.asList(1, 2);
        // in keeps the very list it was given, not a copy.
        assertSame(ids, Restrictions.in("id", ids).getValue());
        assertEquals(">=", Restrictions.ge("amount", 3).getOp());
        assertEquals("disjunction", Restrictions.disjunction().getOp());
        assertEquals("conjunction", Restrictions.conjunction().getOp());

        assertEquals("3,7", Collections.getCommaSeperatedStringFromArray(new String[]{"3", "7"}));
        // A null array joins to an empty string.
        assertEquals("", Collections.getCommaSeperatedStringFromArray(null));
        assertTrue(Collections.isListEmpty(null));
        assertTrue(!Collections.isListEmpty(ids));
    }
}
