/*
 * Integer identifiers for string resources, one constant per string name. Fields are ordered by
 * name, so the values are not in numeric order. The name prefixes group them into app naming,
 * Bluetooth and Wi-Fi status, permissions, update messages, company contact details and printed
 * report columns.
 */
package com.lannotor.dol;

/**
 * 字符串资源编号
 */
public final class StringIds
{
    
    /**
     * Names used for the activity, the app and the launcher.
     */
    public static final int activity_name = 2130968578;
    public static final int app_name = 2130968576;
    /**
     * The autoland_* names match the R.string entries that Erp reads to fill the default company
     * record.
     */
    public static final int autoland_address = 2130968615;
    public static final int autoland_email = 2130968618;
    public static final int autoland_name = 2130968614;
    public static final int autoland_telephone = 2130968616;
    public static final int autoland_website = 2130968617;
    /**
     * Bluetooth status messages: disabled, failed and missing.
     */
    public static final int bt_disable = 2130968584;
    public static final int bt_fail = 2130968586;
    public static final int bt_lack = 2130968585;
    /**
     * Version check and download texts.
     */
    public static final int chk_version = 2130968579;
    public static final int download = 2130968581;
    public static final int launcher_name = 2130968577;
    /**
     * Permission prompts, covering the request, its explanation, SD card access and Wi-Fi access.
     */
    public static final int permission_ask = 2130968593;
    public static final int permission_info = 2130968594;
    public static final int permission_sd = 2130968591;
    public static final int permission_wifi = 2130968592;
    /**
     * Column labels for printed reports, grouped by company (com), customer (cus), vehicle (veh),
     * test and section headings (vmeta).
     */
    public static final int print_col_com_fax = 2130968596;
    public static final int print_col_com_tel = 2130968595;
    public static final int print_col_com_website = 2130968597;
    public static final int print_col_cus_addr = 2130968604;
    public static final int print_col_cus_areacode = 2130968603;
    public static final int print_col_cus_name = 2130968601;
    public static final int print_col_cus_tel = 2130968602;
    public static final int print_col_test_date = 2130968612;
    public static final int print_col_test_inspector = 2130968611;
    public static final int print_col_veh_engine = 2130968610;
    public static final int print_col_veh_mileage = 2130968607;
    public static final int print_col_veh_model = 2130968609;
    public static final int print_col_veh_plate = 2130968605;
    public static final int print_col_veh_vin = 2130968606;
    public static final int print_col_veh_year = 2130968608;
    public static final int print_col_vmeta_cus = 2130968598;
    public static final int print_col_vmeta_test = 2130968600;
    public static final int print_col_vmeta_veh = 2130968599;
    /**
     * Tab title for the short test print.
     */
    public static final int print_tab_shorttest = 2130968613;
    /**
     * Message for badly formatted text.
     */
    public static final int txt_format_error = 2130968590;
    /**
     * Update messages: error, market redirect and update available.
     */
    public static final int update_error = 2130968580;
    public static final int update_market = 2130968583;
    public static final int update_there = 2130968582;
    /**
     * Wi-Fi status messages, parallel to the bt_* group.
     */
    public static final int wifi_disable = 2130968587;
    public static final int wifi_fail = 2130968589;
    public static final int wifi_lack = 2130968588;
}
