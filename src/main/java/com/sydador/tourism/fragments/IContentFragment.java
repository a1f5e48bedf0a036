package com.sydador.tourism.fragments;

/**
 * Contract for fragments that can switch their data view on and off.
 */
public interface IContentFragment {
    /**
     * Show the fragment's data view.
     */
    void showContentView();

    /**
     * Hide the fragment's data view.
     */
    void hideContentView();
}
