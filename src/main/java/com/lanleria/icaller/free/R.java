package com.lanleria.icaller.free;

public final class R {
    public static final class anim {
        public static final int animation=0x7f040000;
        public static final int fade_layout=0x7f040001;
        public static final int fade_object=0x7f040002;
    }
    public static final class array {
        public static final int months_abbreviated=0x7f080000;
    }
    public static final class attr {
        public static final int text=0x7f010000;
        public static final int textColor=0x7f010001;
        public static final int textSize=0x7f010002;
    }
    public static final class color {
        public static final int white=0x7f0a0000;
        public static final int yellow=0x7f0a0001;
    }
    public static final class dimen {
        public static final int gridImgHeight=0x7f090001;
        public static final int gridImgMargin=0x7f090002;
        public static final int gridImgWidth=0x7f090000;
        public static final int key_label_text_size=0x7f090003;
    }
    public static final class drawable {
        public static final int app_icon_faceincard=0x7f020000;
        public static final int app_icon_gpad=0x7f020001;
        public static final int app_icon_keyboard=0x7f020002;
        public static final int appwidget_background=0x7f020003;
        public static final int arrow_next_small=0x7f020004;
        public static final int arrow_next_small_disable=0x7f020005;
        public static final int arrow_next_small_pressed=0x7f020006;
        public static final int arrow_prev_small=0x7f020007;
        public static final int arrow_prev_small_disable=0x7f020008;
        public static final int arrow_prev_small_pressed=0x7f020009;
        public static final int background_only=0x7f02000a;
        public static final int background_wood=0x7f02000b;
        public static final int banner_120717=0x7f02000c;
        public static final int banner_faceincard=0x7f02000d;
        public static final int banner_imagic=0x7f02000e;
        public static final int banner_petstalk=0x7f02000f;
        public static final int banner_petstalk1=0x7f020010;
        public static final int banner_textart=0x7f020011;
        public static final int btn_location_filter_unscaled=0x7f020012;
        public static final int button_arrow_next_small=0x7f020013;
        public static final int button_arrow_prev_small=0x7f020014;
        public static final int button_camera=0x7f020015;
        public static final int button_cancel=0x7f020016;
        public static final int button_choose=0x7f020017;
        public static final int button_done=0x7f020018;
        public static final int button_ok=0x7f020019;
        public static final int calendar=0x7f02001a;
        public static final int camera_button=0x7f02001b;
        public static final int camera_button_pressed=0x7f02001c;
        public static final int cancel_button2=0x7f02001d;
        public static final int cancel_button_disable=0x7f02001e;
        public static final int choose_button=0x7f02001f;
        public static final int choose_button_pressed=0x7f020020;
        public static final int close=0x7f020021;
        public static final int custom_thumb_state_default=0x7f020022;
        public static final int custom_thumb_state_pressed=0x7f020023;
        public static final int custom_thumb_state_selected=0x7f020024;
        public static final int done=0x7f020025;
        public static final int done_pressed=0x7f020026;
        public static final int done_pressed2=0x7f020027;
        public static final int evernote_logo=0x7f020028;
        public static final int facebook_icon=0x7f020029;
        public static final int grid_check_off=0x7f02002a;
        public static final int grid_check_on=0x7f02002b;
        public static final int grid_frame=0x7f02002c;
        public static final int grid_placeholder=0x7f02002d;
        public static final int ic_fs_details=0x7f02002e;
        public static final int ic_launcher=0x7f02002f;
        public static final int ic_spinner1=0x7f020030;
        public static final int ic_spinner2=0x7f020031;
        public static final int ic_spinner3=0x7f020032;
        public static final int ic_spinner4=0x7f020033;
        public static final int ic_spinner5=0x7f020034;
        public static final int ic_spinner6=0x7f020035;
        public static final int ic_spinner7=0x7f020036;
        public static final int ic_spinner8=0x7f020037;
        public static final int icaller_banner=0x7f020038;
        public static final int icon=0x7f020039;
        public static final int icon_camera_small=0x7f02003a;
        public static final int icon_camera_small_unscaled=0x7f02003b;
        public static final int icon_change_theme=0x7f02003c;
        public static final int icon_delete=0x7f02003d;
        public static final int icon_folder_small=0x7f02003e;
        public static final int icon_folder_small_unscaled=0x7f02003f;
        public static final int icon_home_small=0x7f020040;
        public static final int icon_load_recent_calls=0x7f020041;
        public static final int icon_location_small=0x7f020042;
        public static final int icon_manage_sms_templates=0x7f020043;
        public static final int icon_more=0x7f020044;
        public static final int icon_paid=0x7f020045;
        public static final int icon_picasa_small=0x7f020046;
        public static final int icon_picasa_small_unscaled=0x7f020047;
        public static final int icon_play=0x7f020048;
        public static final int icon_share=0x7f020049;
        public static final int icon_type_in=0x7f02004a;
        public static final int icon_type_in_call=0x7f02004b;
        public static final int icon_type_missed=0x7f02004c;
        public static final int icon_type_missed_call=0x7f02004d;
        public static final int icon_type_out=0x7f02004e;
        public static final int icon_type_out_call=0x7f02004f;
        public static final int line=0x7f020050;
        public static final int line_green=0x7f020051;
        public static final int market_button=0x7f020052;
        public static final int market_button_buy=0x7f020053;
        public static final int market_button_pressed=0x7f020054;
        public static final int lanleria_splash=0x7f020055;
        public static final int lanleria_splash2=0x7f020056;
        public static final int lanleria_splash3=0x7f020057;
        public static final int ok_button=0x7f020058;
        public static final int ok_button2=0x7f020059;
        public static final int ok_button_disable=0x7f02005a;
        public static final int p_t0=0x7f02005b;
        public static final int p_t1=0x7f02005c;
        public static final int p_t10=0x7f02005d;
        public static final int p_t11=0x7f02005e;
        public static final int p_t12=0x7f02005f;
        public static final int p_t13=0x7f020060;
        public static final int p_t14=0x7f020061;
        public static final int p_t15=0x7f020062;
        public static final int p_t2=0x7f020063;
        public static final int p_t3=0x7f020064;
        public static final int p_t4=0x7f020065;
        public static final int p_t5=0x7f020066;
        public static final int p_t6=0x7f020067;
        public static final int p_t7=0x7f020068;
        public static final int p_t8=0x7f020069;
        public static final int p_t9=0x7f02006a;
        public static final int panel_bg=0x7f02006b;
        public static final int pathbar_bg=0x7f02006c;
        public static final int pathbar_cap=0x7f02006d;
        public static final int pathbar_join=0x7f02006e;
        public static final int pinstripes_diagonal=0x7f02006f;
        public static final int plus=0x7f020070;
        public static final int popup=0x7f020071;
        public static final int scroller_new=0x7f020072;
        public static final int scroller_pressed_new=0x7f020073;
        public static final int seek_bar_thumb=0x7f020074;
        public static final int seek_bg=0x7f020075;
        public static final int seekbar_background9=0x7f020076;
        public static final int seekbar_progress=0x7f020077;
        public static final int seekbar_progress_bg=0x7f020078;
        public static final int stack_frame=0x7f020079;
        public static final int stack_frame_focus=0x7f02007a;
        public static final int stack_frame_gold=0x7f02007b;
        public static final int stack_frame_orig=0x7f02007c;
        public static final int top_panel=0x7f02007d;
        public static final int transparent=0x7f02007e;
        public static final int unknown=0x7f02007f;
        public static final int videooverlay=0x7f020080;
        public static final int widget_bg=0x7f020081;
        public static final int widget_icon_call=0x7f020082;
        public static final int widget_icon_evernote=0x7f020083;
        public static final int widget_icon_sms=0x7f020084;
    }
    public static final class id {
        public static final int Calling=0x7f0c0056;
        public static final int TextView01=0x7f0c004b;
        public static final int TextView02=0x7f0c005a;
        public static final int TextView04=0x7f0c004e;
        public static final int TextView07=0x7f0c0050;
        public static final int TextView10=0x7f0c0053;
        public static final int View01=0x7f0c004c;
        public static final int View02=0x7f0c0052;
        public static final int View03=0x7f0c004f;
        public static final int ad=0x7f0c0014;
        public static final int add=0x7f0c0067;
        public static final int addSmsShablonButton=0x7f0c000b;
        public static final int blockView1=0x7f0c0040;
        public static final int blockView2=0x7f0c0041;
        public static final int blockView3=0x7f0c0043;
        public static final int blockView4=0x7f0c0044;
        public static final int blockView5=0x7f0c0046;
        public static final int blockView6=0x7f0c0047;
        public static final int callDate=0x7f0c0007;
        public static final int callViewLayout=0x7f0c0001;
        public static final int callerName=0x7f0c0059;
        public static final int callerPhoto=0x7f0c005b;
        public static final int changeTheme=0x7f0c000a;
        public static final int color_picker_view=0x7f0c000c;
        public static final int contactName=0x7f0c005f;
        public static final int contactPhone=0x7f0c005e;
        public static final int daysCount=0x7f0c0003;
        public static final int daysText=0x7f0c0005;
        public static final int dialogOkButton=0x7f0c0012;
        public static final int dontShowAgain=0x7f0c0011;
        public static final int enabledList=0x7f0c0008;
        public static final int front=0x7f0c0061;
        public static final int gallery=0x7f0c006b;
        public static final int grid=0x7f0c0060;
        public static final int gmailClear=0x7f0c001d;
        public static final int gmailLogin=0x7f0c001a;
        public static final int gmailOk=0x7f0c001b;
        public static final int gmailPassword=0x7f0c0019;
        public static final int ibCall=0x7f0c001f;
        public static final int ibEvernote=0x7f0c0021;
        public static final int ibSend=0x7f0c0020;
        public static final int icon1=0x7f0c0006;
        public static final int icon2=0x7f0c0065;
        public static final int im_ad_banner_view=0x7f0c0000;
        public static final int img1=0x7f0c0027;
        public static final int img2=0x7f0c002a;
        public static final int img3=0x7f0c002e;
        public static final int img4=0x7f0c0031;
        public static final int img5=0x7f0c0035;
        public static final int img6=0x7f0c0038;
        public static final int imgLabel1=0x7f0c003a;
        public static final int imgLabel2=0x7f0c003b;
        public static final int imgLabel3=0x7f0c003c;
        public static final int imgLabel4=0x7f0c003d;
        public static final int imgPanel1=0x7f0c0025;
        public static final int imgPanel2=0x7f0c002c;
        public static final int imgPanel3=0x7f0c0033;
        public static final int itemI=0x7f0c0068;
        public static final int ivContact=0x7f0c0022;
        public static final int ivLine=0x7f0c0023;
        public static final int ivLine1=0x7f0c0026;
        public static final int ivLine2=0x7f0c0029;
        public static final int ivLine3=0x7f0c002d;
        public static final int ivLine4=0x7f0c0030;
        public static final int ivLine5=0x7f0c0034;
        public static final int ivLine6=0x7f0c0037;
        public static final int lastEmail=0x7f0c0055;
        public static final int lastEmailContent=0x7f0c005d;
        public static final int lastEmailTheme=0x7f0c0054;
        public static final int lastIncome=0x7f0c004a;
        public static final int lastMissed=0x7f0c004d;
        public static final int lastOutgoing=0x7f0c0049;
        public static final int lastSms=0x7f0c0057;
        public static final int lastSmsContent=0x7f0c0051;
        public static final int layout_root=0x7f0c000f;
        public static final int liCaption=0x7f0c0016;
        public static final int liSub=0x7f0c0017;
        public static final int linearLayout1=0x7f0c003f;
        public static final int linearLayout2=0x7f0c0042;
        public static final int linearLayout3=0x7f0c0045;
        public static final int list1=0x7f0c005c;
        public static final int mainLayout=0x7f0c003e;
        public static final int makeLoadingButton=0x7f0c0009;
        public static final int messageContent=0x7f0c0064;
        public static final int messageDate=0x7f0c0063;
        public static final int messageViewLayout=0x7f0c0062;
        public static final int new_color_panel=0x7f0c000e;
        public static final int ok=0x7f0c006e;
        public static final int old_color_panel=0x7f0c000d;
        public static final int phoneNumber=0x7f0c0058;
        public static final int rotateThis=0x7f0c0075;
        public static final int smsListView=0x7f0c0066;
        public static final int splashImage=0x7f0c006a;
        public static final int splashLayout=0x7f0c0069;
        public static final int splashVideo=0x7f0c006d;
        public static final int text=0x7f0c0010;
        public static final int text1=0x7f0c0028;
        public static final int text2=0x7f0c002b;
        public static final int text3=0x7f0c002f;
        public static final int text4=0x7f0c0032;
        public static final int text5=0x7f0c0036;
        public static final int text6=0x7f0c0039;
        public static final int textAgo=0x7f0c0004;
        public static final int textLayout2=0x7f0c0002;
        public static final int textView1=0x7f0c001c;
        public static final int textView2=0x7f0c0018;
        public static final int themeE=0x7f0c0015;
        public static final int themeUne=0x7f0c006c;
        public static final int tvContact=0x7f0c0024;
        public static final int view1=0x7f0c0048;
        public static final int webView=0x7f0c006f;
        public static final int webview=0x7f0c0013;
        public static final int widgetButtonPanel=0x7f0c001e;
        public static final int wizardButtons=0x7f0c0070;
        public static final int wizardClose=0x7f0c0071;
        public static final int wizardNext=0x7f0c0073;
        public static final int wizardOk=0x7f0c0072;
        public static final int wizardView=0x7f0c0074;
    }
    public static final class layout {
        public static final int banner_layout=0x7f030000;
        public static final int callview_layout=0x7f030001;
        public static final int choosing_theme=0x7f030002;
        public static final int configuration=0x7f030003;
        public static final int dialog_color_picker=0x7f030004;
        public static final int dialog_layout=0x7f030005;
        public static final int dialog_web_view=0x7f030006;
        public static final int dummy=0x7f030007;
        public static final int empty=0x7f030008;
        public static final int enabled_theme=0x7f030009;
        public static final int flistitem=0x7f03000a;
        public static final int gmailsettings=0x7f03000b;
        public static final int icaller_appwidget=0x7f03000c;
        public static final int icaller_appwidget_grid=0x7f03000d;
        public static final int icaller_appwidget_grid2=0x7f03000e;
        public static final int icaller_appwidget_grid3=0x7f03000f;
        public static final int icconfig=0x7f030010;
        public static final int main=0x7f030011;
        public static final int main_screen=0x7f030012;
        public static final int messageview_layout=0x7f030013;
        public static final int shablons_manager=0x7f030014;
        public static final int smslist=0x7f030015;
        public static final int splash=0x7f030016;
        public static final int theme_chooser=0x7f030017;
        public static final int unenabled_theme=0x7f030018;
        public static final int video_splash=0x7f030019;
        public static final int whats_new=0x7f03001a;
        public static final int wizardlayout=0x7f03001b;
    }
    public static final class raw {
        public static final int avatar_unknown=0x7f060000;
        public static final int circle=0x7f060001;
        public static final int down=0x7f060002;
        public static final int left=0x7f060003;
        public static final int right=0x7f060004;
        public static final int ring=0x7f060005;
        public static final int splash_video=0x7f060006;
        public static final int splash_video6=0x7f060007;
        public static final int unknown=0x7f060008;
        public static final int up=0x7f060009;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int camera=0x7f070013;
        public static final int cancelButtonName=0x7f070006;
        public static final int changeThemeSummary=0x7f070038;
        public static final int changeThemeTitle=0x7f070037;
        public static final int changeToImageIntro=0x7f070015;
        public static final int changeToVideoIntro=0x7f070014;
        public static final int closeButton=0x7f070016;
        public static final int configureInfoBlocksSummary=0x7f07004d;
        public static final int configureInfoBlocksTitile=0x7f07004c;
        public static final int correctCodeMessage=0x7f07001b;
        public static final int date_unknown=0x7f07000f;
        public static final int dialogBuyOnMarket=0x7f070017;
        public static final int dialogCancel=0x7f070003;
        public static final int dialogEarnByGetjar=0x7f070018;
        public static final int dialogOk=0x7f070002;
        public static final int dialogStart=0x7f070022;
        public static final int dialog_color_picker=0x7f07001d;
        public static final int dontShowAgainTitle=0x7f070008;
        public static final int editEvernoteLinksSummary=0x7f070056;
        public static final int editEvernoteLinksTitle=0x7f070054;
        public static final int editFbLinksSummary=0x7f070052;
        public static final int editFbLinksTitle=0x7f07004f;
        public static final int editGmailLinksSummary=0x7f070055;
        public static final int editGmailLinksTitle=0x7f070053;
        public static final int editTwLinksSummary=0x7f070051;
        public static final int editTwLinksTitle=0x7f070050;
        public static final int errorDialogTitle=0x7f070005;
        public static final int facebookText=0x7f070019;
        public static final int generalApplicationSettings=0x7f070036;
        public static final int hello=0x7f070000;
        public static final int helpSettings=0x7f07003d;
        public static final int helpSummary=0x7f07003f;
        public static final int helpTitle=0x7f07003e;
        public static final int informationDialogTitle=0x7f070004;
        public static final int initialLoadTitle=0x7f070033;
        public static final int initializing=0x7f070010;
        public static final int loadCallFirstTime=0x7f070030;
        public static final int loadCallMessage=0x7f07002d;
        public static final int loadCallTitle=0x7f07002e;
        public static final int loadingCallsSummary=0x7f07003a;
        public static final int loadingCallsTitle=0x7f070039;
        public static final int loadingCompleted=0x7f07002f;
        public static final int loadingMessage=0x7f070035;
        public static final int loadingTitle=0x7f070034;
        public static final int loading_new=0x7f070011;
        public static final int manageSmsSummary=0x7f07003c;
        public static final int manageSmsTitle=0x7f07003b;
        public static final int muteByShake=0x7f070048;
        public static final int muteByShakeSummary=0x7f070049;
        public static final int muteByShakeTitle=0x7f07004a;
        public static final int no_items=0x7f07000d;
        public static final int paidThemeMessage=0x7f070032;
        public static final int paidThemeTitle=0x7f070031;
        public static final int pick=0x7f07000e;
        public static final int prefFileName=0x7f07001f;
        public static final int press_color_to_apply=0x7f07001e;
        public static final int progressDefaultTitle=0x7f070007;
        public static final int progressDialogLoadingText=0x7f070021;
        public static final int progressDialogLoadingTitle=0x7f070020;
        public static final int selectSyncInteval=0x7f070047;
        public static final int smsTemplateActions=0x7f070023;
        public static final int smsTemplateEditMessage=0x7f07002c;
        public static final int smsTemplateEditTitle=0x7f07002b;
        public static final int smsTemplateMenuAddAbove=0x7f070029;
        public static final int smsTemplateMenuAddUnderneath=0x7f07002a;
        public static final int smsTemplateMenuDelete=0x7f070027;
        public static final int smsTemplateMenuEdit=0x7f070024;
        public static final int smsTemplateMenuInsert=0x7f070028;
        public static final int smsTemplateMenuMoveDown=0x7f070026;
        public static final int smsTemplateMenuMoveUp=0x7f070025;
        public static final int syncDay=0x7f070046;
        public static final int syncHDay=0x7f070045;
        public static final int syncHHour=0x7f070043;
        public static final int syncHour=0x7f070044;
        public static final int syncIntervalSummary=0x7f07004e;
        public static final int syncNever=0x7f070042;
        public static final int syncronizationSettings=0x7f07004b;
        public static final int task_cancelled=0x7f07000b;
        public static final int task_completed=0x7f07000c;
        public static final int task_starting=0x7f07000a;
        public static final int task_working=0x7f070009;
        public static final int video_err=0x7f070012;
        public static final int whatsNewActivityTitle=0x7f070057;
        public static final int whatsNewSummary=0x7f070041;
        public static final int whatsNewText=0x7f070058;
        public static final int whatsNewTitle=0x7f070040;
        public static final int wrongCodeMessage=0x7f07001c;
        public static final int wrongCodeTitle=0x7f07001a;
    }
    public static final class style {
        public static final int AutoCompleteTextViewLight=0x7f0b0003;
        public static final int Theme_Black_NoTitleBar_Workaround=0x7f0b0005;
        public static final int Widget_DropDownItemLight=0x7f0b0004;
        public static final int contactName=0x7f0b0001;
        public static final int contactPhone=0x7f0b0002;
        public static final int mainPanel=0x7f0b0000;
    }
    public static final class styleable {
        public static final int HelloGallery_android_galleryItemBackground=0;
        public static final int[] HelloGallery = {
            0x0101004c
        };
        /**
          <p>This symbol is the offset where the {@link com.lanleria.icaller.free.R.attr#text}
          attribute's value can be found in the {@link #VerticalLabelView} array.
        */
        public static final int VerticalLabelView_text=0;
        /**
          <p>This symbol is the offset where the {@link com.lanleria.icaller.free.R.attr#textColor}
          attribute's value can be found in the {@link #VerticalLabelView} array.
        */
        public static final int VerticalLabelView_textColor=1;
        /**
          <p>This symbol is the offset where the {@link com.lanleria.icaller.free.R.attr#textSize}
          attribute's value can be found in the {@link #VerticalLabelView} array.
        */
        public static final int VerticalLabelView_textSize=2;
        public static final int[] VerticalLabelView = {
            0x7f010000,     0x7f010001,     0x7f010002
        };
    }
    public static final class xml {
        public static final int icaller_appwidget_info=0x7f050000;
        public static final int settings=0x7f050001;
        public static final int syncintervals=0x7f050002;
        public static final int theme_styles=0x7f050003;
        public static final int wizard=0x7f050004;
    }
}
