package com.peldetor.cameraemployee;

public final class R {
    private R() {}
    public static final class string {
        private string() {}
        public static final int app_name = 0x7f070000;
    }
    public static final class drawable { 
        private drawable() {}
        public static final int ic_launcher = 0x7f0200a0;
    }
    public static final class style {
        private style() {}
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
    }
}
