/*
 * Declares the database operations callers rely on: statements with positional arguments, queries
 * that return rows as maps, and manual transaction steps called in the order begin, commit, end.
 */
package com.session;

import java.util.List;
import java.util.Map;

public interface DbScope {
    void execute(String sql, Object... params);
    List<Map<String, Object>> query(String sql, Object... params);
    Map<String, Object> queryFirst(String sql, Object... params);
    long insert(String table, Object... values);
    long executeUpdate(String sql, Object... params);
    void beginTransaction();
    void endTransaction();
    void commit();
}
