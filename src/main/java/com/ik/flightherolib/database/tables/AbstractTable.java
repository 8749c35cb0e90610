/*
 * Base for the app's tables. It keeps the database handle, a lock and a destroyed flag, and builds
 * equality WHERE clauses from SelectDataMapper pairs. It also provides SQL templates for triggers
 * that cap a table's size after each insert. Subclasses implement selectAll, insert and insertAll.
 */
package com.ik.flightherolib.database.tables;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class AbstractTable<T> {
    public static final String TIME_FIELD = "time";

    /**
     * String.format template: %1$s is the table, %2$d the row limit, %3$s the column identifying
     * rows and %4$s the ordering column. After each insert, once the table holds at least the
     * limit, the trigger deletes COUNT minus limit rows, taking those lowest in %4$s order.
     * Example with limit 50: at 51 rows the one with the smallest %4$s value is removed; at
     * exactly 50 the LIMIT is 0 and nothing is deleted.
     */
    public static final String CREATE_LIMIT_TRIGGER_SQL_TEMPLATE =
            "CREATE TRIGGER tr_%1$s_insert_limit"
            + " AFTER INSERT"
            + " ON %1$s"
            + " WHEN (SELECT COUNT(*)"
            + " FROM %1$s)>=%2$d"
            + " BEGIN "
            + " DELETE FROM %1$s WHERE"
            + " %3$s IN (SELECT %3$s FROM %1$s ORDER BY %4$s"
            + " LIMIT (SELECT COUNT(*) -"
            + " %2$d FROM %1$s));"
            + " END";

    /**
     * Takes the same arguments, but counts distinct values of %3$s and deletes every row carrying
     * the surplus keys, chosen by ordering on %4$s, so all rows sharing one key go together. With
     * limit 10 and 11 distinct keys, all rows of one key are removed.
     */
    public static final String CREATE_LIMIT_BY_KEY_TRIGGER_SQL_TEMPLATE =
            "CREATE TRIGGER tr_%1$s_insert_limit"
                    + " AFTER INSERT"
                    + " ON %1$s"
                    + " WHEN (SELECT COUNT(DISTINCT %3$s)"
                    + " FROM %1$s)>=%2$d"
                    + " BEGIN "
                    + " DELETE FROM %1$s WHERE"
                    + " %3$s IN (SELECT DISTINCT %3$s FROM %1$s ORDER BY %4$s"
                    + " LIMIT (SELECT COUNT(DISTINCT %3$s) -"
                    + " %2$d FROM %1$s));"
                    + " END";

    public static class SelectDataMapper<T> {

        public final String columnName;
        public final Object columnValue;

        public SelectDataMapper(String columnName, Object columnValue) {

            // Accepts only the listed number box types and String; a null or any other value
            // throws IllegalArgumentException. The type parameter plays no part in the mapper
            // itself.
            if (!(columnValue instanceof Byte) && !(columnValue instanceof Integer) && !(columnValue instanceof Long)
                    && !(columnValue instanceof Double) && !(columnValue instanceof Float) && !(columnValue instanceof String))

                throw new IllegalArgumentException("columnValue can be instance of such types Byte, Integer, Long, Double, Float or String");

            this.columnName = columnName;
            this.columnValue = columnValue;
        }

        public String getColumnName() {
            return columnName;
        }

        public String getColumnValue() {
            // Strings become quoted literals through sqlEscapeString; other values use toString,
            // e.g. 42 stays 42.
            if (columnValue instanceof String) {
                return DatabaseUtils.sqlEscapeString((String) columnValue);
            }
            return columnValue.toString();
        }

    }

    public final SQLiteDatabase database;
    public final Object lock;
    /**
     * Read without the lock in isDestroyed; volatile makes the write in destroy visible to other
     * threads.
     */
    public volatile boolean destroyed = false;

    public AbstractTable(SQLiteDatabase database) {
        this.database = database;
        lock = new Object();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public Object getLockObject() {
        return lock;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        // Holding the lock means destroy waits while another thread holds the monitor returned by
        // getLockObject.
        synchronized (lock) {
            destroyed = true;
        }
    }

    /**
     * create WHERE string
     *
     * @param mappers list of search parameters
     * @return string containing WHERE clause with columns and their values from mappers list
     */
    public String createWhereClause(SelectDataMapper... mappers) {
        // Mappers must be non-empty, and each pair is joined with AND as column = literal.
        // Example: (signature, 7) and (fhid, 'A') give " WHERE signature = 7 AND fhid = 'A'".
        // Column names are not escaped.
        StringBuilder sb = new StringBuilder();
        sb.append(" WHERE ");
        sb.append(mappers[0].getColumnName());
        sb.append(" = ");
        sb.append(mappers[0].getColumnValue());

        for (int i = 1; i < mappers.length; i++) {
            sb.append(" AND ").append(mappers[i].getColumnName()).append(" = ").append(mappers[i].getColumnValue());
        }

        return sb.toString();
    }

    public abstract List<? super T> selectAll(SelectDataMapper<T>... mappers);

    public abstract long insert(T item);

    public abstract long insertAll(List<T> list);

}
