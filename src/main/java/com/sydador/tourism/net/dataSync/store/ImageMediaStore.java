/*
 * Loads image entries for tour stops or events from the offline sync store, sorted by their
 * ordering value, and delivers them to a completion callback. Each public method builds its query
 * with a matching private helper and blocks on the sync table read. It keeps the rows whose owner
 * id appears in the request's optional id list and reports them. A missing request or context goes
 * straight to onFail(null) without touching the store.
 */
package com.sydador.tourism.net.dataSync.store;

import android.content.Context;
import android.util.Log;

import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.entitiesRequests.EventMediaRequest;
import com.sydador.tourism.entitiesRequests.StopMediaRequest;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.EventImage;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.net.dataSync.ItemArrayServiceCompletion;

import java.util.ArrayList;

public class ImageMediaStore {
    /**
     * Log tag used for the event-image error message.
     */
    public static final String TAG = "ImageMediaStore";

    public static void getImageMediaListFromStopId(final Context context, StopMediaRequest stopMediaRequest, ItemArrayServiceCompletion<Entity> completion) {

        if (stopMediaRequest != null) {
            if (context != null) {

                final ArrayList<Entity> imageList = new ArrayList<>();

                MobileServiceSyncTable<StopImage> imageTable = TourismApplication.dataSyncher.getClient().getSyncTable(StopImage.class);
                // The query comes from the online table's builder but is run by the sync table
                // above, so rows come from the local store.
                ExecutableQuery mediaQuery = queryWithStopMediaRequest(stopMediaRequest, TourismApplication.dataSyncher.getClient().getTable(StopImage.class));


                try {
                    // get() waits for the read, so the callback below runs on the caller's thread
                    // before this method returns.
                    MobileServiceList<StopImage> localImageList = imageTable.read(mediaQuery).get();
                    for (StopImage imageItem : localImageList) {
                        // A null id list keeps every row; otherwise rows whose stop id is absent
                        // are dropped, and the query's order survives because rows are appended in
                        // read order.
                        if (stopMediaRequest.getStopIDs() != null) {
                            if (stopMediaRequest.getStopIDs().contains(imageItem.getStopId())) {
                                imageList.add(imageItem);
                            }
                        } else {
                            imageList.add(imageItem);
                        }
                    }

                    completion.onSuccess(imageList);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The stop variant reports failure with null, so callers get no exception
                    // object here.
                    completion.onFail(null);
                }

            } else {
                completion.onFail(null);
            }
        } else {
            completion.onFail(null);
        }
    }

    public static void getImageMediaListFromEventId(final Context context, EventMediaRequest eventMediaRequest, ItemArrayServiceCompletion<Entity> completion) {

        if (eventMediaRequest != null) {
            if (context != null) {

                final ArrayList<Entity> imageList = new ArrayList<>();

                MobileServiceSyncTable<EventImage> eventImageTable = TourismApplication.dataSyncher.getClient().getSyncTable(EventImage.class);
                ExecutableQuery mediaQuery = queryWithEventMediaRequest(eventMediaRequest, TourismApplication.dataSyncher.getClient().getTable(EventImage.class));


                try {
                    MobileServiceList<EventImage> localEventImageList = eventImageTable.read(mediaQuery).get();
                    for (EventImage imageItem : localEventImageList) {
                        if (eventMediaRequest.getEventIds() != null) {
                            if (eventMediaRequest.getEventIds().contains(imageItem.getEventId())) {
                                imageList.add(imageItem);
                            }
                        } else {
                            imageList.add(imageItem);
                        }
                    }

                    completion.onSuccess(imageList);
                } catch (Exception e) {
                    // The message is logged before the stack trace; a null getMessage() appears as
                    // the text "null" in the concatenated string.
                    Log.e(TAG, "Error getting images for event. Error : " + e.getMessage());
                    e.printStackTrace();
                    completion.onFail(e);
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

        // Ordering is added whether or not a stop filter was applied, so even the unfiltered read
        // returns images sorted ascending by orderingvalue. Example: values 3, 1, 2 come back as
        // 1, 2, 3.
        myQuery = myQuery.orderBy("orderingvalue", QueryOrder.Ascending);

        return myQuery;
    }

    private static ExecutableQuery queryWithEventMediaRequest(EventMediaRequest eventMediaRequest, MobileServiceTable mediaTable) {

        ExecutableQuery myQuery = mediaTable.where();

        if (eventMediaRequest.getEventId() != null) {
            myQuery = myQuery.field("eventId").eq(eventMediaRequest.getEventId());
        }

        // The same ascending orderingvalue sort as the stop query, applied after the optional
        // eventId match.
        myQuery = myQuery.orderBy("orderingvalue", QueryOrder.Ascending);

        return myQuery;
    }
}
