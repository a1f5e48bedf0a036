// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.table.query;

/**
 * Sort direction of ExecutableQuery.orderBy.
 */
public enum QueryOrder {
    Ascending, Descending
}
