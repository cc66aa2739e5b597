/*
 * Permission groups passed to AndPermission.Request.permission; each array is requested together.
 */
package tech.belnevex.core.permission;

import android.Manifest;

/**
 * 权限组
 */
public final class Permission {

    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
