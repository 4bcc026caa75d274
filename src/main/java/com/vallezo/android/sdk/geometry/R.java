package com.vallezo.android.sdk.geometry;

public final class R {
    private R() {}

    public static final class dimen {
        /**
         * dp dimen
         */
        public static int angle_default_radius = 0x7f040000;
        /**
         * circle is considered if radius difference is lower than this threshold
         */
        public static int circle_oval_diff_threshold = 0x7f040001;
        /**
         * if (|P0 - P1| + |P2 - P3|) < threshold, it will correct to parallel of standard line
         */
        public static int guideline_align_threshold = 0x7f040009;
        /**
         * dp guideline extend line length for align
         */
        public static int guideline_extend_length_for_align = 0x7f04000a;
        /**
         * dp guideline extend line length for parallel
         */
        public static int guideline_extend_length_for_parallel = 0x7f04000b;
        /**
         * is near threshold to sticky
         */
        public static int guideline_near_threshold = 0x7f04000c;
        /**
         * dp guideline max sticky distance for close
         */
        public static int guideline_sticky_distance = 0x7f04000d;
        /**
         * dp guideline max sticky distance for close, for standard guideline
         */
        public static int guideline_sticky_distance_for_standards = 0x7f04000e;
        /**
         * guideline velocity threshold to guideline sticky
         */
        public static int guideline_velocity_trigger_threshold = 0x7f04000f;
        public static int line_max_mistaken_distance = 0x7f040010;
        public static int line_min_mistaken_distance = 0x7f040011;
        /**
         * line point resample spacing threshold, dp
         */
        public static int line_point_resample_spacing = 0x7f040012;
        /**
         * dp minimum spacing for resample
         */
        public static int path_resample_min_spacing = 0x7f040022;
        /**
         * default spacing for resample, dp
         */
        public static int path_resample_spacing = 0x7f040023;
        /**
         * minimum spacing between knee points for polygon detection, dp
         */
        public static int polygon_knee_point_min_spacing = 0x7f040024;
        /**
         * emphasize max side length for slice
         */
        public static int slice_max_size_screen_percent = 0x7f040025;
        /**
         * min threshold for triangle straight correct
         */
        public static int triangle_straight_min_threshold = 0x7f040026;

        private dimen() {}
    }
    public static final class fraction {
        /**
         * default angle stroke width for text, 0-1f
         */
        public static int angle_default_stroke_width = 0x7f060000;
        /**
         * text size percent for angle
         */
        public static int angle_default_text_size = 0x7f060001;
        /**
         * 0-1f for radius
         */
        public static int angle_radius_max_percent = 0x7f060002;
        /**
         * single angle radius threshold than two, 0-1f for radius
         */
        public static int angle_single_radius_max_percent = 0x7f060003;
        /**
         * percent, threshold(average radius) for circle
         */
        public static int circle_oval_diff_threshold_percent = 0x7f060004;
        /**
         * threshold to replace curly bracket max height by the image bound
         */
        public static int curly_bracket_max_height_percent = 0x7f060005;
        /**
         * threshold to align
         */
        public static int guideline_parallel_deg_threshold = 0x7f060006;
        /**
         * threshold to correct line to parallel
         */
        public static int guideline_parallel_distance_threshold = 0x7f060007;
        /**
         * mistaken degree for polygon side
         */
        public static int line_mistake_degree = 0x7f060008;
        /**
         * min penetration percent to image size of arrow width
         */
        public static int min_arrow_width_percent = 0x7f060009;
        /**
         * oval width/height diff rate
         */
        public static int oval_width_height_rate_threshold = 0x7f06000a;
        /**
         * parallel predict min limit
         */
        public static int parallel_mistaken_percent = 0x7f06000b;
        /**
         * max path resample spacing percent, 0-1f
         */
        public static int path_resample_max_spacing_percent = 0x7f06000c;
        /**
         * default path resample spacing percent, 0-1f
         */
        public static int path_resample_spacing_percent = 0x7f06000d;
        /**
         * threshold to predict pentagram
         */
        public static int pentagram_inner_point_distance_percent = 0x7f06000e;
        /**
         * len ratio mistake threshold of rhombus
         */
        public static int rhombus_edge_len_ratio_mistake_threshold = 0x7f06000f;
        /**
         * right angle correct max threshold percent(rad)
         */
        public static int right_angle_correct_max_threshold = 0x7f060010;
        /**
         * right angle correct min threshold percent(rad)
         */
        public static int right_angle_correct_min_threshold = 0x7f060011;
        /**
         * 0-1f threshold for triangle straight correct
         */
        public static int triangle_straight_threshold_percent = 0x7f060012;
        /**
         * threshold to detect turning point, (max(x or y) - min(x or y)) / width or height
         */
        public static int turning_point_threshold_percent = 0x7f060013;

        private fraction() {}
    }
    public static final class integer {
        /**
         * default threshold for check polyline book to wave line
         */
        public static int polyline_to_wave_line_threshold = 0x7f080002;
        /**
         * factor to detect wave turning point
         */
        public static int wave_line_deviation_factor = 0x7f080006;
        /**
         * factor to detect wave expectation threshold
         */
        public static int wave_line_expectation_factor = 0x7f080007;
        /**
         * min turning point count for wave book
         */
        public static int wave_line_min_turning_point_count = 0x7f080008;
        /**
         * factor to detect wave peak
         */
        public static int wave_line_peak_factor = 0x7f080009;

        private integer() {}
    }
}
