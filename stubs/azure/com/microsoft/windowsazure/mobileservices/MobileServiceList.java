// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Result list of a table read.
 */
public class MobileServiceList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    public MobileServiceList(Collection<? extends E> items) {
        super(items);
    }
}
