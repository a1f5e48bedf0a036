/*
 * Declares an abstract Entity subtype bound to the ordering, media, media-update, title and
 * thumbnail contracts, adding no fields or logic beyond calling Entity's no-argument constructor.
 */
package com.sydador.tourism.model.vo;

import com.sydador.tourism.model.vo.interfaces.IMediaData;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;
import com.sydador.tourism.model.vo.interfaces.IOrderedData;
import com.sydador.tourism.model.vo.interfaces.IThumbnailData;
import com.sydador.tourism.model.vo.interfaces.ITitleData;

public abstract class Video extends Entity implements IOrderedData, IMediaUpdatedData, IMediaData, ITitleData, IThumbnailData {
	public Video() {
		super();
	}

}
