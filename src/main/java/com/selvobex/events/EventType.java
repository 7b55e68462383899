/*
 * Names eleven event kinds: playback, collection, music download and deletion, login, images and
 * user icon.
 */
package com.selvobex.events;

/**
 * EventType
 */
public enum EventType {
    PLAY,
    PAUSE,
    ERROR,
    COLLECTION,
   
    CANCEL_COLLECTION,
    
    DOWNLOAD_MUSIC,
    
    DOWNLOAD_COMPLATE_MUSIC,
    
    DELETE_MUSIC,

    LOGIN_SUCCESS,

    CHANGE_PLAY_IMAGE,

    USER_ICON
}
