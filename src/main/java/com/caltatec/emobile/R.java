package com.caltatec.emobile;

public final class R {
    public static final class array {
        public static final int bank_codes = 2130771968;
        public static final int bank_names = 2130771969;
        public static final int bank_provider_types = 2130771970;
        public static final int bank_sms_command_codes = 2130771971;
        public static final int bank_tcp_command_codes = 2130771972;
        public static final int bill_provider_codes = 2130771973;
        public static final int bill_provider_names = 2130771974;
        public static final int card_types = 2130771975;
        public static final int game_provider_codes = 2130771976;
        public static final int game_provider_names = 2130771977;
        public static final int mega_codes = 2130771978;
        public static final int mega_names = 2130771979;
        public static final int mega_sms_command_codes = 2130771980;
        public static final int mega_tcp_command_codes = 2130771981;
        public static final int phone_provider_codes = 2130771982;
        public static final int phone_provider_names = 2130771983;
        public static final int spin_accounts = 2130771984;
        public static final int spin_amounts = 2130771985;
        public static final int spin_connections = 2130771986;
        public static final int spin_language_codes = 2130771987;
        public static final int spin_language_ids = 2130771988;
        public static final int spin_languages = 2130771989;

        private array() {
        }
    }

    public static final class color {
        public static final int background_content = 2130837504;
        public static final int background_content_menu = 2130837505;
        public static final int evn_note = 2130837506;
        public static final int evn_text = 2130837507;
        public static final int form_header = 2130837508;
        public static final int header = 2130837509;
        public static final int lbl_banner = 2130837510;
        public static final int notepad_lines = 2130837511;
        public static final int notepad_margin = 2130837512;
        public static final int notepad_paper = 2130837513;
        public static final int notepad_text = 2130837514;

        private color() {
        }
    }

    public static final class dimen {
        public static final int margin_dialog_btn_top = 2130903040;
        public static final int margin_dialog_sides = 2130903041;
        public static final int margin_input_bottom = 2130903042;
        public static final int margin_input_label_sides = 2130903043;
        public static final int margin_input_label_top = 2130903044;
        public static final int margin_input_sides = 2130903045;
        public static final int margin_mitem_sides = 2130903046;
        public static final int margin_mitem_top = 2130903047;
        public static final int padding_scroll_content = 2130903048;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int center = 2130968576;
        public static final int epay = 2130968577;
        public static final int footer = 2130968578;
        public static final int header = 2130968579;
        public static final int icon = 2130968580;
        public static final int logo = 2130968581;
        public static final int sgb = 2130968582;
        public static final int title = 2130968583;

        private drawable() {
        }
    }

