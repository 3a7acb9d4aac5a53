/*
 * Holds a flat table of int identifiers, one public static final field per name, with no methods
 * and no behaviour of its own, so callers only ever read the fields. Every value is distinct. Read
 * in declaration order, the values climb by exactly one from 2131296256 to 2131296708, so 453
 * fields cover 453 consecutive numbers. Most fields get their value in the declaration and are
 * compile-time constants. The other 98 are blank finals, set once in the static block at the end,
 * which fills exactly the slots the inline fields leave open in the shared sequence.
 */
package app.account;

/**
 * Declared final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, and any instance would carry no state because every field is static.
 * Fields are read as ViewIds.name. The class is initialized on the first read of a field that the
 * static block sets. Reading an inline constant does not trigger initialization, because the
 * compiler copies that value straight into the reading code.
 */
public final class ViewIds {
    /**
     * First and lowest value of the sequence. Any field's value equals this base plus the field's
     * zero-based position in declaration order. For example, CTRL at position 1 is 2131296256 + 1
     * = 2131296257, and Wave at position 20 is 2131296256 + 20 = 2131296276. Because this is a
     * compile-time constant, every class that reads ALT holds its own copy of the number, so a
     * changed value here reaches those classes only when they are compiled again as well.
     */
    public static final int ALT = 2131296256;
    public static final int CTRL = 2131296257;
    public static final int ChasingDots = 2131296258;
    public static final int Circle = 2131296259;
    public static final int CubeGrid = 2131296260;
    public static final int DoubleBounce = 2131296261;
    public static final int FUNCTION = 2131296262;
    public static final int FadingCircle = 2131296263;
    public static final int FoldingCube = 2131296264;
    public static final int META = 2131296265;
    public static final int MultiplePulse = 2131296266;
    public static final int MultiplePulseRing = 2131296267;
    public static final int Pulse = 2131296268;
    public static final int PulseRing = 2131296269;
    public static final int RotatingCircle = 2131296270;
    public static final int RotatingPlane = 2131296271;
    public static final int SHIFT = 2131296272;
    public static final int SYM = 2131296273;
    public static final int ThreeBounce = 2131296274;
    public static final int WanderingCubes = 2131296275;
    public static final int Wave = 2131296276;
    public static final int accessibility_action_clickable_span = 2131296277;
    /**
     * The names in this run are listed in text order, not numeric order, and the values follow the
     * listing. So _1 is 2131296279 and _10 is 2131296280, while _2 only comes at 2131296290, after
     * _19. Adding a suffix to the _0 value gives the matching field only for suffixes 0 and 1.
     * Suffix 2, for instance, gives 2131296280, which belongs to _10, so each action here is
     * reached only through its own name.
     */
    public static final int accessibility_custom_action_0 = 2131296278;
    public static final int accessibility_custom_action_1 = 2131296279;
    public static final int accessibility_custom_action_10 = 2131296280;
    public static final int accessibility_custom_action_11 = 2131296281;
    public static final int accessibility_custom_action_12 = 2131296282;
    public static final int accessibility_custom_action_13 = 2131296283;
    public static final int accessibility_custom_action_14 = 2131296284;
    public static final int accessibility_custom_action_15 = 2131296285;
    public static final int accessibility_custom_action_16 = 2131296286;
    public static final int accessibility_custom_action_17 = 2131296287;
    public static final int accessibility_custom_action_18 = 2131296288;
    public static final int accessibility_custom_action_19 = 2131296289;
    public static final int accessibility_custom_action_2 = 2131296290;
    public static final int accessibility_custom_action_20 = 2131296291;
    public static final int accessibility_custom_action_21 = 2131296292;
    public static final int accessibility_custom_action_22 = 2131296293;
    public static final int accessibility_custom_action_23 = 2131296294;
    public static final int accessibility_custom_action_24 = 2131296295;
    public static final int accessibility_custom_action_25 = 2131296296;
    public static final int accessibility_custom_action_26 = 2131296297;
    public static final int accessibility_custom_action_27 = 2131296298;
    public static final int accessibility_custom_action_28 = 2131296299;
    public static final int accessibility_custom_action_29 = 2131296300;
    public static final int accessibility_custom_action_3 = 2131296301;
    public static final int accessibility_custom_action_30 = 2131296302;
    public static final int accessibility_custom_action_31 = 2131296303;
    public static final int accessibility_custom_action_4 = 2131296304;
    public static final int accessibility_custom_action_5 = 2131296305;
    public static final int accessibility_custom_action_6 = 2131296306;
    public static final int accessibility_custom_action_7 = 2131296307;
    public static final int accessibility_custom_action_8 = 2131296308;
    public static final int accessibility_custom_action_9 = 2131296309;
    public static final int action_bar = 2131296310;
    public static final int action_bar_activity_content = 2131296311;
    public static final int action_bar_container = 2131296312;
    public static final int action_bar_root = 2131296313;
    public static final int action_bar_spinner = 2131296314;
    public static final int action_bar_subtitle = 2131296315;
    public static final int action_bar_title = 2131296316;
    public static final int action_container = 2131296317;
    public static final int action_context_bar = 2131296318;
    public static final int action_divider = 2131296319;
    /**
     * Shares a word with pickerFragment but has its own unrelated number, 2131296320 against
     * 2131296469. Neither value can be derived from the other, and the same holds for the three
     * mainEditorFragment action fields below and the fragment names they mention.
     */
    public static final int action_global_pickerFragment = 2131296320;
    public static final int action_image = 2131296321;
    public static final int action_mainEditorFragment_to_filterFragment = 2131296322;
    public static final int action_mainEditorFragment_to_inputTextFragment = 2131296323;
    public static final int action_mainEditorFragment_to_saveFragment = 2131296324;
    public static final int action_menu_divider = 2131296325;
    public static final int action_menu_presenter = 2131296326;
    public static final int action_mode_bar = 2131296327;
    public static final int action_mode_bar_stub = 2131296328;
    public static final int action_mode_close_button = 2131296329;
    public static final int action_text = 2131296330;
    public static final int actions = 2131296331;
    public static final int activity_chooser_view_content = 2131296332;
    public static final int adViewContainer = 2131296333;
    public static final int ad_bar = 2131296334;
    public static final int ad_notification_view = 2131296335;
    public static final int add = 2131296336;
    public static final int adjust_height = 2131296337;
    public static final int adjust_width = 2131296338;
    public static final int alertTitle = 2131296339;
    public static final int all = 2131296340;
    public static final int always = 2131296341;
    public static final int annuallyHorizontalCenterGuide = 2131296342;
    public static final int app_graph = 2131296343;
    public static final int async = 2131296344;
    public static final int auto = 2131296345;
    public static final int background = 2131296346;
    public static final int banner_image = 2131296347;
    public static final int barrier = 2131296348;
    public static final int beginning = 2131296349;
    public static final int blocking = 2131296350;
    public static final int bottom = 2131296351;
    public static final int bottomAction = 2131296352;
    public static final int browser_actions_header_text = 2131296353;
    public static final int browser_actions_menu_item_icon = 2131296354;
    public static final int browser_actions_menu_item_text = 2131296355;
    public static final int browser_actions_menu_items = 2131296356;
    public static final int browser_actions_menu_view = 2131296357;
    public static final int btn_retry = 2131296358;
    public static final int button = 2131296359;
    public static final int buttonPanel = 2131296360;
    public static final int center = 2131296361;
    public static final int center_horizontal = 2131296362;
    public static final int center_vertical = 2131296363;
    public static final int chains = 2131296364;
    public static final int checkbox = 2131296365;
    public static final int checked = 2131296366;
    public static final int chronometer = 2131296367;
    public static final int clip_horizontal = 2131296368;
    public static final int clip_vertical = 2131296369;
    public static final int collapseActionView = 2131296370;
    public static final int container = 2131296371;
    public static final int content = 2131296372;
    public static final int contentPanel = 2131296373;
    public static final int contract = 2131296374;
    public static final int coordinator = 2131296375;
    public static final int create = 2131296376;
    public static final int custom = 2131296377;
    public static final int customPanel = 2131296378;
    public static final int dark = 2131296379;
    public static final int decor_content_parent = 2131296380;
    public static final int default_activity_button = 2131296381;
    public static final int design_bottom_sheet = 2131296382;
    public static final int design_menu_item_action_area = 2131296383;
    public static final int design_menu_item_action_area_stub = 2131296384;
    public static final int design_menu_item_text = 2131296385;
    public static final int design_navigation_view = 2131296386;
    public static final int dialog_button = 2131296387;
    public static final int dimensions = 2131296388;
    public static final int direct = 2131296389;
    public static final int disableHome = 2131296390;
    public static final int edit_query = 2131296391;
    public static final int editor_graph = 2131296392;
    public static final int end = 2131296393;
    public static final int end_guide = 2131296394;
    public static final int enterAlways = 2131296395;
    public static final int enterAlwaysCollapsed = 2131296396;
    public static final int event_on_click = 2131296397;
    public static final int event_on_item_selected = 2131296398;
    public static final int event_on_long_click = 2131296399;
    public static final int exitUntilCollapsed = 2131296400;
    public static final int expand_activities_button = 2131296401;
    public static final int expanded_menu = 2131296402;
    public static final int fill = 2131296403;
    public static final int fill_horizontal = 2131296404;
    public static final int fill_vertical = 2131296405;
    public static final int filled = 2131296406;
    public static final int filterFragment = 2131296407;
    public static final int fixed = 2131296408;
    public static final int forever = 2131296409;
    public static final int ghost_view = 2131296410;
    public static final int gl_splash = 2131296411;
    public static final int glide_custom_view_target_tag = 2131296412;
    public static final int gone = 2131296413;
    public static final int group_divider = 2131296414;
    public static final int groups = 2131296415;
    public static final int guideline2 = 2131296416;
    public static final int guideline3 = 2131296417;
    public static final int guideline5 = 2131296418;
    public static final int home = 2131296419;
    public static final int homeAsUp = 2131296420;
    public static final int icon = 2131296421;
    public static final int icon_group = 2131296422;
    public static final int icon_only = 2131296423;
    public static final int ifRoom = 2131296424;
    public static final int image = 2131296425;
    public static final int info = 2131296426;
    public static final int inputTextFragment = 2131296427;
    public static final int invisible = 2131296428;
    public static final int italic = 2131296429;
    public static final int item_touch_helper_previous_elevation = 2131296430;
    public static final int labeled = 2131296431;
    public static final int largeLabel = 2131296432;
    public static final int layout_error_content = 2131296433;
    /**
     * Declared without a value, unlike its neighbours, so it is a blank final that the static
     * block assigns. Java requires exactly one assignment on every path through that block:
     * dropping the assignment or adding a second one fails compilation. Its number still fits the
     * sequence. At position 178 it gets 2131296256 + 178 = 2131296434. Since it is not a constant
     * variable, it cannot be a switch case label or an annotation argument, whereas left just
     * below, being inline, can.
     */
    public static final int layout_root;
    public static final int left = 2131296435;
    public static final int light = 2131296436;
    public static final int line1 = 2131296437;
    public static final int line3 = 2131296438;
    public static final int listMode = 2131296439;
    public static final int list_item = 2131296440;
    public static final int loadMoreButton = 2131296441;
    public static final int loader = 2131296442;
    public static final int mainEditorFragment = 2131296443;
    public static final int masked = 2131296444;
    public static final int message = 2131296445;
    public static final int middle = 2131296446;
    public static final int mini = 2131296447;
    public static final int mtrl_child_content_container = 2131296448;
    public static final int mtrl_internal_children_alpha_tag = 2131296449;
    public static final int multiply = 2131296450;
    public static final int nav_controller_view_tag = 2131296451;
    public static final int navigation_header_container = 2131296452;
    public static final int never = 2131296453;
    /**
     * Sits between never and none, outside the text order its neighbours keep, yet its value
     * 2131296454 is still the base plus its position, 198. The numbers therefore follow the order
     * of declaration, not the order of names, and moving a declaration without changing its value
     * breaks the one-per-slot pattern.
     */
    public static final int pribetro_logo = 2131296454;
    public static final int none = 2131296455;
    public static final int normal = 2131296456;
    public static final int notification_background = 2131296457;
    public static final int notification_main_column = 2131296458;
    public static final int notification_main_column_container = 2131296459;
    public static final int off = 2131296460;
    public static final int on = 2131296461;
    public static final int outline = 2131296462;
    public static final int packed = 2131296463;
    public static final int parallax = 2131296464;
    public static final int parent = 2131296465;
    public static final int parentPanel = 2131296466;
    public static final int parent_matrix = 2131296467;
    public static final int percent = 2131296468;
    public static final int pickerFragment = 2131296469;
    public static final int pin = 2131296470;
    public static final int pingpp_back = 2131296471;
    public static final int pingpp_progressbar = 2131296472;
    public static final int pingpp_title = 2131296473;
    public static final int pingpp_webView = 2131296474;
    public static final int progressBar = 2131296475;
    public static final int progress_circular = 2131296476;
    public static final int progress_horizontal = 2131296477;
    public static final int radio = 2131296478;
    public static final int right = 2131296479;
    public static final int right_icon = 2131296480;
    public static final int right_side = 2131296481;
    public static final int saveFragment = 2131296482;
    public static final int save_image_matrix = 2131296483;
    public static final int save_non_transition_alpha = 2131296484;
    public static final int save_scale_type = 2131296485;
    public static final int screen = 2131296486;
    public static final int scroll = 2131296487;
    public static final int scrollIndicatorDown = 2131296488;
    public static final int scrollIndicatorUp = 2131296489;
    public static final int scrollView = 2131296490;
    public static final int scrollable = 2131296491;
    public static final int search_badge = 2131296492;
    public static final int search_bar = 2131296493;
    public static final int search_button = 2131296494;
    public static final int search_close_btn = 2131296495;
    public static final int search_edit_frame = 2131296496;
    public static final int search_go_btn = 2131296497;
    public static final int search_mag_icon = 2131296498;
    public static final int search_plate = 2131296499;
    public static final int search_src_text = 2131296500;
    public static final int search_voice_btn = 2131296501;
    public static final int seekbarBackground = 2131296502;
    public static final int select_dialog_listview = 2131296503;
    public static final int selected = 2131296504;
    public static final int settingsFragment = 2131296505;
    public static final int settings_graph = 2131296506;
    public static final int shortcut = 2131296507;
    public static final int showCustom = 2131296508;
    public static final int showHome = 2131296509;
    public static final int showTitle = 2131296510;
    public static final int smallLabel = 2131296511;
    public static final int snackbar_action = 2131296512;
    public static final int snackbar_text = 2131296513;
    public static final int snap = 2131296514;
    public static final int snapMargins = 2131296515;
    public static final int spacer = 2131296516;
    public static final int split_action_bar = 2131296517;
    public static final int spread = 2131296518;
    public static final int spread_inside = 2131296519;
    public static final int src_atop = 2131296520;
    public static final int src_in = 2131296521;
    public static final int src_over = 2131296522;
    public static final int standard = 2131296523;
    public static final int start = 2131296524;
    public static final int start_guide = 2131296525;
    public static final int stretch = 2131296526;
    public static final int submenuarrow = 2131296527;
    public static final int submit_area = 2131296528;
    public static final int tabMode = 2131296529;
    public static final int tag_accessibility_actions = 2131296530;
    public static final int tag_accessibility_clickable_spans = 2131296531;
    public static final int tag_accessibility_heading = 2131296532;
    public static final int tag_accessibility_pane_title = 2131296533;
    public static final int tag_screen_reader_focusable = 2131296534;
    public static final int tag_transition_group = 2131296535;
    public static final int tag_unhandled_key_event_manager = 2131296536;
    public static final int tag_unhandled_key_listeners = 2131296537;
    public static final int templateListFragment = 2131296538;
    public static final int termsPanel = 2131296539;
    public static final int text = 2131296540;
    public static final int text2 = 2131296541;
    public static final int textSpacerNoButtons = 2131296542;
    public static final int textSpacerNoTitle = 2131296543;
    public static final int textStart = 2131296544;
    public static final int textView = 2131296545;
    public static final int textView10 = 2131296546;
    public static final int textView3 = 2131296547;
    public static final int text_input_password_toggle = 2131296548;
    public static final int textinput_counter = 2131296549;
    public static final int textinput_error = 2131296550;
    public static final int textinput_helper_text = 2131296551;
    public static final int time = 2131296552;
    public static final int tips = 2131296553;
    public static final int title = 2131296554;
    public static final int titleDividerNoCustom = 2131296555;
    public static final int title_template = 2131296556;
    public static final int toast_text = 2131296557;
    public static final int top = 2131296558;
    public static final int topControlBtnGuide = 2131296559;
    public static final int topControlBtnGuideEnd = 2131296560;
    public static final int topControlBtnGuideStart = 2131296561;
    public static final int topPanel = 2131296562;
    public static final int top_guide = 2131296563;
    public static final int touch_outside = 2131296564;
    public static final int transition_current_scene = 2131296565;
    public static final int transition_layout_save = 2131296566;
    public static final int transition_position = 2131296567;
    public static final int transition_scene_layoutid_cache = 2131296568;
    public static final int transition_transform = 2131296569;
    public static final int trialHorizontalCenterGuide = 2131296570;
    public static final int unchecked = 2131296571;
    public static final int undefined = 2131296572;
    public static final int uniform = 2131296573;
    public static final int unlabeled = 2131296574;
    public static final int up = 2131296575;
    public static final int useLogo = 2131296576;
    public static final int vAdView = 2131296577;
    /**
     * Starts the long run where blank finals mix with inline constants. Up to vYes, the inline
     * fields keep their own slots in the sequence and the blank ones take the slots between them.
     * For example, vAdView just above is 2131296577, this field gets 2131296578 from the static
     * block, and vAlipayPayment below is fixed inline at 2131296582 after four blank slots: this
     * one, vAlbum, vAlbumImageList and vAlignment.
     */
    public static final int vAdViewStub;
    public static final int vAlbum;
    public static final int vAlbumImageList;
    public static final int vAlignment;
    /**
     * Given its value inline, so it is a compile-time constant even though the four fields before
     * it are not. Readers may use it as a switch case label or annotation argument, which its
     * blank-final neighbours do not allow. Its number is also copied into each reading class when
     * that class is compiled.
     */
    public static final int vAlipayPayment = 2131296582;
    public static final int vAnnuallyOption;
    public static final int vAnnuallyOriginalPrice;
    public static final int vAnnuallyPriceRemark;
    public static final int vAnnuallyRemark;
    public static final int vBack;
    public static final int vBackground;
    public static final int vBackgroundHover;
    public static final int vBackgroundList;
    public static final int vBackgroundPopupPanel;
    public static final int vBackgroundStub;
    public static final int vBePro;
    public static final int vBindEmail;
    public static final int vBottomBarPanel;
    public static final int vBrushList;
    public static final int vBrushView;
    /**
     * Its 2131296598 sits between vBrushView at 2131296597 and vCallToAction at 2131296599, both
     * set in the static block. Java does not check constants for uniqueness, so if this value were
     * changed to one of theirs, two names would hold the same number with no error at compile time
     * or run time.
     */
    public static final int vButtonContainer = 2131296598;
    public static final int vCallToAction;
    public static final int vCancel = 2131296600;
    public static final int vChangeAccount = 2131296601;
    public static final int vChangePass = 2131296602;
    public static final int vChangePassword = 2131296603;
    public static final int vClose;
    public static final int vConfirm;
    public static final int vContent = 2131296606;
    public static final int vCopy = 2131296607;
    public static final int vCtaParent;
    public static final int vDeleteArea;
    public static final int vDismissPayment = 2131296610;
    public static final int vDismissRedemption;
    public static final int vDone;
    public static final int vEdit = 2131296613;
    public static final int vEditor;
    public static final int vFakeDialogTitle;
    public static final int vFilter;
    public static final int vFilterHover;
    public static final int vFilterList;
    public static final int vFilterPopupPanel;
    public static final int vFilterSeekBar;
    public static final int vFilterStub;
    public static final int vFilterValue;
    public static final int vFolderIcon;
    public static final int vFolderList;
    public static final int vFontIcon;
    public static final int vFontList;
    public static final int vForeground;
    public static final int vFragmentTitle;
    public static final int vGalleryImage;
    public static final int vHomeContainer;
    public static final int vHomeLoading;
    public static final int vIcon;
    public static final int vImport;
    public static final int vInitLoading;
    public static final int vInitializing;
    public static final int vInputContainer;
    public static final int vLiveWindow;
    public static final int vLoadingProgressBar;
    public static final int vLoadingText;
    public static final int vLock;
    public static final int vLogin;
    public static final int vManageSubscription;
    public static final int vMessage = 2131296643;
    public static final int vMoveToBottom = 2131296644;
    public static final int vMoveToTop = 2131296645;
    public static final int vNativeAd;
    public static final int vNavHost = 2131296647;
    public static final int vNewPass1 = 2131296648;
    public static final int vNewPass2 = 2131296649;
    public static final int vNo;
    public static final int vNoAds = 2131296651;
    public static final int vNormalLogin;
    public static final int vOk = 2131296653;
    public static final int vOkForPay = 2131296654;
    public static final int vOkForRedemptionCode;
    public static final int vOldPass = 2131296656;
    public static final int vPrimary;
    public static final int vPrimaryParent;
    public static final int vPrivacy;
    public static final int vPro;
    public static final int vProExpiredAt;
    public static final int vProLock;
    public static final int vRecoverPurchase;
    public static final int vRedemption;
    public static final int vRedemptionCode;
    public static final int vReplace = 2131296666;
    public static final int vResetPass = 2131296667;
    public static final int vResourcePreviewImage;
    public static final int vSave;
    public static final int vSaveProgressText;
    public static final int vScore;
    public static final int vSecondary;
    public static final int vSecondaryParent = 2131296673;
    public static final int vSelectedBorder;
    public static final int vSelectedFolderName;
    public static final int vSettings;
    public static final int vStickerHover;
    public static final int vStickerImage;
    public static final int vStickerList;
    public static final int vStickerPopupPanel;
    public static final int vStickerStub;
    public static final int vSticky;
    public static final int vTabMine = 2131296683;
    public static final int vTabPribetro = 2131296684;
    public static final int vTemplateCover;
    public static final int vTemplateList;
    public static final int vTemplatePreview;
    public static final int vTerms;
    public static final int vTertiary;
    public static final int vTertiaryParent;
    public static final int vText;
    public static final int vTextInput;
    public static final int vTrialOption;
    public static final int vTrialOriginalPrice;
    public static final int vTrialPriceRemark;
    public static final int vTrialRemark;
    public static final int vUserEmail;
    public static final int vVerifyCode = 2131296698;
    public static final int vVersion;
    public static final int vWeb;
    public static final int vWechatPayment = 2131296701;
    public static final int vYes;
    public static final int view_offset_helper = 2131296703;
    public static final int visible = 2131296704;
    public static final int wide = 2131296705;
    public static final int withText = 2131296706;
    public static final int wrap = 2131296707;
    /**
     * Last and highest value, 2131296708, at position 452. With 453 fields in all and no gaps or
     * repeats, every integer from 2131296256 up to this one belongs to exactly one field, and any
     * value outside that range, including 0, matches none of them.
     */
    public static final int wrap_content = 2131296708;

