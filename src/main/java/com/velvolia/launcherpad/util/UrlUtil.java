package com.velvolia.launcherpad.util;

/**
 * Server addresses.
 */
public class UrlUtil {

    private static final String LAUNCHER_SERVER = "http://launcher.example/launcher/";

    /** the running lucky-draw activity */
    public static final String FINDRECOMMEND_ACTION = LAUNCHER_SERVER + "findRecommend.action";

    /** stores the user's lottery info */
    public static final String SAVELOTTERY_ACTION = LAUNCHER_SERVER + "saveLottery.action";

    /** the statistics address that LtpOperationAsyn reports clicks to */
    public static final String STATISTICS_ACTION = "http://stat.example/stat/event";
}