    public static final class id {
        public static final int banner_vnptepay = 2131034112;
        public static final int btnAbout = 2131034113;
        public static final int btnAccountType = 2131034114;
        public static final int btnBack = 2131034115;
        public static final int btnBillOtherPayment = 2131034116;
        public static final int btnBillPaidInbox = 2131034117;
        public static final int btnBillQuery = 2131034118;
        public static final int btnBillWaitInbox = 2131034119;
        public static final int btnCancelDlg = 2131034120;
        public static final int btnConfirmPayment = 2131034121;
        public static final int btnDeleteAll = 2131034122;
        public static final int btnDialogCancel = 2131034123;
        public static final int btnDialogDelete = 2131034124;
        public static final int btnDialogPay = 2131034125;
        public static final int btnDialogSave = 2131034126;
        public static final int btnMainBank = 2131034127;
        public static final int btnMainInbox = 2131034128;
        public static final int btnMainSetting = 2131034129;
        public static final int btnMainTopup = 2131034130;
        public static final int btnOkDlg = 2131034131;
        public static final int btnPurchaseItems = 2131034132;
        public static final int btnSaveAll = 2131034133;
        public static final int btnSend = 2131034134;
        public static final int btnSent = 2131034135;
        public static final int btnSetBank = 2131034136;
        public static final int btnSetBill = 2131034137;
        public static final int btnSetMega = 2131034138;
        public static final int btnSetPurchase = 2131034139;
        public static final int btnSetTopup = 2131034140;
        public static final int btnSoftpin = 2131034141;
        public static final int btnTopup = 2131034142;
        public static final int btn_about = 2131034143;
        public static final int btn_account_type = 2131034144;
        public static final int btn_activation = 2131034145;
        public static final int btn_add_new = 2131034146;
        public static final int btn_bank_balance = 2131034147;
        public static final int btn_bank_evn = 2131034148;
        public static final int btn_bank_inner_transfer = 2131034149;
        public static final int btn_bank_management = 2131034150;
        public static final int btn_bank_statement = 2131034151;
        public static final int btn_change_pass = 2131034152;
        public static final int btn_delete = 2131034153;
        public static final int btn_dialog_cancel = 2131034154;
        public static final int btn_dialog_delete = 2131034155;
        public static final int btn_dialog_edit = 2131034156;
        public static final int btn_dialog_send = 2131034157;
        public static final int btn_mega_pay_in = 2131034158;
        public static final int btn_mega_withdraw = 2131034159;
        public static final int btn_negative = 2131034160;
        public static final int btn_positive = 2131034161;
        public static final int btn_save = 2131034162;
        public static final int btn_set_connection = 2131034163;
        public static final int btn_set_language = 2131034164;
        public static final int btn_set_passcode = 2131034165;
        public static final int btn_test = 2131034166;
        public static final int content = 2131034167;
        public static final int edtAccount = 2131034168;
        public static final int edtAmount = 2131034169;
        public static final int edtBankCode = 2131034170;
        public static final int edtBillCode = 2131034171;
        public static final int edtCommandCodeSMS = 2131034172;
        public static final int edtCommandCodeTCP = 2131034173;
        public static final int edtFullName = 2131034174;
        public static final int edtMerchantCode = 2131034175;
        public static final int edtMobileNumber = 2131034176;
        public static final int edtOTPCode = 2131034177;
        public static final int edtPassword = 2131034178;
        public static final int edtProviderCode = 2131034179;
        public static final int edtQuantity = 2131034180;
        public static final int edtRefCode = 2131034181;
        public static final int edtSourceAccount = 2131034182;
        public static final int edtTargetAccount = 2131034183;
        public static final int edt_confirm_password = 2131034184;
        public static final int edt_new_password = 2131034185;
        public static final int hdkh = 2131034186;
        public static final int idButtonLayout = 2131034187;
        public static final int imgMainCover = 2131034188;
        public static final int label = 2131034189;
        public static final int layout_root = 2131034190;
        public static final int lbl_header_title = 2131034191;
        public static final int listview = 2131034192;
        public static final int ltv_list_msg = 2131034193;
        public static final int mItemBack = 2131034194;
        public static final int mItemImportSourceContact = 2131034195;
        public static final int mItemImportTargetContact = 2131034196;
        public static final int mItemOneSub = 2131034197;
        public static final int mItemSend = 2131034198;
        public static final int mItemSubMenu = 2131034199;
        public static final int ma = 2131034200;
        public static final int progressBar1 = 2131034201;
        public static final int rowDate = 2131034202;
        public static final int scrollViewContent = 2131034203;
        public static final int sotienkh = 2131034204;
        public static final int spinAccount = 2131034205;
        public static final int spinAmount = 2131034206;
        public static final int spinBank = 2131034207;
        public static final int spinCardType = 2131034208;
        public static final int spinChooseBankType = 2131034209;
        public static final int spinProvider = 2131034210;
        public static final int spinSourceAccount = 2131034211;
        public static final int spinTargetAccount = 2131034212;
        public static final int spin_connection = 2131034213;
        public static final int spin_language = 2131034214;
        public static final int ten = 2131034215;
        public static final int thanghd = 2131034216;
        public static final int thongbao = 2131034217;
        public static final int txtAccount = 2131034218;
        public static final int txtAccountEvn = 2131034219;
        public static final int txtAmount = 2131034220;
        public static final int txtBankCode = 2131034221;
        public static final int txtBillCode = 2131034222;
        public static final int txtChooseAccount = 2131034223;
        public static final int txtChooseAmount = 2131034224;
        public static final int txtChooseBank = 2131034225;
        public static final int txtChooseBankType = 2131034226;
        public static final int txtChooseCardType = 2131034227;
        public static final int txtChooseProvider = 2131034228;
        public static final int txtChooseSourceAccount = 2131034229;
        public static final int txtChooseTargetAccount = 2131034230;
        public static final int txtCommandCodeSMS = 2131034231;
        public static final int txtCommandCodeTCP = 2131034232;
        public static final int txtContent = 2131034233;
        public static final int txtFullName = 2131034234;
        public static final int txtMerchantCode = 2131034235;
        public static final int txtMobileNumber = 2131034236;
        public static final int txtOTPCode = 2131034237;
        public static final int txtPassword = 2131034238;
        public static final int txtProviderCode = 2131034239;
        public static final int txtQuantity = 2131034240;
        public static final int txtRefCode = 2131034241;
        public static final int txtRowContent = 2131034242;
        public static final int txtRowDate = 2131034243;
        public static final int txtRowDetail = 2131034244;
        public static final int txtRowType = 2131034245;
        public static final int txtSourceAccount = 2131034246;
        public static final int txtTargetAccount = 2131034247;
        public static final int txt_language = 2131034248;
        public static final int txt_message = 2131034249;
        public static final int txt_title = 2131034250;
        public static final int txvAccountEvn = 2131034251;

