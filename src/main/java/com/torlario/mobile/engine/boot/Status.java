/*
 * Immutable pair of a step name and result code; toString gives name:code, for example
 * deployWebResource:4.
 */
package com.torlario.mobile.engine.boot;

/**
 * 启动步骤的结果。结果码：0 完成，2 无需执行，4 失败（启动页据此结束启动）。
 */
public class Status {

    public static final int SUCCESS = 0;
    public static final int SKIP = 2;
    public static final int FAILED = 4;

    /**
     * BootManager only ever passes SUCCESS, SKIP or FAILED here.
     */
    private final String name;
    private final int resultCode;

    public Status(String name, int resultCode) {
        this.name = name;
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return name + ":" + resultCode;
    }
}
