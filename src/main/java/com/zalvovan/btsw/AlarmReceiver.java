/*
 * Schedules local notifications through AlarmManager, keeps a record of each pending one in the
 * "btsw" SharedPreferences file, and turns a fired alarm into a system notification. setAlarm
 * picks a free random request code and arms an exact wake-up broadcast back to this receiver.
 * SetSharedData then adds that code to a colon-separated list for its type and stores ticker,
 * title, content and time under "<code>_<field>" keys. onReceive either re-arms stored future
 * alarms after boot (ReActive, then shutOnSetAlarm) or checks the toggles saved by setNotification
 * before posting, and removes the record once the notification is shown.
 */
package com.zalvovan.btsw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The static entry points use UnityPlayer.currentActivity as their context, so they need a running
 * Unity activity; the boot and alarm paths use the Context passed to onReceive instead.
 */
@SuppressLint("NewApi") public class AlarmReceiver extends BroadcastReceiver 
{
	//공통 키 데이터
	private static String SHARED_DATA_NAME = "btsw";
	/**
	 * These names are both intent extra keys and suffixes of the per-request-code preference keys,
	 * such as "123_title" for code 123.
	 */
	private static String CONTENT_NAME = "content";
	private static String TITLE_NAME = "title";
	private static String TICKER_NAME = "ticker";
	private static String TYPE_NAME = "type";
	private static String TIME_NAME = "time";
	private static String REQUEST_NAME = "requestCode";
	private static String PACKAGE_NAME = "com.zalvovan.btsw";
	/**
	 * Prefix of the per-type list keys: type 3 reads and writes "btsw_code_3", which holds codes
	 * such as "12:-34".
	 */
	private static String REQUEST_CODE_KEY = "btsw_code";
	private static String GROUP_KEY_BTSW = "com.zalvovan.btsw.WORK_LOCAL_PUSH";

	/**
	 * Preference keys of the five toggles written by setNotification; a key that was never written
	 * reads back as false.
	 */
	private static String NOTI_KEY = "btsw_noti";
	private static String NOTI_NIGHT_KEY = "btsw_night";
	private static String NOTI_PLAN_KEY = "btsw_plan";
	private static String NOTI_MOBILE_KEY = "btsw_mobile";
	private static String NOTI_FEATHER_KEY = "btsw_feather";
	private static int SUMMARY_ID = 999;

