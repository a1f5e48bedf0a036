/*
 * Callbacks for clicks on media items: images, cover photos, videos and scratch items pass the
 * clicked item, audio passes its media controller, and closing audio passes nothing.
 */
package com.sydador.tourism.viewHolders;

import android.view.View;

import com.sydador.tourism.model.vo.interfaces.IImage;
import com.sydador.tourism.model.vo.interfaces.IScratch;
import com.sydador.tourism.model.vo.interfaces.IVideo;
import com.sydador.tourism.views.CustomizedMediaController;

public interface MediaItemClickListener {
    void onClickImageItem(View view, IImage imageItem);
    void onClickCoverPhoto(View view, IImage coverPhoto);
    void onClickVideoItem(View view, IVideo videoItem);
    void onClickAudioItem(View view, CustomizedMediaController mediaController);
    void onClickCloseAudioItem();
    void onClickScratchItem(View view, IScratch scratchItem);
}
