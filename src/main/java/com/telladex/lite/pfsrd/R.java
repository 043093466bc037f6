package com.telladex.lite.pfsrd;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050002;
        public static final int black_trans=0x7f050007;
        public static final int blue=0x7f050003;
        public static final int blue_focus1=0x7f050005;
        public static final int blue_focus2=0x7f050006;
        public static final int green=0x7f050004;
        public static final int header_focused_end=0x7f050009;
        public static final int header_focused_start=0x7f050008;
        public static final int header_notfocused=0x7f05000a;
        public static final int myGray=0x7f05000c;
        public static final int myGrayDark=0x7f05000d;
        public static final int myGrayLight=0x7f05000b;
        public static final int opaque_red=0x7f050000;
        public static final int translucent_red=0x7f050001;
        public static final int white=0x7f05000e;
    }
    public static final class drawable {
        public static final int child_point=0x7f020000;
        public static final int expander_group=0x7f020001;
        public static final int expander_ic_maximized=0x7f020002;
        public static final int expander_ic_minimized=0x7f020003;
        public static final int headers_title_background=0x7f020004;
        public static final int ic_btn_find_next=0x7f020005;
        public static final int ic_btn_find_prev=0x7f020006;
        public static final int ic_btn_search=0x7f020007;
        public static final int ic_btn_search_go=0x7f020008;
        public static final int ic_clear_normal=0x7f020009;
        public static final int ic_delete=0x7f02000a;
        public static final int ic_menu_back=0x7f02000b;
        public static final int ic_menu_search=0x7f02000c;
        public static final int ic_menu_star=0x7f02000d;
        public static final int icon=0x7f02000e;
        public static final int item_child_list_background_indicator=0x7f02000f;
        public static final int item_child_list_background_normal=0x7f020010;
        public static final int item_child_list_background_pressed=0x7f020011;
        public static final int item_list_background_indicator=0x7f020012;
        public static final int item_list_background_normal=0x7f020013;
        public static final int item_list_background_pressed=0x7f020014;
        public static final int my_divider_group=0x7f020015;
        public static final int my_tabhost_indicator=0x7f020016;
        public static final int myheader_bottom=0x7f020017;
        public static final int myheader_bottom_270=0x7f020018;
        public static final int myheader_focused=0x7f020019;
        public static final int myheader_notfocused=0x7f02001a;
        public static final int myheader_pressed=0x7f02001b;
    }
    public static final class id {
        public static final int adView=0x7f09001b;
        public static final int bookmark=0x7f090002;
        public static final int bookmarkLayout=0x7f090022;
        public static final int bookmarkTitle=0x7f090000;
        public static final int bottomtext=0x7f090028;
        public static final int btnBookMarkClear=0x7f090025;
        public static final int btnBookmark=0x7f090024;
        public static final int btnSearchClear=0x7f090021;
        public static final int btnSearchGo=0x7f090020;
        public static final int btnSearchNext=0x7f09001e;
        public static final int btnSearchPrev=0x7f09001d;
        public static final int childDivider=0x7f09000a;
        public static final int childPoint=0x7f09000d;
        public static final int childtext=0x7f09000e;
        public static final int closeIndicator=0x7f09002c;
        public static final int deleteBookmark=0x7f090003;
        public static final int dialog_web=0x7f090005;
        public static final int edittextBookmark=0x7f090023;
        public static final int edittextSearch=0x7f09001f;
        public static final int explist_indicator=0x7f090011;
        public static final int explist_second_indicator=0x7f09000c;
        public static final int goHeader=0x7f090013;
        public static final int goHeaderSecond=0x7f09000f;
        public static final int groupDivider=0x7f090010;
        public static final int headerTitle=0x7f090009;
        public static final int item_child_list_background_indicator=0x7f09002d;
        public static final int item_list_background_indicator=0x7f09002e;
        public static final int layoutTabIndicator=0x7f090029;
        public static final int layout_dialog=0x7f090004;
        public static final int mLinearLayout=0x7f09000b;
        public static final int mRealtiveLayout=0x7f090001;
        public static final int menu_bookmark=0x7f090016;
        public static final int menu_help=0x7f090017;
        public static final int menu_mail=0x7f09001a;
        public static final int menu_ogl=0x7f090018;
        public static final int menu_otherapps=0x7f090019;
        public static final int menu_search=0x7f090014;
        public static final int menu_search_web=0x7f090015;
        public static final int my_tabhost_indicator=0x7f09002f;
        public static final int progressBar1=0x7f090007;
        public static final int relativeLayout1=0x7f090006;
        public static final int searchCount=0x7f090026;
        public static final int searchLayout=0x7f09001c;
        public static final int text=0x7f09002b;
        public static final int toptext=0x7f090027;
        public static final int tvCaption=0x7f090012;
        public static final int tvFirstProgress=0x7f090008;
        public static final int webProgress=0x7f09002a;
    }
    public static final class layout {
        public static final int bookmarks=0x7f030000;
        public static final int bookmarks_list_item=0x7f030001;
        public static final int dialog_info_web=0x7f030002;
        public static final int first_start=0x7f030003;
        public static final int headers=0x7f030004;
        public static final int headers_list_item_child=0x7f030005;
        public static final int headers_list_item_group=0x7f030006;
        public static final int main_menu=0x7f030007;
        public static final int main_tabbed=0x7f030008;
        public static final int search=0x7f030009;
        public static final int search_list_item_child=0x7f03000a;
        public static final int section_list_item_child=0x7f03000b;
        public static final int section_list_item_group=0x7f03000c;
        public static final int sections=0x7f03000d;
        public static final int tab_indicator=0x7f03000e;
    }
    public static final class plurals {
        public static final int search_results=0x7f070000;
    }
    public static final class string {
        public static final int OGL=0x7f06001a;
        public static final int allow=0x7f060014;
        public static final int app_name=0x7f060001;
        public static final int application_error=0x7f060015;
        public static final int buy_button=0x7f060018;
        public static final int changelog=0x7f06000e;
        public static final int changelog_new=0x7f06000f;
        public static final int check_license=0x7f060011;
        public static final int checking_license=0x7f060012;
        public static final int childPosition=0x7f060003;
        public static final int db_notification_completed=0x7f06000a;
        public static final int db_notification_content=0x7f060009;
        public static final int db_notification_ticker=0x7f060007;
        public static final int db_notification_title=0x7f060008;
        public static final int db_wraning_message=0x7f060006;
        public static final int dialog_firstart_title=0x7f06000c;
        public static final int dialog_positive_button=0x7f06000d;
        public static final int dont_allow=0x7f060013;
        public static final int file_notification_content=0x7f06000b;
        public static final int groupPosition=0x7f060002;
        public static final int hello=0x7f060000;
        public static final int help_main  =0x7f060005;
        public static final int lite_info=0x7f060010;
        public static final int no_results=0x7f060004;
        public static final int quit_button=0x7f060019;
        public static final int unlicensed_dialog_body=0x7f060017;
        public static final int unlicensed_dialog_title=0x7f060016;
    }
    public static final class style {
        public static final int Details=0x7f080001;
        public static final int ExpanderGroup=0x7f08000e;
        public static final int Indicator=0x7f08000d;
        public static final int LabelDetails=0x7f080002;
        public static final int LabelDetailsClickable=0x7f080004;
        public static final int LabelDetailsName=0x7f080003;
        public static final int ListCaption=0x7f08000a;
        public static final int ListElement=0x7f08000c;
        public static final int ListSubElement=0x7f08000b;
        public static final int MyButton=0x7f080006;
        public static final int MyButtonClose=0x7f080008;
        public static final int MyButtonSmall=0x7f080007;
        public static final int MyWebProgress=0x7f080009;
        public static final int ThemeSelector=0x7f080000;
        public static final int ValueDetails=0x7f080005;
    }
    public static final class xml {
        public static final int searchable=0x7f040000;
    }
}
