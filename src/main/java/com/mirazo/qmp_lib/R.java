package com.mirazo.qmp_lib;

public final class R {

    public static final class attr {
        public static final int fletBackground = 2130772025;
        public static final int fletPadding = 2130772020;
        public static final int fletPaddingBottom = 2130772024;
        public static final int fletPaddingLeft = 2130772021;
        public static final int fletPaddingRight = 2130772023;
        public static final int fletPaddingTop = 2130772022;
        public static final int fletTextAppearance = 2130772019;
    }

    public static final class color {
        public static final int btn_press_color = 2131427349;
        public static final int btn_unpress_color = 2131427350;
        public static final int dialog_bg = 2131427373;
        public static final int dialog_btn_text_color = 2131427493;
        public static final int divider_color = 2131427378;
        public static final int msg_color = 2131427412;
        public static final int text_color = 2131427496;
    }

    public static final class dimen {
        public static final int dialog_padding = 2131165248;
    }

    public static final class drawable {
        public static final int btn_press = 2130837569;
        public static final int btn_selector = 2130837572;
        public static final int btn_unpress = 2130837573;
        public static final int dialog_bg = 2130837599;
        public static final int ic_launcher = 2130837610;
        public static final int single_btn_selector = 2130837686;
        public static final int title_bg = 2130837746;
    }

    public static final class id {
        public static final int alertTitle = 2131493085;
        public static final int button1 = 2131493090;
        public static final int button2 = 2131493091;
        public static final int button3 = 2131493092;
        public static final int contentPanel = 2131493087;
        public static final int customPanel = 2131493089;
        public static final int icon = 2131492923;
        public static final int main = 2131493081;
        public static final int message = 2131493088;
        public static final int parentPanel = 2131493082;
        public static final int title_template = 2131493084;
        public static final int titleDivider = 2131493086;
        public static final int topPanel = 2131493083;
    }

    public static final class layout {
        public static final int dialog_layout = 2130903085;
        public static final int dialog_scroll_layout = 2130903086;
    }

    public static final class string {
        public static final int app_name = 2131034216;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296258;
        public static final int AppTheme = 2131296359;
        public static final int DialogWindowTitle = 2131296388;
        public static final int dialog_btn = 2131296512;
        public static final int dialog_tran = 2131296513;
        public static final int dialog_untran = 2131296514;
    }

    public static final class styleable {
        public static final int[] FloatLabeledEditText = {2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025};
        public static final int FloatLabeledEditText_fletTextAppearance = 0;
        public static final int FloatLabeledEditText_fletPadding = 1;
        public static final int FloatLabeledEditText_fletPaddingLeft = 2;
        public static final int FloatLabeledEditText_fletPaddingTop = 3;
        public static final int FloatLabeledEditText_fletPaddingRight = 4;
        public static final int FloatLabeledEditText_fletPaddingBottom = 5;
        public static final int FloatLabeledEditText_fletBackground = 6;
    }
}
