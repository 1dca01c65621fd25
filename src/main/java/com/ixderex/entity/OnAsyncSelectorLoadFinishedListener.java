package com.ixderex.entity;

/**
 * Listener a form control keeps for the end of an asynchronous option load.
 */
public interface OnAsyncSelectorLoadFinishedListener {
}
