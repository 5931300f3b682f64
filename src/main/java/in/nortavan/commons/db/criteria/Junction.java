package in.nortavan.commons.db.criteria;

/**
 * @Description: Junction, tagged "conjunction" (and) or "disjunction" (or)
 */
public class Junction implements Criterion {

    /**
     * Only the tag is kept; a Junction holds no criteria of its own.
     */
    private final String op;

    public Junction(String op) {
        this.op = op;
    }

    public String getOp() {
        return op;
    }
}
