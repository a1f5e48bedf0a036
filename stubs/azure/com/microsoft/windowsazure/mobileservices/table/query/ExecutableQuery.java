// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.table.query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Fluent query on one table. Conditions are built as field(name).eq(value) /
 * field(name).ne(value) or startsWith(field, prefix), and two conditions must be joined with
 * and(). Every method changes this query and returns it.
 */
public class ExecutableQuery<E> implements Query {

    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private static final int EQ = 0;
    private static final int NE = 1;
    private static final int STARTS_WITH = 2;

    private static class Condition {
        final String field;
        final int operator;
        final String value;

        Condition(String field, int operator, String value) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }
    }

    private final String tableName;
    private final List<Condition> conditions = new ArrayList<>();
    private final List<String> orderFields = new ArrayList<>();
    private final List<QueryOrder> orderDirections = new ArrayList<>();
    private String pendingField;
    private boolean andPending;
    private int top = -1;
    private int skip = 0;

    public ExecutableQuery(String tableName) {
        this.tableName = tableName;
    }

    public ExecutableQuery<E> field(String fieldName) {
        checkCanAddCondition();
        pendingField = checkName(fieldName);
        return this;
    }

    public ExecutableQuery<E> eq(String value) {
        return addCondition(EQ, value);
    }

    public ExecutableQuery<E> ne(String value) {
        return addCondition(NE, value);
    }

    public ExecutableQuery<E> and() {
        if (conditions.isEmpty() || andPending || pendingField != null) {
            throw new IllegalStateException("and() must follow a complete condition");
        }
        andPending = true;
        return this;
    }

    public ExecutableQuery<E> startsWith(String fieldName, String prefix) {
        checkCanAddCondition();
        if (prefix == null) {
            throw new IllegalArgumentException("startsWith needs a prefix");
        }
        conditions.add(new Condition(checkName(fieldName), STARTS_WITH, prefix));
        andPending = false;
        return this;
    }

    public ExecutableQuery<E> orderBy(String fieldName, QueryOrder order) {
        orderFields.add(checkName(fieldName));
        orderDirections.add(order);
        return this;
    }

    @Override
    public ExecutableQuery<E> top(int top) {
        if (top < 0) {
            throw new IllegalArgumentException("top must not be negative");
        }
        this.top = top;
        return this;
    }

    @Override
    public ExecutableQuery<E> skip(int skip) {
        if (skip < 0) {
            throw new IllegalArgumentException("skip must not be negative");
        }
        this.skip = skip;
        return this;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public int getTop() {
        return top;
    }

    @Override
    public int getSkip() {
        return skip;
    }

    @Override
    public String getODataFilter() {
        checkComplete();
        if (conditions.isEmpty()) return null;
        StringBuilder filter = new StringBuilder();
        for (Condition condition : conditions) {
            if (filter.length() > 0) filter.append(" and ");
            if (condition.operator == STARTS_WITH) {
                filter.append("startswith(").append(condition.field).append(',').append(oDataLiteral(condition.value)).append(')');
            } else {
                filter.append('(').append(condition.field).append(condition.operator == EQ ? " eq " : " ne ")
                        .append(oDataLiteral(condition.value)).append(')');
            }
        }
        return filter.toString();
    }

    @Override
    public String getODataOrderBy() {
        if (orderFields.isEmpty()) return null;
        StringBuilder orderBy = new StringBuilder();
        for (int i = 0; i < orderFields.size(); i++) {
            if (i > 0) orderBy.append(',');
            orderBy.append(orderFields.get(i)).append(orderDirections.get(i) == QueryOrder.Descending ? " desc" : " asc");
        }
        return orderBy.toString();
    }

    @Override
    public String getSqlSelection() {
        checkComplete();
        if (conditions.isEmpty()) return null;
        StringBuilder selection = new StringBuilder();
        for (Condition condition : conditions) {
            if (selection.length() > 0) selection.append(" AND ");
            if (condition.operator == STARTS_WITH) {
                selection.append("substr(").append(condition.field).append(", 1, length(?)) = ?");
            } else if (condition.value == null) {
                selection.append(condition.field).append(condition.operator == EQ ? " IS NULL" : " IS NOT NULL");
            } else {
                selection.append(condition.field).append(condition.operator == EQ ? " = ?" : " != ?");
            }
        }
        return selection.toString();
    }

    @Override
    public String[] getSqlSelectionArgs() {
        List<String> args = new ArrayList<>();
        for (Condition condition : conditions) {
            if (condition.operator == STARTS_WITH) {
                args.add(condition.value);
                args.add(condition.value);
            } else if (condition.value != null) {
                args.add(condition.value);
            }
        }
        return args.toArray(new String[args.size()]);
    }

    @Override
    public String getSqlOrderBy() {
        if (orderFields.isEmpty()) return null;
        StringBuilder orderBy = new StringBuilder();
        for (int i = 0; i < orderFields.size(); i++) {
            if (i > 0) orderBy.append(", ");
            orderBy.append(orderFields.get(i)).append(orderDirections.get(i) == QueryOrder.Descending ? " DESC" : " ASC");
        }
        return orderBy.toString();
    }

    private ExecutableQuery<E> addCondition(int operator, String value) {
        if (pendingField == null) {
            throw new IllegalStateException("eq()/ne() must follow field()");
        }
        conditions.add(new Condition(pendingField, operator, value));
        pendingField = null;
        andPending = false;
        return this;
    }

    private void checkCanAddCondition() {
        if (pendingField != null) {
            throw new IllegalStateException("field() is waiting for eq()/ne()");
        }
        if (!conditions.isEmpty() && !andPending) {
            throw new IllegalStateException("and() is missing between two conditions");
        }
    }

    private void checkComplete() {
        if (pendingField != null || andPending) {
            throw new IllegalStateException("Incomplete query condition");
        }
    }

    private static String checkName(String name) {
        if (name == null || !NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("Invalid field name: " + name);
        }
        return name;
    }

    private static String oDataLiteral(String value) {
        return value == null ? "null" : "'" + value.replace("'", "''") + "'";
    }
}
