package com.minonix.iportal.util;

public class Urls {

    /** The customer build; 0 is none of the special ones (201, 319, 329). */
    public static int TargetType = 0;

    /** 1 when the build always refreshes the advert after the client config has loaded. */
    public static int HasInitBar = 0;

    /** The portal server's address, a setting: -Diportal.server=http://host:port, this machine by default. */
    public static final String SERVER = System.getProperty("iportal.server", "http://127.0.0.1:8280");

    public static final String ClientConfig_URL = SERVER + "/mobile/clientConfig";
    public static final String Advert_URL = SERVER + "/mobile/advert";
    public static final String CheckAuth_URL = SERVER + "/mobile/checkAuth";
    public static final String RegApns_URL = SERVER + "/mobile/regApns";
    public static final String SaveErrorLog_URL = SERVER + "/mobile/saveErrorLog";
    public static final String Save_Visit_Statistic_URL = SERVER + "/mobile/saveVisitStatistic";
}
