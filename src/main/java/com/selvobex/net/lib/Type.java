package com.selvobex.net.lib;

/**
 * http method
 */
public enum Type {
    /**
     * Declaration order fixes ordinal() and values(), so reordering changes any stored ordinals.
     */
    POST,
    GET
}
