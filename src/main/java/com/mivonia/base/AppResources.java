package com.mivonia.base;

/**
 * Resource ids of the base library, by kind (all point at {@link R}).
 */
public final class AppResources {

    public static final class StringIds {
        public static final int networkIsNotOpen = R.string.networkIsNotOpen;
        public static final int setNetwork = R.string.setNetwork;
        public static final int define = R.string.define;
        public static final int cancel = R.string.cancel;
        public static final int exit_app = R.string.exit_app;
        public static final int exit_details = R.string.exit_details;
        public static final int rationale_camera = R.string.rationale_camera;
        public static final int read_external_storage = R.string.read_external_storage;
        public static final int mis_permission_rationale = R.string.mis_permission_rationale;
        public static final int mis_permission_dialog_title = R.string.mis_permission_dialog_title;
        public static final int mis_permission_dialog_ok = R.string.mis_permission_dialog_ok;
        public static final int mis_permission_dialog_cancel = R.string.mis_permission_dialog_cancel;
        public static final int rationale_ask_again = R.string.rationale_ask_again;
        public static final int setting = R.string.setting;
        public static final int handle = R.string.handle;
        public static final int selection = R.string.selection;
        public static final int parseError = R.string.parseError;
        public static final int wrongChoiceTips = R.string.wrongChoiceTips;
        public static final int typeError = R.string.typeError;
        public static final int networkFailure = R.string.networkFailure;
        public static final int responseTimeout = R.string.responseTimeout;
        public static final int requestTimeout = R.string.requestTimeout;
        public static final int unableToServer = R.string.unableToServer;
        public static final int networkError = R.string.networkError;
        public static final int jsonError = R.string.jsonError;
        public static final int canNotGetConnected = R.string.canNotGetConnected;
    }

    public static final class DrawableIds {
        public static final int ic_alert = R.drawable.ic_alert;
        public static final int ic_exit = R.drawable.ic_exit;
    }

    public static final class RawIds {
        public static final int beep = R.raw.beep;
        public static final int scan_error = R.raw.scan_error;
    }

    public static final class StyleIds {
        public static final int base_dialog = R.style.base_dialog;
    }

    public static final class LayoutIds {
        public static final int base_image_select = R.layout.base_image_select;
    }

    public static final class ViewIds {
        public static final int taking = R.id.taking;
        public static final int album = R.id.album;
        public static final int cancel = R.id.cancel;
        public static final int checkBox = R.id.checkBox;
    }

    public static final class layout {
        public static final int base_item_language = R.layout.base_item_language;
        public static final int base_about_us = R.layout.base_about_us;
    }

    public static final class id {
        public static final int checkBox = R.id.checkBox;
        public static final int title = R.id.title;
        public static final int versionCode = R.id.versionCode;
    }

    public static final class drawable {
        public static final int logo = R.drawable.logo;
        public static final int ic_new_version = R.drawable.ic_new_version;
    }
}
