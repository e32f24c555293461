package de.cydera.tempest.android;

public final class R {
    public static final class attr {
        /**
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
         * attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int font = 0x7f020071;
        /**
         * The authority of the Font Provider to be used for the request.
         * <p>May be a string value, which must be a valid string.
         */
        public static final int fontProviderAuthority = 0x7f020073;
        /**
         * The sets of hashes for the certificates the provider should be signed with. This is
         * used to verify the identity of the provider, and is only required if the provider is
         * not part of the system image. This can be a list of multiple sets of hashes to address
         * changing certificates, with the hashes for each set separated by ',', and the
         * different sets separated by ';'.
         */
        public static final int fontProviderCerts = 0x7f020074;
        /**
         * The strategy to use for fetching the fonts. If set to 'blocking' (default), the
         * request call will block until the font is fetched (up to the fontProviderFetchTimeout).
         * If set to 'async', the font will be requested and returned immediately - when the font
         * is ready, it will show up in the TextView the font was applied to. This can be forced
         * to blocking if async is set to 'false', or forced to async if
         * fontProviderFetchTimeout is set to a negative value.
         */
        public static final int fontProviderFetchStrategy = 0x7f020075;
        /**
         * The amount of time the system should wait for the font provider to
         * reply before timing out and ignoring the result.
         * <p>May be an integer value, such as "<code>100</code>".
         */
        public static final int fontProviderFetchTimeout = 0x7f020076;
        /**
         * The name of the package of the Font Provider to be used for the request.
         * <p>May be a string value, which must be a valid string.
         */
        public static final int fontProviderPackage = 0x7f020077;
        /**
         * The subset of the font provider's query language to be used for the request.
         * <p>May be a string value, which must be a valid string.
         */
        public static final int fontProviderQuery = 0x7f020078;
        /**
         * Specifying the style of this font from the provider
         */
        public static final int fontStyle = 0x7f020079;
        /**
         * Specifying the weight (boldness) of this font from the provider
         * <p>May be an integer value, such as "<code>100</code>".
         */
        public static final int fontWeight = 0x7f02007a;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f030000;
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f04003b;
        public static final int notification_icon_bg_color = 0x7f04003c;
        public static final int ripple_material_light = 0x7f040046;
        public static final int secondary_text_default_material_light = 0x7f040048;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f05004b;
        public static final int activity_vertical_margin = 0x7f05004c;
        public static final int compat_button_inset_horizontal_material = 0x7f05004d;
        public static final int compat_button_inset_vertical_material = 0x7f05004e;
        public static final int compat_button_padding_horizontal_material = 0x7f05004f;
        public static final int compat_button_padding_vertical_material = 0x7f050050;
        public static final int compat_control_corner_material = 0x7f050051;
        public static final int notification_action_icon_size = 0x7f05005c;
        public static final int notification_action_text_size = 0x7f05005d;
        public static final int notification_big_circle_margin = 0x7f05005e;
        public static final int notification_content_margin_start = 0x7f05005f;
        public static final int notification_large_icon_height = 0x7f050060;
        public static final int notification_large_icon_width = 0x7f050061;
        public static final int notification_main_column_padding_top = 0x7f050062;
        public static final int notification_media_narrow_margin = 0x7f050063;
        public static final int notification_right_icon_size = 0x7f050064;
        public static final int notification_right_side_padding_top = 0x7f050065;
        public static final int notification_small_icon_background_padding = 0x7f050066;
        public static final int notification_small_icon_size_as_large = 0x7f050067;
        public static final int notification_subtext_size = 0x7f050068;
        public static final int notification_top_pad = 0x7f050069;
        public static final int notification_top_pad_large_text = 0x7f05006a;
        public static final int space = 0x7f05006b;
    }

