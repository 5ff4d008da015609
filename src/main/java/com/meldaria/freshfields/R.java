package com.meldaria.freshfields;

public final class R {
    public static final class anim {
        public static final int grow_from_bottom=0x7f040000;
        public static final int grow_from_top=0x7f040001;
        public static final int grow_from_topleft_to_bottomright=0x7f040002;
        public static final int shrink_from_bottom=0x7f040003;
        public static final int shrink_from_bottomright_to_topleft=0x7f040004;
        public static final int shrink_from_top=0x7f040005;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050006;
        public static final int blue=0x7f050002;
        public static final int border_seprator=0x7f050007;
        public static final int gray=0x7f050004;
        public static final int green=0x7f050003;
        public static final int header_border_bottom=0x7f050008;
        public static final int transparent=0x7f050005;
        public static final int white=0x7f050000;
        public static final int yellow=0x7f050001;
    }
    public static final class drawable {
        public static final int activity=0x7f020000;
        public static final int activity_gray=0x7f020001;
        public static final int background=0x7f020002;
        public static final int background_black=0x7f020003;
        public static final int background_white=0x7f020004;
        public static final int dot_gray=0x7f020005;
        public static final int dot_white=0x7f020006;
        public static final int facility=0x7f020007;
        public static final int facility_gray=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int logo=0x7f02000a;
        public static final int map=0x7f02000b;
        public static final int reservation=0x7f02000c;
        public static final int reservation_gray=0x7f02000d;
        public static final int segment_button=0x7f02000e;
        public static final int segment_grey=0x7f02000f;
        public static final int segment_grey_focus=0x7f020010;
        public static final int segment_grey_press=0x7f020011;
        public static final int segment_radio_grey_left=0x7f020012;
        public static final int segment_radio_grey_left_focus=0x7f020013;
        public static final int segment_radio_grey_left_press=0x7f020014;
        public static final int segment_radio_grey_middle=0x7f020015;
        public static final int segment_radio_grey_middle_focus=0x7f020016;
        public static final int segment_radio_grey_middle_press=0x7f020017;
        public static final int segment_radio_grey_right=0x7f020018;
        public static final int segment_radio_grey_right_focus=0x7f020019;
        public static final int segment_radio_grey_right_press=0x7f02001a;
        public static final int segment_radio_left=0x7f02001b;
        public static final int segment_radio_middle=0x7f02001c;
        public static final int segment_radio_right=0x7f02001d;
        public static final int segment_radio_white_left=0x7f02001e;
        public static final int segment_radio_white_left_focus=0x7f02001f;
        public static final int segment_radio_white_left_press=0x7f020020;
        public static final int segment_radio_white_middle=0x7f020021;
        public static final int segment_radio_white_middle_focus=0x7f020022;
        public static final int segment_radio_white_middle_press=0x7f020023;
        public static final int segment_radio_white_right=0x7f020024;
        public static final int segment_radio_white_right_focus=0x7f020025;
        public static final int segment_radio_white_right_press=0x7f020026;
        public static final int segment_white=0x7f020027;
        public static final int segment_white_focus=0x7f020028;
        public static final int signboard=0x7f020029;
        public static final int stub=0x7f02002a;
        public static final int viewpoint=0x7f02002b;
        public static final int viewpoint_gray=0x7f02002c;
    }
    public static final class id {
        public static final int body=0x7f080016;
        public static final int bottom_bar=0x7f080000;
        public static final int btn_activity=0x7f080001;
        public static final int btn_facility=0x7f080002;
        public static final int btn_reservation=0x7f080004;
        public static final int btn_reservation_submit=0x7f08001f;
        public static final int btn_viewpoint=0x7f080003;
        public static final int but_back=0x7f080018;
        public static final int content_body=0x7f08000e;
        public static final int content_head=0x7f08000a;
        public static final int gallery=0x7f080006;
        public static final int head=0x7f080015;
        public static final int header=0x7f080010;
        public static final int header_btn_left=0x7f080011;
        public static final int header_btn_right=0x7f080013;
        public static final int header_bar=0x7f080005;
        public static final int header_title=0x7f080012;
        public static final int item_id=0x7f080017;
        public static final int logo=0x7f080020;
        public static final int map=0x7f08000f;
        public static final int media_thumbnail=0x7f08000b;
        public static final int media_thumbnail_2=0x7f08000c;
        public static final int media_thumbnail_3=0x7f08000d;
        public static final int navigation_dot_1=0x7f080007;
        public static final int navigation_dot_2=0x7f080008;
        public static final int navigation_dot_3=0x7f080009;
        public static final int thumbnail=0x7f080014;
        public static final int txt_checkindate=0x7f08001a;
        public static final int txt_email=0x7f08001e;
        public static final int txt_gender=0x7f08001c;
        public static final int txt_name=0x7f08001b;
        public static final int txt_roomtype=0x7f080019;
        public static final int txt_telephone=0x7f08001d;
        public static final int webview=0x7f080021;
    }
    public static final class layout {
        public static final int bottom_bar=0x7f030000;
        public static final int facility_description=0x7f030001;
        public static final int header_bar=0x7f030002;
        public static final int listview_content=0x7f030003;
        public static final int listview_content_category=0x7f030004;
        public static final int listview_image_head=0x7f030005;
        public static final int main=0x7f030006;
        public static final int popup_back=0x7f030007;
        public static final int reservation=0x7f030008;
        public static final int splash=0x7f030009;
        public static final int webview=0x7f03000a;
        public static final int youtube_player=0x7f03000b;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int bottom_bar_activity=0x7f060006;
        public static final int bottom_bar_facility=0x7f060007;
        public static final int bottom_bar_reservation=0x7f060009;
        public static final int bottom_bar_viewpoint=0x7f060008;
        public static final int btn_category=0x7f06000a;
        public static final int btn_reservation_submit=0x7f06000b;
        public static final int dialog_btn_no=0x7f060017;
        public static final int dialog_btn_ok=0x7f060016;
        public static final int dialog_message=0x7f060015;
        public static final int dialog_title=0x7f060014;
        public static final int form_checkindate=0x7f06000d;
        public static final int form_email=0x7f060011;
        public static final int form_gender=0x7f06000f;
        public static final int form_name=0x7f06000e;
        public static final int form_roomtype=0x7f06000c;
        public static final int form_telephone=0x7f060010;
        public static final int no_items=0x7f060018;
        public static final int no_location_found=0x7f060019;
        public static final int no_location_setting=0x7f06001a;
        public static final int progress_content=0x7f060013;
        public static final int progress_title=0x7f060012;
        public static final int segmented_btn_back=0x7f060005;
        public static final int title_activity=0x7f060001;
        public static final int title_facility=0x7f060002;
        public static final int title_reservation=0x7f060004;
        public static final int title_viewpoint=0x7f060003;
    }
    public static final class style {
        public static final int Animations=0x7f070000;
        public static final int Animations_GrowFromBottom=0x7f070001;
        public static final int Animations_GrowFromTop=0x7f070002;
        public static final int Animations_PopDownMenu=0x7f070003;
        public static final int body=0x7f070005;
        public static final int head=0x7f070004;
    }
}
