package jp.co.fenrovex.ic.camcomapp.cw.remotecapture;

public final class R {
    public static final class array {
        public static final int arr_layout_adjuster__capture_control_layout_bg=0x7f050009;
        public static final int arr_layout_adjuster__capture_control_layout_wh=0x7f05000a;
        public static final int arr_layout_adjuster__navibar_btn_marginRight=0x7f050000;
        public static final int arr_layout_adjuster__overlayinfo_center__timer_text_paddingLR=0x7f050003;
        public static final int arr_layout_adjuster__overlayinfo_center__timer_text_paddingTB=0x7f050002;
        public static final int arr_layout_adjuster__overlayinfo_center__timer_text_textSize=0x7f050001;
        public static final int arr_layout_adjuster__overlayinfo_top__area_paddingRight=0x7f050005;
        public static final int arr_layout_adjuster__overlayinfo_top__area_paddingTop=0x7f050004;
        public static final int arr_layout_adjuster__overlayinfo_top__area_right_available_shots_marginRight=0x7f050006;
        public static final int arr_layout_adjuster__prop_select_btn_margin=0x7f050008;
        public static final int arr_layout_adjuster__zoom_seekbar_width=0x7f050007;
    }
    public static final class color {
        public static final int image_back=0x7f060000;
    }
    public static final class drawable {
        public static final int back_home=0x7f02003d;
        public static final int battery_2=0x7f02003e;
        public static final int battery_3=0x7f02003f;
        public static final int battery_5=0x7f020040;
        public static final int battery_ac=0x7f020041;
        public static final int btn_preview=0x7f020044;
        public static final int btn_preview_on=0x7f020045;
        public static final int btn_sett_disable=0x7f020046;
        public static final int btn_sett_normal=0x7f020047;
        public static final int btn_sett_on=0x7f020048;
        public static final int btn_sett_select_off=0x7f020049;
        public static final int btn_sett_select_on=0x7f02004a;
        public static final int common_bar_btnbase2_normal=0x7f02004c;
        public static final int common_bar_btnbase2_on=0x7f02004d;
        public static final int common_bar_btnbase_selector=0x7f02004e;
        public static final int common_ctrl_btnbase_back_normal=0x7f02004f;
        public static final int common_ctrl_btnbase_back_on=0x7f020050;
        public static final int common_ctrl_btnbase_back_selector=0x7f020051;
        public static final int common_ctrl_btnbase_normal=0x7f020052;
        public static final int common_ctrl_btnbase_on=0x7f020053;
        public static final int common_ctrl_btnbase_selector=0x7f020054;
        public static final int common_thumb_btnbase_normal=0x7f020055;
        public static final int common_thumb_btnbase_on=0x7f020056;
        public static final int control_base_land=0x7f020057;
        public static final int control_base_land_tab=0x7f020058;
        public static final int control_base_pt=0x7f020059;
        public static final int control_base_pt_tab=0x7f02005a;
        public static final int disp_info=0x7f02005c;
        public static final int disp_self_timer_10=0x7f02005d;
        public static final int disp_self_timer_2=0x7f02005e;
        public static final int disp_self_timer_off=0x7f02005f;
        public static final int disp_strobe_auto=0x7f020060;
        public static final int disp_strobe_off=0x7f020061;
        public static final int disp_strobe_on=0x7f020062;
        public static final int disp_strobe_slow_synchro=0x7f020063;
        public static final int for_dc__set_base_parameter_button=0x7f020065;
        public static final int for_dc__set_base_selector=0x7f020066;
        public static final int for_dc__strobe_off__selector=0x7f020067;
        public static final int ic_progress=0x7f020068;
        public static final int item_question=0x7f02006c;
        public static final int layout_auto=0x7f02006d;
        public static final int layout_lock=0x7f02006e;
        public static final int navbar=0x7f020071;
        public static final int self_timer_10=0x7f020078;
        public static final int self_timer_2=0x7f020079;
        public static final int self_timer_off=0x7f02007a;
        public static final int set_base_selector=0x7f02007b;
        public static final int set_btn=0x7f02007c;
        public static final int set_return=0x7f02007d;
        public static final int strobe_auto=0x7f02007f;
        public static final int strobe_off=0x7f020080;
        public static final int strobe_off_disable=0x7f020081;
        public static final int strobe_on=0x7f020082;
        public static final int strobe_slow_synchro=0x7f020083;
        public static final int sw2_normal=0x7f020084;
        public static final int sw2_on=0x7f020085;
        public static final int sw2_selector=0x7f020086;
        public static final int sw_single_base=0x7f020087;
        public static final int toolbaricon_back=0x7f020088;
        public static final int view_close_normal=0x7f02008c;
        public static final int view_close_on=0x7f02008d;
        public static final int view_close_selector=0x7f02008e;
        public static final int zoom_slider=0x7f02008f;
        public static final int zoom_slider_fill=0x7f020090;
        public static final int zoom_slider_layer_list=0x7f020091;
        public static final int zoom_tele=0x7f020092;
        public static final int zoom_thumb=0x7f020093;
        public static final int zoom_thumb_on=0x7f020094;
        public static final int zoom_thumb_selector=0x7f020095;
        public static final int zoom_w_t_btnbase_selector=0x7f020096;
        public static final int zoom_wide=0x7f020097;
    }
    public static final class id {
        public static final int capture_control_layout=0x7f0b001f;
        public static final int capture_disp_info_button=0x7f0b0002;
        public static final int capture_home_button=0x7f0b0001;
        public static final int capture_information_layout=0x7f0b0008;
        public static final int capture_information_layout_bottom=0x7f0b0013;
        public static final int capture_information_layout_left=0x7f0b000f;
        public static final int capture_information_layout_right=0x7f0b0012;
        public static final int capture_information_layout_top=0x7f0b000a;
        public static final int capture_information_layout_top_left=0x7f0b000b;
        public static final int capture_information_layout_top_right=0x7f0b000c;
        public static final int capture_livepreview_layout=0x7f0b0004;
        public static final int capture_option_layout=0x7f0b0016;
        public static final int capture_pictureview_close_button=0x7f0b0007;
        public static final int capture_pictureview_frame_layout=0x7f0b0006;
        public static final int capture_pictureview_layout=0x7f0b0005;
        public static final int capture_property_available_shots_text=0x7f0b000d;
        public static final int capture_property_battery_level_image=0x7f0b000e;
        public static final int capture_property_button=0x7f0b0022;
        public static final int capture_property_parameter_select_layout=0x7f0b001e;
        public static final int capture_property_select_layout=0x7f0b0019;
        public static final int capture_property_self_timer_image=0x7f0b0011;
        public static final int capture_property_strobe_image=0x7f0b0010;
        public static final int capture_property_timer_text=0x7f0b0009;
        public static final int capture_release_sw=0x7f0b0021;
        public static final int capture_release_sw_layout=0x7f0b0020;
        public static final int capture_rotatelock_button=0x7f0b0003;
        public static final int capture_thumbnail_button=0x7f0b0023;
        public static final int capture_thumbnail_gallery=0x7f0b0018;
        public static final int capture_thumbnail_layout=0x7f0b0017;
        public static final int for_dc__capture_debug_button=0x7f0b0026;
        public static final int for_dc__capture_property_self_timer_button_framelayout=0x7f0b001c;
        public static final int for_dc__capture_property_self_timer_image_button=0x7f0b001d;
        public static final int for_dc__capture_property_strobe_button_framelayout=0x7f0b001a;
        public static final int for_dc__capture_property_strobe_image_button=0x7f0b001b;
        public static final int linearLayoutTitle=0x7f0b0000;
        public static final int rctopactivitylayout=0x7f0b008b;
        public static final int rcuipartsZoomSlider__btn4Tele=0x7f0b008e;
        public static final int rcuipartsZoomSlider__btn4Wide=0x7f0b008c;
        public static final int rcuipartsZoomSlider__seekBar4Zoom=0x7f0b008d;
        public static final int rcuiparts_zoom=0x7f0b0015;
        public static final int rcuiparts_zoom_layout=0x7f0b0014;
    }
    public static final class layout {
        public static final int capture_layout_landscape=0x7f030000;
        public static final int capture_layout_portlait=0x7f030001;
        public static final int for_dc__capture_debug_button__landscape=0x7f030003;
        public static final int for_dc__capture_debug_button__portrait=0x7f030004;
        public static final int rctop_landscape=0x7f03001b;
        public static final int rctop_portrait=0x7f03001c;
        public static final int rcuiparts_zoom_slider_layout=0x7f03001d;
    }
    public static final class string {
        public static final int Language=0x7f080000;
        public static final int msg_camera_busy=0x7f080004;
        public static final int msg_capture_failed=0x7f080003;
        public static final int msg_capture_focus_failure=0x7f080002;
        public static final int msg_capture_selftimer=0x7f080001;
    }
    public static final class style {
        public static final int rc_navibar_style__bg=0x7f070004;
        public static final int rc_navibar_style__btn_common=0x7f070005;
        public static final int rc_option_screen__area=0x7f07000f;
        public static final int rc_overlayinfo_center__area=0x7f070006;
        public static final int rc_overlayinfo_center__area__timer_text=0x7f070007;
        public static final int rc_overlayinfo_left__area=0x7f07000d;
        public static final int rc_overlayinfo_left__icon_common=0x7f07000e;
        public static final int rc_overlayinfo_top__area=0x7f070008;
        public static final int rc_overlayinfo_top__area_left=0x7f070009;
        public static final int rc_overlayinfo_top__area_right=0x7f07000a;
        public static final int rc_overlayinfo_top__area_right__available_shots=0x7f07000b;
        public static final int rc_overlayinfo_top__area_right__battery_level=0x7f07000c;
        public static final int rc_parameter_select__area=0x7f070014;
        public static final int rc_prop_select__area=0x7f070011;
        public static final int rc_prop_select__btn_area_common=0x7f070012;
        public static final int rc_prop_select__btn_common=0x7f070013;
        public static final int rc_thumb_list__area=0x7f070010;
        public static final int rcuiparts_zoom_style__area=0x7f070000;
        public static final int rcuiparts_zoom_style__seekbar=0x7f070001;
        public static final int rcuiparts_zoom_style__tele_btn=0x7f070003;
        public static final int rcuiparts_zoom_style__wide_btn=0x7f070002;
    }
}
