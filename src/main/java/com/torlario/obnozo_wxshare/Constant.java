/*
 * Holds the app id that register and AppRegister fall back to.
 */
package com.torlario.obnozo_wxshare;

public class Constant {


    // APPID
    public static final String AppID = "YOUR_WX_APP_ID";
    //AppSecret
    public static final String AppSecret = "YOUR_WX_APP_SECRET";

}