    public static final class drawable {
        public static final int ic_cache = 0x7f060058;
        public static final int ic_cache_attention = 0x7f060059;
        public static final int ic_cache_col = 0x7f06005a;
        public static final int ic_cache_error = 0x7f06005b;
        public static final int ic_cache_ok = 0x7f06005c;
        public static final int ic_cache_unknown = 0x7f06005d;
        public static final int ic_cache_white = 0x7f06005e;
        public static final int ic_contract = 0x7f06006f;
        public static final int ic_contract_col = 0x7f060070;
        public static final int ic_contract_error = 0x7f060071;
        public static final int ic_contract_ok = 0x7f060072;
        public static final int ic_contract_unknown = 0x7f060073;
        public static final int ic_info = 0x7f06008e;
        public static final int ic_info_col = 0x7f06008f;
        public static final int ic_launcher = 0x7f060091;
        public static final int ic_phone = 0x7f06009e;
        public static final int ic_phone_col = 0x7f06009f;
        public static final int ic_phone_error = 0x7f0600a0;
        public static final int ic_phone_ok = 0x7f0600a1;
        public static final int ic_phone_white = 0x7f0600a2;
        public static final int ic_satellite = 0x7f0600b5;
        public static final int ic_satellite_col = 0x7f0600b6;
        public static final int ic_satellite_error = 0x7f0600b7;
        public static final int ic_satellite_ok = 0x7f0600b8;
        public static final int ic_satellite_unknown = 0x7f0600b9;
        public static final int ic_server = 0x7f0600bb;
        public static final int ic_server_col = 0x7f0600bc;
        public static final int ic_server_error = 0x7f0600bd;
        public static final int ic_server_ok = 0x7f0600be;
        public static final int ic_server_unknown = 0x7f0600bf;
        public static final int ic_server_up_white = 0x7f0600c5;
        public static final int ic_stat_cydera = 0x7f0600d2;
        public static final int ic_stat_cydera_alert = 0x7f0600d3;
        public static final int ic_stat_info = 0x7f0600d4;
        public static final int ic_user = 0x7f0600fb;
        public static final int ic_user_col = 0x7f0600fc;
        public static final int ic_user_error = 0x7f0600fd;
        public static final int ic_user_ok = 0x7f0600fe;
        public static final int ic_wireless = 0x7f060101;
        public static final int ic_wireless_col = 0x7f060102;
        public static final int ic_wireless_error = 0x7f060103;
        public static final int ic_wireless_ok = 0x7f060104;
        public static final int name3d100 = 0x7f060107;
        public static final int notification_action_background = 0x7f060108;
        public static final int notification_bg = 0x7f060109;
        public static final int notification_bg_low = 0x7f06010a;
        public static final int notification_bg_low_normal = 0x7f06010b;
        public static final int notification_bg_low_pressed = 0x7f06010c;
        public static final int notification_bg_normal = 0x7f06010d;
        public static final int notification_bg_normal_pressed = 0x7f06010e;
        public static final int notification_icon_background = 0x7f06010f;
        public static final int notification_template_icon_bg = 0x7f060110;
        public static final int notification_template_icon_low_bg = 0x7f060111;
        public static final int notification_tile_bg = 0x7f060112;
        public static final int notify_panel_notification_icon_bg = 0x7f060113;
    }

    public static final class id {
        public static final int DashboardPanel = 0x7f070002;
        public static final int LinearLayout1 = 0x7f070004;
        public static final int action_container = 0x7f07000f;
        public static final int action_divider = 0x7f070011;
        public static final int action_image = 0x7f070015;
        public static final int action_settings = 0x7f070022;
        public static final int action_text = 0x7f070024;
        public static final int actions = 0x7f070025;
        public static final int async = 0x7f07002b;
        public static final int blocking = 0x7f07002d;
        public static final int buttonApp = 0x7f07002f;
        public static final int buttonButtonSpeicher = 0x7f07003c;
        public static final int buttonContract = 0x7f07003d;
        public static final int buttonInformation = 0x7f070041;
        public static final int buttonSatellite = 0x7f070047;
        public static final int buttonServer = 0x7f070048;
        public static final int buttonUser = 0x7f070056;
        public static final int buttonWireless = 0x7f070057;
        public static final int chronometer = 0x7f070064;
        public static final int editPassword = 0x7f070070;
        public static final int editTextNewPassword1 = 0x7f070075;
        public static final int editTextNewPassword2 = 0x7f070076;
        public static final int editUsername = 0x7f07007a;
        public static final int forever = 0x7f070082;
        public static final int icon = 0x7f070085;
        public static final int icon_group = 0x7f070086;
        public static final int info = 0x7f070095;
        public static final int italic = 0x7f070096;
        public static final int line1 = 0x7f07009a;
        public static final int line3 = 0x7f07009b;
        public static final int normal = 0x7f0700a6;
        public static final int notification_background = 0x7f0700a7;
        public static final int notification_main_column = 0x7f0700a8;
        public static final int notification_main_column_container = 0x7f0700a9;
        public static final int right_icon = 0x7f0700b8;
        public static final int right_side = 0x7f0700b9;
        public static final int tag_transition_group = 0x7f0700dc;
        public static final int text = 0x7f0700dd;
        public static final int text2 = 0x7f0700de;
        public static final int textView1 = 0x7f0700e3;
        public static final int textView2 = 0x7f0700e4;
        public static final int textView3 = 0x7f0700e5;
        public static final int textView4 = 0x7f0700e6;
        public static final int textView5 = 0x7f0700e7;
        public static final int textView6 = 0x7f0700e8;
        public static final int time = 0x7f070116;
        public static final int title = 0x7f070117;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f080004;
    }

