package com.obsalor.common;

/**
 * Holds resource identifiers as static final int constants. Each one is a compile-time constant,
 * so javac copies its value into every class that reads it. A changed value therefore takes effect
 * only after those classes are recompiled.
 */
public final class R {  
  /**
   * This class has only static members, and the private constructor stops it from being
   * instantiated.
   */
  private R() {}  
    
  /**
   * Style identifiers belong where a style or theme resource is expected, not a layout or string.
   */
  public static final class style {  
    /**
     * Each number must equal the identifier that the built resource table gives this name. On a
     * mismatch, a lookup returns a different resource or throws Resources.NotFoundException.
     */
    public static final int MyDialogStyle=2131755207;  
    public static final int push_alias=2131755452;  
    public static final int push_style=2131755453;  
    public static final int push_tag=2131755454;  
    private style() {}  
  }  
  /**
   * String identifiers are resolved to text through Context.getString or set directly on views.
   */
  public static final class string {  
    public static final int alias_hint=2131689505;  
    public static final int app_name=2131689506;  
    public static final int error_alias_empty=2131689589;  
    public static final int error_network=2131689590;  
    public static final int error_style_empty=2131689591;  
    public static final int error_tag_empty=2131689592;  
    public static final int error_tag_gs_empty=2131689593;  
    public static final int hello=2131689610;  
    public static final int logining=2131689637;  
    public static final int setting_su=2131689800;  
    public static final int style_hint=2131689805;  
    public static final int tag_hint=2131689806;  
    private string() {}  
  }  
  public static final class layout {  
    /**
     * The field names must match the resource names exactly, so they keep their spelling as it
     * stands.
     */
    public static final int customer_notitfication_layout=2131427413;  
    public static final int customer_notitfication_layout_one=2131427414;  
    public static final int jpush_popwin_layout=2131427468;  
    public static final int jpush_webview_layout=2131427469;  
    public static final int main=2131427472;  
    public static final int push_set_dialog=2131427512;  
    public static final int set_push_time=2131427520;  
    private layout() {}  
  }  
  /**
   * View identifiers are used with findViewById. It returns null when the inflated layout has no
   * view with that id.
   */
  public static final class id {  
    public static final int actionbarLayoutId=2131296284;  
    public static final int bt_addtag=2131296338;  
    public static final int bt_checktag=2131296339;  
    public static final int bt_cleantag=2131296340;  
    public static final int bt_deletealias=2131296341;  
    public static final int bt_deletetag=2131296342;  
    public static final int bt_getalias=2131296343;  
    public static final int bt_getalltag=2131296344;  
    public static final int bt_setalias=2131296345;  
    public static final int bt_settag=2131296346;  
    public static final int bu_setTime=2131296348;  
    public static final int cb_friday=2131296365;  
    public static final int cb_monday=2131296366;  
    public static final int cb_saturday=2131296367;  
    public static final int cb_sunday=2131296368;  
    public static final int cb_thursday=2131296369;  
    public static final int cb_tuesday=2131296370;  
    public static final int cb_wednesday=2131296371;  
    public static final int end_time=2131296464;  
    public static final int et_alias=2131296468;  
    public static final int et_tag=2131296469;  
    public static final int fullWebView=2131296489;  
    public static final int getRegistrationId=2131296490;  
    public static final int icon=2131296510;  
    public static final int imgRichpushBtnBack=2131296518;  
    public static final int imgView=2131296519;  
    public static final int init=2131296524;  
    public static final int layout_root=2131296550;  
    public static final int m_icon=2131296569;  
    public static final int m_text=2131296570;  
    public static final int m_title=2131296571;  
    public static final int msg_rec=2131296600;  
    public static final int popLayoutId=2131296657;  
    public static final int pushPrograssBar=2131296687;  
    public static final int resumePush=2131296703;  
    public static final int rlRichpushTitleBar=2131296711;  
    public static final int setStyle0=2131296745;  
    public static final int setStyle1=2131296746;  
    public static final int setStyle2=2131296747;  
    public static final int setting=2131296750;  
    public static final int start_time=2131296785;  
    public static final int stopPush=2131296791;  
    public static final int text=2131296815;  
    public static final int time=2131296833;  
    public static final int title=2131296838;  
    public static final int tvRichpushTitle=2131296858;  
    public static final int tv_appkey=2131296859;  
    public static final int tv_device_id=2131296861;  
    public static final int tv_imei=2131296862;  
    public static final int tv_package=2131296863;  
    public static final int tv_regId=2131296864;  
    public static final int tv_version=2131296867;  
    public static final int wvPopwin=2131296941;  
    private id() {}  
  }  
  public static final class drawable {  
    public static final int border_bg=2131230846;  
    public static final int bottom_bg=2131230847;  
    public static final int corners_bg=2131230884;  
    public static final int ic_launcher=2131230927;  
    public static final int ic_logo=2131230928;  
    public static final int jpush_ic_richpush_actionbar_back=2131230962;  
    public static final int jpush_ic_richpush_actionbar_divider=2131230963;  
    public static final int jpush_notification_icon=2131230964;  
    public static final int richpush_btn_selector=2131231112;  
    public static final int richpush_progressbar=2131231113;  
    public static final int stripes=2131231140;  
    public static final int tiledstripes=2131231164;  
    public static final int top_bg=2131231184;  
    private drawable() {}  
  }  
  
}
