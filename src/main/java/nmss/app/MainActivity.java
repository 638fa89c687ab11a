/*
 * Demo screen that drives the NmssSa singleton through the activity lifecycle and displays its
 * results. onCreate initialises it with a detection callback before anything else, onPause and
 * onResume forward to it, and each touch-down passes its coordinates to GetPoint. The start button
 * runs the game code, shows a progress dialog and fetches the certificate value on a worker
 * thread. That value returns to the UI through handler, while detection notices travel through
 * MessageHandler. testSecureValue exercises the typed secure-value wrappers and writes their
 * results into the detect view.
 */
package nmss.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.R;

public class MainActivity extends Activity {

	private TextView ctrlTitleView;
	private TextView ctrlLogView;
	private TextView ctrlDetectView;
	private ProgressDialog mProgressDialog;
	/**
	 * Created as a field while the activity is constructed on the main thread, so it is bound to
	 * the main looper. This lets the worker thread in start_game hand over the certificate value
	 * and have the views updated from the UI thread.
	 */
	Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Reads the bundle key "data" set by start_game; if the key is absent, the
			// concatenation shows "null".
			ctrlLogView.setText("[CERT VALUE] : " + msg.getData().getString("data"));
			ctrlTitleView.setText("ZalvovanS.Security v"
					+ NmssSa.getInstObj().getVersion());
			// Dismisses the dialog only if one has been created and is still showing.
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}
	};

	/**
	 * NmssSa invokes this when it reports a detection, and the type code travels in arg1.
	 * MessageHandler is read when the callback runs, not when this object is built, so its later
	 * declaration is harmless once construction has finished.
	 */
	NmssSa.DetectCallBack NmssDetectCallBack = new NmssSa.DetectCallBack() {

		public void onDetectNotify(int iDetectType, String szValue) {
			Log.d("NMSS","onDetectNotify called - code : " + iDetectType);
			Message message = Message.obtain();
			message.arg1 = iDetectType;
			message.obj = "Detect Hack";
			MessageHandler.sendMessage(message);
		}

		public void InitCallbackStrings() {

		}
	};

	/**************************************************************************
	 * 메세지 핸들러
	 **************************************************************************/
	final Handler MessageHandler = new Handler() {
		public void handleMessage(Message m) {
			Log.d("NmssDemo","MessageHandler : " + m.arg1);
			Log.d("NmssDemo","MessageHandler - version : " + NmssSa.getInstObj().getVersion());
			// Only code 0 refreshes the title with the current version; any other detection code
			// is only logged.
			switch (m.arg1) {
			case 0:
				ctrlTitleView.setText("ZalvovanS.Security v"
						+ NmssSa.getInstObj().getVersion());
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Initialisation comes first, even before super.onCreate, so the getVersion and lifecycle
		// calls that follow act on an initialised instance.
		NmssSa.getInstObj().init(this, NmssDetectCallBack, "0.0");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nmss_demo);

		// These lookups must precede testSecureValue, which writes into ctrlDetectView.
		ctrlTitleView = (TextView) findViewById(R.id.ctrlTitle);
		ctrlLogView = (TextView) findViewById(R.id.ctrlLog);
		ctrlDetectView = (TextView) findViewById(R.id.ctrlDetect);

		ctrlTitleView.setText("ZalvovanS.Security v"
				+ NmssSa.getInstObj().getVersion());

		Button game_start = (Button) findViewById(R.id.game_start);
		game_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				start_game();
			}
		});
		
		testSecureValue();
	}

	@Override
	protected void onPause() {
		// Activity 수명 주기 함수에 대해 호출

		// Zalvovan Security SA의 onPause 호출
		NmssSa.getInstObj().onPause();
		// The NmssSa call runs before super.onPause.
		super.onPause();
	}

	/**
	 * onResume follows onCreate, so this placeholder replaces the results that testSecureValue
	 * wrote during onCreate once the activity comes to the foreground.
	 */
	@Override
	protected void onResume() {
		// Activity 수명주기 함수에 대해 호출
		ctrlDetectView.setText("Detect view");
		// Zalvovan Security SA의 onResume 호출
		NmssSa.getInstObj().onResume();
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// The action is compared unmasked, so a secondary pointer's ACTION_POINTER_DOWN with index
		// bits never matches; only the first finger's touch is forwarded.
		int eventaction = event.getAction();

		float x = event.getX();	
		float y = event.getY();

		switch (eventaction) 
		{
			case MotionEvent.ACTION_DOWN:

				Log.d("onTouchEvent",  "onTouchEvent ACTION_DOWN x , y: "+x +" "+  y);

				//터치 시 넘겨주어야 Native Hooking 탐지
				NmssSa.getInstObj().GetPoint(x, y);
				break;
		}
		return true; //return recognized event, event not go down
	}

	private void start_game() {
		// run is called on the UI thread before the worker thread asks for the certificate value.
		NmssSa.getInstObj().run("YOUR_GAME_CODE");

        Log.d("NmssDemo", "start_game - 1" );

		// The dialog is kept in a field so that handler can dismiss it after the worker posts its
		// result.
		mProgressDialog = ProgressDialog.show(this, "ZalvovanS.Security",
		 "Checking...", true);

		// getCertValue is called off the UI thread so the dialog keeps animating while it waits.
		// Its result must go back through handler because views may only be touched on the main
		// thread.
		new Thread(new Runnable() { // 분리된 쓰레드에서 수행
					public void run() {
						// NmssSa 인증 결과값(CertValue)을 가져온다.
						String certVal = NmssSa.getInstObj().getCertValue(
								"YOUR_CERT_KEY");

						// thread 수행을 위해 handler 사용
						Bundle bundle = new Bundle();
						bundle.putString("data", certVal);
						Message msg = handler.obtainMessage();
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}).start();

        Log.d("NmssDemo", "start_game - 2" );

		// Runs on every start, rewriting the detect view with fresh results.
		testSecureValue();

		ctrlTitleView.setText("ZalvovanS.Security v" + NmssSa.getInstObj().getVersion());
	}
	
	//패키지 이름 변조 및 서명 정보 변조 탐지 기능 (Check Integrity package name publickey)
	public void DetectAppFalsification()
	{ 	
		NmssSa.getInstObj().detectApkIntgError(true,true);
		
	}
	
	
	
	/**
	 * For each of six numeric types, builds a wrapper, applies set, add and sub, reads it with
	 * get, and then calls release. Each object is read before release and not used afterwards. The
	 * second group passes true to the constructor; its results are only logged, while
	 * ctrlDetectView shows the first group's six values.
	 */
	private void testSecureValue(){



        Log.d("NmssDemo", "testSecureValue" );

		//NmssSvBase Byte
		NmssSvByte svByte = new NmssSvByte();
		svByte.set((byte) 10);
		svByte.add((byte) 5);
		svByte.sub((byte) 2);
		byte resultByte = svByte.get();
		Log.d("NmssDemo","resultByte : " + resultByte);
		svByte.release();

		//NmssSvBase Short
		NmssSvShort svShort = new NmssSvShort();
		svShort.set((short) 1000);
		svShort.add((short) 500);
		svShort.sub((short) 200);
		short resultShort = svShort.get();
		Log.d("NmssDemo","resultShort : " + resultShort );
		svShort.release();

		//NmssSvBase Int
		NmssSvInt svInt = new NmssSvInt();
		svInt.set(1000000000);
		svInt.add(500000000);
		svInt.sub(200000000);
		int resultInt = svInt.get();
		Log.d("NmssDemo","resultInt : " + resultInt );
		svInt.release();

		//NmssSvBase Long
		NmssSvLong svLong = new NmssSvLong();
		svLong.set(1000000000000000000L);
		svLong.add(500000000000000000L);
		svLong.sub(200000000000000000L);
		long resultLong = svLong.get();
		Log.d("NmssDemo","resultLong : " + resultLong );
		svLong.release();

		//NmssSvBase Float
		NmssSvFloat svFloat = new NmssSvFloat();
		svFloat.set(10.1f);
		svFloat.add(5.1f);
		svFloat.sub(2.1f);
		float resultFloat = svFloat.get();
		Log.d("NmssDemo","resultFloat : " + resultFloat );
		svFloat.release();

		//NmssSvBase Double
		NmssSvDouble svDouble = new NmssSvDouble();
		svDouble.set(10.1d);
		svDouble.add(5.1d);
		svDouble.sub(2.1d);
		double resultDouble = svDouble.get();
		Log.d("NmssDemo","resultDouble : " + resultDouble );
		svDouble.release();


		//NmssSvIntStr Byte
		NmssSvByte svIStrByte = new NmssSvByte(true);
		svIStrByte.set((byte) 10);
		svIStrByte.add((byte) 5);
		svIStrByte.sub((byte) 2);
		Log.d("NmssDemo","resultByte : " + svIStrByte.get());
		svIStrByte.release();

		//NmssSvIntStr Short
		NmssSvShort svIStrShort = new NmssSvShort(true);
		svIStrShort.set((short) 1000);
		svIStrShort.add((short) 500);
		svIStrShort.sub((short) 200);
		Log.d("NmssDemo","resultShort : " + svIStrShort.get());
		svIStrShort.release();

		//NmssSvIntStr Int
		NmssSvInt svIStrInt = new NmssSvInt(true);
		svIStrInt.set(1000000000);
		svIStrInt.add(500000000);
		svIStrInt.sub(200000000);
		Log.d("NmssDemo","resultInt : " + svIStrInt.get() );
		svIStrInt.release();

		//NmssSvIntStr Long
		NmssSvLong svIStrLong = new NmssSvLong(true);
		svIStrLong.set(1000000000000000000L);
		svIStrLong.add(500000000000000000L);
		svIStrLong.sub(200000000000000000L);
		Log.d("NmssDemo","resultLong : " + svIStrLong.get() );
		svIStrLong.release();

		//NmssSvIntStr Float
		NmssSvFloat svIStrFloat = new NmssSvFloat(true);
		svIStrFloat.set(10.1f);
		svIStrFloat.add(5.1f);
		svIStrFloat.sub(2.1f);
		Log.d("NmssDemo","resultFloat : " + svIStrFloat.get() );
		svIStrFloat.release();

		//NmssSvIntStr Double
		NmssSvDouble svIStrDouble = new NmssSvDouble(true);
		svIStrDouble.set(10.1d);
		svIStrDouble.add(5.1d);
		svIStrDouble.sub(2.1d);
		Log.d("NmssDemo","resultDouble : " + svIStrDouble.get() );
		svIStrDouble.release();
        ctrlDetectView.setText("resultByte : " + resultByte + "\n"
				+ "resultShort : " + resultShort + "\n"
				+ "resultInt : " + resultInt + "\n"
				+ "resultLong : " + resultLong + "\n"
				+ "resultFloat : " + resultFloat + "\n"
				+ "resultDouble : " + resultDouble);



	}
	
	/**
	 * Android calls this only for configuration changes the manifest declares as handled by the
	 * activity. Otherwise the activity is recreated, and onCreate runs and initialises NmssSa
	 * again.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
        Log.d("NmssDemo", "onConfigurationChanged" );
		super.onConfigurationChanged(newConfig);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key sends the task to the background, then killProcess ends the process at
			// once, so callbacks that moveTaskToBack would trigger may not get to run.
			moveTaskToBack(true);
		    android.os.Process.killProcess(android.os.Process.myPid());     
		}
		return super.onKeyDown(keyCode, event);
	}	
}
