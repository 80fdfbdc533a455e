/*
 * Holds fixed integer tables: Styleable pairs int arrays with named index constants into them, and
 * Dimen holds standalone int constants. Nothing here computes a value; correctness rests on each
 * index constant matching the entry order of its array.
 */
package app.core;

public final class StyleableIds {

    /**
     * Each array is followed by constants named ArrayName_entry whose values are zero-based
     * positions in that array, so an entry is read by position rather than by value.
     */
    public static final class Styleable {
        /**
         * Two entries, addressed by the indices 0 and 1 below.
         */
        public static final int[] CoordinatorLayout = new int[]{2130968788, 2130968959};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        /**
         * Seven entries; the indices 0 to 6 that follow track array order, so inserting or
         * reordering an entry would shift which constant reads which value.
         */
        public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130968791, 2130968792, 2130968793, 2130968837, 2130968846, 2130968847};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        /**
         * Six entries, indexed 0 to 5 in declaration order.
         */
        public static final int[] FontFamily = new int[]{2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968749};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Also six entries, indexed 0 to 5; the android_ prefixed constants take the first three
         * positions, 0 to 2, and the rest take 3 to 5.
         */
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130968742, 2130968750, 2130968751};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        /**
         * Eleven entries; RecyclerView_stackFromEnd = 10 is the last valid index, and any new
         * index must stay below the array length.
         */
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130968737, 2130968738, 2130968739, 2130968740, 2130968741, 2130968790, 2130968927, 2130968948, 2130968955};
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
    }

    /**
     * Standalone int constants rather than positions: each is used by its own value, unlike the
     * Styleable indices.
     */
    public static final class Dimen {
        public static final int compat_button_inset_horizontal_material = 2131165281;
        public static final int compat_button_inset_vertical_material = 2131165282;
        public static final int compat_button_padding_horizontal_material = 2131165283;
        public static final int compat_button_padding_vertical_material = 2131165284;
        public static final int compat_control_corner_material = 2131165285;
        /**
         * Within each name group the values run consecutively, stepping by one from
         * fastscroll_default_thickness to fastscroll_minimum_range and likewise through the
         * notification_ constants.
         */
        public static final int fastscroll_default_thickness = 2131165338;
        public static final int fastscroll_margin = 2131165339;
        public static final int fastscroll_minimum_range = 2131165340;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165365;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165366;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165367;
        public static final int notification_action_icon_size = 2131165396;
        public static final int notification_action_text_size = 2131165397;
        public static final int notification_big_circle_margin = 2131165398;
        public static final int notification_content_margin_start = 2131165399;
        public static final int notification_large_icon_height = 2131165400;
        public static final int notification_large_icon_width = 2131165401;
        public static final int notification_main_column_padding_top = 2131165402;
        public static final int notification_media_narrow_margin = 2131165403;
        public static final int notification_right_icon_size = 2131165404;
        public static final int notification_right_side_padding_top = 2131165405;
        public static final int notification_small_icon_background_padding = 2131165406;
        public static final int notification_small_icon_size_as_large = 2131165407;
        public static final int notification_subtext_size = 2131165408;
        public static final int notification_top_pad = 2131165409;
        public static final int notification_top_pad_large_text = 2131165410;
    }
}
