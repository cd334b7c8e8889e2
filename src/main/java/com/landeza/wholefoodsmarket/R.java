package com.landeza.wholefoodsmarket;

/** @noinspection ALL*/
public final class R {
    private R() {
    }

    public static final class color {
        public static int accentBlue=2131099673;
        public static int avocado=2131099678;
        public static int chard=2131099695;
        public static int colorPrimary=2131099697;
        public static int colorPrimaryDark=2131099698;
        public static int colorPush=2131099699;
        public static int errorRed=2131099753;
        public static int green=2131099758;
        public static int kale=2131099761;
        public static int localRed=2131099762;
        public static int moss=2131099803;
        public static int mushroom=2131099855;
        public static int navBarShadow=2131099856;
        public static int oyster=2131099859;
        public static int primeBlue=2131099868;
        public static int spoon=2131099876;
        public static int squidInk=2131099877;
        public static int successGreen=2131099878;
        public static int tahini=2131099885;
        public static int tan=2131099886;
        public static int wfmWhite=2131099891;
        public static int white=2131099892;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin=2131165263;
        public static int activity_vertical_margin=2131165264;
        public static int design_bottom_navigation_active_icon_size=2131165279;
        public static int design_bottom_navigation_active_text_size=2131165282;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int account_icon=2131230812;
        public static int account_icon_on=2131230813;
        public static int account_white_icon=2131230814;
        public static int android_notification_image=2131230815;
        public static int back_icon=2131230818;
        public static int bg_copy=2131230819;
        public static int caret_down=2131230828;
        public static int carrot_snap_icon=2131230829;
        public static int cart_count_badge=2131230830;
        public static int cart_icon=2131230831;
        public static int catering_img=2131230832;
        public static int divider=2131230857;
        public static int ds_account_icon=2131230858;
        public static int error_page_button=2131230859;
        public static int exit=2131230860;
        public static int external_link_icon=2131230861;
        public static int first_time_ux_pqrc=2131230862;
        public static int forced_app_update_bg=2131230863;
        public static int groceries_img=2131230866;
        public static int header_back_icon=2131230867;
        public static int home_icon=2131230868;
        public static int home_icon_on=2131230869;
        public static int ic_launcher=2131230872;
        public static int ic_push=2131230880;
        public static int order_icon=2131230914;
        public static int order_icon_on=2131230915;
        public static int prime_code_icon=2131230916;
        public static int prime_code_icon_on=2131230917;
        public static int products_icon=2131230918;
        public static int products_icon_on=2131230919;
        public static int rectangle=2131230920;
        public static int rounded_button_accent=2131230921;
        public static int rounded_button_avocado=2131230922;
        public static int rounded_button_chard=2131230923;
        public static int rounded_button_kale=2131230924;
        public static int rounded_button_stroke=2131230925;
        public static int rounded_button_tan=2131230926;
        public static int rounded_button_white=2131230927;
        public static int s2u_img=2131230928;
        public static int savings_icon=2131230929;
        public static int savings_icon_on=2131230930;
        public static int selector_account=2131230931;
        public static int selector_bottombar_item=2131230932;
        public static int selector_home=2131230933;
        public static int selector_order=2131230934;
        public static int selector_products=2131230935;
        public static int selector_savings=2131230936;
        public static int selector_shopping_list=2131230937;
        public static int shopping_list_error_bg=2131230938;
        public static int shopping_list_icon=2131230939;
        public static int shopping_list_icon_on=2131230940;
        public static int small_account_white_icon=2131230941;
        public static int small_external_link_icon=2131230942;
        public static int wfm_logo=2131230946;
        public static int wfm_logo_light=2131230947;
        public static int wfm_splash=2131230948;
        public static int wfmoa_img=2131230949;

        private drawable() {
        }
    }

    public static final class font {
        public static int circular_std=2131296256;
        public static int circular_std_black=2131296257;
        public static int circular_std_black_italic=2131296258;
        public static int circular_std_bold=2131296259;
        public static int circular_std_bold_italic=2131296260;
        public static int circular_std_book=2131296261;
        public static int circular_std_book_italic=2131296262;
        public static int circular_std_medium=2131296263;
        public static int circular_std_medium_italic=2131296264;
        public static int corda=2131296265;
        public static int corda_bold=2131296266;
        public static int corda_bold_italic=2131296267;
        public static int corda_extra_light=2131296268;
        public static int corda_extra_light_italic=2131296269;
        public static int corda_italic=2131296270;
        public static int corda_light=2131296271;
        public static int corda_light_italic=2131296272;
        public static int corda_medium=2131296273;
        public static int corda_medium_italic=2131296274;
        public static int corda_regular=2131296275;

        private font() {
        }
    }

