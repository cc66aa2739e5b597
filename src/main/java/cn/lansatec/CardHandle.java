package cn.lansatec;

/**
 * 识别句柄的持有者，在 Java 层与 native 层之间传递句柄值
 */
public class CardHandle {
    private long handle;

    public long getHandle() {
        return handle;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }
}
