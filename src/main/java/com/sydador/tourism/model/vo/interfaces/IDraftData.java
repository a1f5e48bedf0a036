package com.sydador.tourism.model.vo.interfaces;

/**
 * Record that stays a draft until it is published.
 */
public interface IDraftData {

    public static final String SYNC_COLUMN_IS_PUBLISHED = "published";

    public Boolean getIsPublished();

    public void setIsPublished(Boolean isPublished);
}
