/*
 * Loads stop scratch entries from the offline sync store and passes them to a completion callback.
 * Both public methods read the StopScratch sync table with a query built by a private helper. They
 * filter the rows in memory by the request's optional id list and report success with what
 * remains. A null request or context, or any exception during the read, ends in onFail(null).
 */
package com.sydador.tourism.net.dataSync.store;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.entitiesRequests.EventMediaRequest;
import com.sydador.tourism.entitiesRequests.StopMediaRequest;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.model.vo.StopScratch;
import com.sydador.tourism.net.dataSync.ItemArrayServiceCompletion;

import java.util.ArrayList;

public class StopScratchStore {

    public static void getStopScratchListFromStopId(final Context context, StopMediaRequest stopMediaRequest, ItemArrayServiceCompletion<Entity> completion) {

        if (stopMediaRequest != null) {
            if (context != null) {

                final ArrayList<Entity> imageList = new ArrayList<>();

                MobileServiceSyncTable<StopScratch> imageTable = TourismApplication.dataSyncher.getClient().getSyncTable(StopScratch.class);
                ExecutableQuery mediaQuery = queryWithStopMediaRequest(stopMediaRequest, TourismApplication.dataSyncher.getClient().getTable(StopImage.class));


                try {
                    // get() waits for the read to finish, so the callback is invoked on the
                    // caller's thread before the method returns.
                    MobileServiceList<StopScratch> localImageList = imageTable.read(mediaQuery).get();
                    for (StopScratch imageItem : localImageList) {
                        // Rows are kept when the stop id list contains their stop id; with a null
                        // list every row read is kept. Example: stopIDs [s1] over rows for s1 and
                        // s2 leaves only the s1 row.
                        if (stopMediaRequest.getStopIDs() != null) {
                            if (stopMediaRequest.getStopIDs().contains(imageItem.getStopId())) {
                                imageList.add(imageItem);
                            }
                        } else {
                            imageList.add(imageItem);
                        }
                    }

                    // onSuccess sits inside the try, so if the callback itself throws,
                    // onFail(null) is called after it.
                    completion.onSuccess(imageList);
                } catch (Exception e) {
                    e.printStackTrace();
                    completion.onFail(null);
                }

            } else {
                completion.onFail(null);
            }
        } else {
            completion.onFail(null);
        }
    }

    public static void getStopScratchListFromEventId(final Context context, EventMediaRequest eventMediaRequest, ItemArrayServiceCompletion<Entity> completion) {

        if (eventMediaRequest != null) {
            if (context != null) {

                final ArrayList<Entity> imageList = new ArrayList<>();

                MobileServiceSyncTable<StopScratch> stopScratchTable = TourismApplication.dataSyncher.getClient().getSyncTable(StopScratch.class);
                ExecutableQuery mediaQuery = queryWithEventMediaRequest(eventMediaRequest, TourismApplication.dataSyncher.getClient().getTable(StopScratch.class));


                try {
                    // The read blocks on get(), just like the stop variant.
                    MobileServiceList<StopScratch> localEventImageList = stopScratchTable.read(mediaQuery).get();
                    for (StopScratch imageItem : localEventImageList) {
                        // With a null event id list every row read is kept; otherwise only rows
                        // whose stop id appears in that list are kept.
                        if (eventMediaRequest.getEventIds() != null) {
                            if (eventMediaRequest.getEventIds().contains(imageItem.getStopId())) {
                                imageList.add(imageItem);
                            }
                        } else {
                            imageList.add(imageItem);
                        }
                    }

                    // As in the stop variant, an exception from this callback falls into the catch
                    // and triggers onFail(null).
                    completion.onSuccess(imageList);
                } catch (Exception e) {
                    e.printStackTrace();
                    completion.onFail(null);
                }

            } else {
                completion.onFail(null);
            }
        } else {
            completion.onFail(null);
        }
    }

    private static ExecutableQuery queryWithStopMediaRequest(StopMediaRequest stopMediaRequest, MobileServiceTable mediaTable) {
        ExecutableQuery myQuery = mediaTable.where();


        if (stopMediaRequest.getStopId() != null) {
            myQuery = myQuery.field("stopid").eq(stopMediaRequest.getStopId());
        }

        // The ascending orderingvalue sort is applied after the optional stop filter, so results
        // come back sorted either way.
        myQuery = myQuery.orderBy("orderingvalue", QueryOrder.Ascending);

        return myQuery;
    }

    private static ExecutableQuery queryWithEventMediaRequest(EventMediaRequest eventMediaRequest, MobileServiceTable mediaTable) {

        ExecutableQuery myQuery = mediaTable.where();

        if (eventMediaRequest.getEventId() != null) {
            // When an event id is given it becomes an equality match on the stopid column;
            // otherwise the query only orders rows.
            myQuery = myQuery.field("stopid").eq(eventMediaRequest.getEventId());
        }

        // Same ascending sort as the stop query.
        myQuery = myQuery.orderBy("orderingvalue", QueryOrder.Ascending);

        return myQuery;
    }
}
