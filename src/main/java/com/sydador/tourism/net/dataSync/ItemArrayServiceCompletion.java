package com.sydador.tourism.net.dataSync;

import java.util.ArrayList;

/**
 * Callback of the local store reads: exactly one of the two methods is called, on the thread that
 * ran the read. onFail may get null.
 */
public interface ItemArrayServiceCompletion<T> {

    void onSuccess(ArrayList<T> items);

    void onFail(Exception e);
}