	/****************************************************************
	 * - METHOD NAME : setAlarm
	 * - DESC        : 알람을 등록
	 * @param type - 알림 type
	 * @param ticker - 메세지 Ticker
	 * @param title - 메세지 타이틀
	 * @param content - 메세지 내용
	 * @param timeArr - 알림 시간
	 * @param second - second
	 * @return 등록된 요청코드
	 *****************************************************************/
	public static int setAlarm(int type, String ticker, String title, String content, int[] timeArr, int second) {
		// Title and content must be non-null. If either is blank after trimming, nothing is
		// scheduled and 0 is returned; the untrimmed strings are what gets stored and shown.
		String trimmedTitle = title.trim();
		String trimmedContent = content.trim();
		if (TextUtils.isEmpty(trimmedTitle) || TextUtils.isEmpty(trimmedContent)) return 0;
		
		Log.i("Unity", "AlarmReceiver::setAlarm");
		// A live Unity activity supplies the AlarmManager, the PendingIntent context and the
		// preferences file.
		Activity activity = UnityPlayer.currentActivity;
		
		AlarmManager amManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		
		Intent alarmIntent = new Intent(activity, AlarmReceiver.class);
		
		// No PendingIntent exists yet for this code, so FLAG_UPDATE_CURRENT below creates a new
		// one rather than replacing another alarm's extras.
		int requestCode = GetRequestCode(activity);
		
		Calendar calendar = Calendar.getInstance();
		// A positive second count is relative to now, so 90 gives now plus 1 min 30 s and timeArr
		// is not read; otherwise timeArr must hold at least five values.
		if (second > 0) {
			Log.i("Unity", "AlarmReceiver::setAlarm => Second : " + second);
			Date nowDate = calendar.getTime();
			Log.i("Unity", "AlarmReceiver::setAlarm => NowTime : " + new SimpleDateFormat("HH:mm:ss").format(nowDate));
			calendar.add(Calendar.SECOND, second);
			Date notiDate = calendar.getTime();
			Log.i("Unity", "AlarmReceiver::setAlarm => NotiTime : " + new SimpleDateFormat("HH:mm:ss").format(notiDate));
		}
		else {
			Log.i("Unity", "AlarmReceiver::setAlarm => Normal");
			// timeArr is {year, month 1-12, day, hour 0-23, minute}. The month is shifted to
			// Calendar's zero-based form, so 3 becomes Calendar.MONTH 2, and seconds are set to 0.
			calendar.set(Calendar.YEAR, timeArr[0]);
			calendar.set(Calendar.MONTH, timeArr[1] - 1);
			calendar.set(Calendar.DAY_OF_MONTH, timeArr[2]);
			calendar.set(Calendar.HOUR_OF_DAY, timeArr[3]);
			calendar.set(Calendar.MINUTE, timeArr[4]);
			calendar.set(Calendar.SECOND, 0);
		}
		long time = calendar.getTimeInMillis();

		// These extras travel with the alarm to onReceive, and SetSharedData copies them into
		// preferences.
		alarmIntent.putExtra(TYPE_NAME, type);
		alarmIntent.putExtra(REQUEST_NAME, requestCode);
		alarmIntent.putExtra(TICKER_NAME, ticker);
		alarmIntent.putExtra(TITLE_NAME, title);
		alarmIntent.putExtra(CONTENT_NAME, content);
		alarmIntent.putExtra(TIME_NAME, time);
		
		PendingIntent pp = PendingIntent.getBroadcast(activity, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// API 23+ uses setExactAndAllowWhileIdle so the alarm also fires in Doze; API 19-22 need
		// setExact for exact timing; older releases are exact with set().
		if (Build.VERSION.SDK_INT >= 23) {
			amManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pp);
		}
		else {
			if (Build.VERSION.SDK_INT >= 19) {
				amManager.setExact(AlarmManager.RTC_WAKEUP, time, pp);
			}
			else {
				amManager.set(AlarmManager.RTC_WAKEUP, time, pp);
			}
		}
		
		// Recording the code lets ReActive and getAlarmList find this alarm later.
		SetSharedData(activity, alarmIntent, true);
		
		Log.i("Unity", "AlarmReceiver::setAlarm => RequestCode : " + requestCode);
		return requestCode;
	}

