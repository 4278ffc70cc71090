/*
 * Answers whether external storage may be written, by delegating to
 * Utils.hasWriteExternalPermission.
 */
package com.fenribex.util;

import android.content.Context;

public final class PermissionsFacade {

    public static boolean isStoragePermissionsGranted(Context context) {
        return Utils.hasWriteExternalPermission(context);
    }
}
