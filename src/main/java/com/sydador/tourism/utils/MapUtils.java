/*
 * Helpers for a GoogleMap: drawing a circuit as a 15-pixel polyline, moving the camera to a stop
 * or a position, and switching the map type either directly or through a single-choice dialog.
 * Each method acts only on the map passed in and keeps no state beyond two constants.
 */
package com.sydador.tourism.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Stop;

import java.util.ArrayList;

public class MapUtils {

    private static final String TAG = "MapUtils";
    private static final int SCROLL_ANIMATION_DURATION = 500; // 0.5 Seconds

    public static void drawCircuitPath(Context ctx, GoogleMap map, ArrayList<LatLng> circuit) {

        // Draw Circuit path on Map
        PolylineOptions option = new PolylineOptions();
        // The color comes from the app's colorPrimaryDark resource, resolved through the given
        // context.
        int color = ContextCompat.getColor(ctx, R.color.colorPrimaryDark);
        option.color(color);
        option.width(15);
        // Points are joined in list order, so the list must already follow the circuit's route.
        option.addAll(circuit);
        map.addPolyline(option);
    }

    public static void drawCircuitPath(GoogleMap map, ArrayList<LatLng> circuit, String colorPass, String colorSelected){

        PolylineOptions line = new PolylineOptions();
        //get polyline color of the track
        String colorSelection;
        // colorSelected wins when it is non-empty, otherwise colorPass is used; for example,
        // colorSelected "" with colorPass "#FF0000" draws red. A malformed chosen string makes
        // parseColor throw before anything is drawn.
        if(colorSelected != null && !colorSelected.isEmpty()){
            colorSelection = colorSelected;
        } else {
            colorSelection = colorPass;
        }

        Log.e("Color", "Display " + colorPass + " colorChosen " + colorSelection);
        int colorPassed = Color.parseColor(colorSelection);

        line.color(colorPassed);
        line.width(15);
        //add location point of you circuit to polyline
        line.addAll(circuit);
        map.addPolyline(line);
    }

    // run when user chooses a stop in the list
    public static void scrollMapToStopSelected(GoogleMap map, Stop selectedStop, GoogleMap.CancelableCallback cb) {

        // newLatLng changes only the target, so zoom, tilt and bearing stay as they are. cb
        // receives onFinish or onCancel when the 500 ms animation ends or is interrupted.
        map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(selectedStop.getLatitude(), selectedStop.getLongitude())),
                SCROLL_ANIMATION_DURATION, cb);
    }

    public static void updateCameraOnPosition(GoogleMap map, LatLng current, int zoom) {

        // Bearing 0 faces north, and moveCamera jumps to the position without animation.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(current)
                .zoom(zoom)
                .bearing(0)
                .build();

        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public static void toggleMapLayer(GoogleMap map) {
        // Only normal switches to satellite; any other type, terrain included, switches back to
        // normal.
        map.setMapType((map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
    }

    public static AlertDialog showMapLayerDialog(Activity activity, final GoogleMap map) {

        // Integer value of the map type. -1 because the first item is index 0,
        // while Normal map type = 1 (Satellite = 2, Terrain = 3).
        int checkedItem = map.getMapType() - 1;

        // MAP_TYPE_NONE (0) gives -1, which leaves no item checked. Positions 0 to 2 must follow
        // the order of R.array.map_types for the mapping in onClick to pick the right type.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.map_type)
                .setSingleChoiceItems(R.array.map_types, checkedItem, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int selectedItem) {
                        // Any other position leaves the map type unchanged but still dismisses the
                        // dialog.
                        switch (selectedItem) {
                            case 0:
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                break;
                            case 1:
                                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                break;
                            case 2:
                                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                break;
                        }
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        // The dialog is already showing when it is returned, so callers get it only to dismiss it
        // or keep a reference to it.
        dialog.show();
        return dialog;
    }
}
