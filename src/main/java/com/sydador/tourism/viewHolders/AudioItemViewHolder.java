/*
 * Binds one audio entry in a list: the title, a play button tinted with the page color, and a
 * media controller given the audio and the same color. Tapping play marks the row expanded and
 * hands the controller to the click listener. The controller's close button undoes that and stops
 * its seekbar updates. When the hosting activity's media service is playing this entry's parent
 * item, binding simulates a play tap so the row comes back expanded.
 */
package com.sydador.tourism.viewHolders;

import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.sydador.skutils.viewHolders.DefaultViewHolder;
import com.sydador.tourism.R;
import com.sydador.tourism.activities.MediaContentActivity;
import com.sydador.tourism.model.vo.interfaces.IAudio;
import com.sydador.tourism.views.CustomizedMediaController;

public class AudioItemViewHolder extends DefaultViewHolder<IAudio> {
    private boolean isExpanded=false;
    public TextView textView;
    public FloatingActionButton fab;
    public CustomizedMediaController mediaController;
    /**
     * Set by the four-argument constructor or by setListener. Both click handlers call it
     * directly, so it must be set before either button is tapped.
     */
    private MediaItemClickListener listener;
    private int pageColor;

    public AudioItemViewHolder(View itemView) {
        super(itemView);
    }
    public AudioItemViewHolder(View itemView, IAudio entity) {
        super(itemView,entity);
    }

    public AudioItemViewHolder(View itemView, IAudio entity, MediaItemClickListener listener, int pageColor) {
        super(itemView,entity);
        this.listener=listener;
        this.pageColor=pageColor;
    }

    @Override
    protected void initViews() {
        textView=(TextView)itemView.findViewById(R.id.title);
        fab=(FloatingActionButton)itemView.findViewById(R.id.play_button);
        mediaController=(CustomizedMediaController)itemView.findViewById(R.id.media_controller);
        // The item's height is only known after a layout pass. The listener copies it once and
        // then removes itself, so later layouts do not resize the controller again.
        itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // once layout is done, make the media controller match the item's height
                mediaController.getLayoutParams().height=itemView.getHeight();
                mediaController.requestLayout();
                itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void updateViews() {
        mediaController.setAudio(data);
        mediaController.setBackgroundColor(pageColor);
        textView.setText(data.getLocalizedTitle());

        fab.setBackgroundTintList(ColorStateList.valueOf(pageColor));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsExpanded(true);
                listener.onClickAudioItem(v,mediaController);
            }
        });
        mediaController.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsExpanded(false);
                listener.onClickCloseAudioItem();
                mediaController.stopUpdatingSeekbar();
            }
        });
        // Casting the context to MediaContentActivity means this holder must be bound inside that
        // activity.
        if(((MediaContentActivity)getContext()).getMediaService().isPlaying() && ((MediaContentActivity)getContext())
                .getMediaService().getCurrentAudioId().equals(data.getParentItemId())){
            fab.callOnClick();
        }
    }

    public void setListener(MediaItemClickListener listener) {
        this.listener = listener;
    }


    public boolean isExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public void setPageColor(int pageColor) {
        this.pageColor = pageColor;
    }
}