    static {
        // These assignments run once, in this textual order, when the class is initialized. Inline
        // constants are already in place before the block starts. Code that reaches one of these
        // fields during a circular initialization, before its line has run, reads the default 0,
        // which matches no value in the table, rather than the number shown here.
        layout_root = 2131296434;
        // Follows the same rule as the inline fields: vAdViewStub is at position 322, and
        // 2131296256 + 322 = 2131296578. The block assigns only fields declared without a value.
        // Assigning a field that already has an inline value, or assigning a blank one twice, does
        // not compile.
        vAdViewStub = 2131296578;
        vAlbum = 2131296579;
        vAlbumImageList = 2131296580;
        vAlignment = 2131296581;
        vAnnuallyOption = 2131296583;
        vAnnuallyOriginalPrice = 2131296584;
        vAnnuallyPriceRemark = 2131296585;
        vAnnuallyRemark = 2131296586;
        vBack = 2131296587;
        vBackground = 2131296588;
        vBackgroundHover = 2131296589;
        vBackgroundList = 2131296590;
        vBackgroundPopupPanel = 2131296591;
        vBackgroundStub = 2131296592;
        vBePro = 2131296593;
        vBindEmail = 2131296594;
        vBottomBarPanel = 2131296595;
        vBrushList = 2131296596;
        vBrushView = 2131296597;
        vCallToAction = 2131296599;
        // Jumps from vCallToAction's 2131296599 to 2131296604. The four slots between, 2131296600
        // to 2131296603, belong to vCancel, vChangeAccount, vChangePass and vChangePassword, all
        // four set inline in their declarations.
        vClose = 2131296604;
        vConfirm = 2131296605;
        vCtaParent = 2131296608;
        vDeleteArea = 2131296609;
        vDismissRedemption = 2131296611;
        vDone = 2131296612;
        vEditor = 2131296614;
        vFakeDialogTitle = 2131296615;
        vFilter = 2131296616;
        vFilterHover = 2131296617;
        vFilterList = 2131296618;
        vFilterPopupPanel = 2131296619;
        vFilterSeekBar = 2131296620;
        vFilterStub = 2131296621;
        vFilterValue = 2131296622;
        vFolderIcon = 2131296623;
        vFolderList = 2131296624;
        vFontIcon = 2131296625;
        vFontList = 2131296626;
        vForeground = 2131296627;
        vFragmentTitle = 2131296628;
        vGalleryImage = 2131296629;
        vHomeContainer = 2131296630;
        vHomeLoading = 2131296631;
        vIcon = 2131296632;
        vImport = 2131296633;
        vInitLoading = 2131296634;
        vInitializing = 2131296635;
        vInputContainer = 2131296636;
        vLiveWindow = 2131296637;
        vLoadingProgressBar = 2131296638;
        vLoadingText = 2131296639;
        vLock = 2131296640;
        vLogin = 2131296641;
        vManageSubscription = 2131296642;
        // The step from vManageSubscription at 2131296642 to 2131296646 passes over vMessage,
        // vMoveToBottom and vMoveToTop, which hold 2131296643 to 2131296645 inline. The gap
        // between two consecutive assignments here always equals one plus the count of inline
        // fields declared between them.
        vNativeAd = 2131296646;
        vNo = 2131296650;
        vNormalLogin = 2131296652;
        vOkForRedemptionCode = 2131296655;
        vPrimary = 2131296657;
        vPrimaryParent = 2131296658;
        vPrivacy = 2131296659;
        vPro = 2131296660;
        vProExpiredAt = 2131296661;
        vProLock = 2131296662;
        vRecoverPurchase = 2131296663;
        vRedemption = 2131296664;
        vRedemptionCode = 2131296665;
        // Takes 2131296668 after vRedemptionCode at 2131296665. vReplace and vResetPass hold
        // 2131296666 and 2131296667 inline, so the block and the declarations together still cover
        // each number exactly once.
        vResourcePreviewImage = 2131296668;
        vSave = 2131296669;
        vSaveProgressText = 2131296670;
        vScore = 2131296671;
        vSecondary = 2131296672;
        vSelectedBorder = 2131296674;
        vSelectedFolderName = 2131296675;
        vSettings = 2131296676;
        vStickerHover = 2131296677;
        vStickerImage = 2131296678;
        vStickerList = 2131296679;
        vStickerPopupPanel = 2131296680;
        vStickerStub = 2131296681;
        vSticky = 2131296682;
        // 2131296683 and 2131296684 are skipped because vTabMine and vTabPribetro hold them inline.
        // The block resumes one past them.
        vTemplateCover = 2131296685;
        // After the two inline tab values, each assignment rises by one per field again:
        // vTemplateCover 2131296685, this one 2131296686, and so on up to vUserEmail at
        // 2131296697, with no inline field in between.
        vTemplateList = 2131296686;
        vTemplatePreview = 2131296687;
        vTerms = 2131296688;
        vTertiary = 2131296689;
        vTertiaryParent = 2131296690;
        vText = 2131296691;
        vTextInput = 2131296692;
        vTrialOption = 2131296693;
        vTrialOriginalPrice = 2131296694;
        vTrialPriceRemark = 2131296695;
        vTrialRemark = 2131296696;
        vUserEmail = 2131296697;
        // Takes 2131296699, because vVerifyCode, declared between vUserEmail and this field, holds
        // 2131296698 inline.
        vVersion = 2131296699;
        vWeb = 2131296700;
        // Last assignment in the block. Its 2131296702 comes after vWechatPayment's inline
        // 2131296701, and is followed by view_offset_helper's inline 2131296703. Counting both
        // kinds of field, the sequence runs on without a gap to wrap_content at 2131296708.
        vYes = 2131296702;
    }
}
