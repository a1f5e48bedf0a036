package com.sydador.tourism.model.vo.interfaces;

/**
 * Record sorted by priority before its ordering value.
 */
public interface IPrioritizedData {

    public static final String SYNC_COLUMN_PRIORITY = "priority";

    public int getPriority();

    public void setPriority(int priority);
}
