package com.peldalor.hellokittybubble.uc;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_banner=0x7f020000;
        public static final int app_icon=0x7f020001;
        public static final int uc_icon=0x7f020002;
        public static final int yw_1222_1d8b=0x7f020003;
    }
    public static final class id {
        public static final int edit1=0x7f060000;
        public static final int keyboard_view=0x7f060001;
    }
    public static final class layout {
        public static final int ddmain=0x7f030000;
        public static final int keyborad_preview_layout=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int UnityThemeSelector=0x7f050000;
    }
}
