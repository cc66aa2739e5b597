/*
 * Read-only holder of a package download url and an upgrade flag string; it has no setters or
 * constructor arguments.
 */
package com.torlario.upgrade.bean;

/**
 * 网关整包升级查询结果：upgradeFlag 1 强制升级，2 非强制升级
 */
public class PlatformResourceEntity {

    private String fileUrl;
    private String upgradeFlag;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getUpgradeFlag() {
        return upgradeFlag;
    }
}
