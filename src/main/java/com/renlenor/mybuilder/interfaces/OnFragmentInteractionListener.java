package com.renlenor.mybuilder.interfaces;

/**
 * Implemented by the activity that hosts the news feed.
 */
public interface OnFragmentInteractionListener {
    void onMediaButtonClick();
}
