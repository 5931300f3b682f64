/*
 * Immutable node that joins two criteria with an operator string. Either side may itself be a
 * LogicalExpression, so nested and/or trees can be built.
 */
package in.nortavan.commons.db.criteria;

/**
 * @Description: LogicalExpression, two criteria joined by "and" or "or"
 */
public class LogicalExpression implements Criterion {

    private final Criterion lhs;
    private final Criterion rhs;
    private final String op;

    public LogicalExpression(Criterion lhs, Criterion rhs, String op) {
        this.lhs = lhs;
        this.rhs = rhs;
        this.op = op;
    }

    public Criterion getLhs() {
        return lhs;
    }

    public Criterion getRhs() {
        return rhs;
    }

    public String getOp() {
        return op;
    }
}
