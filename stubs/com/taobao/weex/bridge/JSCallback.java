// Stand-in for Weex's JSCallback (com.taobao.weex, not served): keeps the answer meant for the page.
package com.taobao.weex.bridge;

public class JSCallback {

    private Object answer;
    private int count;

    public void invoke(Object data) {
        answer = data;
        count++;
    }

    public void invokeAndKeepAlive(Object data) {
        invoke(data);
    }

    /** The last answer given, or null. */
    public Object getAnswer() {
        return answer;
    }

    /** How many answers were given. */
    public int getCount() {
        return count;
    }
}