        private id() {
        }
    }

    public static final class layout {
        public static final int bank = 2131099648;
        public static final int bank_management = 2131099649;
        public static final int bill = 2131099650;
        public static final int dialog_confirm = 2131099651;
        public static final int dialog_contact = 2131099652;
        public static final int dialog_password = 2131099653;
        public static final int dialog_queried_bill = 2131099654;
        public static final int dialog_wait = 2131099655;
        public static final int dialog_wait_bill = 2131099656;
        public static final int form_about = 2131099657;
        public static final int form_account_type = 2131099658;
        public static final int form_activation = 2131099659;
        public static final int form_balance = 2131099660;
        public static final int form_bill_items = 2131099661;
        public static final int form_bill_query = 2131099662;
        public static final int form_confirm_payment = 2131099663;
        public static final int form_contact = 2131099664;
        public static final int form_default_account = 2131099665;
        public static final int form_direct_topup = 2131099666;
        public static final int form_evn = 2131099667;
        public static final int form_evn_listpay = 2131099668;
        public static final int form_inbox = 2131099669;
        public static final int form_inner_transfer = 2131099670;
        public static final int form_one_contact = 2131099671;
        public static final int form_other_bill = 2131099672;
        public static final int form_password = 2131099673;
        public static final int form_pay_in = 2131099674;
        public static final int form_pay_money = 2131099675;
        public static final int form_purchase_item = 2131099676;
        public static final int form_set_bank = 2131099677;
        public static final int form_softpin = 2131099678;
        public static final int form_withdraw = 2131099679;
        public static final int header = 2131099680;
        public static final int inbox_item = 2131099681;
        public static final int main = 2131099682;
        public static final int mega = 2131099683;
        public static final int preferences = 2131099684;
        public static final int purchase = 2131099685;
        public static final int response = 2131099686;
        public static final int row_bill_item = 2131099687;
        public static final int row_contact_item = 2131099688;
        public static final int row_list_evn = 2131099689;
        public static final int setting = 2131099690;
        public static final int setting_account_types = 2131099691;
        public static final int splashscreen = 2131099692;
        public static final int topup = 2131099693;

        private layout() {
        }
    }

    public static final class menu {
        public static final int example = 2131165184;
        public static final int import_contacts = 2131165185;
        public static final int import_source_contact = 2131165186;

        private menu() {
        }
    }

