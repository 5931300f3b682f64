package in.nortavan.commons.db.bean;

/**
 * @Description: base type of the entities an EntityDao stores
 */
public class CommonsEntity {
}
