package in.nortavan.commons.db.criteria;

/**
 * @Description: Criterion
 */
public interface Criterion {
}
