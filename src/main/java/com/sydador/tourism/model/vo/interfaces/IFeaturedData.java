package com.sydador.tourism.model.vo.interfaces;

/**
 * Record that can be featured on the home screen.
 */
public interface IFeaturedData {

    public static final String SYNC_COLUMN_FEATURED = "featured";

    public Boolean getIsFeatured();

    public void setIsFeatured(Boolean featured);
}
