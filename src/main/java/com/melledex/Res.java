/*
 * Gathers the library's generated resource ids into fixed nested classes, so library code can use
 * Res.Layout, Res.Id and Res.Styleable instead of the generated R class. Each field takes its
 * value from R when its class is initialised.
 */
package com.melledex;

/**
 * The library's resource ids under the names its classes use.
 */
public class Res {
    public static class Styleable {
        /**
         * The attribute array for AATextView. The two int fields below are indexes of attributes
         * within this array.
         */
        public static final int[] AATextView = R.styleable.AATextView;
        public static final int AATextView_language = R.styleable.AATextView_language;
        public static final int AATextView_style = R.styleable.AATextView_style;
    }

    public static class Layout {
        public static final int activity_update_util = R.layout.activity_update_util;
        public static final int snackbar_util = R.layout.snackbar_util;
        public static final int toast_util = R.layout.toast_util;
    }

    public static class Id {
        public static final int tv_percent = R.id.tv_percent;
        public static final int tv_dialog_description = R.id.tv_dialog_description;
        public static final int tv_dialog_negative = R.id.tv_dialog_negative;
        public static final int tv_dialog_positive = R.id.tv_dialog_positive;
        public static final int vs = R.id.vs;
        public static final int progress = R.id.progress;
        public static final int tv = R.id.tv;
        public static final int btn = R.id.btn;
        public static final int toast_layout_root = R.id.toast_layout_root;
        public static final int textview_toast = R.id.textview_toast;
    }
}
