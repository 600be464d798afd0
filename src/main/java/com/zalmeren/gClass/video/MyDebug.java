package com.zalmeren.gClass.video;

/**
 * Being a compile-time constant, code guarded by LOG drops out when it is false.
 */
class MyDebug {
    /**
     * If true, logging is enabled in various places.
     */
    static final boolean LOG = true;
}
