package com.pririvia.spinnerloading;

public final class R {
    public static final class attr {
        public static final int circle_color = 0x7f010153;
        public static final int circle_color_move = 0x7f010154;
    }
    public static final class drawable {
        public static final int gradient = 0x7f0200bb;
    }
    public static final class string {
        public static final int app_name = 0x7f080062;
    }
    public static final class styleable {
        public static final int[] SpinnerLoading = {
            0x7f010153, 0x7f010154
        };
        public static final int SpinnerLoading_circle_color = 0;
        public static final int SpinnerLoading_circle_color_move = 1;
    }
}
