/*
 * Fetches tour stops from the offline sync store, either every stop matching a request or only the
 * stops of one circuit, then sorts, caps and delivers them to a completion callback.
 * getStopListFromRequest picks the path. A circuit id or circuit item goes through fetchPointIDs,
 * which reads circuit-stop links, gathers their stop ids into a new StopRequest and feeds it to
 * fetchStopsFromRequest. That method queries stops for the configured client id and keeps those in
 * the id list. It sorts them by distance when a location is given, or else by localized title, and
 * trims the list to the max load size. Every read blocks on get(), so callbacks fire on the
 * caller's thread.
 */
package com.sydador.tourism.net.dataSync.store;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.entitiesRequests.StopRequest;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.net.dataSync.ItemArrayServiceCompletion;
import com.sydador.tourism.utils.CalculHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StopStore {
    private static final String TAG = "StopStore";

    public static void getStopListFromRequest(final Context mainContext, final StopRequest stopRequest, final ItemArrayServiceCompletion<Entity> completion) {
        Log.i(TAG, "start getStopListFromRequest()");

        // stopRequest is dereferenced here before any null check, so a null request throws instead
        // of reaching onFail. Only when both circuit fields are null does the request query stops
        // directly.
        if (stopRequest.getCircuitID() != null || stopRequest.getCircuitItem() != null) {
            fetchPointIDs(stopRequest, mainContext, completion);
        } else {
            fetchStopsFromRequest(stopRequest, mainContext, completion);
        }
    }

    public static void fetchStopsFromRequest(StopRequest stopRequest, Context mainContext, ItemArrayServiceCompletion<Entity> completion) {
        Log.i(TAG, "start getStopListFromRequest()");

        if (stopRequest != null) {
            if (mainContext != null) {

                MobileServiceSyncTable<Stop> stopTable = TourismApplication.dataSyncher.getClient().getSyncTable(Stop.class);

                ExecutableQuery stopQuery = queryWithStopRequest(stopRequest, TourismApplication.dataSyncher.getClient().getTable(Stop.class));

                try {
                    MobileServiceList<Stop> localStopList = stopTable.read(stopQuery).get();
                    ArrayList<Stop> myList = new ArrayList<>();

                    for (Stop item : localStopList) {
                        // A null id list keeps every stop the query returned; otherwise only stops
                        // whose id is listed survive, which on the circuit path means the
                        // circuit's own stops.
                        if (stopRequest.getStopItemsIDs() != null) {
                            if (stopRequest.getStopItemsIDs().contains(item.getId())) {
                                myList.add(item);
                            }
                        } else {
                            myList.add(item);
                        }
                    }

                    // Sorting comes before the cap below, so the cap keeps the nearest or the
                    // alphabetically first stops.
                    if (stopRequest.getLocation() != null) {
                        sortStopsByLocation(myList, stopRequest.getLocation());
                    } else {
                        sortStopsByName(myList);
                    }

                    int i = 0;

                    ArrayList<Stop> myList2 = new ArrayList<>();

                    // A positive max keeps that many from the front: max 3 over 5 sorted stops
                    // keeps the first 3; zero or a negative value keeps all.
                    if (stopRequest.getMaxLoadSize() > 0) {
                        for (Stop item : myList) {
                            if (i >= stopRequest.getMaxLoadSize()) break;
                            i++;
                            myList2.add(item);
                        }
                        myList = myList2;
                    }

                    ArrayList<Entity> entityList = new ArrayList<>();

                    entityList.addAll(myList);

                    completion.onSuccess(entityList);

                } catch (Exception e) {
                    // The callback is notified before the trace prints; an exception thrown by
                    // onSuccess itself also lands here, so onFail may follow onSuccess.
                    completion.onFail(null);
                    e.printStackTrace();
                }

            } else {

                completion.onFail(null);
            }
        } else {
            completion.onFail(null);
        }
    }

    private static void fetchPointIDs(StopRequest stopRequest, Context mainContext, ItemArrayServiceCompletion<Entity> completion) {

        if (stopRequest != null) {
            if (mainContext != null) {
                MobileServiceSyncTable<CircuitStop> circuitStopTable = TourismApplication.dataSyncher.getClient().getSyncTable(CircuitStop.class);
                ExecutableQuery circuitStopQuery = circuitStopQuery(stopRequest, TourismApplication.dataSyncher.getClient().getTable(CircuitStop.class));

                try {
                    MobileServiceList<CircuitStop> localCircuitStopList = circuitStopTable.read(circuitStopQuery).get();
                    ArrayList<String> stopsID = new ArrayList<>();
                    for (CircuitStop item : localCircuitStopList) {
                        // Stop ids are collected in the order the circuit-stop rows were read; the
                        // later sort decides the final order.
                        stopsID.add(item.getStopId());
                    }

                    // The new request is built from the circuit's stop ids plus the original
                    // request's deleted-items flag, location and point id, and it carries no
                    // circuit fields.
                    StopRequest newStopRequest = new StopRequest(stopsID, stopRequest.getIncludeDeletedItems(), stopRequest.getLocation(), stopRequest.getPointID());

                    fetchStopsFromRequest(newStopRequest, mainContext, completion);
                } catch (Exception e) {
                    completion.onFail(null);
                    e.printStackTrace();
                }

            } else {
                completion.onFail(null);
            }
        } else {
            completion.onFail(null);
        }
    }

    private static ExecutableQuery circuitStopQuery(StopRequest stopRequest, MobileServiceTable circuitStopTable) {


        String circuitIdString;

        // An explicit circuit id wins over the circuit item's unique id.
        if (stopRequest.getCircuitID() != null) {
            circuitIdString = stopRequest.getCircuitID();
        } else {
            circuitIdString = stopRequest.getCircuitItem().getUniqueId();
        }

        // Circuit-stop links are limited to the configured client and the chosen circuit.
        return circuitStopTable.where().field("clientId").eq(TourismApplication.config.getServerConfig().getClientId()).and().field("circuitid").eq(circuitIdString);
    }

    private static ExecutableQuery queryWithStopRequest(StopRequest stopRequest, MobileServiceTable stopTable) {
        // Every stop query is scoped to the configured client id before any optional condition is
        // added with and().
        ExecutableQuery query = stopTable.where().field("clientId").eq(TourismApplication.config.getServerConfig().getClientId());

        if (stopRequest.getPointID() != null) {
            // A point id drops the stop whose id equals it from the results.
            query = query.and().field("id").ne(stopRequest.getPointID());
        }

        // type 4: search stops whose title starts with the requested name
        if (stopRequest.getType() == 4) {
            query = query.and().startsWith("title", stopRequest.getName());
        }

        return query;
    }

    public static void sortStopsByLocation(ArrayList<Stop> stopList, final LatLng location) {

        Collections.sort(stopList, new Comparator<Stop>() {
            @Override
            public int compare(Stop stop1, Stop stop2) {

                // Both distances are recomputed on every comparison, so sorting n stops does on
                // the order of n log n distance calculations.
                Float distance1 = CalculHandler.distanceBetweenCoordinates(stop1.getLatitude(), stop1.getLongitude(), location.latitude, location.longitude);
                Float distance2 = CalculHandler.distanceBetweenCoordinates(stop2.getLatitude(), stop2.getLongitude(), location.latitude, location.longitude);
                return distance1.compareTo(distance2);
            }
        });
    }

    public static void sortStopsByName(ArrayList<Stop> stopList) {
        Collections.sort(stopList, new Comparator<Stop>() {
            @Override
            public int compare(Stop stop1, Stop stop2) {
                // String.compareTo is case-sensitive by character code, so "Zoo" sorts before
                // "abbey"; a null localized title on stop1 throws.
                return stop1.getLocalizedTitle().compareTo(stop2.getLocalizedTitle());
            }
        });
    }
}
