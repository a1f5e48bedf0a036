/*
 * Fetches an event's images, videos and audio with three network tasks and hands them to a
 * listener once all three have reported back. Each callback, success or failure, stores its list
 * where it has one and advances a shared counter. The callback that makes three triggers delivery,
 * with failed or empty types sent as empty lists.
 */
package com.sydador.tourism.mediaDownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.sydador.tourism.R;
import com.sydador.tourism.entitiesRequests.EventMediaRequest;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.model.vo.EventAudio;
import com.sydador.tourism.model.vo.EventImage;
import com.sydador.tourism.model.vo.EventVideo;
import com.sydador.tourism.model.vo.interfaces.IAudio;
import com.sydador.tourism.model.vo.interfaces.IImage;
import com.sydador.tourism.model.vo.interfaces.IVideo;
import com.sydador.tourism.net.dataAccess.media.FetchEventMediaTask;
import com.sydador.tourism.net.dataAccess.media.MediaFetchResult;
import com.sydador.tourism.net.dataAccess.media.MediaLoaderListener;

import java.util.ArrayList;

public class EventMediaLoader implements MediaLoaderListener {

    private static final String TAG = "EventMediaLoader";
    private ArrayList<EventImage> eventImages;
    private ArrayList<EventVideo> eventVideos;
    private ArrayList<EventAudio> eventAudios;
    private Context context;
    private Event event;
    private MediaLoadedListener listener;

    /**
     * Counts callbacks, not successes; it reaches 3 after one callback from each task.
     */
    private int mediaTypesLoaded = 0;

    public EventMediaLoader(Context context, MediaLoadedListener listener, Event event) {
        this.context = context;
        this.event = event;
        this.listener = listener;
    }

    public void load() {
        // All three tasks share this request, which carries the event's unique id, and report back
        // to this object.
        EventMediaRequest eventMediaRequest = new EventMediaRequest(event.getUniqueId());
        // One task per media type: image, video and audio
        new FetchEventMediaTask(FetchEventMediaTask.MediaType.IMAGE, eventMediaRequest, 0, this, context).execute();
        new FetchEventMediaTask(FetchEventMediaTask.MediaType.VIDEO, eventMediaRequest, 0, this, context).execute();
        new FetchEventMediaTask(FetchEventMediaTask.MediaType.AUDIO, eventMediaRequest, 0, this, context).execute();
    }

    @Override
    public void onMediaLoaded(MediaFetchResult result) {
        // Incremented before storing, so the completion check in unregisterListeners sees this
        // callback.
        mediaTypesLoaded++;
        switch (result.getMediaType()) {
            case FetchEventMediaTask.MediaType.IMAGE:
                eventImages = EventImage.getImageMediaListFromEntityList(result.getData());
                break;
            case FetchEventMediaTask.MediaType.VIDEO:
                eventVideos = EventVideo.getVideoMediaListFromEntityList(result.getData());
                break;
            case FetchEventMediaTask.MediaType.AUDIO:
                eventAudios = EventAudio.getAudioMediaListFromEntityList(result.getData());
                break;
        }
        // unregisterListeners unregisters nothing; it delivers the results once all three
        // callbacks have arrived.
        unregisterListeners();
    }

    @Override
    public void onMediaLoadingFailed(MediaFetchResult result) {
        mediaTypesLoaded++;
        // The failure result may carry no exception, so the message is logged only when one is
        // present.
        if (result.getException() != null) {
            Log.d(TAG, "Error loading media of type : " + result.getMediaType() + ". Exception : " + result.getException().getMessage());
        } else {
            Log.d(TAG, "Error loading media of type : " + result.getMediaType());
        }
        unregisterListeners();
    }

    private void unregisterListeners() {
        // Uses >= 3, so any callback after the third delivers again. Example: images succeed,
        // videos fail and audio succeeds; the third callback delivers images, audios and an empty
        // video list.
        if (mediaTypesLoaded >= 3) {
            ArrayList<IImage> images = new ArrayList<>();
            if (eventImages != null) images.addAll(eventImages);
            ArrayList<IAudio> audios = new ArrayList<>();
            if (eventAudios != null) audios.addAll(eventAudios);
            ArrayList<IVideo> videos = new ArrayList<>();
            if (eventVideos != null) videos.addAll(eventVideos);
            // The argument order is images, audios, videos, unlike the image, video, audio order
            // used when loading.
            listener.onEventMediaLoaded(images, audios, videos);
        }
    }

    private void showErrorAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.download_error));
        builder.setMessage(context.getString(R.string.event_download_error));
        builder.setCancelable(true).setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog errorDialog = builder.create();
        errorDialog.show();
    }

    /**
     * Each getter returns null until its type's callback has stored a list, and stays null for a
     * type whose fetch failed.
     */
    public ArrayList<EventImage> getEventImages() {
        return eventImages;
    }

    public ArrayList<EventVideo> getEventVideos() {
        return eventVideos;
    }

    public ArrayList<EventAudio> getEventAudios() {
        return eventAudios;
    }

    public int getMediaTypesLoaded() {
        return mediaTypesLoaded;
    }

    public interface MediaLoadedListener {
        void onEventMediaLoaded(ArrayList<IImage> images, ArrayList<IAudio> audios, ArrayList<IVideo> videos);
    }
}
