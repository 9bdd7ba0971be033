/*
 * Collects hardware, telephony, network, battery, display and storage details for the running
 * Android device through static helpers. Each helper reads one source directly: android.os.Build
 * constants, a system service obtained from a Context, or the hidden SystemProperties class
 * reached by reflection. GetDeviceInfo combines many of these into one CRLF-separated text report,
 * simcardsInfo packs SIM details into JSON, and GetIMEI filters the telephony device id through
 * the private Luhn test in checkIMEI. Several methods return fixed values or null for specific
 * model and brand pairs before touching any service. The class keeps no state; its only instance
 * is a throwaway used to call the native UUID method.
 */
package ru.alleno.agentp2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.alleno.apwnd.system.SystemInfo;
import ru.alleno.utils.ConfigurationInfo;

public class DeviceInfo {
	@SuppressWarnings("deprecation")
	public static String GetModel() {
		return android.os.Build.MODEL;
	}

	public static String GetBoard(){
		return android.os.Build.BOARD;
	}

	public static String GetBrand(){
		return android.os.Build.BRAND;
	}

	public static String GetCPU_ABI(){
		return Build.CPU_ABI;
	}

	public static String GetCPU_ABI2(){
		return Build.CPU_ABI2;
	}

	public static String GetDevice(){
		return Build.DEVICE;
	}

	public static String GetDisplay(){
		return Build.DISPLAY;
	}

	public static String GetHardware(){
		return Build.HARDWARE;
	}

	public static String GetManufacturer(){
		return Build.MANUFACTURER;
	}

	public static String GetProduct(){
		return Build.PRODUCT;
	}

	/**
	 * Returns a fixed string for three listed model and brand pairs, compared case-insensitively;
	 * otherwise it reads the ro.serialno system property through reflection on the hidden
	 * SystemProperties.get(String). Any exception on that path is swallowed, so the result is null
	 * rather than a throw when the class or method cannot be reached.
	 */
	public static String GetSerialNo(){
		String serial=null;
		try{
			if (android.os.Build.MODEL.equalsIgnoreCase("P72g") &&
				android.os.Build.BRAND.equalsIgnoreCase("DNS")){
				serial = "DNSSERIAL";
			}else if (android.os.Build.MODEL.equalsIgnoreCase("P72g") &&
				android.os.Build.BRAND.equalsIgnoreCase("AirTab")){
				serial = "DNSSERIAL";
			}else if (android.os.Build.MODEL.equalsIgnoreCase("DIGMA iDsD10 3G") &&
				android.os.Build.BRAND.equalsIgnoreCase("rk30sdk")){
				serial = "DIGMASERIAL";
			}else{
				Class<?> c =Class.forName("android.os.SystemProperties");
				Method get =c.getMethod("get", String.class);
				serial = (String)get.invoke(c, "ro.serialno");
			}
		}catch(Exception e){
		}
		return serial;
	}

	public static String GetOSVersion(){
		return Build.VERSION.RELEASE;
	}

