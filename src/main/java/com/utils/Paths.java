/*
 * Holds central constants and lookups: message and action keys, server URLs derived once from a
 * base address chosen at class load, and icon keywords used by IconUtils. It also has instance
 * helpers that build localized name lists and maps from string resources through a stored Context.
 * Static fields need no instance. The instance methods all go through getS, so their output
 * depends on the ctx given to the constructor.
 */
package com.utils;

import android.app.Application;
import android.content.Context;

import com.amap.api.maps2d.model.LatLng;
import com.solnotro.daily.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;


public class Paths extends Application {

	public static final String LOGIN = "LOGIN";
	public static final String LOGIN_EMAIL = "LOGIN_EMAIL";
	public static final String LOGIN_PASSWD = "LOGIN_PASSWORD";
	public static final String USER_ID = "UUUUUUID";
	public static final String ACCESS_TOKEN = "HAHAHAHA"; 
	/**
	 * JSON_TYPE_* values are passed as jtype to JSONHandler; only JSON_TYPE_LOGIN gets special
	 * handling in fillBundle, and all others are parsed as event lists.
	 */
	public static final String JSON_TYPE_LOGIN = "login";
	public static final String JSON_TYPE_SYNC_DATA = "sync_data";
	public static final String JSON_TYPE_DOWNLOAD_SYNC_FILE = "download_syn_file";
	public static final String JSON_TYPE_UPLOAD_SYNC_FILE = "upload_sync_file";
	public static final String JSON_TYPE_UPLOAD_IMAGE = "upload_event_image";
	public static final String JSON_TYPE_UPLOAD_IMAGES = "upload_events_image";
	public static final String MSG_SUCCESS = "success";
	public static final String MSG_FAILED = "failed";
	
	
	public static final String ACTION_NEW = "new";
	public static final String ACTION_EDIT = "edit";
	public static final String ACTION_DELETE = "delete";
	public static final String ACTION_OPEN_GUESTURE = "o_g";
	public static final String ACTION_CLOSE_GUESTURE = "c_g";
	public static final String MONIT_SET_GUESTURE = "monit.setting.guesture";
	public static final String MONIT_FIRST = "monit.first.update";

	/**
	 * The base URL comes from the daily.website system property, read once when the class
	 * initializes; later changes to the property do not affect any of the derived URLs below.
	 */
	public static String website = System.getProperty("daily.website", "http://203.0.113.10");
	public static String staticFile = website;
	public static String login = website + "/login";
	public static String signup = website + "/users";
	public static String allNums = website + "/api/all_nums";
	public static String events = website + "/events";
	public static String firsts = website + "/firsts";
	public static String positions = website + "/positions";
	public static String systemLogs = website + "/system_logs";
	public static String states = website + "/states";
	public static String eventGroup = website + "/events/event_groups";
	public static String importants = website + "/importants";
	public static String workinfos = website + "/workinfos";
	public static String cards = website + "/money_manages";

	public static String qq = "10000001";
	public static String email = "contact@mail.example";
	public static String phone = "10000000000";
	public static String version = "1.0";

	/**
	 * These five are assigned in the static block below, which runs after website is set because
	 * static initializers execute in textual order.
	 */
	public static String syncFile;
	public static String getSyncFile;
	public static String syncData;
	public static String getSyncData;
	public static String feedback;

	static {
		syncFile = website + "/sync_file";
		// The upload and fetch URLs for the sync file, and likewise for sync data, resolve to the
		// same path.
		getSyncFile = website + "/sync_file";
		syncData = website + "/sync_data";
		getSyncData = website + "/sync_data";
		feedback = website + "/feedback";
	}

	public static final LatLng MyHome = new LatLng(39.175952, 115.580785);

	/**
	 * Reads the locale from ctx's current configuration, so it needs a non-null ctx; unlike getS
	 * it has no null check and throws NullPointerException without one.
	 */
	public boolean isZh() {
		Locale locale = ctx.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}


