/*
 * Loads audio entries tied to tour stops or events from the offline sync store and hands them to a
 * completion callback. Each public method builds a query with its private helper and runs it
 * synchronously through a sync table. It then narrows the rows in memory by an optional id list
 * and reports success with the rows that remain. A null request or null context skips the read and
 * reports failure. Every read goes through TourismApplication.dataSyncher's client, which has to
 * exist before any call.
 */
package com.sydador.tourism.net.dataSync.store;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.entitiesRequests.EventMediaRequest;
import com.sydador.tourism.entitiesRequests.StopMediaRequest;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.EventAudio;
import com.sydador.tourism.model.vo.StopAudio;
import com.sydador.tourism.net.dataSync.ItemArrayServiceCompletion;

import java.util.ArrayList;

public class AudioMediaStore {
    public static void getMediaFromStopId(Context context, StopMediaRequest stopMediaRequest, ItemArrayServiceCompletion<Entity> completion) {

        if (stopMediaRequest != null) {
            if (context != null) {

                final ArrayList<Entity> audioMediaList = new ArrayList<>();

                // The query below is built on the online table object only as a query builder; it
                // is executed by this sync table, so rows come from the local store.
                MobileServiceSyncTable<StopAudio> audioTable = TourismApplication.dataSyncher.getClient().getSyncTable(StopAudio.class);
                ExecutableQuery mediaQuery = queryWithStopMediaRequest(stopMediaRequest, TourismApplication.dataSyncher.getClient().getTable(StopAudio.class));

                try {
                    // get() blocks the calling thread until the local read finishes, so the
                    // callback fires on that thread before the method returns.
                    MobileServiceList<StopAudio> localAudioList = audioTable.read(mediaQuery).get();
                    for (StopAudio item : localAudioList) {
                        // Two filters stack: the query may narrow to one stop id, then this list
                        // keeps rows whose stop id it contains. Example: stopId null and stopIDs
                        // [a, b] reads every row and keeps only those for a or b; a null list
                        // keeps every row read.
                        if (stopMediaRequest.getStopIDs() != null) {
                            if (stopMediaRequest.getStopIDs().contains(item.getStopId())) {
                                audioMediaList.add(item);
                            }
                        } else {
                            audioMediaList.add(item);
                        }
                    }

                    // onSuccess runs inside the try, so an exception thrown by the callback is
                    // caught here and onFail is then called as well.
                    completion.onSuccess(audioMediaList);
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

    public static void getMediaFromEventId(Context context, EventMediaRequest eventMediaRequest, ItemArrayServiceCompletion<Entity> completion) {

        if (eventMediaRequest != null) {
            if (context != null) {

                final ArrayList<Entity> audioMediaList = new ArrayList<>();

                MobileServiceSyncTable<EventAudio> eventAudioTable = TourismApplication.dataSyncher.getClient().getSyncTable(EventAudio.class);
                ExecutableQuery mediaQuery = queryWithEventMediaRequest(eventMediaRequest, TourismApplication.dataSyncher.getClient().getTable(EventAudio.class));

                try {
                    MobileServiceList<EventAudio> localEventAudioList = eventAudioTable.read(mediaQuery).get();
                    for (EventAudio item : localEventAudioList) {
                        if (eventMediaRequest.getEventIds() != null) {
                            if (eventMediaRequest.getEventIds().contains(item.getEventId())) {
                                audioMediaList.add(item);
                            }
                        } else {
                            audioMediaList.add(item);
                        }
                    }

                    completion.onSuccess(audioMediaList);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the stop variant, this failure passes the caught exception to the
                    // callback rather than null.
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


        // With no stop id the query has no where clause and selects every row; no ordering is
        // requested, so list order is whatever the store returns.
        if (stopMediaRequest.getStopId() != null) {
            myQuery = myQuery.field("stopid").eq(stopMediaRequest.getStopId());
        }

        return myQuery;
    }

    private static ExecutableQuery queryWithEventMediaRequest(EventMediaRequest eventMediaRequest, MobileServiceTable mediaTable) {

        ExecutableQuery myQuery = mediaTable.where();

        if (eventMediaRequest.getEventId() != null) {
            myQuery = myQuery.field("eventId").eq(eventMediaRequest.getEventId());
        }

        return myQuery;
    }
}
