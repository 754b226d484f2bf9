package com.selteria;

public final class R {
	public static final class array {
		public static final int gas_stations = 0x7f050000;
	}

	public static final class attr {
	}

	public static final class drawable {
		public static final int ic_launcher = 0x7f020000;
		public static final int logo = 0x7f020001;
		public static final int logo_crop = 0x7f020002;
		public static final int plastic = 0x7f020003;
	}

	public static final class id {
		public static final int AvgKmH = 0x7f090021;
		public static final int AvgLH = 0x7f09001f;
		public static final int AvgLKm = 0x7f090020;
		public static final int CheckRequest = 0x7f090029;
		public static final int CurrentKmH = 0x7f09001e;
		public static final int CurrentLH = 0x7f09001c;
		public static final int CurrentLKm = 0x7f09001d;
		public static final int Distance = 0x7f09001b;
		public static final int E0 = 0x7f09002e;
		public static final int E100 = 0x7f09002f;
		public static final int Fuel = 0x7f09001a;
		public static final int Gain = 0x7f090024;
		public static final int GainEarlyRunAmount1 = 0x7f090059;
		public static final int GainEarlyRunAmount10 = 0x7f090074;
		public static final int GainEarlyRunAmount11 = 0x7f090077;
		public static final int GainEarlyRunAmount12 = 0x7f09007a;
		public static final int GainEarlyRunAmount2 = 0x7f09005c;
		public static final int GainEarlyRunAmount3 = 0x7f09005f;
		public static final int GainEarlyRunAmount4 = 0x7f090062;
		public static final int GainEarlyRunAmount5 = 0x7f090065;
		public static final int GainEarlyRunAmount6 = 0x7f090068;
		public static final int GainEarlyRunAmount7 = 0x7f09006b;
		public static final int GainEarlyRunAmount8 = 0x7f09006e;
		public static final int GainEarlyRunAmount9 = 0x7f090071;
		public static final int GainEarlyRunSeekBar1 = 0x7f090058;
		public static final int GainEarlyRunSeekBar10 = 0x7f090073;
		public static final int GainEarlyRunSeekBar11 = 0x7f090076;
		public static final int GainEarlyRunSeekBar12 = 0x7f090079;
		public static final int GainEarlyRunSeekBar2 = 0x7f09005b;
		public static final int GainEarlyRunSeekBar3 = 0x7f09005e;
		public static final int GainEarlyRunSeekBar4 = 0x7f090061;
		public static final int GainEarlyRunSeekBar5 = 0x7f090064;
		public static final int GainEarlyRunSeekBar6 = 0x7f090067;
		public static final int GainEarlyRunSeekBar7 = 0x7f09006a;
		public static final int GainEarlyRunSeekBar8 = 0x7f09006d;
		public static final int GainEarlyRunSeekBar9 = 0x7f090070;
		public static final int GainEarlyRunTemp1 = 0x7f090057;
		public static final int GainEarlyRunTemp10 = 0x7f090072;
		public static final int GainEarlyRunTemp11 = 0x7f090075;
		public static final int GainEarlyRunTemp12 = 0x7f090078;
		public static final int GainEarlyRunTemp2 = 0x7f09005a;
		public static final int GainEarlyRunTemp3 = 0x7f09005d;
		public static final int GainEarlyRunTemp4 = 0x7f090060;
		public static final int GainEarlyRunTemp5 = 0x7f090063;
		public static final int GainEarlyRunTemp6 = 0x7f090066;
		public static final int GainEarlyRunTemp7 = 0x7f090069;
		public static final int GainEarlyRunTemp8 = 0x7f09006c;
		public static final int GainEarlyRunTemp9 = 0x7f09006f;
		public static final int GainRunAmount1 = 0x7f090032;
		public static final int GainRunSeekBar1 = 0x7f090031;
		public static final int GainStartAmount1 = 0x7f090035;
		public static final int GainStartAmount10 = 0x7f090050;
		public static final int GainStartAmount11 = 0x7f090053;
		public static final int GainStartAmount12 = 0x7f090056;
		public static final int GainStartAmount2 = 0x7f090038;
		public static final int GainStartAmount3 = 0x7f09003b;
		public static final int GainStartAmount4 = 0x7f09003e;
		public static final int GainStartAmount5 = 0x7f090041;
		public static final int GainStartAmount6 = 0x7f090044;
		public static final int GainStartAmount7 = 0x7f090047;
		public static final int GainStartAmount8 = 0x7f09004a;
		public static final int GainStartAmount9 = 0x7f09004d;
		public static final int GainStartSeekBar1 = 0x7f090034;
		public static final int GainStartSeekBar10 = 0x7f09004f;
		public static final int GainStartSeekBar11 = 0x7f090052;
		public static final int GainStartSeekBar12 = 0x7f090055;
		public static final int GainStartSeekBar2 = 0x7f090037;
		public static final int GainStartSeekBar3 = 0x7f09003a;
		public static final int GainStartSeekBar4 = 0x7f09003d;
		public static final int GainStartSeekBar5 = 0x7f090040;
		public static final int GainStartSeekBar6 = 0x7f090043;
		public static final int GainStartSeekBar7 = 0x7f090046;
		public static final int GainStartSeekBar8 = 0x7f090049;
		public static final int GainStartSeekBar9 = 0x7f09004c;
		public static final int GainStartTemp1 = 0x7f090033;
		public static final int GainStartTemp10 = 0x7f09004e;
		public static final int GainStartTemp11 = 0x7f090051;
		public static final int GainStartTemp12 = 0x7f090054;
		public static final int GainStartTemp2 = 0x7f090036;
		public static final int GainStartTemp3 = 0x7f090039;
		public static final int GainStartTemp4 = 0x7f09003c;
		public static final int GainStartTemp5 = 0x7f09003f;
		public static final int GainStartTemp6 = 0x7f090042;
		public static final int GainStartTemp7 = 0x7f090045;
		public static final int GainStartTemp8 = 0x7f090048;
		public static final int GainStartTemp9 = 0x7f09004b;
		public static final int Info = 0x7f090015;
		public static final int InjectorLoad = 0x7f09002a;
		public static final int Injects = 0x7f090028;
		public static final int Load = 0x7f09007d;
		public static final int Mixture = 0x7f090022;
		public static final int MixtureRequest = 0x7f090023;
		public static final int ScrollViewTL = 0x7f090030;
		public static final int SensorSend = 0x7f09002d;
		public static final int Speed = 0x7f090025;
		public static final int State = 0x7f090016;
		public static final int Temp = 0x7f090026;
		public static final int TempRequest = 0x7f090027;
		public static final int UpOld = 0x7f09007c;
		public static final int Upload = 0x7f09007b;
		public static final int editText1 = 0x7f090011;
		public static final int editText2 = 0x7f090013;
		public static final int gas_stations = 0x7f09000b;
		public static final int gpsLog = 0x7f09000a;
		public static final int gpsLogStart = 0x7f090007;
		public static final int gpsLogStop = 0x7f090008;
		public static final int gpsTime = 0x7f090006;
		public static final int listView1 = 0x7f09000f;
		public static final int log = 0x7f090010;
		public static final int menu_settings = 0x7f09007e;
		public static final int new_devices = 0x7f09000d;
		public static final int progressBar1 = 0x7f09000e;
		public static final int progressBar2 = 0x7f09000c;
		public static final int radioButton1 = 0x7f090018;
		public static final int radioButton2 = 0x7f090019;
		public static final int radioSex = 0x7f090017;
		public static final int scrollView1 = 0x7f090009;
		public static final int smallmeters = 0x7f090003;
		public static final int speedometer = 0x7f090002;
		public static final int spinner1 = 0x7f09002c;
		public static final int tab1 = 0x7f090014;
		public static final int tab2 = 0x7f09002b;
		public static final int tab3 = 0x7f090001;
		public static final int tab4 = 0x7f090004;
		public static final int tabhost = 0x7f090000;
		public static final int textView1 = 0x7f090005;
		public static final int textView2 = 0x7f090012;
	}

