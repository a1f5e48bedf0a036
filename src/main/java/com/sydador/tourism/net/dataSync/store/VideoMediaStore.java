/*
 * Loads video entries for tour stops or events from the offline sync store and hands them to a
 * completion callback. Each public method builds a query with its private helper and reads the
 * sync table synchronously. It keeps the rows whose owner id is in the request's optional id list,
 * logs each row's media URL, and reports success. A null request or context, or any exception,
 * ends in onFail(null).
 */
package com.sydador.tourism.net.dataSync.store;

import android.content.Context;
import android.util.Log;

import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.entitiesRequests.EventMediaRequest;
import com.sydador.tourism.entitiesRequests.StopMediaRequest;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.EventVideo;
import com.sydador.tourism.model.vo.StopVideo;
import com.sydador.tourism.net.dataSync.ItemArrayServiceCompletion;

import java.util.ArrayList;

public class VideoMediaStore {

    public static void getVideoMediaListFromStopId(final Context context, StopMediaRequest stopMediaRequest, ItemArrayServiceCompletion<Entity> completion) {

        if (stopMediaRequest != null) {
            if (context != null) {

                final ArrayList<Entity> videoMediaList = new ArrayList<>();

                MobileServiceSyncTable<StopVideo> videoTable = TourismApplication.dataSyncher.getClient().getSyncTable(StopVideo.class);
                // The query is built on the online table object but executed by the sync table
                // above, so rows come from the local store.
                ExecutableQuery mediaQuery = queryWithStopMediaRequest(stopMediaRequest, TourismApplication.dataSyncher.getClient().getTable(StopVideo.class));


                try {
                    // get() blocks until the read completes, so the callback runs on the caller's
                    // thread before the method returns.
                    MobileServiceList<StopVideo> localVideoList = videoTable.read(mediaQuery).get();
                    for (StopVideo item : localVideoList) {
                        // Example: stopIDs [a] over rows for a and b keeps only the a row; a null
                        // list keeps both.
                        if (stopMediaRequest.getStopIDs() != null) {
                            if (stopMediaRequest.getStopIDs().contains(item.getStopId())) {
                                videoMediaList.add(item);
                            }
                        } else {
                            videoMediaList.add(item);
                        }
                        // The URL is logged for every row read, including rows the filter just
                        // dropped.
                        Log.d("Video Store", item.getMediaURL());
                    }

                    // onSuccess runs inside the try, so an exception thrown by the callback leads
                    // to onFail(null) as well.
                    completion.onSuccess(videoMediaList);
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

    public static void getVideoMediaListFromEventId(final Context context, EventMediaRequest eventMediaRequest, ItemArrayServiceCompletion<Entity> completion) {

        if (eventMediaRequest != null) {
            if (context != null) {

                final ArrayList<Entity> videoList = new ArrayList<>();

                MobileServiceSyncTable<EventVideo> eventVideoTable = TourismApplication.dataSyncher.getClient().getSyncTable(EventVideo.class);
                ExecutableQuery mediaQuery = queryWithEventMediaRequest(eventMediaRequest, TourismApplication.dataSyncher.getClient().getTable(EventVideo.class));


                try {
                    MobileServiceList<EventVideo> localEventVideoList = eventVideoTable.read(mediaQuery).get();
                    for (EventVideo item : localEventVideoList) {
                        if (eventMediaRequest.getEventIds() != null) {
                            // Only rows whose event id is in the list are kept, unless the list is
                            // null.
                            if (eventMediaRequest.getEventIds().contains(item.getEventId())) {
                                videoList.add(item);
                            }
                        } else {
                            videoList.add(item);
                        }
                        Log.d("Video Store", item.getMediaURL());
                    }

                    completion.onSuccess(videoList);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the audio and image event variants, this failure passes null rather
                    // than the exception.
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


        // Without a stop id the query matches all rows; no ordering is requested, unlike the image
        // store's queries.
        if (stopMediaRequest.getStopId() != null) {
            myQuery = myQuery.field("stopid").eq(stopMediaRequest.getStopId());
        }

        return myQuery;
    }

    private static ExecutableQuery queryWithEventMediaRequest(EventMediaRequest eventMediaRequest, MobileServiceTable mediaTable) {

        ExecutableQuery myQuery = mediaTable.where();

        if (eventMediaRequest.getEventId() != null) {
            // The event column is eventId here, matched by equality only when the request carries
            // an event id.
            myQuery = myQuery.field("eventId").eq(eventMediaRequest.getEventId());
        }

        return myQuery;
    }
}
