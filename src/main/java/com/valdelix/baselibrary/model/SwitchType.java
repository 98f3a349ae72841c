/*
 * Holds int message codes in three ranges: CB_DATA values 0 to 6, NOTIFY values from 2004 to 2023,
 * and NOTIFY_TYPE_UPDATE_FLY values 208 to 220.
 */
package com.valdelix.baselibrary.model;

public class SwitchType {

    // 拍照后下载thumb 国际标准接口
    public static final int CB_DATA_SAVE_PHOTO = 0;

    // 拍照后下载thumb 国际标准接口 失败
    public static final int CB_DATA_SAVE_PHOTO_FAIL = 1;

    // 上报流信息 国际标准接口
    public static final int CB_DATA_STREAM_INFO = 2;

    // 上报流pts 国际标准接口
    public static final int CB_DATA_PTS = 3;

    public static final int CB_DATA_REQUEST_I = 4;

    public static final int CB_DATA_HIDE_BACKGROUND = 5;

    /**
     * Ends the CB_DATA run, which covers 0 to 6 with no gaps.
     */
    public static final int CB_DATA_UPDATE_FLY_INFO = 6;


    //通知隐藏背景
    public static final int NOTIFY_HIDE_BG = 2004;

    //通知到达设置高度
    public static final int NOTIFY_TO_FLY = 2005;

    //通知已经到达最低高度
    public static final int NOTIFY_TO_LAND = 2006;

    //通知到达预定点
    public static final int NOTIFY_TO_STOP = 2007;


    /**
     * The four remote codes run from 2008 to 2011 in order.
     */
    public static final int NOTIFY_REMOTE_PHOTO = 2008;

    public static final int NOTIFY_REMOTE_RECORD = 2009;

    public static final int NOTIFY_REMOTE_RECORD_START = 2010;

    public static final int NOTIFY_REMOTE_RECORD_STOP = 2011;

    public static final int NOTIFY_HIDE_CONTENT_VIEW = 2012;

    public static final int NOTIFY_CALIBRATION = 2013;

    /**
     * NOTIFY_TO_NO_HEAD and NOTIFY_UNLOCK both equal 2014, so a receiver switching on the value
     * cannot tell them apart.
     */
    public static final int NOTIFY_TO_NO_HEAD = 2014;

    public static final int NOTIFY_UNLOCK = 2014;

    /**
     * NOTIFY_TO_REVERSE and NOTIFY_WIFI_CONNECTED both equal 2015; a switch that lists both as
     * cases will not compile.
     */
    public static final int NOTIFY_TO_REVERSE = 2015;

    public static final int NOTIFY_WIFI_CONNECTED = 2015;

    public static final int NOTIFY_WIFI_DISCONNECTED = 2016;

    public static final int NOTIFY_GO_HOME = 2017;

    //存在卡
    public static final int NOTIFY_EXIST_CARD = 2018;

    //不存在卡
    public static final int NOTIFY_NO_CARD = 2019;

    /**
     * The four format codes run from 2020 to 2023 in order, with NOTIFY_FORMAT_NO_CARD last.
     */
    public static final int NOTIFY_FORMAT_BEGIN = 2020;

    public static final int NOTIFY_FORMAT_FINISHED = 2021;

    public static final int NOTIFY_FORMAT_FAIL = 2022;

    public static final int NOTIFY_FORMAT_NO_CARD = 2023;


    /**
     * These codes start at 208, below the 2004-based NOTIFY codes and above the CB_DATA codes, so
     * the three ranges do not overlap.
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_VIDEO = 208;

    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_PHOTO = 209;

    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_STATUS = 210;


    /**
     * The flight-info codes continue the sequence from 211 to 220 without gaps.
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_STATUS = 211;

    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS = 212;

    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HEIGHT = 213;

    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_LOCATION = 214;

    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V = 215;

    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_CONTROL_V = 216;

    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_VERTICAL_SPEED = 217;

    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_LEVEL_SPEED = 218;

    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HEAD_ANGLE = 219;

    /**
     * At 220, this is the highest of the 208-based codes.
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HDOP = 220;








}
