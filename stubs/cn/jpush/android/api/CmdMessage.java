// Stand-in for JPush's cn.jpush.android.api.CmdMessage (JPush is not served): a command result, only logged by the app.
package cn.jpush.android.api;

import java.io.Serializable;

public class CmdMessage implements Serializable {
    public int cmd;
    public int errorCode;
    public String msg;
}
