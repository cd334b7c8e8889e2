package com.amazon.wfm.asc;

public final class R {
    private R() {}

    public static final class id {
        private id() {}
        public static int apimageview = 2131361871;
        public static int apparentlayout = 2131361876;
        public static int approgressbar = 2131361877;
        public static int apspinner_progressbar = 2131361878;
        public static int apwebview = 2131361879;
        public static int authchallengehandleactivitywebview = 2131361883;
        public static int enrollwebview = 2131361975;
        public static int profilepickerwebview = 2131362153;
        public static int signupandenrollwebview = 2131362214;
        public static int updatephonenumberwebview = 2131362308;
        public static int updatepinpreferencewebview = 2131362309;
        public static int updatepinwebview = 2131362310;
    }

    public static final class anim {
        private anim() {}
        public static int delay_fade_anim = 2130771992;
    }

    public static final class layout {
        private layout() {}
        public static int apwebviewlayout = 2131558441;
        public static int authchallengehandleactivitylayout = 2131558442;
        public static int enrollwebviewlayout = 2131558465;
        public static int getauthenticatorresultsactivitylayout = 2131558474;
        public static int profilepickerwebviewlayout = 2131558526;
        public static int signupandenrollwebviewlayout = 2131558530;
        public static int updatephonenumberwebviewlayout = 2131558548;
        public static int updatepinpreferencewebviewlayout = 2131558549;
        public static int updatepinwebviewlayout = 2131558550;
    }

    public static final class integer {
        private integer() {}
        public static int config_maskLocaleOrientationKeyboardKeyboardHiddenLayoutDirectionScreenSize = 2131427334;
    }

    public static final class style {
        private style() {}
        public static int TransparentActivityTheme = 2131886606;
    }
}
