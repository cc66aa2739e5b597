/*
 * Read-only holder of an offline package query result: numeric id, download url, flag string,
 * checksum and description, with no setters.
 */
package com.torlario.upgrade.web;

/**
 * 离线包升级查询结果：upgradeFlag 1 强制，2 提示，3 静默
 */
public class WebResourceEntity {

    private long offId;
    private String offUrl;
    private String upgradeFlag;
    private String md5;
    private String offDesc;

    public long getOffId() {
        return offId;
    }

    public String getOffUrl() {
        return offUrl;
    }

    public String getUpgradeFlag() {
        return upgradeFlag;
    }

    public String getMd5() {
        return md5;
    }

    public String getOffDesc() {
        return offDesc;
    }
}
