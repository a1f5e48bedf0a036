// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

/**
 * Type of a local store column. Dates are kept as the ISO 8601 text the server sends, booleans
 * as 1/0.
 */
public enum ColumnDataType {
    Boolean, Real, Integer, String, Date, DateTimeOffset, Other
}
