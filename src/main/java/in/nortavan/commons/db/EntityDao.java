/*
 * Declares the data-access contract for entities: inserting, deleting, updating and reading
 * CommonsEntity objects, filtered by a Criteria, an Android SQLiteQueryBuilder or a raw SQL
 * string. Reads return lists of CommonsEntity, a single entity, a list of ids or an Android
 * Cursor. Most methods declare the checked DaoException, and many also declare reflection
 * exceptions such as NoSuchFieldException and InvocationTargetException, so callers must handle
 * those too.
 */
package in.nortavan.commons.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import in.nortavan.commons.db.bean.CommonsEntity;
import in.nortavan.commons.db.criteria.Criteria;
import in.nortavan.commons.db.exception.DaoException;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.List;

/**
 * @Description Entity Data Access Object
 */
public interface EntityDao {

    /**
     * The single-entity insert returns a long, while the list overload below returns nothing, so a
     * per-entity result is only available one entity at a time.
     */
    long add(CommonsEntity cEntity) throws DaoException, IllegalAccessException, IllegalArgumentException;
    void add(List<? extends CommonsEntity> entities) throws DaoException, IllegalAccessException, IllegalArgumentException;
    /**
     * Each delete variant returns an int and filters by id, Criteria, a list of ids, or nothing at
     * all; only the list form leaves out SQLException.
     */
    int delete(long id) throws DaoException, SQLException;
    int delete(Criteria criteria) throws DaoException, SQLException;
    int delete(List<Long> ids) throws DaoException;
    int deleteAll() throws DaoException, SQLException;
    /**
     * Returns the query result as a Cursor instead of mapped entities, and like rawQuery it does
     * not declare DaoException.
     */
    Cursor getCursor(String rawQuery) throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException;
    int modify(CommonsEntity cEntity) throws DaoException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException;
    int modify(CommonsEntity cEntity, Criteria criteria) throws DaoException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException;
    void modify(List<? extends CommonsEntity> entities) throws DaoException,
            IllegalAccessException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException;
    /**
     * Takes an explicit list of column names plus a boolean flag and returns void, unlike the
     * single-entity modify overloads, which return an int.
     */
    void modifyGivenColumn(CommonsEntity cEntity, List<String> columns, boolean isRawQueryOnly)
            throws DaoException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException;
    List<? extends CommonsEntity> rawQuery(String rawQuery)  throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException;
    List<? extends CommonsEntity> select(SQLiteQueryBuilder queryBuilder, List<String> groupBys, String having) throws DaoException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, SQLException, NoSuchFieldException;
    List<? extends CommonsEntity> select(Criteria criteria) throws DaoException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, SQLException, NoSuchFieldException;
    List<? extends CommonsEntity> selectAll() throws DaoException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, SQLException, NoSuchFieldException;
    /**
     * The element type is left as Object, so callers must cast the ids themselves.
     */
    List<? extends Object> selectAllIds(Criteria criteria) throws DaoException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, SQLException, NoSuchFieldException;
    CommonsEntity selectById(long id) throws DaoException, SQLException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException;
    CommonsEntity selectOne(Criteria criteria) throws DaoException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, SQLException, NoSuchFieldException;
}
