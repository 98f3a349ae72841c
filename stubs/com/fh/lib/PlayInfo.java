// Stand-in for the drone camera module's SDK: the play settings it reads from these static fields.
package com.fh.lib;

public class PlayInfo {
    public static String RTSPUrl;
    public static int decodeType;
    /** Null until a drone is connected. */
    public static String deviceId;
    public static boolean mirror;
    public static String pbRecFilePath;
    public static int playType;
    public static int transMode;
    public static int udpDevType;
    public static long userID;
}