    public static final class id {
        public static int accountButton=2131361840;
        public static int account_button=2131361841;
        public static int account_stack=2131361842;
        public static int app_update_button=2131361872;
        public static int app_update_message=2131361873;
        public static int app_update_title=2131361874;
        public static int app_update_wfm_logo=2131361875;
        public static int backButton=2131361888;
        public static int back_button=2131361889;
        public static int cartButton=2131361900;
        public static int cartCountLabel=2131361901;
        public static int catering_description=2131361902;
        public static int catering_ingress=2131361903;
        public static int catering_link=2131361904;
        public static int catering_title=2131361905;
        public static int ds_description=2131361963;
        public static int ds_ingress=2131361964;
        public static int ds_link=2131361965;
        public static int ds_new_tag=2131361966;
        public static int ds_title=2131361967;
        public static int fragment_container=2131361994;
        public static int got_it_btn=2131362001;
        public static int groceries_description=2131362004;
        public static int groceries_link=2131362005;
        public static int groceries_title=2131362006;
        public static int grocery_ingress=2131362007;
        public static int header=2131362012;
        public static int indicator=2131362025;
        public static int middleContainer=2131362067;
        public static int modal_container=2131362069;
        public static int modal_fragment=2131362070;
        public static int navigation=2131362102;
        public static int no_network_button=2131362110;
        public static int no_network_header=2131362111;
        public static int no_network_text=2131362112;
        public static int no_network_wfm_logo=2131362113;
        public static int notification_permission_button1=2131362119;
        public static int notification_permission_button2=2131362120;
        public static int order=2131362123;
        public static int order_groceries_description=2131362124;
        public static int order_groceries_details=2131362125;
        public static int order_groceries_headline=2131362126;
        public static int order_groceries_image=2131362127;
        public static int order_tab_layout=2131362128;
        public static int order_title=2131362129;
        public static int page_description=2131362133;
        public static int page_title=2131362134;
        public static int prime_code=2131362148;
        public static int prime_code_button=2131362149;
        public static int prime_code_stack=2131362150;
        public static int prime_code_title=2131362151;
        public static int products=2131362152;
        public static int push_topic_list=2131362156;
        public static int push_topic_subtitle=2131362157;
        public static int push_topic_switch=2131362158;
        public static int push_topic_title=2131362159;
        public static int savings=2131362172;
        public static int shipping_bar=2131362194;
        public static int shipping_bar_address=2131362195;
        public static int shipping_bar_name=2131362196;
        public static int shipping_info_description=2131362197;
        public static int shipping_info_exit=2131362198;
        public static int shipping_info_exit_button=2131362199;
        public static int shipping_info_tile=2131362200;
        public static int shipping_info_title=2131362201;
        public static int shop_with_prime_button=2131362202;
        public static int shop_with_prime_button_layout=2131362203;
        public static int shopping_list=2131362204;
        public static int shopping_list_error_background=2131362205;
        public static int shopping_list_fragment_container=2131362206;
        public static int shopping_list_layout=2131362207;
        public static int shopping_list_tab_layout=2131362208;
        public static int sign_in_button=2131362213;
        public static int spinner=2131362225;
        public static int sso_welcome_stack=2131362234;
        public static int sso_welcome_view=2131362235;
        public static int status_bar=2131362244;
        public static int store_bar=2131362246;
        public static int store_bar_address=2131362247;
        public static int store_bar_name=2131362248;
        public static int title=2131362287;
        public static int unauthenticated_message=2131362303;
        public static int webView=2131362319;
        public static int welcome_stack=2131362320;
        public static int welcome_view=2131362321;
        public static int wfm_webview_tab_layout=2131362322;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_account=2131558428;
        public static int activity_app_update=2131558429;
        public static int activity_error=2131558430;
        public static int activity_fetch_data_on_sign_in=2131558431;
        public static int activity_notification_permission=2131558432;
        public static int activity_order=2131558433;
        public static int activity_prime_code=2131558434;
        public static int activity_shopping_list=2131558435;
        public static int activity_sso_welcome=2131558436;
        public static int activity_store_locator=2131558437;
        public static int activity_welcome=2131558438;
        public static int activity_wfm_webview=2131558439;
        public static int app_header=2131558440;
        public static int element_bottom_navigaton=2131558460;
        public static int element_ds_shipping_bar=2131558461;
        public static int element_ds_store_bar=2131558462;
        public static int element_push_topic_list_item=2131558463;
        public static int element_spinner=2131558464;
        public static int fragment_first_time_ux=2131558466;
        public static int fragment_notifications_center=2131558467;
        public static int fragment_order=2131558468;
        public static int fragment_order_v2=2131558469;
        public static int fragment_products_webview=2131558470;
        public static int fragment_shipping_info_bottom_sheet=2131558471;
        public static int fragment_unauthenticated=2131558472;
        public static int fragment_wfm_webview=2131558473;
        public static int modal_container=2131558490;

        private layout() {
        }
    }

    public static final class menu {
        public static int navigation=2131623936;

        private menu() {
        }
    }