	/***********************************************************
	 * - METHOD NAME : shutOnSetAlarm
	 * - DESC        : 로컬에서 알림을 다시 등록하는 메서드
	 * @param context
	 * @param type
	 * @param ticker
	 * @param title
	 * @param content
	 * @param second
	 * @return 등록된 요청코드
	 **********************************************************/
	private static int shutOnSetAlarm(Context context, int type, String ticker, String title, String content, int[] timeArr, int second) {
		// Boot-path variant of setAlarm: it takes the Context given to onReceive instead of the
		// Unity activity and accepts only relative times.
		String trimmedTitle = title.trim();
		String trimmedContent = content.trim();
		if (TextUtils.isEmpty(trimmedTitle) || TextUtils.isEmpty(trimmedContent)) return 0;
		
		Log.i("Unity", "AlarmReceiver::shutOnSetAlarm");
		
		AlarmManager amManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		Intent alarmIntent = new Intent(context, AlarmReceiver.class);
		
		int requestCode = GetRequestCode(context);
		
		Calendar calendar = Calendar.getInstance();
		if (second > 0) {
			Log.i("Unity", "AlarmReceiver::shutOnSetAlarm => Second : " + second);
			Date nowDate = calendar.getTime();
			Log.i("Unity", "AlarmReceiver::shutOnSetAlarm => NowTime : " + new SimpleDateFormat("HH:mm:ss").format(nowDate));
			calendar.add(Calendar.SECOND, second);
			Date notiDate = calendar.getTime();
			Log.i("Unity", "AlarmReceiver::shutOnSetAlarm => NotiTime : " + new SimpleDateFormat("HH:mm:ss").format(notiDate));
		}
		else {
			// A non-positive offset returns 0, so an alarm due in under a second at boot is not
			// re-armed.
			return 0;
		}
		long time = calendar.getTimeInMillis();

		alarmIntent.putExtra(TYPE_NAME, type);
		alarmIntent.putExtra(REQUEST_NAME, requestCode);
		alarmIntent.putExtra(TICKER_NAME, ticker);
		alarmIntent.putExtra(TITLE_NAME, title);
		alarmIntent.putExtra(CONTENT_NAME, content);
		alarmIntent.putExtra(TIME_NAME, time);
		
		PendingIntent pp = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT >= 23) {
			amManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pp);
		}
		else {
			if (Build.VERSION.SDK_INT >= 19) {
				amManager.setExact(AlarmManager.RTC_WAKEUP, time, pp);
			}
			else {
				amManager.set(AlarmManager.RTC_WAKEUP, time, pp);
			}
		}
		
		// The record is stored under the new code, replacing the old code that ReActive removed
		// just before this call.
		SetSharedData(context, alarmIntent, true);
		
		Log.i("Unity", "AlarmReceiver::shutOnSetAlarm => RequestCode : " + requestCode);
		return requestCode;
	}

	/************************************************************
	 * - METHOD NAME : cancelAlarm
	 * - DESC        : 알림을 취소
	 * @param type - 알림 type
	 * @param requestCode - 요청코드
	 ***********************************************************/
	public static void cancelAlarm(int type, int requestCode) {
		// PendingIntent matching compares the request code and the intent's action, component and
		// data, not its extras, so this bare intent finds the alarm set under the same code.
		Activity activity = UnityPlayer.currentActivity;
		
		Intent intent = new Intent(activity, AlarmReceiver.class);
		PendingIntent pp = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (pp != null)
		{
			AlarmManager amManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
			amManager.cancel(pp);
			Log.i("Unity", "AlarmReceiver::cancelAlarm => pp is not null. cancel is sucess. requestCode : " + requestCode);
		}
		// type must be the one the alarm was set with, because it selects the list the code is
		// removed from; the per-code fields are deleted either way.
		intent.putExtra(TYPE_NAME, type);
		intent.putExtra(REQUEST_NAME, requestCode);

		SetSharedData(activity, intent, false);
	}

	/***********************************************************
	 * - METHOD NAME : SetSharedData
	 * - DESC        : 기기에 알람을 추가/삭제하는 메서드
	 * @param context
	 * @param intent
	 * @param bAdd
	 **********************************************************/
	private static synchronized void SetSharedData(Context context, Intent intent, Boolean bAdd) {
		// The method is static synchronized, so the read, edit and write of a code list below run
		// under the class lock and concurrent adds and removes in this process cannot overwrite
		// each other. A missing list reads as "", which splits into a single empty element.
		int type = intent.getIntExtra(TYPE_NAME, 0);
		String key = REQUEST_CODE_KEY + "_" + Integer.toString(type);
		String code = (String)getSharedPreferencesData(context, key, "String");
		code = code.trim();
		String[] codes = code.split(":");
		String requestCode = Integer.toString(intent.getIntExtra(REQUEST_NAME, 0));
		// Add: the list is rebuilt without blanks or whitespace and the new code is appended, so
		// "12:34" plus 56 gives "12:34:56" and "" plus 56 gives "56".
		if (bAdd) {
			code = "";
			for (int i = 0; i < codes.length; ++i) {
				codes[i] = codes[i].trim();
				codes[i] = codes[i].replaceAll("\\p{Z}", "");
				if (codes[i] != "" && codes[i].length() != 0) {
					code += codes[i] + ":";
				}
			}
			code += requestCode;
			saveSharedPreferencesData(context, requestCode + "_" + TICKER_NAME, intent.getStringExtra(TICKER_NAME));
			saveSharedPreferencesData(context, requestCode + "_" + TITLE_NAME, intent.getStringExtra(TITLE_NAME));
			saveSharedPreferencesData(context, requestCode + "_" + CONTENT_NAME, intent.getStringExtra(CONTENT_NAME));
			// Time is stored as a long; if the TIME extra is missing, 0 is stored.
			saveSharedPreferencesData(context, requestCode + "_" + TIME_NAME, intent.getLongExtra(TIME_NAME, 0));
		}
		else {
			// Remove: every other element is kept, joined by ':'. Removing 34 from "12:34:56"
			// leaves "12:56", and removing the only code leaves "".
			String temp_code = "";
			for (int i = 0; i < codes.length; ++i) {
				if (!codes[i].equals(requestCode)) temp_code += codes[i] + ":";
			}
			// 마지막 구분자 제거
			if (temp_code.length() > 0) temp_code = temp_code.substring(0, temp_code.length() - 1);
			code = temp_code;

			// The per-code fields are deleted even when the code was not in the list.
			deleteSharedPreferencesData(context, requestCode + "_" + TICKER_NAME);
			deleteSharedPreferencesData(context, requestCode + "_" + TITLE_NAME);
			deleteSharedPreferencesData(context, requestCode + "_" + CONTENT_NAME);
			deleteSharedPreferencesData(context, requestCode + "_" + TIME_NAME);
		}
		// commit() writes to disk before returning; its success flag is not checked.
		saveSharedPreferencesData(context, key, code);
	}
	
	/***************************************************************************************
	 * - METHOD NAME : ReActive
	 * - DESC        : 로컬에서 예약이 되었었던 알림들을 모두 확인하여 실행되지 않았다면 다시
	 * 				   알림을 등록하는 메서드
	 * @param context
	 **************************************************************************************/
	private static void ReActive(Context context) {
		Log.i("Unity", "AlarmReceiver::ReActive");
		// Types 1 to 9 are walked, the same types onReceive maps to toggles; codes stored under
		// type 0 are not re-armed.
		final int TYPE_AMOUNT = 9; // 0 제외 1 ~ 9
		for (int i = 1; i <= TYPE_AMOUNT; ++i) {
			String key = REQUEST_CODE_KEY + "_" + Integer.toString(i);
			String code = (String)getSharedPreferencesData(context, key, "String");
			code = code.trim();
			String[] codes = code.split(":");
			if (codes.length > 0) {
				for (int j = 0; j < codes.length; ++j) {
					codes[j] = codes[j].trim();
					codes[j] = codes[j].replaceAll("\\p{Z}", "");
					if (TextUtils.isEmpty(codes[j])) continue;
					// Elements are Integer.toString output written by SetSharedData, which
					// parseInt reads back.
					int rq_code = Integer.parseInt(codes[j]);
					String ticker = (String)getSharedPreferencesData(context, rq_code + "_" + TICKER_NAME, "String");
					String title = (String)getSharedPreferencesData(context, rq_code + "_" + TITLE_NAME, "String");
					String content = (String)getSharedPreferencesData(context, rq_code + "_" + CONTENT_NAME, "String");
					long time = (long)getSharedPreferencesData(context, rq_code + "_" + TIME_NAME, "Long");
					
					Calendar calendar = Calendar.getInstance();
					long nTime = calendar.getTimeInMillis();
					long gap = time - nTime;

					Intent alarmIntent = new Intent(context, AlarmReceiver.class);
					alarmIntent.putExtra(TYPE_NAME, i);
					alarmIntent.putExtra(REQUEST_NAME, rq_code);
					// The old record is removed first. A past alarm is then simply forgotten, and
					// a future one is re-armed under a new code that shutOnSetAlarm records
					// itself. Changing the stored list here does not disturb the loop, because
					// codes is a local array.
					SetSharedData(context, alarmIntent, false);

					if (nTime > time) {
						//지난 시간의 알림입니다.
						continue;
					}

					// gap is in milliseconds and truncates to whole seconds, so 90500 ms gives 90
					// s. timeArr is not read on this relative path.
					shutOnSetAlarm(context, i, ticker, title, content, new int[]{ 0, 0, 0, 0, 0 }, (int)(gap / 1000));
					Log.i("Unity", "AlarmReceiver::ReActive => ReActive Success.");
				}
			}
		}
	}
	
	/***************************************************************
	 * - METHOD NAME : getAlarmList
	 * - DESC        : 타입별 룰을 조회 후 정보를 json으로 변환
	 * @return 예약된 알람 목록을 json으로 반환
	 **************************************************************/
	private static String getAlarmList(int type) {
		// Builds {"list":[...]} for one type. Each item carries request_code, ticker, title,
		// content, noti_type and the due time split into year, month (1-12), day, hour and minute.
		Activity activity = UnityPlayer.currentActivity;
		
		Log.i("Unity", "AlarmReceiver::getAlarmList");
		String key = REQUEST_CODE_KEY + "_" + Integer.toString(type);
		String code = (String)getSharedPreferencesData(activity, key, "String");
		code = code.trim();
		String[] codes = code.split(":");
		Log.i("Unity", "AlarmReceiver::getAlarmList => codes : " + code);
		JSONObject jo = new JSONObject();
		JSONArray ja = new JSONArray();
		// split always yields at least one element; a blank element is skipped by the isEmpty
		// check.
		if (codes.length > 0) {
			Log.i("Unity", "AlarmReceiver::getAlarmList => RequestCode Count : " + codes.length);
			for (int i = 0; i < codes.length; ++i) {
				JSONObject joTemp = new JSONObject();
				codes[i] = codes[i].trim();
				codes[i] = codes[i].replaceAll("\\p{Z}", "");
				if (TextUtils.isEmpty(codes[i])) continue;
				Log.i("Unity", "AlarmReceiver::getAlarmList => code[" + i + "] > " + codes[i]);
				
				int rq_code = Integer.parseInt(codes[i]);
				String ticker = (String)getSharedPreferencesData(activity, rq_code + "_" + TICKER_NAME, "String");
				String title = (String)getSharedPreferencesData(activity, rq_code + "_" + TITLE_NAME, "String");
				String content = (String)getSharedPreferencesData(activity, rq_code + "_" + CONTENT_NAME, "String");
				long time = (long)getSharedPreferencesData(activity, rq_code + "_" + TIME_NAME, "Long");
				
				Calendar calendar = Calendar.getInstance();
				long nTime = calendar.getTimeInMillis();

				// Alarms whose time has passed are removed from storage and left out of the
				// result.
				if (nTime > time) {
					//지난 시간의 알림입니다.
					Intent intent = new Intent(activity, AlarmReceiver.class);
					intent.putExtra(TYPE_NAME, type);
					intent.putExtra(REQUEST_NAME, rq_code);
					SetSharedData(activity, intent, false);
					continue;
				}
				
				calendar.setTimeInMillis(time);
				
				// Formatting with colons and splitting gives five numeric parts: a 09:05 alarm
				// gives hour 9 and minute 5 after parseInt. MM is already 1-based.
				String dateString = new SimpleDateFormat("yyyy:MM:dd:HH:mm").format(calendar.getTime());
				String[] td = dateString.split(":");

				joTemp.put("request_code", rq_code);
				joTemp.put("ticker", ticker);
				joTemp.put("title", title);
				joTemp.put("content", content);
				joTemp.put("noti_type", type);
				joTemp.put("year", Integer.parseInt(td[0]));
				joTemp.put("month", Integer.parseInt(td[1]));
				joTemp.put("day", Integer.parseInt(td[2]));
				joTemp.put("hour", Integer.parseInt(td[3]));
				joTemp.put("minute", Integer.parseInt(td[4]));
				
				ja.add(joTemp);
			}
		}
		jo.put("list", ja);

		return jo.toJSONString();
	}
	
	/**************************************************************
	 * - METHOD NAME : setNotification
	 * - DESC        : 알림 설정값을 변경
	 * @param mainOnOff 메인 알림 온오프 값
	 * @param nightOnOff 야간 알림 온오프 값
	 * @param planOnOff 예정 알림 온오프 값
	 * @param ryujinOnOff 모바일 알림 온오프 값
	 * @param featherOnOff 깃털 모바일 알림 온오프 값
	 *************************************************************/
	public static void setNotification(int mainOnOff, int nightOnOff, int planOnOff, int ryujinOnOff, int featherOnOff) {
		// Only 1 means on; 0, 2 or any other value is stored as off. onReceive reads these with a
		// default of false, so nothing is posted until this stores main as on.
		Activity activity = UnityPlayer.currentActivity;

		Boolean bMain = mainOnOff == 1 ? true : false;
		Boolean bNight = nightOnOff == 1 ? true : false;
		Boolean bPlan = planOnOff == 1 ? true : false;
		Boolean bRyujin = ryujinOnOff == 1 ? true : false;
		Boolean bFeather = featherOnOff == 1 ? true : false;

		saveSharedPreferencesData(activity, NOTI_KEY, bMain);
		saveSharedPreferencesData(activity,NOTI_NIGHT_KEY, bNight);
		saveSharedPreferencesData(activity,NOTI_PLAN_KEY, bPlan);
		saveSharedPreferencesData(activity,NOTI_MOBILE_KEY, bRyujin);
		saveSharedPreferencesData(activity,NOTI_FEATHER_KEY, bFeather);
		Log.i("Unity", "setNotification called.");
	}

	
	/***************************************************************************
	 * - METHOD NAME : saveSharedPreferencesData
	 * - DESC        : 로컬에 값 저장(키값 중복 저장이면, 수정)
	 * @param context 전역 변수
	 * @param key 로컬에 저장시 키 값
	 * @param value 로컬에 저장한 값
	 **************************************************************************/ 
	private static void saveSharedPreferencesData(Context context, String key, Object value) {
		// The write is chosen by the value's exact boxed class. Any other class, Double for
		// example, stores nothing but still commits. value must be non-null because getClass is
		// called on it.
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_DATA_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		if(value.getClass() == Integer.class) sharedPreferencesEditor.putInt(key, (Integer)value);
		else if(value.getClass() == String.class) sharedPreferencesEditor.putString(key, (String)value);
		else if(value.getClass() == Float.class) sharedPreferencesEditor.putFloat(key, (Float)value);
		else if(value.getClass() == Long.class) sharedPreferencesEditor.putLong(key, (Long)value);
		else if(value.getClass() == Boolean.class) sharedPreferencesEditor.putBoolean(key, (Boolean)value);
		sharedPreferencesEditor.commit();
	}

	/*************************************************************************
	 * - METHOD NAME : getSharedPreferencesData
	 * - DESC        : 로컬에 값 불러오기
	 * @param c 전역 변수
	 * @param key 로컬에 저장한 키 값
	 * @param type 로컬에서 불러올 데이터의 형식
	 * @return 결과값
	 ************************************************************************/ 
	private static Object getSharedPreferencesData(Context c, String key, String type) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(SHARED_DATA_NAME, Activity.MODE_PRIVATE);
		Object result = null;
		// type must be one of "Integer", "String", "Long" or "Boolean", as every caller passes;
		// any other leaves null. Missing keys give 0, "", 0L or false, and the casts at call sites
		// rely on these defaults.
		if(type == "Integer") result = sharedPreferences.getInt(key, 0);
		else if(type == "String") result = sharedPreferences.getString(key, "");
		else if(type == "Long") result = sharedPreferences.getLong(key, 0);
		else if(type == "Boolean") result = sharedPreferences.getBoolean(key, false);
		return result;
	}

	/***************************************************************************
	 * - METHOD NAME : deleteSharedPreferencesData
	 * - DESC        : 로컬에 저장한 값 삭제
	 * @param c 전역 변수
	 * @param key 로컬에 저장한 키 값을 이용해 값 삭제
	 **************************************************************************/
	private static void deleteSharedPreferencesData(Context c, String key) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(SHARED_DATA_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		// Removing a key that is not present changes nothing, but the commit still runs.
		sharedPreferencesEditor.remove(key);
		sharedPreferencesEditor.commit();
	}

	/************************************************************
	 * - METHOD NAME : GetRequestCode
	 * - DESC        : 중복되지 않는 코드 값 생성
	 * @param context 전역 변수
	 * @return 반환 int
	 ***********************************************************/
	private static int GetRequestCode(Context context) {
		int requestCode = GetRandomCode();
		Intent intent = new Intent(context, AlarmReceiver.class);
		// FLAG_NO_CREATE returns null when no PendingIntent exists for this receiver and code, so
		// the loop draws again until it finds a free code.
		PendingIntent pp = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
		while (pp != null)
		{
			requestCode = GetRandomCode();
			pp = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
		}
		return requestCode;
	}

	/******************************************************
	 * - METHOD NAME : GetRandomCode
	 * - DESC        : 코드를 랜덤으로 생성
	 * @return 반환 int
	 ******************************************************/
	private static int GetRandomCode() {
		// Any int can come back, including 0 and negative values.
		return new Random().nextInt();
	}

	/***************************************************************************************************
	 * - METHOD NAME : onReceive
	 * - DESC        : 푸시가 발송되어 올 때 호출되는 메서드
	 * @param context 전역 변수
	 * @param intent android.content.Intent
	 * @return 반환 void
	 **************************************************************************************************/
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// After boot, stored alarms are re-armed and nothing is shown, because the system clears
		// AlarmManager alarms on reboot.
		if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
		{
			Log.d("Unity","AlarmReceiver::onReceive => ReActive Intro!");

			ReActive(context);
			return;
		}

		Log.d("Unity","AlarmReceiver::onReceive => Alarm Recieved!");

		Boolean bMainOn = (Boolean)getSharedPreferencesData(context, NOTI_KEY, "Boolean");
		Log.d("Unity","AlarmReceiver::onReceive => Main value : " + bMainOn);
		// Gates run in order: main toggle, then quiet hours, then the type's own toggle. A failed
		// gate returns before the record is removed, and getAlarmList later prunes it once its
		// time has passed.
		if (!bMainOn) return;
		
		Boolean bNightOn = (Boolean)getSharedPreferencesData(context, NOTI_NIGHT_KEY, "Boolean");
		Log.d("Unity","AlarmReceiver::onReceive => Night value : " + bNightOn);
		// With night alerts off, only hours 8 through 20 post. At 20:59 the hour is 20 and the
		// notification is shown; at 21:00 or 07:59 the method returns.
		if (!bNightOn) {
			long timestamp = System.currentTimeMillis();
			Date date = new Date(timestamp);
			SimpleDateFormat sdfHour = new SimpleDateFormat("HH");
			int hour = Integer.parseInt(sdfHour.format(date));
			if (hour < 8 || hour >= 21) return;
		}
		
		int type = intent.getIntExtra(TYPE_NAME, 0);

		int requestCode = intent.getIntExtra(REQUEST_NAME, 0);
		Log.d("Unity","AlarmReceiver::onReceive => Received code : " + requestCode);
		// Types 1-4 use the plan toggle, 5-8 the mobile toggle and 9 the feather toggle; any other
		// type skips this check.
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
			Boolean bPlanOn = (Boolean)getSharedPreferencesData(context, NOTI_PLAN_KEY, "Boolean");
			Log.d("Unity","AlarmReceiver::onReceive => Plan value : " + bPlanOn);
			if (!bPlanOn) return;
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			Boolean bRyujinOn = (Boolean)getSharedPreferencesData(context, NOTI_MOBILE_KEY, "Boolean");
			Log.d("Unity","AlarmReceiver::onReceive => Mobile value : " + bRyujinOn);
			if (!bRyujinOn) return;
			break;
		case 9:
			Boolean bFeatherOn = (Boolean)getSharedPreferencesData(context, NOTI_FEATHER_KEY, "Boolean");
			Log.d("Unity","AlarmReceiver::onReceive => Feather value : " + bFeatherOn);
			if (!bFeatherOn) return;
			break;
		}
		Log.d("Unity","AlarmReceiver::onReceive => Alarm Receive OK!");
		
		String ticker = intent.getStringExtra(TICKER_NAME);
		String title = intent.getStringExtra(TITLE_NAME);
		String content = intent.getStringExtra(CONTENT_NAME);
		

		// A blank title or content posts nothing, and the stored record stays.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
			Log.d("Unity","AlarmReceiver::onReceive => Empty push received.");
			return;
		}
		
		NotificationManager nM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Notification channels exist from API 26; creating an existing id again does not reset
		// the user's settings for it.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel("my_btsw_channel", "btsw", NotificationManager.IMPORTANCE_HIGH);

			channel.enableLights(true);
			channel.enableVibration(true);

			nM.createNotificationChannel(channel);
		}

		Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
		taskStackBuilder.addNextIntent(mainIntent);
		PendingIntent piAction= PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_btsw_channel");
		builder.setContentIntent(piAction).setAutoCancel(true).setContentTitle(title).setContentText(content).setTicker(ticker).setGroup(GROUP_KEY_BTSW);
		// The icon is looked up by name at runtime; getIdentifier returns 0 if no drawable named
		// ic_stat_push exists.
		builder.setSmallIcon(context.getResources().getIdentifier("ic_stat_push", "drawable", PACKAGE_NAME));

		// The request code is also the notification id, so alarms with different codes show as
		// separate notifications.
		nM.notify(requestCode, builder.build());
		
		Intent alarmIntent = new Intent(context, AlarmReceiver.class);
		alarmIntent.putExtra(TYPE_NAME, type);
		alarmIntent.putExtra(REQUEST_NAME, requestCode);
		// Only an alarm whose notification was posted has its record removed here.
		SetSharedData(context, alarmIntent, false);
		Log.d("Unity","AlarmReceiver::onReceive => Alarm Receive Complete!");
	}
	
	/**
	 * Broadcasts the count on the BADGE_COUNT_UPDATE action with this package and its launcher
	 * activity class; it takes effect only where some receiver handles that action.
	 */
	public static void SetBadgeCount(int count) {
		Activity activity = UnityPlayer.currentActivity;
		
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", PACKAGE_NAME);
		intent.putExtra("badge_count_class_name", getLauncherClassName(activity));
		activity.sendBroadcast(intent);
		Log.d("Unity","AlarmReceiver::SetBadgeCount");
	}

	/**
	 * Returns the class name of the first launcher activity in this package, or null when none
	 * matches.
	 */
	private static String getLauncherClassName(Context context)
	{
	    PackageManager pm = context.getApplicationContext().getPackageManager();

	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);

	    List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
	    for (ResolveInfo info : infos)
	    {
	        if (info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(PACKAGE_NAME))
	        {
	            return info.activityInfo.name;
	        }
	    }

	    return null;
	}
}
