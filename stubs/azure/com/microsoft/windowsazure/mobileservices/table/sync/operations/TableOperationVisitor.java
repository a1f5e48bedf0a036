// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.table.sync.operations;

/**
 * Visitor over pending table operations, producing a T per operation. This stand-in only pulls,
 * so no operation is ever queued or visited.
 */
public interface TableOperationVisitor<T> {
}