    public static final class raw {
        public static final int emobile = 2131230720;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131296256;
        public static final int btitle_activation = 2131296257;
        public static final int btitle_balance = 2131296258;
        public static final int btitle_change_pass = 2131296259;
        public static final int btitle_default_account = 2131296260;
        public static final int btitle_evn = 2131296261;
        public static final int btitle_inner_transfer = 2131296262;
        public static final int btitle_management = 2131296263;
        public static final int btitle_mini_statement = 2131296264;
        public static final int btitle_paid_bill_inbox = 2131296265;
        public static final int btitle_pay_other_bill = 2131296266;
        public static final int btitle_pay_selected_bill = 2131296267;
        public static final int btitle_queried_bills = 2131296268;
        public static final int btitle_query_bills = 2131296269;
        public static final int btitle_source_contacts = 2131296270;
        public static final int btitle_target_contacts = 2131296271;
        public static final int btitle_wait_bill_inbox = 2131296272;
        public static final int btn_add = 2131296273;
        public static final int btn_add_new = 2131296274;
        public static final int btn_back = 2131296275;
        public static final int btn_cancel = 2131296276;
        public static final int btn_delete = 2131296277;
        public static final int btn_delete_all = 2131296278;
        public static final int btn_edit = 2131296279;
        public static final int btn_hide = 2131296280;
        public static final int btn_ok = 2131296281;
        public static final int btn_pay = 2131296282;
        public static final int btn_save = 2131296283;
        public static final int btn_save_all = 2131296284;
        public static final int btn_send = 2131296285;
        public static final int btn_sent = 2131296286;
        public static final int btn_test = 2131296287;
        public static final int btn_update = 2131296288;
        public static final int confFormat_confirm_payment = 2131296289;
        public static final int confFormat_direct_topup = 2131296290;
        public static final int confFormat_internal_transfer = 2131296291;
        public static final int confFormat_mega_pay_in = 2131296292;
        public static final int confFormat_mega_withdraw = 2131296293;
        public static final int confFormat_pay_money = 2131296294;
        public static final int confFormat_pay_other_bill = 2131296295;
        public static final int confFormat_softpin = 2131296296;
        public static final int dateFormat_contact_item = 2131296297;
        public static final int dateFormat_inbox_item = 2131296298;
        public static final int errFormat_confirm_expired = 2131296299;
        public static final int err_active_fail = 2131296300;
        public static final int err_choose_bank_code = 2131296301;
        public static final int err_empty_account_evn = 2131296302;
        public static final int err_empty_amount = 2131296303;
        public static final int err_empty_bank_code = 2131296304;
        public static final int err_empty_bank_command_code_sms = 2131296305;
        public static final int err_empty_bank_command_code_tcp = 2131296306;
        public static final int err_empty_bill_code = 2131296307;
        public static final int err_empty_mega_command_code_sms = 2131296308;
        public static final int err_empty_mega_command_code_tcp = 2131296309;
        public static final int err_empty_mobile = 2131296310;
        public static final int err_empty_new_pass = 2131296311;
        public static final int err_empty_otp_code = 2131296312;
        public static final int err_empty_pass = 2131296313;
        public static final int err_empty_provider_code = 2131296314;
        public static final int err_empty_quantity = 2131296315;
        public static final int err_empty_source_account = 2131296316;
        public static final int err_empty_target_account = 2131296317;
        public static final int err_invalid_amount = 2131296318;
        public static final int err_invalid_quantity = 2131296319;
        public static final int err_length_new_pass = 2131296320;
        public static final int err_must_active = 2131296321;
        public static final int err_receive_msg_by_tcp = 2131296322;
        public static final int err_response_message = 2131296323;
        public static final int err_select_amount = 2131296324;
        public static final int err_select_card_provider = 2131296325;
        public static final int err_select_source_account = 2131296326;
        public static final int err_send_message = 2131296327;
        public static final int err_send_message_timeout = 2131296328;
        public static final int err_send_msg_by_tcp = 2131296329;
        public static final int err_send_msg_unknown_host = 2131296330;
        public static final int err_set_account_type = 2131296331;
        public static final int err_set_command_code = 2131296332;
        public static final int err_system_error = 2131296333;
        public static final int err_systemevn_error = 2131296334;
        public static final int err_too_large_quantity = 2131296335;
        public static final int err_too_long_bank_code = 2131296336;
        public static final int err_too_long_bank_command_code_sms = 2131296337;
        public static final int err_too_long_bank_command_code_tcp = 2131296338;
        public static final int err_too_long_bill_code = 2131296339;
        public static final int err_too_long_mega_command_code_sms = 2131296340;
        public static final int err_too_long_mega_command_code_tcp = 2131296341;
        public static final int err_too_long_mobile = 2131296342;
        public static final int err_too_long_new_pass = 2131296343;
        public static final int err_too_long_otp_code = 2131296344;
        public static final int err_too_long_pass = 2131296345;
        public static final int err_too_long_provider_code = 2131296346;
        public static final int err_too_long_source_account = 2131296347;
        public static final int err_too_long_target_account = 2131296348;
        public static final int err_too_short_bank_code = 2131296349;
        public static final int err_too_short_bank_command_code_sms = 2131296350;
        public static final int err_too_short_bank_command_code_tcp = 2131296351;
        public static final int err_too_short_bill_code = 2131296352;
        public static final int err_too_short_mega_command_code_sms = 2131296353;
        public static final int err_too_short_mega_command_code_tcp = 2131296354;
        public static final int err_too_short_mobile = 2131296355;
        public static final int err_too_short_new_pass = 2131296356;
        public static final int err_too_short_otp_code = 2131296357;
        public static final int err_too_short_pass = 2131296358;
        public static final int err_too_short_provider_code = 2131296359;
        public static final int err_too_short_source_account = 2131296360;
        public static final int err_too_short_target_account = 2131296361;
        public static final int err_wrong_confirm_pass = 2131296362;
        public static final int format_confirm_transaction = 2131296363;
        public static final int hint_account_number = 2131296364;
        public static final int hint_accountevn = 2131296365;
        public static final int hint_amount = 2131296366;
        public static final int hint_bank_code = 2131296367;
        public static final int hint_bill_code = 2131296368;
        public static final int hint_card_type = 2131296369;
        public static final int hint_command_code_sms = 2131296370;
        public static final int hint_command_code_tcp = 2131296371;
        public static final int hint_confirm_password = 2131296372;
        public static final int hint_full_name = 2131296373;
        public static final int hint_mega_password = 2131296374;
        public static final int hint_merchant_code = 2131296375;
        public static final int hint_mobile_number = 2131296376;
        public static final int hint_new_password = 2131296377;
        public static final int hint_otp_code = 2131296378;
        public static final int hint_password = 2131296379;
        public static final int hint_provider_code = 2131296380;
        public static final int hint_quantity = 2131296381;
        public static final int hint_reference_code = 2131296382;
        public static final int hint_source_account = 2131296383;
        public static final int hint_source_bank_account = 2131296384;
        public static final int hint_target_account = 2131296385;
        public static final int hint_target_bank_account = 2131296386;
        public static final int hint_target_mega_account = 2131296387;
        public static final int logFormat_bank_inner_transfer = 2131296388;
        public static final int logFormat_confirm_payment = 2131296389;
        public static final int logFormat_direct_topup = 2131296390;
        public static final int logFormat_mega_pay_in = 2131296391;
        public static final int logFormat_mega_withdraw = 2131296392;
        public static final int logFormat_pay_money = 2131296393;
        public static final int logFormat_pay_other_bill = 2131296394;
        public static final int logFormat_softpin = 2131296395;
        public static final int mbank_activation = 2131296396;
        public static final int mbank_balance_inquiry = 2131296397;
        public static final int mbank_change_password = 2131296398;
        public static final int mbank_default_account = 2131296399;
        public static final int mbank_evn = 2131296400;
        public static final int mbank_inner_transfer = 2131296401;
        public static final int mbank_interbank_transfer = 2131296402;
        public static final int mbank_management = 2131296403;
        public static final int mbank_source_contacts = 2131296404;
        public static final int mbank_statement = 2131296405;
        public static final int mbank_target_contacts = 2131296406;
        public static final int mbill_other_payment = 2131296407;
        public static final int mbill_paid_inbox = 2131296408;
        public static final int mbill_query = 2131296409;
        public static final int mbill_wait_inbox = 2131296410;
        public static final int menu_import_source_contact = 2131296411;
        public static final int menu_import_target_contact = 2131296412;
        public static final int menu_item = 2131296413;
        public static final int mitem_account_type = 2131296414;
        public static final int mitem_bank = 2131296415;
        public static final int mitem_bill = 2131296416;
        public static final int mitem_inbox = 2131296417;
        public static final int mitem_mega = 2131296418;
        public static final int mitem_purchase = 2131296419;
        public static final int mitem_setting = 2131296420;
        public static final int mitem_topup = 2131296421;
        public static final int mmega_inner_transfer = 2131296422;
        public static final int mmega_pay_in = 2131296423;
        public static final int mmega_withdraw = 2131296424;
        public static final int mpurchase_confirm_payment = 2131296425;
        public static final int mpurchase_purchase_items = 2131296426;
        public static final int msetting_about = 2131296427;
        public static final int msetting_account_type = 2131296428;
        public static final int msetting_connection = 2131296429;
        public static final int msetting_language = 2131296430;
        public static final int msetting_passcode = 2131296431;
        public static final int msetting_set_bank = 2131296432;
        public static final int msetting_set_bill = 2131296433;
        public static final int msetting_set_mega = 2131296434;
        public static final int msetting_set_purchase = 2131296435;
        public static final int msetting_set_topup = 2131296436;
        public static final int msgFormat_set_account_bank_type = 2131296437;
        public static final int msgFormat_set_account_epurse_type = 2131296438;
        public static final int msgFormat_set_bank = 2131296439;
        public static final int msgFormat_set_epurse = 2131296440;
        public static final int msgFormat_view_bill = 2131296441;
        public static final int msg_about_us = 2131296442;
        public static final int msg_active_successfully = 2131296443;
        public static final int msg_current_mobile_number = 2131296444;
        public static final int msg_default_account = 2131296445;
        public static final int msg_default_bank_account = 2131296446;
        public static final int msg_default_epurse_account = 2131296447;
        public static final int msg_err_amount_evn = 2131296448;
        public static final int msg_err_pass_evn = 2131296449;
        public static final int msg_err_pay_evn = 2131296450;
        public static final int msg_function_bank = 2131296451;
        public static final int msg_function_bill = 2131296452;
        public static final int msg_function_mega = 2131296453;
        public static final int msg_function_purchase = 2131296454;
        public static final int msg_function_topup = 2131296455;
        public static final int msg_not_found = 2131296456;
        public static final int msg_not_foundevn = 2131296457;
        public static final int msg_pay_evn = 2131296458;
        public static final int msg_wait_bills_add_fail = 2131296459;
        public static final int msg_wait_bills_add_fail_because_full = 2131296460;
        public static final int msg_wait_bills_add_not_all = 2131296461;
        public static final int mtitle_account_type = 2131296462;
        public static final int mtitle_add_contact = 2131296463;
        public static final int mtitle_bank = 2131296464;
        public static final int mtitle_bill = 2131296465;
        public static final int mtitle_edit_contact = 2131296466;
        public static final int mtitle_inbox = 2131296467;
        public static final int mtitle_inner_transfer = 2131296468;
        public static final int mtitle_main = 2131296469;
        public static final int mtitle_mega = 2131296470;
        public static final int mtitle_pay_in = 2131296471;
        public static final int mtitle_purchase = 2131296472;
        public static final int mtitle_setting = 2131296473;
        public static final int mtitle_source_bank_contacts = 2131296474;
        public static final int mtitle_target_bank_contacts = 2131296475;
        public static final int mtitle_topup = 2131296476;
        public static final int mtitle_withdraw = 2131296477;
        public static final int mtopup_softpin = 2131296478;
        public static final int mtopup_topup = 2131296479;
        public static final int pref_ = 2131296480;
        public static final int ptitle_confirm_payment = 2131296481;
        public static final int ptitle_pay_money = 2131296482;
        public static final int sms_status_delivered = 2131296483;
        public static final int sms_status_generic_failure = 2131296484;
        public static final int sms_status_no_service = 2131296485;
        public static final int sms_status_not_delivered = 2131296486;
        public static final int sms_status_null_pdu = 2131296487;
        public static final int sms_status_radio_off = 2131296488;
        public static final int sms_status_sending = 2131296489;
        public static final int sms_status_sent = 2131296490;
        public static final int sms_status_wait_response = 2131296491;
        public static final int stitle_about_us = 2131296492;
        public static final int stitle_bill_default_setting = 2131296493;
        public static final int stitle_function_settings = 2131296494;
        public static final int stitle_main = 2131296495;
        public static final int stitle_purchase_default_setting = 2131296496;
        public static final int stitle_topup_default_setting = 2131296497;
        public static final int title_dialog_error = 2131296498;
        public static final int title_dialog_inform = 2131296499;
        public static final int title_dialog_view_detail = 2131296500;
        public static final int ttitle_direct_topup = 2131296501;
        public static final int ttitle_softpin = 2131296502;
        public static final int txt_account_number = 2131296503;
        public static final int txt_accountevn = 2131296504;
        public static final int txt_amount = 2131296505;
        public static final int txt_bank_code = 2131296506;
        public static final int txt_banner = 2131296507;
        public static final int txt_bill_code = 2131296508;
        public static final int txt_card_type = 2131296509;
        public static final int txt_choose_account = 2131296510;
        public static final int txt_choose_amount = 2131296511;
        public static final int txt_choose_bank = 2131296512;
        public static final int txt_choose_bank_account = 2131296513;
        public static final int txt_choose_bank_type = 2131296514;
        public static final int txt_choose_card_type = 2131296515;
        public static final int txt_choose_mega_account = 2131296516;
        public static final int txt_choose_provider = 2131296517;
        public static final int txt_choose_source_mega_account = 2131296518;
        public static final int txt_choose_target_bank_account = 2131296519;
        public static final int txt_command_code_sms = 2131296520;
        public static final int txt_command_code_tcp = 2131296521;
        public static final int txt_confirm_password = 2131296522;
        public static final int txt_connection = 2131296523;
        public static final int txt_full_name = 2131296524;
        public static final int txt_language = 2131296525;
        public static final int txt_listevn = 2131296526;
        public static final int txt_merchant_code = 2131296527;
        public static final int txt_mobile_number = 2131296528;
        public static final int txt_nameaccountevn = 2131296529;
        public static final int txt_new_password = 2131296530;
        public static final int txt_otp_code = 2131296531;
        public static final int txt_password = 2131296532;
        public static final int txt_provider_code = 2131296533;
        public static final int txt_quantity = 2131296534;
        public static final int txt_reference_code = 2131296535;
        public static final int txt_source_account = 2131296536;
        public static final int txt_source_bank_account = 2131296537;
        public static final int txt_target_account = 2131296538;
        public static final int txt_target_bank_account = 2131296539;
        public static final int txt_target_mega_account = 2131296540;

        private string() {
        }
    }

    public static final class style {
        public static final int DialogNotitle = 2131361792;
        public static final int DialogText = 2131361793;
        public static final int DialogText_Title = 2131361794;
        public static final int Form = 2131361795;
        public static final int Form_Button = 2131361796;
        public static final int Form_ButtonsLayout = 2131361797;
        public static final int Form_ContentField = 2131361798;
        public static final int Form_ContentMenu = 2131361799;
        public static final int Form_DialogButton = 2131361800;
        public static final int Form_DialogButton4 = 2131361801;
        public static final int Form_InputField = 2131361802;
        public static final int Form_InputFieldLabel = 2131361805;
        public static final int Form_InputFieldLabelevn = 2131361806;
        public static final int Form_InputField_Number = 2131361803;
        public static final int Form_InputField_Password = 2131361804;
        public static final int Form_Title = 2131361807;

        private style() {
        }
    }

    private R() {
    }
}
