package com.oracle.vdc.android;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int keyboard_codes=0x7f040001;
        public static final int keyboard_countries=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int fullscreen=0x7f020000;
        public static final int keyboard=0x7f020001;
        public static final int loginbox3=0x7f020002;
        public static final int main_header_selector=0x7f020003;
        public static final int ovdc_icon=0x7f020004;
        public static final int server_button=0x7f020005;
    }
    public static final class id {
        public static final int RelativeLayout=0x7f070000;
        public static final int about=0x7f07000b;
        public static final int altButton=0x7f070021;
        public static final int connect_button=0x7f070011;
        public static final int copyright=0x7f070002;
        public static final int ctrlButton=0x7f070020;
        public static final int cursorButton=0x7f070023;
        public static final int cursorDownButton=0x7f07002a;
        public static final int cursorLeftButton=0x7f070029;
        public static final int cursorRightButton=0x7f07002b;
        public static final int cursorToolbar=0x7f070026;
        public static final int cursorUpButton=0x7f070028;
        public static final int delButton=0x7f07001e;
        public static final int disconnect=0x7f070019;
        public static final int displayPanel=0x7f07001a;
        public static final int editText=0x7f07000f;
        public static final int endButton=0x7f07002f;
        public static final int escButton=0x7f07001f;
        public static final int eulalink=0x7f070004;
        public static final int extButton=0x7f070024;
        public static final int extToolbar=0x7f07002c;
        public static final int f10Button=0x7f07003c;
        public static final int f11Button=0x7f07003d;
        public static final int f12Button=0x7f07003e;
        public static final int f1Button=0x7f070033;
        public static final int f2Button=0x7f070034;
        public static final int f3Button=0x7f070035;
        public static final int f4Button=0x7f070036;
        public static final int f5Button=0x7f070037;
        public static final int f6Button=0x7f070038;
        public static final int f7Button=0x7f070039;
        public static final int f8Button=0x7f07003a;
        public static final int f9Button=0x7f07003b;
        public static final int fnButton=0x7f070025;
        public static final int fnToolbar=0x7f070032;
        public static final int fullscreen=0x7f070017;
        public static final int gesture_webview=0x7f070006;
        public static final int gestures=0x7f070009;
        public static final int help=0x7f07000a;
        public static final int homeButton=0x7f07002e;
        public static final int imageView=0x7f07000c;
        public static final int insertButton=0x7f07002d;
        public static final int invisibleButton=0x7f070027;
        public static final int keyboard=0x7f070018;
        public static final int keyboardToolbar=0x7f07001c;
        public static final int pgdownButton=0x7f070031;
        public static final int pgupButton=0x7f070030;
        public static final int privacylink=0x7f070005;
        public static final int progressBar=0x7f07001b;
        public static final int rights=0x7f070003;
        public static final int seekBarPrefBarContainer=0x7f070015;
        public static final int seekBarPrefUnitsLeft=0x7f070014;
        public static final int seekBarPrefUnitsRight=0x7f070012;
        public static final int seekBarPrefValue=0x7f070013;
        public static final int server=0x7f07000e;
        public static final int server_button=0x7f070010;
        public static final int server_delete=0x7f070016;
        public static final int settings=0x7f070008;
        public static final int shiftButton=0x7f070022;
        public static final int tabButton=0x7f07001d;
        public static final int title=0x7f07000d;
        public static final int version=0x7f070001;
        public static final int webview=0x7f070007;
    }
    public static final class layout {
        public static final int about_dialog=0x7f030000;
        public static final int gesture_dialog=0x7f030001;
        public static final int help_dialog=0x7f030002;
        public static final int login_menu=0x7f030003;
        public static final int login_screen=0x7f030004;
        public static final int login_settings=0x7f030005;
        public static final int seek_bar_preference=0x7f030006;
        public static final int servers_menu=0x7f030007;
        public static final int session_menu=0x7f030008;
        public static final int session_screen=0x7f030009;
    }
    public static final class string {
        public static final int about=0x7f050003;
        public static final int altButton=0x7f050021;
        public static final int app_name=0x7f050000;
        public static final int automatic_detect=0x7f05001c;
        public static final int bandwidth=0x7f050017;
        public static final int cancel=0x7f050040;
        public static final int closing_session=0x7f05001e;
        public static final int connect=0x7f050007;
        public static final int connected_server=0x7f050009;
        public static final int ctrlButton=0x7f05001f;
        public static final int cursorButton=0x7f050033;
        public static final int cursorDownButton=0x7f050037;
        public static final int cursorLeftButton=0x7f050035;
        public static final int cursorRightButton=0x7f050034;
        public static final int cursorUpButton=0x7f050036;
        public static final int delButton=0x7f050023;
        public static final int delete=0x7f05000f;
        public static final int disconnect=0x7f05003e;
        public static final int disconnect_message=0x7f05003f;
        public static final int display=0x7f050011;
        public static final int done=0x7f05000b;
        public static final int dynamic_resize=0x7f050012;
        public static final int enable_dynamic_resize=0x7f050013;
        public static final int enable_fullscreen_mode=0x7f050015;
        public static final int endButton=0x7f05003a;
        public static final int escButton=0x7f050022;
        public static final int extButton=0x7f050032;
        public static final int f10Button=0x7f05002f;
        public static final int f11Button=0x7f050030;
        public static final int f12Button=0x7f050031;
        public static final int f1Button=0x7f050026;
        public static final int f2Button=0x7f050027;
        public static final int f3Button=0x7f050028;
        public static final int f4Button=0x7f050029;
        public static final int f5Button=0x7f05002a;
        public static final int f6Button=0x7f05002b;
        public static final int f7Button=0x7f05002c;
        public static final int f8Button=0x7f05002d;
        public static final int f9Button=0x7f05002e;
        public static final int fnButton=0x7f050025;
        public static final int fullscreen=0x7f050014;
        public static final int gestures=0x7f050005;
        public static final int help=0x7f050004;
        public static final int homeButton=0x7f050039;
        public static final int insertButton=0x7f050038;
        public static final int keyboard=0x7f05003d;
        public static final int keyboard_country_code=0x7f05001b;
        public static final int login_title=0x7f050002;
        public static final int mtu=0x7f050019;
        public static final int network=0x7f050016;
        public static final int ok=0x7f05001d;
        public static final int pgdownButton=0x7f05003c;
        public static final int pgupButton=0x7f05003b;
        public static final int server=0x7f050008;
        public static final int server_list_button=0x7f05000d;
        public static final int server_menu=0x7f05000a;
        public static final int servers=0x7f05000e;
        public static final int session_size=0x7f050010;
        public static final int set_bandwidth=0x7f050018;
        public static final int set_mtu=0x7f05001a;
        public static final int settings=0x7f050006;
        public static final int shiftButton=0x7f050020;
        public static final int short_app_name=0x7f050001;
        public static final int tabButton=0x7f050024;
        public static final int version=0x7f05000c;
    }
    public static final class style {
        public static final int CustomActionBar=0x7f060002;
        public static final int CustomTheme=0x7f060001;
        public static final int CustomWindowTitleBackground=0x7f060000;
        public static final int MyActionBar=0x7f060004;
        public static final int MyTheme=0x7f060003;
    }
}
