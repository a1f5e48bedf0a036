/*
 * Scratch media contract: the same data interfaces as audio, plus a parent item id and a
 * before-and-after pair of image URLs that can be read and set.
 */
package com.sydador.tourism.model.vo.interfaces;

import android.os.Parcelable;

import java.io.Serializable;

public interface IScratch extends IClientData,
        IOrderedData,
        IMediaUpdatedData,
        IIdentifiableData,
        IMediaData,
        ITitleData,
        ITextData,
        IReferenceData,
        Parcelable,
        Serializable {

    String getParentItemId();

    String getBeforeImageURL();

    String getAfterImageURL();

    void setBeforeImageURL(String url);

    void setAfterImageURL(String url);
}