    public static final class string {
        public static int account_icon_image_description=2131820571;
        public static int account_tab=2131820572;
        public static int account_tab_description=2131820573;
        public static int app_name=2131820576;
        public static int app_update_button=2131820577;
        public static int cancel=2131820581;
        public static int chrome_webview_outdated_message=2131820586;
        public static int config_auth_portal_association_handle=2131820606;
        public static int config_auth_portal_pageid=2131820607;
        public static int error_dialog_authentication_error_body=2131820608;
        public static int error_dialog_authentication_error_header=2131820609;
        public static int error_dialog_cancel=2131820610;
        public static int error_dialog_general_body=2131820611;
        public static int error_dialog_general_body_nonretryable=2131820612;
        public static int error_dialog_general_header=2131820613;
        public static int error_dialog_no_network_generic_body=2131820614;
        public static int error_dialog_no_network_header=2131820615;
        public static int error_dialog_no_network_login_body=2131820616;
        public static int error_dialog_open_wifi_settings=2131820617;
        public static int error_dialog_poor_network_body=2131820618;
        public static int error_dialog_poor_network_header=2131820619;
        public static int error_dialog_retry=2131820620;
        public static int error_dialog_shopping_list_header=2131820621;
        public static int error_dialog_shopping_list_subheader=2131820622;
        public static int error_dialog_sso_failed_body=2131820623;
        public static int error_dialog_sso_failed_header=2131820624;
        public static int first_time_ux_content=2131820630;
        public static int first_time_ux_dismiss_button=2131820631;
        public static int first_time_ux_highlight=2131820632;
        public static int first_time_ux_title=2131820633;
        public static int forced_app_update_nag_alert_negative_button=2131820634;
        public static int forced_app_update_nag_alert_positive_button=2131820635;
        public static int forced_update_deprecated_message=2131820636;
        public static int forced_update_message=2131820637;
        public static int forced_update_title=2131820638;
        public static int heading_something_went_wrong=2131820639;
        public static int home_tab=2131820641;
        public static int home_tab_description=2131820642;
        public static int key_auth_portal_association_handle=2131820645;
        public static int key_auth_portal_pageid=2131820646;
        public static int no_network_message=2131820710;
        public static int no_network_page_button_text=2131820711;
        public static int no_network_page_header=2131820712;
        public static int no_network_page_text=2131820713;
        public static int notification_center_page_description=2131820714;
        public static int notification_center_page_title=2131820715;
        public static int notification_channel_general_description=2131820716;
        public static int notification_channel_general_name=2131820717;
        public static int notification_channel_p0_description=2131820718;
        public static int notification_channel_p0_name=2131820719;
        public static int notification_channel_purchase_description=2131820720;
        public static int notification_channel_purchase_name=2131820721;
        public static int notification_permission_button1=2131820722;
        public static int notification_permission_button2=2131820723;
        public static int notification_permission_content=2131820724;
        public static int notification_permission_highlight=2131820725;
        public static int notification_permission_settings=2131820726;
        public static int notification_permission_title=2131820727;
        public static int ok=2131820728;
        public static int order_catering_description=2131820729;
        public static int order_catering_image_description=2131820730;
        public static int order_catering_link=2131820731;
        public static int order_catering_title=2131820732;
        public static int order_ds_description=2131820733;
        public static int order_ds_image_description=2131820734;
        public static int order_ds_link=2131820735;
        public static int order_ds_title=2131820736;
        public static int order_groceries_description=2131820737;
        public static int order_groceries_details=2131820738;
        public static int order_groceries_headline=2131820739;
        public static int order_groceries_image_description=2131820740;
        public static int order_groceries_link=2131820741;
        public static int order_groceries_title=2131820742;
        public static int order_tab=2131820743;
        public static int order_tab_description=2131820744;
        public static int order_title=2131820745;
        public static int prime_code_title=2131820751;
        public static int products_tab=2131820752;
        public static int products_tab_description=2131820753;
        public static int remotely_signed_out_message=2131820754;
        public static int remotely_signed_out_title=2131820755;
        public static int savings_tab=2131820756;
        public static int savings_tab_description=2131820757;
        public static int shop_with_prime_button_title=2131820760;
        public static int shopping_list_tab=2131820761;
        public static int shopping_list_tab_description=2131820762;
        public static int show_prime_code_button=2131820763;
        public static int system_webview_outdated_message=2131820765;
        public static int update_button=2131820766;
        public static int update_check=2131820767;
        public static int update_header=2131820768;
        public static int update_in_app_action=2131820769;
        public static int update_in_app_message=2131820770;
        public static int update_message=2131820771;
        public static int update_play_store_url=2131820772;
        public static int webview_ssl_error_message=2131820773;
        public static int webview_untrusted_host_message=2131820774;
        public static int wfm_logo_description=2131820775;

        private string() {
        }
    }

    public static final class style {
        public static int AlertDialogTheme=2131886082;
        public static int AlertDialogTitle=2131886083;
        public static int AppTheme=2131886090;
        public static int AppTheme_Translucent=2131886091;
        public static int BottomNavigationView_Active=2131886312;
        public static int BottomNavigationView_Inactive=2131886313;
        public static int SplashTheme=2131886382;
        public static int Theme_TransparentOverlay=2131886556;

        private style() {
        }
    }

    public static final class xml {
        public static int config=2132017152;
        public static int network_security_config=2132017154;

        private xml() {
        }
    }
}