	/**
	 * Builds a text report with one "KEY:value" entry per line, each ended by CRLF, in a fixed
	 * order: ANDROID_ID, the Build fields, serial, baseband, Bluetooth MAC, Wi-Fi MAC, kernel
	 * version. Every null is replaced by an empty string, so each key always appears; a device
	 * without a Bluetooth adapter still yields the line "BTMAC:" with nothing after the colon.
	 */
	@SuppressLint("NewApi")
	public static String GetDeviceInfo(Context context){
		StringBuilder sb=new StringBuilder("");
		String s=null;
		s=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(s==null)s="";
		sb.append("ANDROID_ID:"+s+"\r\n");

		s=android.os.Build.BOARD;
		if(s==null)s="";
		sb.append("BOARD:"+s+"\r\n");

		s=android.os.Build.BOOTLOADER;
		if(s==null)s="";
		sb.append("BOOTLOADER:"+s+"\r\n");

		s=android.os.Build.BRAND;
		if(s==null)s="";
		sb.append("BRAND:"+s+"\r\n");

		s=android.os.Build.CPU_ABI;
		if(s==null)s="";
		sb.append("CPU_ABI:"+s+"\r\n");

		s=android.os.Build.CPU_ABI2;
		if(s==null)s="";
		sb.append("CPU_ABI2:"+s+"\r\n");

		s=android.os.Build.DEVICE;
		if(s==null)s="";
		sb.append("DEVICE:"+s+"\r\n");

		s=android.os.Build.DISPLAY;
		if(s==null)s="";
		sb.append("DISPLAY:"+s+"\r\n");

		s=android.os.Build.FINGERPRINT;
		if(s==null)s="";
		sb.append("FINGERPRINT:"+s+"\r\n");

		s=android.os.Build.HARDWARE;
		if(s==null)s="";
		sb.append("HARDWARE:"+s+"\r\n");

		s=android.os.Build.ID;
		if(s==null)s="";
		sb.append("ID:"+s+"\r\n");

		s=android.os.Build.MANUFACTURER;
		if(s==null)s="";
		sb.append("MANUFACTURER:"+s+"\r\n");

		s=android.os.Build.MODEL;
		if(s==null)s="";
		sb.append("MODEL:"+s+"\r\n");

		s=android.os.Build.PRODUCT;
		if(s==null)s="";
		sb.append("PRODUCT:"+s+"\r\n");

		s=android.os.Build.TAGS;
		if(s==null)s="";
		sb.append("TAGS:"+s+"\r\n");

		s=android.os.Build.TYPE;
		if(s==null)s="";
		sb.append("TYPE:"+s+"\r\n");

		s=android.os.Build.VERSION.RELEASE;
		if(s==null)s="";
		sb.append("VERSION.RELEASE:"+s+"\r\n");

		s=android.os.Build.VERSION.CODENAME;
		if(s==null)s="";
		sb.append("VERSION.CODENAME:"+s+"\r\n");

		s=android.os.Build.VERSION.INCREMENTAL;
		if(s==null)s="";
		sb.append("VERSION.INCREMENTAL:"+s+"\r\n");

		s=android.os.Build.VERSION.SDK;
		if(s==null)s="";
		sb.append("VERSION.SDK:"+s+"\r\n");

		// s is reset to null before each reflective read so that a failure inside the try block
		// leaves it null, and the following check turns it into an empty value instead of
		// repeating the previous field's value.
		s = null;
		try{
			Class<?> c =Class.forName("android.os.SystemProperties");
			Method get =c.getMethod("get", String.class);
			s = (String)get.invoke(c, "ro.serialno");
		}catch(Exception e){

		}
		if(s==null)s="";
		sb.append("SN:"+s+"\r\n");

		s=null;
		try{
			Class<?> c =Class.forName("android.os.SystemProperties");
			Method get =c.getMethod("get", String.class);
			// The same reflective lookup, here for the gsm.version.baseband property, reported
			// under RADIO.
			s = (String)get.invoke(c, "gsm.version.baseband");
		}catch(Exception e){

		}
		if(s==null)s="";
		sb.append("RADIO:"+s+"\r\n");

		// getDefaultAdapter returns null when the device has no Bluetooth support, which is
		// written as an empty BTMAC value.
		BluetoothAdapter bta=BluetoothAdapter.getDefaultAdapter();
		if(bta==null){
			sb.append("BTMAC:\r\n");
		}else{
			s=bta.getAddress();
			if(s==null)s="";
			sb.append("BTMAC:"+s+"\r\n");
		}

		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		if(wifiInf==null){
			sb.append("WIFIMAC:\r\n");
		}else{
			s=wifiInf.getMacAddress();
			if(s==null)s="";
			sb.append("WIFIMAC:"+s+"\r\n");
		}

		// os.version is the Java system property that Android fills with the kernel version
		// string.
		s=System.getProperty("os.version");
		if(s==null)s="";
		sb.append("KERNEL:"+s+"\r\n");

		return sb.toString();
	}

