// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.table.query;

/**
 * A table query: conditions, ordering and paging. The OData and SQL forms are what the sync
 * table sends to the server and runs on the local store.
 */
public interface Query {

    Query top(int top);

    Query skip(int skip);

    String getTableName();

    /** Row count limit, or -1 when none was set. */
    int getTop();

    /** Rows to skip, or 0 when none was set. */
    int getSkip();

    /** OData $filter text, or null without conditions. */
    String getODataFilter();

    /** OData $orderby text, or null when the query does not order. */
    String getODataOrderBy();

    /** SQL selection with "?" placeholders, or null without conditions. */
    String getSqlSelection();

    /** Values for the placeholders of getSqlSelection(). */
    String[] getSqlSelectionArgs();

    /** SQL ORDER BY text, or null when the query does not order. */
    String getSqlOrderBy();
}
