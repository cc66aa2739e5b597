// Stand-in for Weex's nested container type (com.taobao.weex, not served).
package com.taobao.weex.ui.component;

public interface NestedContainer {
}
