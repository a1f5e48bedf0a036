/*
 * Fetches one stop's media as four requests, one per type, and hands the combined lists to a
 * MediaLoadedListener once all four have answered. Every answer, success or failure, increments
 * mediaTypesLoaded; successful ones convert the fetched entity data into typed lists kept in
 * fields. When the count reaches four, unregisterListeners copies those lists into interface-typed
 * lists, passing empty ones for types that have none, and calls the listener. The counter is never
 * reset, so one instance serves one load call.
 */
package com.sydador.tourism.mediaDownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.sydador.tourism.R;
import com.sydador.tourism.entitiesRequests.StopMediaRequest;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.StopAudio;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.model.vo.StopScratch;
import com.sydador.tourism.model.vo.StopVideo;
import com.sydador.tourism.model.vo.interfaces.IAudio;
import com.sydador.tourism.model.vo.interfaces.IImage;
import com.sydador.tourism.model.vo.interfaces.IScratch;
import com.sydador.tourism.model.vo.interfaces.IVideo;
import com.sydador.tourism.net.dataAccess.media.FetchStopMediaTask;
import com.sydador.tourism.net.dataAccess.media.MediaFetchResult;
import com.sydador.tourism.net.dataAccess.media.MediaLoaderListener;

import java.util.ArrayList;

public class StopMediaLoader implements MediaLoaderListener {
    private static final String TAG = "StopMediaLoader";

    private MediaLoadedListener listener;
    private Context context;

    private Stop stop;

    private ArrayList<StopImage> stopImages;
    private ArrayList<StopVideo> stopVideos;
    private ArrayList<StopAudio> stopAudios;
    private ArrayList<StopScratch> stopScratches;

    /**
     * Counts answers of both kinds out of the four requests started in load.
     */
    private int mediaTypesLoaded = 0;

    public StopMediaLoader(Context context, MediaLoadedListener listener, Stop stop) {
        this.context = context;
        this.stop = stop;
        this.listener = listener;
    }


    public void load() {

        // The same request object is shared by all four tasks.
        StopMediaRequest request = new StopMediaRequest(stop.getUniqueId());

        // One task per media type: image, video, audio and scratch
        new FetchStopMediaTask(FetchStopMediaTask.MediaType.IMAGE, request, 0, this, context).execute();
        new FetchStopMediaTask(FetchStopMediaTask.MediaType.VIDEO, request, 0, this, context).execute();
        new FetchStopMediaTask(FetchStopMediaTask.MediaType.AUDIO, request, 0, this, context).execute();
        new FetchStopMediaTask(FetchStopMediaTask.MediaType.SCRATCH, request, 0, this, context).execute();


    }

    @Override
    public void onMediaLoaded(MediaFetchResult result) {
        // Counted before the switch, so an answer whose type matches no case still counts toward
        // four and leaves every list as it was.
        mediaTypesLoaded++;
        switch (result.getMediaType()) {
            case FetchStopMediaTask.MediaType.IMAGE:
                // A later answer of the same type would replace this list.
                stopImages = StopImage.getImageMediaListFromEntityList(result.getData());
                break;
            case FetchStopMediaTask.MediaType.VIDEO:
                stopVideos = StopVideo.getVideoMediaListFromEntityList(result.getData());
                break;

            case FetchStopMediaTask.MediaType.AUDIO:
                stopAudios = StopAudio.getAudioMediaListFromEntityList(result.getData());
                break;

            case FetchStopMediaTask.MediaType.SCRATCH:
                stopScratches = StopScratch.getScratchMediaListFromEntityList(result.getData());
                break;

        }
        unregisterListeners();
    }

    @Override
    public void onMediaLoadingFailed(MediaFetchResult result) {
        // A failure must still count, or the listener would never be called; that type's list
        // stays null and is delivered empty.
        mediaTypesLoaded++;
        if (result.getException() != null) {
            Log.d(TAG, "Error loading media of type : " + result.getMediaType() + ". Exception : " + result.getException().getMessage());
        } else {
            Log.d(TAG, "Error loading media of type : " + result.getMediaType());
        }
        unregisterListeners();
    }

    private void unregisterListeners() {
        // Example: image, video and scratch succeed and audio fails; the fourth answer makes the
        // count four, and the listener gets three converted lists and an empty audio list.
        if (mediaTypesLoaded >= 4) {
            // a media type whose loading failed leaves its list unset
            ArrayList<IImage> images = new ArrayList<>();
            if (stopImages != null) {
                images.addAll(stopImages);
            }
            ArrayList<IAudio> audios = new ArrayList<>();
            if (stopAudios != null) {
                audios.addAll(stopAudios);
            }
            ArrayList<IVideo> videos = new ArrayList<>();
            if (stopVideos != null) {
                videos.addAll(stopVideos);
            }
            ArrayList<IScratch> scratches = new ArrayList<>();
            if (stopScratches != null) {
                scratches.addAll(stopScratches);
            }
            // The listener receives new lists, so adding to or removing from them leaves the
            // fields returned by the getters unchanged.
            listener.onStopMediaLoaded(images, audios, videos, scratches);
        }

    }

    private void showErrorAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.download_error))
                .setMessage(context.getString(R.string.stop_download_error))
                .setCancelable(true)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public interface MediaLoadedListener {
        void onStopMediaLoaded(ArrayList<IImage> images, ArrayList<IAudio> audios, ArrayList<IVideo> videos, ArrayList<IScratch> scratches);
    }

    /**
     * Returns null until the image answer has arrived, and stays null if that fetch failed.
     */
    public ArrayList<StopImage> getStopImages() {
        return stopImages;
    }

    public ArrayList<StopVideo> getStopVideos() {
        return stopVideos;
    }

    public ArrayList<StopAudio> getStopAudios() {
        return stopAudios;
    }

    public ArrayList<StopScratch> getStopScratches() {
        return stopScratches;
    }

    /**
     * Reaches four once every request has answered; each answer after that would call the listener
     * again.
     */
    public int getMediaTypesLoaded() {
        return mediaTypesLoaded;
    }
}
