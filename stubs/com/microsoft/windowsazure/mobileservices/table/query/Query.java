// Stand-in for the Azure Mobile Apps Android client (Query), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.table.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A filter built as a chain: field(name) then eq/ne, startsWith(field, prefix), the words and()
 * and or() between tests, and add(q) / and(q) for a sub-query in parentheses. A read reports the
 * total count of matching rows only when includeInlineCount() was asked for, and -1 otherwise.
 *
 * The chain is kept as written and given to SQLite (local reads) and to the server as OData
 * ($filter) unchanged. Both bind AND tighter than OR, so "a and b or c and d" means
 * "(a and b) or (c and d)"; write add(q) to group otherwise.
 *
 * A null compares like OData: eq(null) matches a null column, ne(v) matches every row whose
 * column is not v, a null column included, and ne(null) matches a column that is not null.
 */
public class Query {

    private static final String AND = "and";
    private static final String OR = "or";

    // Tests (Condition), the words AND / OR, and grouped sub-queries, in the order they were added.
    private final List<Object> parts = new ArrayList<>();
    private String currentField;
    private String orderField;
    private QueryOrder order;
    private boolean inlineCount;

    private static class Condition {
        final String field;
        final String operator;
        final String value;

        Condition(String field, String operator, String value) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }
    }

    public Query field(String name) {
        currentField = name;
        return this;
    }

    public Query eq(String value) {
        return addCondition("eq", value);
    }

    public Query ne(String value) {
        return addCondition("ne", value);
    }

    public Query startsWith(String field, String prefix) {
        parts.add(new Condition(field, "startswith", prefix));
        return this;
    }

    public Query and() {
        parts.add(AND);
        return this;
    }

    public Query or() {
        parts.add(OR);
        return this;
    }

    public Query and(Query query) {
        and();
        return add(query);
    }

    public Query add(Query query) {
        parts.add(query);
        return this;
    }

    public Query orderBy(String field, QueryOrder order) {
        orderField = field;
        this.order = order;
        return this;
    }

    public Query includeInlineCount() {
        inlineCount = true;
        return this;
    }

    public boolean hasInlineCount() {
        return inlineCount;
    }

    private Query addCondition(String operator, String value) {
        if (currentField == null) {
            throw new IllegalStateException("No field named before " + operator);
        }
        parts.add(new Condition(currentField, operator, value));
        currentField = null;
        return this;
    }

    public QueryOrder getOrder() {
        return order;
    }

    /**
     * The WHERE clause for SQLite with ? for every value (added to args), or "" for no filter.
     * A field outside columns is an error.
     */
    public String toSqlWhere(Collection<String> columns, List<String> args) {
        StringBuilder sql = new StringBuilder();
        for (Object part : parts) {
            if (sql.length() > 0) {
                sql.append(' ');
            }
            if (part == AND) {
                sql.append("AND");
            } else if (part == OR) {
                sql.append("OR");
            } else if (part instanceof Query) {
                sql.append('(').append(((Query) part).toSqlWhere(columns, args)).append(')');
            } else {
                Condition c = (Condition) part;
                String col = sqlColumn(c.field, columns);
                if (c.operator.equals("startswith")) {
                    // A prefix test without LIKE, so % and _ are plain characters and case counts.
                    sql.append("substr(").append(col).append(", 1, length(?)) = ?");
                    args.add(c.value);
                    args.add(c.value);
                } else if (c.operator.equals("eq")) {
                    if (c.value == null) {
                        sql.append(col).append(" IS NULL");
                    } else {
                        sql.append(col).append(" = ?");
                        args.add(c.value);
                    }
                } else {
                    if (c.value == null) {
                        sql.append(col).append(" IS NOT NULL");
                    } else {
                        sql.append('(').append(col).append(" IS NULL OR ").append(col).append(" <> ?)");
                        args.add(c.value);
                    }
                }
            }
        }
        return sql.toString();
    }

    /**
     * The ORDER BY clause for SQLite, or "" when no order was asked for.
     */
    public String toSqlOrderBy(Collection<String> columns) {
        if (orderField == null) {
            return "";
        }
        return " ORDER BY " + sqlColumn(orderField, columns) + (order == QueryOrder.Descending ? " DESC" : " ASC");
    }

    /**
     * The same filter as OData text for the server's $filter, or "" for no filter.
     */
    public String toODataFilter() {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            if (text.length() > 0) {
                text.append(' ');
            }
            if (part == AND || part == OR) {
                text.append((String) part);
            } else if (part instanceof Query) {
                text.append('(').append(((Query) part).toODataFilter()).append(')');
            } else {
                Condition c = (Condition) part;
                if (c.operator.equals("startswith")) {
                    text.append("startswith(").append(c.field).append(',').append(oDataValue(c.value)).append(')');
                } else {
                    text.append(c.field).append(' ').append(c.operator).append(' ').append(oDataValue(c.value));
                }
            }
        }
        return text.toString();
    }

    /**
     * The OData $orderby text, or null when no order was asked for.
     */
    public String toODataOrderBy() {
        if (orderField == null) {
            return null;
        }
        return orderField + (order == QueryOrder.Descending ? " desc" : " asc");
    }

    private static String sqlColumn(String field, Collection<String> columns) {
        if (field == null || !columns.contains(field)) {
            throw new IllegalArgumentException("The table has no column " + field);
        }
        return "\"" + field.replace("\"", "\"\"") + "\"";
    }

    private static String oDataValue(String value) {
        if (value == null) {
            return "null";
        }
        return "'" + value.replace("'", "''") + "'";
    }
}