    /**
     * Returns the absolute path of primary external storage only when its state is MEDIA_MOUNTED;
     * in any other state, including a read-only mount, the result is null.
     */
    public static String getExternalDir(){
		String rootstorage = null;
		boolean isRootStorage = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isRootStorage) {
			File root = Environment.getExternalStorageDirectory();
			rootstorage = root.getAbsolutePath();
		}
		return rootstorage;
    }

	/**
	 * For the five listed models the id is the secure ANDROID_ID setting; for every other model it
	 * is the TelephonyManager device id. A null from either source becomes a fixed
	 * fifteen-character string of zeros, so callers always receive a non-null value.
	 */
	public static String GetDeviceID(Context context) {

		String DevID = null;

		if( android.os.Build.MODEL.equalsIgnoreCase("HTC Flyer P510e") ||
				android.os.Build.MODEL.equalsIgnoreCase("HTC Flyer") ||
				android.os.Build.MODEL.equalsIgnoreCase("TM-9738W") ||
				android.os.Build.MODEL.equalsIgnoreCase("TM-7038W") ||
				android.os.Build.MODEL.equalsIgnoreCase("TM-7037W") ){
			 DevID = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}else{
			TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			DevID = tManager.getDeviceId();
		}

		if (DevID == null) DevID = "000000000000000";
		return DevID;
	}

	/**
	 * For the listed model and manufacturer pairs, matched case-insensitively against Build.MODEL
	 * and Build.MANUFACTURER, this returns null without querying telephony. For any other device
	 * it returns the TelephonyManager device id only when checkIMEI accepts it, so a null id or
	 * one whose check digit does not match also gives null.
	 */
	public static String GetIMEI(Context context) {

		String imei = null;

		if(android.os.Build.MODEL.equalsIgnoreCase("TEXET") &&
			android.os.Build.MANUFACTURER.equalsIgnoreCase("TEXET") ){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("S4004M") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("DNS")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("Digma iDj7 3G") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("unknown")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("GOCLEVER TAB M723G") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("HA9TSGOCLEVER3")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("PMP7880D3G") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("rockchip")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("IdeaTab A3000-H") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("LENOVO")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("M93") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("DNS")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("Lenovo A830") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("LENOVO")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("RMP-520") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("ALPS")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("Yummy-Duo") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("Highscreen")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("R9020") &&
			android.os.Build.MANUFACTURER.equalsIgnoreCase("unknown")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("MediaPad 10 FHD") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("NT-3801P") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("alps")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("IQ442 Quad") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("Fly")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("IQ4410 Quad") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("Fly")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("iDnD7") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("Digma")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("S5301Q") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("WST")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("Philips W8510") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("Philips")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("LG-E455") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("LGE")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("K019") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("asus")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("Lenovo A316i") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("LENOVO")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("W732") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("Philips")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("AP-705") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("ASSISTANT")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("K01N") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("asus")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("Play Three v4.0") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("Pixus")){
			imei = null;
		}else if(android.os.Build.MODEL.equalsIgnoreCase("K012") &&
				android.os.Build.MANUFACTURER.equalsIgnoreCase("asus")){
			imei = null;
		}else{
			TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tManager.getDeviceId();
			if (!checkIMEI(imei)) {
				imei = null;
			}
		}

		return imei;
	}

	/**
	 * Checks the Luhn check digit: the last character is the check digit, and the digits before it
	 * are summed with every second one (positions 2, 4, ... counted from 1) doubled and
	 * digit-summed through replaceMap. An empty string makes the array size negative and throws,
	 * and a non-digit character at a doubled position gives a value outside 0..9 that replaceMap
	 * does not hold, so the check fails.
	 */
	private static boolean checkIMEI(String imeiStr){//Алгоритм Луна

		boolean result=false;
		if (imeiStr==null) return result;
		// The last character is split off as the check digit and the rest become the payload
		// digits, each obtained by subtracting '0' from its character.
		int[] imei=new int[imeiStr.length()-1];
		int checkSumValue=imeiStr.charAt(imeiStr.length()-1)-'0';

		for (int i=0;i<imei.length;i++){
			imei[i]=imeiStr.charAt(i)-'0';
		}
		Map<Integer,Integer> replaceMap=new HashMap<Integer,Integer>();
		replaceMap.put(0, 0);
		replaceMap.put(1, 2);
		replaceMap.put(2, 4);
		replaceMap.put(3, 6);
		replaceMap.put(4, 8);
		replaceMap.put(5, 1);
		replaceMap.put(6, 3);
		replaceMap.put(7, 5);
		replaceMap.put(8, 7);
		replaceMap.put(9, 9);
		// odd holds payload positions 1, 3, 5, ... and even holds positions 2, 4, 6, ...; a
		// 14-digit payload gives 7 and 7 slots, and for an odd length the odd array takes the
		// extra slot, so 11 digits give 6 and 5.
		int[] odd=new int[imei.length-imei.length/2];
		int[] even=new int[imei.length/2];

		for (int i=1;i<=imei.length;i++){

			if (i%2==0){
				// Worked case: digit 7 maps to 5 because 2 × 7 = 14 and 1 + 4 = 5. Digits at odd
				// positions are added unchanged.
				Integer doubled=replaceMap.get(imei[i-1]);
				if (doubled==null) return result;
				even[(i-1)/2]=doubled;
			}else{
				odd[(i-1)/2]=imei[i-1];
			}
		}
		int checkSum=0;
		for (int i=0;i<even.length;i++){
			checkSum+=even[i];
		}
		for (int i=0;i<odd.length;i++){
			checkSum+=odd[i];
		}

		// When the sum is a multiple of ten the check digit must be 0; otherwise it must equal the
		// distance up to the next multiple of ten. Tracing "79927398713": the payload 7992739871
		// gives odd positions 7+9+7+9+7 = 39 and mapped even positions 9+4+6+7+2 = 28, total 67,
		// and (67/10)*10 + 10 - 67 = 3, which matches the final digit.
		if( (checkSum==0) || ((checkSum%10)==0)){
			if(checkSumValue==0)result=true;
		}else{
			if(((checkSum/10)*10+10-checkSum)==checkSumValue)result=true;
		}

		return result;
	}

	/**
	 * Like GetPhoneNumber and GetOperator below, this returns whatever TelephonyManager reports,
	 * null included, without filtering; simcardsInfo treats a null serial as no SIM data.
	 */
	public static String GetSimSerialNumber(Context context) {

		String serial_number = null;

		TelephonyManager telManeger = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		serial_number = telManeger.getSimSerialNumber();

		return serial_number;
	}

	public static String GetPhoneNumber(Context context) {

		String phone_number = null;

		TelephonyManager telManeger = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		phone_number = telManeger.getLine1Number();

		return phone_number;
	}

	public static String GetOperator(Context context) {

		String operator_number = null;

		TelephonyManager telManeger = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		operator_number = telManeger.getNetworkOperatorName();

		return operator_number;
	}

	/**
	 * Null when the device has no Bluetooth adapter; otherwise the adapter's reported address.
	 */
	public static String GetBluetoothMacAddress(){
		BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
		return (bta != null) ? bta.getAddress() : null;
	}

	/**
	 * Null only when there is no current connection info; otherwise the address reported by
	 * WifiInfo, unchanged.
	 */
	public static String GetWifiMacAddress(Context context){
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo inf = wifiMan.getConnectionInfo();
		return (inf != null) ? inf.getMacAddress() : null;
	}

	/**
	 * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its last
	 * intent without subscribing to updates. Only BATTERY_STATUS_CHARGING counts, so a battery
	 * reported as full or discharging gives false.
	 */
	public static boolean isCharging(Context context) {
	    Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
	    return status == BatteryManager.BATTERY_STATUS_CHARGING;
	}
	/**
	 * Returns the charge as a whole percentage, level * 100 / scale with integer division: level
	 * 45 on scale 50 gives 90, and level 1 on scale 3 gives 33. A missing level or scale extra
	 * yields -1.
	 */
	public static int getBatteryLevel(Context context)
	{
	  Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	  int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	  int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

	  if(level == -1 || scale == -1) {
	    return -1;
	  }

	  return level * 100 / scale;
	}

	/**
	 * The native method is an instance method, so a throwaway instance is created to call it. The
	 * returned text must be in standard UUID form, or UUID.fromString throws
	 * IllegalArgumentException.
	 */
	public static java.util.UUID GetUUIDDeviceID() {
		DeviceInfo device = new DeviceInfo();
		return java.util.UUID.fromString(device.nativeGetUUIDDeviceID());
	}
	private native String nativeGetUUIDDeviceID();

	/**
	 * Width and height are in pixels and come from the default display of the window service.
	 */
	public static int getDisplayWidth(Context context) {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getWidth();
	}

	public static int getDisplayHeight(Context context) {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getHeight();
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return SystemInfo.getDisplayMetrics(context);
	}

	/**
	 * The value is the densityDpi field of the DisplayMetrics supplied by SystemInfo.
	 */
	public static int getDisplayDensity(Context context) {
		DisplayMetrics dMetric = getDisplayMetrics(context);
		return dMetric.densityDpi;
	}

	/**
	 * The array holds at most one object, added only when a SIM serial is reported. A null phone
	 * number or operator leaves that key out, since JSONObject.put with a null value removes the
	 * name.
	 */
	public static JSONArray simcardsInfo(Context context) {

		JSONArray simcards = new JSONArray();
		JSONObject simcard = new JSONObject();

		try {
			if(DeviceInfo.GetSimSerialNumber(context)!=null){
				simcard.put("Number", GetSimSerialNumber(context));
				simcard.put("PhoneNumber", GetPhoneNumber(context));
				simcard.put("Operator", GetOperator(context));
				simcards.put(simcard);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


	    return simcards;
	}

	/**
	 * Gives the total size in bytes of the filesystem holding this application's data directory,
	 * as block size times block count. Both are cast to long before multiplying because the
	 * product easily exceeds int range: 4096-byte blocks × 1,000,000 blocks is 4,096,000,000.
	 */
	public static long getCarrierCapacity(Context context){//Получение общего объёма хранилища данных приложения
		PackageManager pm = context.getPackageManager();
	    StatFs stat = null;
		try {
			stat = new StatFs(pm.getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	    return (long)stat.getBlockSize() * (long)stat.getBlockCount();
	}

	public static String getMobileTradeVersion(Context context){
		String dir = context.getApplicationInfo().dataDir;
		File f = new File(dir+(dir.charAt(dir.length()-1)=='/'?"":"/"));
		// The returned version comes from the ConfigurationInfo singleton.
		return ConfigurationInfo.getInstance().GetVersion();
	}
	/**
	 * Gives the total size of primary external storage in bytes, computed as in
	 * getCarrierCapacity, or 0 when the block count is not positive.
	 */
	public static long getSDCapacity(){//Получение общего объёма SD-карты при ее наличии
		StatFs statExterna = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (statExterna.getBlockCount()>0)?(long)statExterna.getBlockSize() * (long)statExterna.getBlockCount():0;
	}
};
