/*
 * Holds the app's custom message permission name as a compile-time constant.
 */
package com.PelbeVan.print;

public final class Permissions {
    public static final class MessagePermission {
        public static final String MESSAGE = "com.PelbeVan.print.permission.JPUSH_MESSAGE";
    }
}
