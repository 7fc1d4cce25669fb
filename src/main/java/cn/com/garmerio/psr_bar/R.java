package cn.com.garmerio.psr_bar;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f050021;

    public static int carrot = 0x7f050030;

    public static int ic_launcher_background = 0x7f050063;

    public static int purple_200 = 0x7f0502e0;

    public static int purple_500 = 0x7f0502e1;

    public static int purple_700 = 0x7f0502e2;

    public static int teal_200 = 0x7f0502f0;

    public static int teal_700 = 0x7f0502f1;

    public static int white = 0x7f0502f7;

    private color() {}
  }

  public static final class drawable {
    public static int big_logo = 0x7f070089;

    public static int ic_alipay_white = 0x7f070098;

    public static int ic_arrow_down = 0x7f07009a;

    public static int ic_back = 0x7f07009b;

    public static int ic_calc = 0x7f07009c;

    public static int ic_calendar = 0x7f07009d;

    public static int ic_cash = 0x7f0700a4;

    public static int ic_check_circle = 0x7f0700a5;

    public static int ic_clear = 0x7f0700a7;

    public static int ic_close = 0x7f0700ab;

    public static int ic_close_white = 0x7f0700ac;

    public static int ic_cross = 0x7f0700ad;

    public static int ic_cross_circle = 0x7f0700ae;

    public static int ic_delete = 0x7f0700af;

    public static int ic_dine = 0x7f0700b0;

    public static int ic_dine_color = 0x7f0700b1;

    public static int ic_edit = 0x7f0700b2;

    public static int ic_exit = 0x7f0700b4;

    public static int ic_fast_food = 0x7f0700b5;

    public static int ic_fast_food_color = 0x7f0700b6;

    public static int ic_flash = 0x7f0700b7;

    public static int ic_gift_white = 0x7f0700b8;

    public static int ic_launcher_background = 0x7f0700bb;

    public static int ic_launcher_foreground = 0x7f0700bc;

    public static int ic_loading = 0x7f0700bd;

    public static int ic_lock = 0x7f0700be;

    public static int ic_member = 0x7f0700c2;

    public static int ic_member_color = 0x7f0700c3;

    public static int ic_member_white = 0x7f0700c4;

    public static int ic_minus = 0x7f0700c5;

    public static int ic_money = 0x7f0700c6;

    public static int ic_new_urge = 0x7f0700cb;

    public static int ic_order = 0x7f0700cc;

    public static int ic_order_color = 0x7f0700cd;

    public static int ic_pencil_white = 0x7f0700ce;

    public static int ic_phone = 0x7f0700cf;

    public static int ic_plus = 0x7f0700d0;

    public static int ic_plus2 = 0x7f0700d1;

    public static int ic_qr_code = 0x7f0700d2;

    public static int ic_reserve = 0x7f0700d3;

    public static int ic_reserve_color = 0x7f0700d4;

    public static int ic_return = 0x7f0700d5;

    public static int ic_rmb2 = 0x7f0700d6;

    public static int ic_rmb_white = 0x7f0700d7;

    public static int ic_scan = 0x7f0700d8;

    public static int ic_search = 0x7f0700d9;

    public static int ic_setting = 0x7f0700db;

    public static int ic_setting_color = 0x7f0700dc;

    public static int ic_statistic = 0x7f0700dd;

    public static int ic_statistic_color = 0x7f0700de;

    public static int ic_switch = 0x7f0700df;

    public static int ic_take_out = 0x7f0700e0;

    public static int ic_take_out_color = 0x7f0700e1;

    public static int ic_view_order = 0x7f0700e2;

    public static int ic_wallet = 0x7f0700e3;

    public static int ic_wallet_color = 0x7f0700e4;

    public static int ic_wechat = 0x7f0700e5;

    public static int ic_wechat_pay_white = 0x7f0700e6;

    private drawable() {}
  }

  public static final class font {
    public static int ali_puhui = 0x7f080000;

    public static int alkatip = 0x7f080001;

    public static int din = 0x7f080002;

    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;

    private mipmap() {}
  }

  public static final class string {
    public static int about = 0x7f10001b;

    public static int about_page_content = 0x7f10001c;

    public static int active_scan = 0x7f10001d;

    public static int add_customer_gift = 0x7f10001e;

    public static int add_food = 0x7f10001f;

    public static int add_member = 0x7f100020;

    public static int adjust_points = 0x7f100021;

    public static int adjust_points_hint = 0x7f100022;

    public static int admin_password_wrong = 0x7f100023;

    public static int ali_pay = 0x7f100024;

    public static int alipay_pay = 0x7f100025;

    public static int all = 0x7f100026;

    public static int already_quantity = 0x7f100027;

    public static int already_weight = 0x7f100028;

    public static int amount = 0x7f100029;

    public static int amount_record = 0x7f10002a;

    public static int app_label = 0x7f10002c;

    public static int app_name = 0x7f10002d;

    public static int back = 0x7f100030;

    public static int balance_records = 0x7f100031;

    public static int batch_order = 0x7f100032;

    public static int batch_order_confirm = 0x7f100033;

    public static int batch_order_empty = 0x7f100034;

    public static int batch_order_food_empty = 0x7f100035;

    public static int batch_order_only_empty_table = 0x7f100036;

    public static int batch_order_submit = 0x7f100037;

    public static int batch_order_tables = 0x7f100038;

    public static int before_after = 0x7f100039;

    public static int bill_info = 0x7f10003a;

    public static int blank_lines = 0x7f10003b;

    public static int business_day_cut_confirm_cancel = 0x7f100042;

    public static int business_day_cut_confirm_msg = 0x7f100043;

    public static int business_day_cut_confirm_ok = 0x7f100044;

    public static int business_day_cut_confirm_title = 0x7f100045;

    public static int business_day_cut_hour = 0x7f100046;

    public static int business_day_cut_hour_hint = 0x7f100047;

    public static int business_day_cut_updated = 0x7f100048;

    public static int business_day_natural = 0x7f100049;

    public static int business_day_setting = 0x7f10004a;

    public static int cancel = 0x7f100052;

    public static int cash_pay = 0x7f100053;

    public static int cash_payment = 0x7f100054;

    public static int cashier = 0x7f100055;

    public static int category_name = 0x7f100056;

    public static int category_ranking = 0x7f100057;

    public static int changing_tables = 0x7f100058;

    public static int checkout = 0x7f10005c;

    public static int clear = 0x7f10005d;

    public static int clear_additional = 0x7f10005e;

    public static int clear_additional_confirm = 0x7f10005f;

    public static int clear_order = 0x7f100060;

    public static int clear_order_confirm = 0x7f100061;

    public static int clear_order_prompt = 0x7f100062;

    public static int clear_pay_password = 0x7f100063;

    public static int collected_amount = 0x7f100067;

    public static int collected_count = 0x7f100068;

    public static int company_name = 0x7f100069;

    public static int confirm = 0x7f10006a;

    public static int confirm_receipt = 0x7f10006b;

    public static int connected_printer = 0x7f10006c;

    public static int consume_records = 0x7f10006d;

    public static int create_time = 0x7f10006e;

    public static int customer_gift = 0x7f10006f;

    public static int customer_gift_account_disabled = 0x7f100070;

    public static int customer_gift_add_amount = 0x7f100071;

    public static int customer_gift_adjust_amount = 0x7f100072;

    public static int customer_gift_adjust_balance = 0x7f100073;

    public static int customer_gift_adjust_decrease = 0x7f100074;

    public static int customer_gift_adjust_increase = 0x7f100075;

    public static int customer_gift_adjust_success = 0x7f100076;

    public static int customer_gift_adjust_type = 0x7f100077;

    public static int customer_gift_adjusted_label = 0x7f100078;

    public static int customer_gift_adjustment_amount = 0x7f100079;

    public static int customer_gift_adjustment_hint = 0x7f10007a;

    public static int customer_gift_adjustment_records = 0x7f10007b;

    public static int customer_gift_admin_verify_adjust = 0x7f10007c;

    public static int customer_gift_admin_verify_create = 0x7f10007d;

    public static int customer_gift_admin_verify_default = 0x7f10007e;

    public static int customer_gift_admin_verify_recharge = 0x7f10007f;

    public static int customer_gift_applied = 0x7f100080;

    public static int customer_gift_apply_and_continue = 0x7f100081;

    public static int customer_gift_balance_insufficient = 0x7f100082;

    public static int customer_gift_balance_label = 0x7f100083;

    public static int customer_gift_balance_with_amount = 0x7f100084;

    public static int customer_gift_checkout_title = 0x7f100085;

    public static int customer_gift_confirm_pay = 0x7f100086;

    public static int customer_gift_create_success = 0x7f100087;

    public static int customer_gift_deduction = 0x7f100088;

    public static int customer_gift_detail_title = 0x7f100089;

    public static int customer_gift_empty = 0x7f10008a;

    public static int customer_gift_gift_amount_label = 0x7f10008b;

    public static int customer_gift_hide_records = 0x7f10008c;

    public static int customer_gift_name_label = 0x7f10008d;

    public static int customer_gift_name_unset = 0x7f10008e;

    public static int customer_gift_no_limit = 0x7f10008f;

    public static int customer_gift_order_amount = 0x7f100090;

    public static int customer_gift_order_label = 0x7f100091;

    public static int customer_gift_panel_hint = 0x7f100092;

    public static int customer_gift_payment = 0x7f100093;

    public static int customer_gift_per_use_limit_label = 0x7f100094;

    public static int customer_gift_phone_input_hint = 0x7f100095;

    public static int customer_gift_phone_input_label = 0x7f100096;

    public static int customer_gift_phone_label = 0x7f100097;

    public static int customer_gift_query_button = 0x7f100098;

    public static int customer_gift_query_title = 0x7f100099;

    public static int customer_gift_recharge_records = 0x7f10009a;

    public static int customer_gift_recharge_success = 0x7f10009b;

    public static int customer_gift_remaining_balance = 0x7f10009c;

    public static int customer_gift_remaining_choose_other = 0x7f10009d;

    public static int customer_gift_remaining_label = 0x7f10009e;

    public static int customer_gift_remaining_payable = 0x7f10009f;

    public static int customer_gift_search_hint = 0x7f1000a0;

    public static int customer_gift_select_hint = 0x7f1000a1;

    public static int customer_gift_status_active = 0x7f1000a2;

    public static int customer_gift_status_disabled = 0x7f1000a3;

    public static int customer_gift_status_label = 0x7f1000a4;

    public static int customer_gift_total_label = 0x7f1000a5;

    public static int customer_gift_unnamed = 0x7f1000a6;

    public static int customer_gift_usage_records = 0x7f1000a7;

    public static int customer_gift_used_label = 0x7f1000a8;

    public static int customer_gift_view_records = 0x7f1000a9;

    public static int date_range = 0x7f1000aa;

    public static int delete_member = 0x7f1000ad;

    public static int dine = 0x7f1000ae;

    public static int dining = 0x7f1000af;

    public static int disconnected_printer = 0x7f1000b0;

    public static int dish_name = 0x7f1000b1;

    public static int douyin_coupon_deduct = 0x7f1000b2;

    public static int douyin_coupon_tag = 0x7f1000b3;

    public static int douyin_groupbuy_amount = 0x7f1000b4;

    public static int douyin_groupbuy_tag = 0x7f1000b5;

    public static int empty = 0x7f1000b7;

    public static int exit = 0x7f1000ba;

    public static int exit_prompt = 0x7f1000bb;

    public static int fast_food = 0x7f1000bf;

    public static int food_remark = 0x7f1000c0;

    public static int food_search_empty = 0x7f1000c1;

    public static int food_search_hint = 0x7f1000c2;

    public static int get_qr_code = 0x7f1000c3;

    public static int gift = 0x7f1000c4;

    public static int gift_total = 0x7f1000c5;

    public static int incoming_money = 0x7f1000c9;

    public static int init_your_smart_restaurant = 0x7f1000cb;

    public static int initial_balance = 0x7f1000cc;

    public static int input_plate_number = 0x7f1000cd;

    public static int keyword_search = 0x7f1002c0;

    public static int language = 0x7f1000cf;

    public static int last_month = 0x7f1000d0;

    public static int legend_explanation = 0x7f1000d1;

    public static int load_more = 0x7f1000d2;

    public static int loading = 0x7f1000d3;

    public static int login = 0x7f1000d4;

    public static int make_order = 0x7f100127;

    public static int member = 0x7f10013e;

    public static int member_average_balance = 0x7f10013f;

    public static int member_balance_checkout_password_title = 0x7f100140;

    public static int member_balance_consume_amount = 0x7f100141;

    public static int member_balance_label = 0x7f100142;

    public static int member_balance_pay = 0x7f100143;

    public static int member_card_payment = 0x7f100144;

    public static int member_card_payment_not_open = 0x7f100145;

    public static int member_day_new_count = 0x7f100146;

    public static int member_discount = 0x7f100147;

    public static int member_entry = 0x7f100148;

    public static int member_entry_hint = 0x7f100149;

    public static int member_entry_placeholder = 0x7f10014a;

    public static int member_gift_amount = 0x7f10014b;

    public static int member_month_new_count = 0x7f10014c;

    public static int member_name_label = 0x7f10014d;

    public static int member_no = 0x7f10014e;

    public static int member_no_label = 0x7f10014f;

    public static int member_operations = 0x7f100150;

    public static int member_password_confirm_label = 0x7f100151;

    public static int member_password_hint = 0x7f100152;

    public static int member_password_label = 0x7f100153;

    public static int member_password_mismatch = 0x7f100154;

    public static int member_password_required = 0x7f100155;

    public static int member_phone_label = 0x7f100156;

    public static int member_points = 0x7f100157;

    public static int member_recharge_amount = 0x7f100158;

    public static int member_records = 0x7f100159;

    public static int member_search_hint = 0x7f10015a;

    public static int member_selected_period = 0x7f10015b;

    public static int member_statistic = 0x7f10015c;

    public static int member_statistic_overview = 0x7f10015d;

    public static int member_total_balance = 0x7f10015e;

    public static int member_total_count = 0x7f10015f;

    public static int member_unit = 0x7f100160;

    public static int month = 0x7f100161;

    public static int new_order = 0x7f1001a1;

    public static int new_pay_password = 0x7f1001a2;

    public static int new_pay_password_confirm = 0x7f1001a3;

    public static int no_member = 0x7f1001a4;

    public static int no_merge_order = 0x7f1001a5;

    public static int no_order = 0x7f1001a6;

    public static int no_records = 0x7f1001a7;

    public static int normal_member = 0x7f1001a8;

    public static int not_set_qr_code = 0x7f1001aa;

    public static int notify_kitchen = 0x7f1001ab;

    public static int ok = 0x7f1002c1;

    public static int on_day = 0x7f1001ac;

    public static int option_must_pick_toast = 0x7f1001ad;

    public static int option_pick_hint = 0x7f1001ae;

    public static int option_select_title = 0x7f1001af;

    public static int order = 0x7f1001b0;

    public static int order_description = 0x7f1001b1;

    public static int order_detail = 0x7f1001b2;

    public static int order_info = 0x7f1001b3;

    public static int order_notes = 0x7f1001b4;

    public static int order_number = 0x7f1001b5;

    public static int order_staff = 0x7f1001b6;

    public static int order_status = 0x7f1001b7;

    public static int order_time = 0x7f1001b8;

    public static int paid = 0x7f1001b9;

    public static int paper_width = 0x7f1001ba;

    public static int passive_scan = 0x7f1001bb;

    public static int pay_amount = 0x7f1001c1;

    public static int pay_method_label = 0x7f1001c2;

    public static int pay_password = 0x7f1001c3;

    public static int pay_password_hint = 0x7f1001c4;

    public static int pay_password_not_set = 0x7f1001c5;

    public static int pay_password_set = 0x7f1001c6;

    public static int pay_time = 0x7f1001c7;

    public static int payment_qr_code = 0x7f1001c8;

    public static int payment_success = 0x7f1001c9;

    public static int pending_amount = 0x7f1001ca;

    public static int pending_count = 0x7f1001cb;

    public static int personal_qr_code = 0x7f1001cc;

    public static int please_enter_the_quantity_to_return = 0x7f1001cd;

    public static int please_enter_the_quantity_to_transfer = 0x7f1001ce;

    public static int please_input_adjustment_remark = 0x7f1001cf;

    public static int please_input_admin_password = 0x7f1001d0;

    public static int please_input_phone = 0x7f1001d1;

    public static int please_input_plate_number = 0x7f1001d2;

    public static int please_input_valid_add_amount = 0x7f1001d3;

    public static int please_input_valid_adjust_amount = 0x7f1001d4;

    public static int please_input_valid_adjustment_amount = 0x7f1001d5;

    public static int please_input_valid_gift_amount = 0x7f1001d6;

    public static int please_input_valid_per_use_limit = 0x7f1001d7;

    public static int point_records = 0x7f1001d8;

    public static int points_change = 0x7f1001d9;

    public static int points_delta = 0x7f1001da;

    public static int print = 0x7f1001db;

    public static int print_copies = 0x7f1001dc;

    public static int print_detection = 0x7f1001dd;

    public static int print_disconnect = 0x7f1001de;

    public static int print_receipt = 0x7f1001df;

    public static int print_summary_multi_hint = 0x7f1001e0;

    public static int print_test = 0x7f1001e1;

    public static int printer_behavior = 0x7f1001e2;

    public static int printer_config = 0x7f1001e3;

    public static int printer_settings = 0x7f1001e4;

    public static int printer_status = 0x7f1001e5;

    public static int printer_type = 0x7f1001e6;

    public static int product_name = 0x7f1001e7;

    public static int prompt = 0x7f1001e8;

    public static int quantity = 0x7f1001e9;

    public static int quantity_record = 0x7f1001ea;

    public static int quantity_weight = 0x7f1001eb;

    public static int rank = 0x7f1001ee;

    public static int receipt_statistics = 0x7f1001ef;

    public static int receivable = 0x7f1001f0;

    public static int received = 0x7f1001f1;

    public static int recharge = 0x7f1001f2;

    public static int recharge_amount = 0x7f1001f3;

    public static int recharge_gift_amount = 0x7f1001f4;

    public static int recharge_total = 0x7f1001f5;

    public static int recharge_total_hint = 0x7f1001f6;

    public static int record_type = 0x7f1001f7;

    public static int remark = 0x7f1001f8;

    public static int reprint_receipt = 0x7f1001f9;

    public static int reservation_action_arrived = 0x7f1001fa;

    public static int reservation_action_completed = 0x7f1001fb;

    public static int reservation_action_confirm = 0x7f1001fc;

    public static int reservation_action_reject = 0x7f1001fd;

    public static int reservation_all = 0x7f1001fe;

    public static int reservation_area_format = 0x7f1001ff;

    public static int reservation_arrived = 0x7f100200;

    public static int reservation_calendar = 0x7f100201;

    public static int reservation_cancelled = 0x7f100202;

    public static int reservation_close = 0x7f100203;

    public static int reservation_completed = 0x7f100204;

    public static int reservation_confirmed = 0x7f100205;

    public static int reservation_count_format = 0x7f100206;

    public static int reservation_count_label = 0x7f100207;

    public static int reservation_create_title = 0x7f100208;

    public static int reservation_detail_arrived = 0x7f100209;

    public static int reservation_detail_end = 0x7f10020a;

    public static int reservation_detail_name = 0x7f10020b;

    public static int reservation_detail_people = 0x7f10020c;

    public static int reservation_detail_phone = 0x7f10020d;

    public static int reservation_detail_remark = 0x7f10020e;

    public static int reservation_detail_start = 0x7f10020f;

    public static int reservation_detail_table = 0x7f100210;

    public static int reservation_detail_title = 0x7f100211;

    public static int reservation_form_datetime_hint = 0x7f100212;

    public static int reservation_form_end_time = 0x7f100213;

    public static int reservation_form_name = 0x7f100214;

    public static int reservation_form_people = 0x7f100215;

    public static int reservation_form_phone = 0x7f100216;

    public static int reservation_form_remark = 0x7f100217;

    public static int reservation_form_start_time = 0x7f100218;

    public static int reservation_form_table = 0x7f100219;

    public static int reservation_form_table_none = 0x7f10021a;

    public static int reservation_free = 0x7f10021b;

    public static int reservation_friday = 0x7f10021c;

    public static int reservation_list = 0x7f10021d;

    public static int reservation_loading = 0x7f10021e;

    public static int reservation_member_badge = 0x7f10021f;

    public static int reservation_member_quick = 0x7f100220;

    public static int reservation_member_search_button = 0x7f100221;

    public static int reservation_member_search_hint = 0x7f100222;

    public static int reservation_monday = 0x7f100223;

    public static int reservation_no_reservation = 0x7f100224;

    public static int reservation_no_show = 0x7f100225;

    public static int reservation_no_tables = 0x7f100226;

    public static int reservation_other_area = 0x7f100227;

    public static int reservation_pending = 0x7f100228;

    public static int reservation_people_format = 0x7f100229;

    public static int reservation_rejected = 0x7f10022a;

    public static int reservation_saturday = 0x7f10022b;

    public static int reservation_search_hint = 0x7f10022c;

    public static int reservation_select_date = 0x7f10022d;

    public static int reservation_sunday = 0x7f10022e;

    public static int reservation_table_label = 0x7f10022f;

    public static int reservation_thursday = 0x7f100230;

    public static int reservation_tuesday = 0x7f100231;

    public static int reservation_view = 0x7f100232;

    public static int reservation_wednesday = 0x7f100233;

    public static int reservation_year_format = 0x7f100234;

    public static int reserve = 0x7f100235;

    public static int reset_pay_password = 0x7f100236;

    public static int return_money = 0x7f100237;

    public static int return_order = 0x7f100238;

    public static int return_order_confirm = 0x7f100239;

    public static int return_order_kitchen_print = 0x7f10023a;

    public static int return_order_kitchen_print_hint = 0x7f10023b;

    public static int return_quantity = 0x7f10023c;

    public static int return_weight = 0x7f10023d;

    public static int sales_chart = 0x7f10023e;

    public static int sales_ranking = 0x7f10023f;

    public static int search = 0x7f100240;

    public static int search_order = 0x7f100242;

    public static int select_business_day = 0x7f100246;

    public static int select_date = 0x7f100247;

    public static int select_member_hint = 0x7f100248;

    public static int select_month = 0x7f100249;

    public static int send_gift = 0x7f10024b;

    public static int setting = 0x7f10024c;

    public static int setting_detect_connection = 0x7f10024d;

    public static int setting_meituan_inner_printer = 0x7f10024e;

    public static int setting_no_printer_detected = 0x7f10024f;

    public static int setting_please_select_printer = 0x7f100250;

    public static int setting_select_printer = 0x7f100251;

    public static int setting_sunmi_inner_printer = 0x7f100252;

    public static int setting_usb_printer = 0x7f100253;

    public static int shift_actual_cash = 0x7f100254;

    public static int shift_alipay = 0x7f1002c2;

    public static int shift_balance = 0x7f1002c3;

    public static int shift_cash = 0x7f1002c4;

    public static int shift_cash_check = 0x7f100255;

    public static int shift_cash_check_hint = 0x7f100256;

    public static int shift_cash_diff = 0x7f1002c5;

    public static int shift_cash_even = 0x7f100257;

    public static int shift_cash_expected = 0x7f1002c6;

    public static int shift_cash_handover = 0x7f1002c7;

    public static int shift_cash_input_hint = 0x7f100258;

    public static int shift_cash_keep = 0x7f1002c8;

    public static int shift_cash_over = 0x7f100259;

    public static int shift_cash_revenue_today = 0x7f1002c9;

    public static int shift_cash_short = 0x7f10025a;

    public static int shift_cashier = 0x7f1002ca;

    public static int shift_confirm_btn = 0x7f10025b;

    public static int shift_confirm_msg = 0x7f10025c;

    public static int shift_confirm_title = 0x7f10025d;

    public static int shift_confirmed = 0x7f10025e;

    public static int shift_end = 0x7f10025f;

    public static int shift_end_time = 0x7f1002cb;

    public static int shift_handover_cash = 0x7f100260;

    public static int shift_history = 0x7f100261;

    public static int shift_history_empty = 0x7f100262;

    public static int shift_in_alipay = 0x7f100263;

    public static int shift_in_cash = 0x7f100264;

    public static int shift_in_gift = 0x7f100265;

    public static int shift_in_member = 0x7f100266;

    public static int shift_in_recharge = 0x7f100267;

    public static int shift_in_wechat = 0x7f100268;

    public static int shift_income = 0x7f100269;

    public static int shift_info = 0x7f10026a;

    public static int shift_initial_cash = 0x7f1002cc;

    public static int shift_keep_cash = 0x7f10026b;

    public static int shift_keep_cash_hint = 0x7f10026c;

    public static int shift_load_failed = 0x7f10026d;

    public static int shift_machine_no = 0x7f1002cd;

    public static int shift_menu = 0x7f10026e;

    public static int shift_no = 0x7f1002ce;

    public static int shift_order_amount = 0x7f10026f;

    public static int shift_order_count = 0x7f100270;

    public static int shift_other = 0x7f1002cf;

    public static int shift_pos = 0x7f1002d0;

    public static int shift_refresh = 0x7f100271;

    public static int shift_refund = 0x7f1002d1;

    public static int shift_staff = 0x7f100272;

    public static int shift_start = 0x7f100273;

    public static int shift_start_time = 0x7f1002d2;

    public static int shift_title = 0x7f100274;

    public static int shift_total_amount = 0x7f1002d3;

    public static int shift_uncollected = 0x7f100275;

    public static int shift_uncollected_amount = 0x7f100276;

    public static int shift_uncollected_balance = 0x7f1002d4;

    public static int shift_uncollected_count = 0x7f100277;

    public static int shift_uncollected_hint = 0x7f100278;

    public static int shift_uncollected_prepaid = 0x7f1002d5;

    public static int shift_unionpay = 0x7f1002d6;

    public static int shift_wechat = 0x7f1002d7;

    public static int sort_by = 0x7f10027c;

    public static int sort_by_amount = 0x7f10027d;

    public static int sort_by_quantity = 0x7f10027e;

    public static int spec_append_mode = 0x7f10027f;

    public static int spec_must_select = 0x7f100280;

    public static int spec_overwrite_mode = 0x7f100281;

    public static int spec_select_title = 0x7f100282;

    public static int spec_subtotal = 0x7f100283;

    public static int spec_unit_price = 0x7f100284;

    public static int staff_name = 0x7f100285;

    public static int staff_statistic = 0x7f100286;

    public static int statistic = 0x7f10028a;

    public static int statistic_by_month = 0x7f10028b;

    public static int subtotal = 0x7f10028d;

    public static int summary = 0x7f10028e;

    public static int summary_details = 0x7f10028f;

    public static int table_name = 0x7f100292;

    public static int taken = 0x7f100293;

    public static int takeout = 0x7f100294;

    public static int this_month = 0x7f100296;

    public static int time = 0x7f100297;

    public static int tip_click_add_customer = 0x7f100298;

    public static int today = 0x7f10029a;

    public static int total = 0x7f10029d;

    public static int total_money = 0x7f10029e;

    public static int total_sales = 0x7f10029f;

    public static int transfer_food = 0x7f1002a0;

    public static int transfer_food_action = 0x7f1002a1;

    public static int transfer_quantity = 0x7f1002a2;

    public static int transfer_success = 0x7f1002a3;

    public static int transfer_weight = 0x7f1002a4;

    public static int uncollected_amount = 0x7f1002a5;

    public static int uncollected_count = 0x7f1002a6;

    public static int unit_price = 0x7f1002a7;

    public static int unknown = 0x7f1002a8;

    public static int unknown_error = 0x7f1002a9;

    public static int unknown_status = 0x7f1002aa;

    public static int unpaid = 0x7f1002ab;

    public static int use_customer_gift = 0x7f1002ac;

    public static int voucher_cash_deduct = 0x7f1002ad;

    public static int voucher_choose_option = 0x7f1002ae;

    public static int voucher_code_hint = 0x7f1002af;

    public static int voucher_combo_title = 0x7f1002b0;

    public static int voucher_expire = 0x7f1002b1;

    public static int voucher_face_value = 0x7f1002b2;

    public static int voucher_group_paid = 0x7f1002b3;

    public static int voucher_input_hint = 0x7f1002d8;

    public static int voucher_manual_hint = 0x7f1002b4;

    public static int voucher_pay_amount = 0x7f1002b5;

    public static int voucher_redeem = 0x7f1002b6;

    public static int voucher_redeem_btn = 0x7f1002b7;

    public static int voucher_redeem_confirm = 0x7f1002d9;

    public static int voucher_redeem_order_btn = 0x7f1002b8;

    public static int voucher_rescan = 0x7f1002da;

    public static int voucher_search_food = 0x7f1002b9;

    public static int voucher_tag = 0x7f1002ba;

    public static int voucher_verify = 0x7f1002bb;

    public static int wechat_pay = 0x7f1002bc;

    public static int weight_record = 0x7f1002bd;

    public static int year = 0x7f1002be;

    public static int yesterday = 0x7f1002bf;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_Psr_bar = 0x7f110079;

    public static int Theme_Psr_bar = 0x7f110277;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    public static int file_paths = 0x7f130002;

    private xml() {}
  }
}
