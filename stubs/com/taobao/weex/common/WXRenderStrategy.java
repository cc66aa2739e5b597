// Stand-in for Weex's render strategy enum (com.taobao.weex, not served).
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
