// Stand-in for the Azure Mobile Apps Android client (MobileServiceList), written from the app's callers.
package com.microsoft.windowsazure.mobileservices;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The items a read returned, with the number of rows that matched its query.
 */
public class MobileServiceList<E> extends ArrayList<E> {

    private final int totalCount;

    public MobileServiceList(Collection<? extends E> items, int totalCount) {
        super(items);
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
