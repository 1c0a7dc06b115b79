/*
 * Holds the house-ad settings that an app hands to Init as plain int fields, with no checks on
 * their values.
 */
package com.lanvotec.sdk;

public class EntryData {

    /** Settings of the house-ad network; the flags count as true only when 1. */
    public static class AymNetwork {
        public int intcap;
        public int intpcap;
        public int closesec;
        public int unlimit;
        public int endjump;
        public int intfail;
        public int intsucc;
    }
}
