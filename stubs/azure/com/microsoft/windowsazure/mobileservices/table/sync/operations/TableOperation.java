// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.table.sync.operations;

/**
 * A pending local change of one item, sent to the server on push. This stand-in only pulls, so
 * no TableOperation is ever created.
 */
public interface TableOperation {

    <T> T accept(TableOperationVisitor<T> visitor) throws Throwable;

    String getTableName();

    String getItemId();
}
