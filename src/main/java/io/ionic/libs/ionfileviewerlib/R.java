package io.ionic.libs.ionfileviewerlib;

public final class R {
    private R() {}
    public static final class xml {
        private xml() {}
        public static int ionfileviewer_paths = 2132082695;
    }
}
