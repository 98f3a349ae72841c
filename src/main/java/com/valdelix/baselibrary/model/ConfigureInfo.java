package com.valdelix.baselibrary.model;

import java.util.Locale;

/**
 * config info
 */

public class ConfigureInfo {

    public static String version = "1.4.4";

    public static Locale locale = Locale.getDefault();

    public static boolean mj720p = false;

    /**
     * Delay in milliseconds before EXIT_APP is posted; 0 sends it as soon as the last activity
     * stops.
     */
    public static int exitAppDelayed = 0;

    /**
     * These static fields are mutable process-wide settings, read wherever they are needed.
     */
    public static int RTSP_1080_DECODE_TYPE = 1;

    public static int RTSP_2K_DECODE_TYPE = 1;

    public static int LOG_SAVE_TYPE = 0;

    public static boolean LOG_SHOW_DELETE_ALL = true;

    public static boolean checkTcp = true;

    /**
     * The drone's address and the ports of its UDP command link and TCP data link. The system
     * property drone.ip overrides the address, so runs off the drone's network point it at this
     * machine.
     */
    public static String deviceIp = System.getProperty("drone.ip", "192.168.0.1");

    public static int udpPort = 8080;

    public static int tcpPort = 8888;

}
