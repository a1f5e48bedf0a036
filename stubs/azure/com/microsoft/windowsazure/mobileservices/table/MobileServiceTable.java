// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.table;

import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;

/**
 * Remote table of a model class; the table name is the class's simple name. Used to build
 * queries.
 */
public class MobileServiceTable<E> {

    private final String tableName;

    public MobileServiceTable(Class<E> clazz) {
        this.tableName = clazz.getSimpleName();
    }

    public ExecutableQuery<E> where() {
        return new ExecutableQuery<E>(tableName);
    }
}