	public static final class layout {
		public static final int activity_drunk_car = 0x7f030000;
		public static final int activity_gas_stations = 0x7f030001;
		public static final int activity_select_device = 0x7f030002;
		public static final int activity_select_temp_sensor = 0x7f030003;
		public static final int activity_settings = 0x7f030004;
		public static final int activity_updates = 0x7f030005;
		public static final int injectorflow_dialog = 0x7f030006;
		public static final int mixturesensor_dialog = 0x7f030007;
		public static final int monitor_tab = 0x7f030008;
		public static final int settings_tab = 0x7f030009;
		public static final int text_vew_select = 0x7f03000a;
	}

	public static final class menu {
		public static final int activity_drunk_car = 0x7f080000;
		public static final int activity_gas_stations = 0x7f080001;
		public static final int activity_select_device = 0x7f080002;
		public static final int activity_select_temp_sensor = 0x7f080003;
		public static final int activity_settings = 0x7f080004;
		public static final int activity_updates = 0x7f080005;
	}

	public static final class string {
		public static final int app_name = 0x7f060000;
		public static final int hello_world = 0x7f060001;
		public static final int menu_settings = 0x7f060002;
		public static final int title_activity_drunk_car = 0x7f060003;
		public static final int title_activity_gas_stations = 0x7f060005;
		public static final int title_activity_select_device = 0x7f060004;
		public static final int title_activity_select_temp_sensor = 0x7f060007;
		public static final int title_activity_settings = 0x7f060006;
		public static final int title_activity_updates = 0x7f060008;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f070001;
		public static final int AppTheme = 0x7f070000;
	}

	public static final class xml {
		public static final int preferences = 0x7f040000;
	}
}
