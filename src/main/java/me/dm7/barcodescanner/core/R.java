package me.dm7.barcodescanner.core;

public final class R {

    public static final class layout {
        public final static int merge_camera_preview_view_finder = 0x7f090020;
    }

    public static final class id {
        public final static int view_finder_view = 0x7f070099;
        public final static int camera_preview = 0x7f07002e;
    }

    public static final class integer {
        public final static int viewfinder_border_length = 0x7f080005;
        public final static int viewfinder_border_width = 0x7f080006;
    }

    public static final class color {
        public final static int viewfinder_mask = 0x7f05005c;
        public final static int viewfinder_border = 0x7f05005a;
        public final static int viewfinder_laser = 0x7f05005b;
    }
}