	/**
	 * Splits the default_event_types resource on commas, so the resource must list its names
	 * separated by plain commas.
	 */
	public String[] eventCategoryNames() {
		return getS(R.string.default_event_types).split(",");
	}

	public Paths(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Keys and values are both localized strings. If two names resolve to the same text, the later
	 * put replaces the earlier entry; with ctx null every getS returns the same string, leaving a
	 * single entry.
	 */
	public Map<String, String> firstTypeWords() {
		Map<String, String> fs = new HashMap<String, String>();
		fs.put(getS(R.string.first_where), getS(R.string.first_where_word));
		fs.put(getS(R.string.first_what), getS(R.string.first_what_word));
		fs.put(getS(R.string.first_thing), getS(R.string.first_thing_word));
		return fs;
	}

	/**
	 * Uses the same three resources in a fixed order, and jiecis lists the matching words in that
	 * order, so index i of one array pairs with index i of the other.
	 */
	public String[] firstTypeNames() {
		return new String[] { getS(R.string.first_where),
				getS(R.string.first_what), getS(R.string.first_thing) };
	}

	public String[] jiecis() {
		return new String[] { getS(R.string.first_where_word),
				getS(R.string.first_what_word), getS(R.string.first_thing_word) };
	}


	/**
	 * Each call builds a new map, so callers may modify the result without affecting later calls;
	 * keys are model names and values are localized labels.
	 */
	public Map<String, String> namesMap() {
		Map<String, String> ms = new HashMap<String, String>();
		ms.put("Event", getS(R.string.home_events));
		ms.put("First", getS(R.string.home_firsts));
		ms.put("SystemLog", getS(R.string.home_system_logs));
		return ms;
	}

	/**
	 * HashMap key order is unspecified, so the array order is not the insertion order.
	 */
	public String[] models() {
		Set<String> m = namesMap().keySet();
		return m.toArray(new String[0]);
	}

	public String[] modelNames() {
		Collection<String> s = namesMap().values();
		return s.toArray(new String[0]);
	}

	/**
	 * Starts from a fresh namesMap and adds three more models, so allModels and allModelNames
	 * cover six entries, while models and modelNames cover the first three.
	 */
	public Map<String, String> allNamesMap() {
		Map<String, String> ms = namesMap();
		ms.put("Workinfo", getS(R.string.home_work_infos));
		ms.put("Card", getS(R.string.home_bank_cards));
		ms.put("Important", getS(R.string.home_importants));
		return ms;
	}

	/**
	 * The returned set and collection are views of a map built for this call alone.
	 */
	public Set<String> allModels() {
		return allNamesMap().keySet();
	}

	public Collection<String> allModelNames() {
		return allNamesMap().values();
	}

	public Context ctx;

	public String getS(int iS) {
		// A null ctx yields an empty string, so the list and map helpers above return empty labels
		// instead of throwing.
		if (ctx == null)
			return "";
		return ctx.getString(iS);
	}


	/**
	 * Maps title fragments to drawable ids for IconUtils, which lower-cases titles before
	 * substring matching, so new keys must be written in lower case to be matchable. Several keys
	 * share one drawable, and a HashMap keeps no insertion order, so the position of a put here
	 * gives it no priority.
	 */
	public static final Map<String, Integer> possibleIcons = new HashMap<String, Integer>();
	static {
		possibleIcons.put("bank", R.drawable.bank_card_icon);
		possibleIcons.put("plane", R.drawable.p_plane);
		possibleIcons.put("guitar", R.drawable.p_guitar);
		possibleIcons.put("phone", R.drawable.p_phone);
		possibleIcons.put("wallet", R.drawable.p_qianbao);
		possibleIcons.put("qzone", R.drawable.p_qzone);
		possibleIcons.put("facebook", R.drawable.p_facebook);
		possibleIcons.put("twitter", R.drawable.p_twitter);
		possibleIcons.put("camera", R.drawable.p_camara);
		possibleIcons.put("ktv", R.drawable.p_ktv);
		possibleIcons.put("gift", R.drawable.p_hongbao);
		possibleIcons.put("android", R.drawable.p_android);
		possibleIcons.put("ios", R.drawable.p_ios);
		possibleIcons.put("computer", R.drawable.p_computer);
		possibleIcons.put("place", R.drawable.p_place);
		possibleIcons.put("music", R.drawable.p_music);
		possibleIcons.put("code", R.drawable.p_erweima);
		possibleIcons.put("wechat", R.drawable.p_weixin);
		possibleIcons.put("suggest", R.drawable.p_tuijian);
		possibleIcons.put("calling", R.drawable.p_calling);
		possibleIcons.put("footprint", R.drawable.p_zuji);
		possibleIcons.put("tv", R.drawable.p_tv);
		possibleIcons.put("film", R.drawable.p_film);
		possibleIcons.put("movie", R.drawable.p_film);
		possibleIcons.put("train", R.drawable.p_train);
		possibleIcons.put("bus", R.drawable.p_bus);
		possibleIcons.put("hotel", R.drawable.p_hotel);
		possibleIcons.put("hospital", R.drawable.p_hospital);
		possibleIcons.put("sick", R.drawable.p_sick);
		possibleIcons.put("rain", R.drawable.p_rain);
		possibleIcons.put("pingpang", R.drawable.p_pingpangqiu);
		possibleIcons.put("stock", R.drawable.p_gushi);
		possibleIcons.put("coding", R.drawable.p_coding);
		possibleIcons.put("programing", R.drawable.p_coding);
		possibleIcons.put("mail", R.drawable.p_mail);
		possibleIcons.put("ruby", R.drawable.p_ruby);
		possibleIcons.put("java", R.drawable.p_java);
		possibleIcons.put("ps", R.drawable.p_ps);
		possibleIcons.put("python", R.drawable.p_python);
		possibleIcons.put("learn", R.drawable.p_learning);
		possibleIcons.put("wedding", R.drawable.p_wedding);
		// Keys may contain spaces; matching is by plain substring, so a multi-word key matches
		// only when the title has that exact spacing.
		possibleIcons.put("golden day", R.drawable.p_day);
		possibleIcons.put("credit", R.drawable.p_credit);
		possibleIcons.put("income", R.drawable.p_income);
		possibleIcons.put("run", R.drawable.p_run);
		possibleIcons.put("shopping", R.drawable.p_shopping);
		possibleIcons.put("play", R.drawable.p_tour);
		possibleIcons.put("rest", R.drawable.p_rest);
		possibleIcons.put("back home", R.drawable.p_home);
		possibleIcons.put("working", R.drawable.p_working);
		possibleIcons.put("mcdonald", R.drawable.p_mcdonald);
		possibleIcons.put("kfc", R.drawable.p_kfc);
		possibleIcons.put("youtube", R.drawable.p_youtube);
		possibleIcons.put("birthday", R.drawable.p_birthday);
		possibleIcons.put("money", R.drawable.p_money);
		// Keys here are Chinese text, which lower-casing leaves unchanged; they match as
		// substrings exactly as written.
		possibleIcons.put("招商银行", R.drawable.bank_zs);
		possibleIcons.put("民生银行", R.drawable.bank_ms);
		possibleIcons.put("华夏银行", R.drawable.bank_hx);
		possibleIcons.put("交通银行", R.drawable.bank_jt);
		possibleIcons.put("浦发银行", R.drawable.bank_pf);
		possibleIcons.put("建设银行", R.drawable.bank_js);
		possibleIcons.put("邮政", R.drawable.bank_yz);
		possibleIcons.put("工商银行", R.drawable.bank_gs);
		possibleIcons.put("中国银行", R.drawable.bank_zg);
		possibleIcons.put("中信银行", R.drawable.bank_zx);
		possibleIcons.put("农业银行", R.drawable.bank_ny);
		possibleIcons.put("银行卡", R.drawable.bank_card_icon);
		possibleIcons.put("支付宝", R.drawable.bank_zfb);

		// Many keys in this group map to the same drawable as a key in the group above, so either
		// key in a title gives that icon.
		possibleIcons.put("飞机", R.drawable.p_plane);
		possibleIcons.put("吉他", R.drawable.p_guitar);
		possibleIcons.put("手机", R.drawable.p_phone);
		possibleIcons.put("钱包", R.drawable.p_qianbao);
		possibleIcons.put("qq空间", R.drawable.p_qzone);
		possibleIcons.put("相机", R.drawable.p_camara);
		possibleIcons.put("KTV", R.drawable.p_ktv);
		possibleIcons.put("团购", R.drawable.p_tuangou);
		possibleIcons.put("红包", R.drawable.p_hongbao);
		// Repeated keys such as android, ios and 挖财 overwrite the earlier entry with the same
		// drawable, so the map does not grow.
		possibleIcons.put("android", R.drawable.p_android);
		possibleIcons.put("ios", R.drawable.p_ios);
		possibleIcons.put("电脑", R.drawable.p_computer);
		possibleIcons.put("地方", R.drawable.p_place);
		possibleIcons.put("音乐", R.drawable.p_music);
		possibleIcons.put("二维码", R.drawable.p_erweima);
		possibleIcons.put("赞", R.drawable.p_zan);
		possibleIcons.put("微信", R.drawable.p_weixin);
		possibleIcons.put("推荐", R.drawable.p_tuijian);
		possibleIcons.put("未接", R.drawable.p_calling);
		possibleIcons.put("足迹", R.drawable.p_zuji);
		possibleIcons.put("电视", R.drawable.p_tv);
		possibleIcons.put("电影", R.drawable.p_film);
		possibleIcons.put("挖财", R.drawable.p_wacai);
		possibleIcons.put("火车", R.drawable.p_train);
		possibleIcons.put("大巴", R.drawable.p_bus);
		possibleIcons.put("酒店", R.drawable.p_hotel);
		possibleIcons.put("医院", R.drawable.p_hospital);
		possibleIcons.put("生病", R.drawable.p_sick);
		possibleIcons.put("下雨", R.drawable.p_rain);
		possibleIcons.put("乒乓", R.drawable.p_pingpangqiu);
		possibleIcons.put("股市", R.drawable.p_gushi);
		possibleIcons.put("代码", R.drawable.p_coding);
		possibleIcons.put("邮件", R.drawable.p_mail);
		possibleIcons.put("自行车", R.drawable.p_zixingche);
		possibleIcons.put("学习", R.drawable.p_learning);
		possibleIcons.put("婚纱", R.drawable.p_wedding);
		possibleIcons.put("纪念日", R.drawable.p_day);
		possibleIcons.put("信用卡", R.drawable.p_credit);
		possibleIcons.put("挖财", R.drawable.p_wacai);
		// qq is a substring of qq空间, so a title containing qq空间 matches both keys, and the icon
		// getIcon returns follows map iteration order.
		possibleIcons.put("qq", R.drawable.qq);
		possibleIcons.put("淘宝", R.drawable.taobao);
		possibleIcons.put("京东", R.drawable.jingdong);
		possibleIcons.put("去哪儿", R.drawable.qunar);
		possibleIcons.put("我的", R.drawable.icon);
		possibleIcons.put("收入", R.drawable.p_income);
		possibleIcons.put("奔波", R.drawable.p_run);
		possibleIcons.put("购物", R.drawable.p_shopping);
		// The single-character key 玩 matches any title containing that character, so in getIcon it
		// can win over a more specific key.
		possibleIcons.put("玩", R.drawable.p_tour);
		possibleIcons.put("休息", R.drawable.p_rest);
		possibleIcons.put("回家", R.drawable.p_home);
		possibleIcons.put("上班", R.drawable.p_working);
		possibleIcons.put("加班", R.drawable.e_jb);
		possibleIcons.put("无题", R.drawable.e_wt);

	}
}