    public static final class layout {
        public static final int activity_framework_management = 0x7f09001b;
        public static final int dialog_login = 0x7f09001f;
        public static final int layout_new_password = 0x7f090029;
        public static final int notification_action = 0x7f09002d;
        public static final int notification_action_tombstone = 0x7f09002e;
        public static final int notification_template_custom_big = 0x7f09002f;
        public static final int notification_template_icon_group = 0x7f090030;
        public static final int notification_template_part_chronometer = 0x7f090031;
        public static final int notification_template_part_time = 0x7f090032;
    }

    public static final class menu {
        public static final int framework_management = 0x7f0a0000;
        public static final int login = 0x7f0a0002;
        public static final int main = 0x7f0a0003;
        public static final int test1 = 0x7f0a0004;
    }

    public static final class raw {
        public static final int cydera_error = 0x7f0b0000;
        public static final int cydera_standard = 0x7f0b0001;
    }

    public static final class string {
        public static final int action_settings = 0x7f0c002c;
        public static final int app_name = 0x7f0c002f;
        public static final int hello_world = 0x7f0c0036;
        public static final int status_bar_notification_info_overflow = 0x7f0c005e;
        public static final int title_activity_framework_management = 0x7f0c005f;
        public static final int title_activity_login = 0x7f0c0060;
        public static final int title_activity_test1 = 0x7f0c0061;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f0d0005;
        public static final int AppTheme = 0x7f0d0006;
        public static final int TextAppearance_Compat_Notification = 0x7f0d00e8;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0d00e9;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0d00ea;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0d00eb;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0d00ec;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0d0154;
        public static final int Widget_Compat_NotificationActionText = 0x7f0d0155;
    }

    public static final class styleable {
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#font}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name android:font
         */
        public static final int FontFamilyFont_android_font = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fontStyle}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name android:fontStyle
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fontWeight}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name android:fontWeight
         */
        public static final int FontFamilyFont_android_fontWeight = 1;
        /**
         * <p>This symbol is the offset where the {@link de.cydera.tempest.android.R.attr#font}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name de.cydera.tempest.android:font
         */
        public static final int FontFamilyFont_font = 3;
        /**
         * <p>This symbol is the offset where the {@link de.cydera.tempest.android.R.attr#fontStyle}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name de.cydera.tempest.android:fontStyle
         */
        public static final int FontFamilyFont_fontStyle = 4;
        /**
         * <p>This symbol is the offset where the {@link de.cydera.tempest.android.R.attr#fontWeight}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name de.cydera.tempest.android:fontWeight
         */
        public static final int FontFamilyFont_fontWeight = 5;
        /**
         * <p>This symbol is the offset where the {@link de.cydera.tempest.android.R.attr#fontProviderAuthority}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name de.cydera.tempest.android:fontProviderAuthority
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        /**
         * <p>This symbol is the offset where the {@link de.cydera.tempest.android.R.attr#fontProviderCerts}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name de.cydera.tempest.android:fontProviderCerts
         */
        public static final int FontFamily_fontProviderCerts = 1;
        /**
         * <p>This symbol is the offset where the {@link de.cydera.tempest.android.R.attr#fontProviderFetchStrategy}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name de.cydera.tempest.android:fontProviderFetchStrategy
         */
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        /**
         * <p>This symbol is the offset where the {@link de.cydera.tempest.android.R.attr#fontProviderFetchTimeout}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name de.cydera.tempest.android:fontProviderFetchTimeout
         */
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        /**
         * <p>This symbol is the offset where the {@link de.cydera.tempest.android.R.attr#fontProviderPackage}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name de.cydera.tempest.android:fontProviderPackage
         */
        public static final int FontFamily_fontProviderPackage = 4;
        /**
         * <p>This symbol is the offset where the {@link de.cydera.tempest.android.R.attr#fontProviderQuery}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name de.cydera.tempest.android:fontProviderQuery
         */
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {
                0x7f020073, 0x7f020074, 0x7f020075, 0x7f020076,
                0x7f020077, 0x7f020078            };
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x7f020071,
                0x7f020079, 0x7f02007a            };
    }
}
