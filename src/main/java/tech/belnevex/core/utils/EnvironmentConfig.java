/*
 * Holds two engine switches, device ID and process-info verification, built through the nested
 * Builder; both start true and stay true unless a setter turns them off.
 */
package tech.belnevex.core.utils;

/**
 * MADP引擎的环境配置
 */
public class EnvironmentConfig {

    private final boolean needDeviceID;
    private final boolean needVerifyProcessInfo;

    private EnvironmentConfig(Builder builder) {
        // Copies the builder's values at build time, so later setter calls on the same builder do
        // not change an instance already built.
        this.needDeviceID = builder.needDeviceID;
        this.needVerifyProcessInfo = builder.needVerifyProcessInfo;
    }

    public static class Builder {
        private boolean needDeviceID = true;
        private boolean needVerifyProcessInfo = true;

        public Builder setNeedDeviceID(boolean needDeviceID) {
            this.needDeviceID = needDeviceID;
            return this;
        }

        public Builder setNeedVerifyProcessInfo(boolean needVerifyProcessInfo) {
            this.needVerifyProcessInfo = needVerifyProcessInfo;
            return this;
        }

        public EnvironmentConfig build() {
            return new EnvironmentConfig(this);
        }
    }
}
