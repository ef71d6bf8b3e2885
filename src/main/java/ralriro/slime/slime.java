/*
 * Hosts a Cocos2d-x game and gives its native code a set of static bridge methods for opening
 * URLs, scheduling notifications, mail and sharing, a banner ad, in-app billing, analytics and a
 * ranking board. Every static method works through the shared mInstance, so it needs onCreate to
 * have run first. Billing requests are posted to the UI thread and run asynchronously through the
 * billing helper. Its listeners report back through the underscore wrappers, which queue the
 * native callbacks onto the GL thread, usually with onProcessFinish to close a loading state. The
 * expected order is setupIab, then setConsumableProductIDs and loadProductPrices, then
 * startPurchase or startRestore, because the listeners read both ID lists when they fire.
 */
package ralriro.slime;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.maru.scorecenter.ScoreCenter;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Android実装メインアクティビティ.
 * NDKクラス兼
 */
public class slime extends Cocos2dxActivity{
	/**
	 * Request code for launchPurchaseFlow; onActivityResult offers every result to the billing
	 * helper before the base class.
	 */
	private static final int REQUEST_CODE = 1;
	private final static String AD_BANNER_ID_ANDROID = "YOUR_ADFURIKUN_APP_KEY";

	/**
	 * Every static bridge method dereferences this; it is set in onCreate and set again in
	 * onResume.
	 */
	static slime mInstance = null;			//!< インスタンス.
	/**
	 * Checked by showAd; setAdEnable(false) also hides the banner at once.
	 */
	private boolean mAdEnable = true;		//!< 広告表示状態.
	
	
    
    // 広告用
	private LinearLayout mLayout = null;
	/**
	 * Cleared in onDestroy; showAd and dismissAd check it for null before posting any work.
	 */
	private AdfurikunLayout mAdView = null;								//!< Android広告表示View
    
	
	// 課金用
	IabHelper mBillingHelper = null;
	/**
	 * IDs from the latest loadProductPrices call; both the price array and the restore loop follow
	 * this order.
	 */
	private List<String> mSkuList = new ArrayList<String>();		//!< 購入アイテムID.
	/**
	 * Replaced as a whole by setConsumableProductIDs; the listeners use it to decide whether to
	 * consume an item or to skip restoring it.
	 */
	private List<String> mConsumableSkuList = new ArrayList<String>();	//!< 消費型アイテムID.
	/**
	 * Holds the result of the last startSetup; once true, setupIab skips setup and reports success
	 * straight away.
	 */
	boolean mIsIabSetupDone = false;
	
	
	/**
	 * 初期化
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState){ 
		// The base class runs first; addContentView below then lays a full-screen container over
		// its content to hold the banner.
		super.onCreate(savedInstanceState);
		// 解析 Crashlytics
		Crashlytics.start(this);
		
		// Published before any native call can reach the static bridge methods.
		mInstance = this;

		// 広告
		mLayout = new LinearLayout(getApplicationContext());
		// Pins the banner to the top edge, centred horizontally.
		mLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		addContentView(mLayout, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// Banner height is a fixed fraction of the screen height, about a tenth; for example, a
		// 1920 px tall screen gives a 200 px banner.
		int height = (int)(metrics.heightPixels * 0.104166664f);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		mAdView = new AdfurikunLayout(this);
		mLayout.addView(mAdView, layoutParams);

		// The key and the transition are set before startRotateAd begins rotation.
		mAdView.setAdfurikunAppKey(AD_BANNER_ID_ANDROID);
		mAdView.setTransitionType(0);
		mAdView.startRotateAd();					

		// ランキングセットアップ
		ScoreCenter.getInstance().initialize(this.getApplicationContext());
		// Initialised with the application context; setupRanking and the other ranking calls use
		// this same singleton.
		ScoreCenter.getInstance().setLogEnable(false);
   }


    @Override
    protected void onPause(){
    	super.onPause();
    	// The ad view is paused and resumed together with the activity.
    	mAdView.onPause();
    }

    
    @Override
    protected void onResume(){
    	super.onResume();
    	// Points the static handle back at this activity whenever it returns to the foreground.
    	mInstance = this;
    	mAdView.onResume();
    }
    
    
    @Override
    protected void onDestroy(){
    	// Billing is released and the setup flag cleared, so a later setupIab builds a new helper
    	// and runs setup again.
    	tearDownBilling();				// 課金の開放
    	mIsIabSetupDone = false;
    	
    	mAdView.destroy();
		// With the view null, later showAd and dismissAd calls do nothing.
		mAdView = null;
    	super.onDestroy();
    }

    
    /**
     * URL起動.
     * @param url ブラウザで開くURL.
     */
    public static void openUrl(String url) {
    	// Runs on the caller's thread and leaves the choice of app to whatever handles ACTION_VIEW
    	// for this URI.
    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mInstance.startActivity(i);
	}

    
    /**
     * アプリバージョン取得.
     */
    public static String getAppVersion() {
    	PackageManager pm = getContext().getPackageManager();
    	PackageInfo info;
    	String version = "";
		try {
			// Looks the package up by its fixed name; if it is not found, the stack trace is
			// printed and an empty string is returned.
			info = pm.getPackageInfo("ralriro.slime", PackageManager.GET_META_DATA);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

    	return version;
    }
    

    /**
     * 端末名を取得
     */
    public static String getDeviceName() {
    	// Manufacturer and model joined by one space.
    	return Build.MANUFACTURER + " " + Build.MODEL;
    }

    
    /**
     * システム名を取得(Android 9.0.5)
     */
    public static String getSystemName() {
    	// For example, release "4.4.2" gives "Android 4.4.2".
    	return "Android " + Build.VERSION.RELEASE;
    }


    /**
     * UUIDの作成.
     */
    public static String createUUID() {
    	// A new random UUID in its 36-character text form on each call.
    	return UUID.randomUUID().toString();
    }

    
    /**
     * 通知の設定
     */
    public static void setNotification(String text, int time, String sound, int id) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());	// unix time
        // Fire time is the current time plus time seconds; for example, 3600 fires an hour after
        // the call, and 0 means the current moment.
        cal.add(Calendar.SECOND, time);						// n秒後に通知
 
        Intent i;
        // The receiver reads the id under "tag" and the text under "message".
        i = new Intent(mInstance,NotifyReceiver.class);
        i.putExtra("tag",id);			// 通知ID
        i.putExtra("message", text);	// メッセージ本文
        PendingIntent pending;
        // The id is also the request code, which lets removeNotification rebuild a matching
        // PendingIntent for the same id.
        pending = PendingIntent.getBroadcast(
        		mInstance, //コンテキスト
                id,  //ID
                i , //明示的インテント（ブロードキャストするメッセージ）
                PendingIntent.FLAG_CANCEL_CURRENT  //ID重複時には前の通知をキャンセルして上書きする
        );
 
        //アラームの設定
        // 最初の引数は、アラームを発行するシステムが提供するアラームサービス
        // 2番目の引数は、設定時間なるべくその時間に合わせてアラーム発行
        //              RTC_WAKEUP：notificationが表示されディスプレイがOFFのとき、アラート出してスリープ、スリープ状態でも設定時間になると強制的にwakeupされる。
        //			RTC:アラート出すだけでスリープしない，NONWAKEUP：ディスプレイ点いていればアラート出す、スリーブに入っているときは設定時間になっても待っているが、
        //              一度wakeupしたら即座にアラート出す、ELAPSED_REALTIME、ELAPSED_REALTIME_WAKEUP：NONWAKEUPと同じ
        // 3番目の引数は broadcastするメッセージを含んだ明示的なIntent
        AlarmManager am = (AlarmManager)mInstance.getSystemService(ALARM_SERVICE);
 
        // On API 19 and later set is inexact, so the system may deliver the alarm somewhat later
        // than the requested time.
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);
    }

    
    /**
     * 通知をキャンセルする.
     * @param id 通知ID
     */
    public static void removeNotification(int id){
        // 通知をキャンセル
        NotificationManager nm = (NotificationManager)mInstance.getSystemService(Service.NOTIFICATION_SERVICE);
        // First removes a notification already shown with this id, then cancels any alarm still
        // waiting for it.
        nm.cancel(id);
 
        Intent i;
        i = new Intent(mInstance,NotifyReceiver.class);
        PendingIntent pending;
        // This matches the scheduled alarm even without extras, because PendingIntent matching
        // ignores extras and compares the receiver and the request code id.
        pending = PendingIntent.getBroadcast(
        		mInstance, //コンテクスト
                id,  //ID
                i , //明示的インテント
                PendingIntent.FLAG_CANCEL_CURRENT  //既に作成済のIDの場合は前のアラームをキャンセルする
        );
 
        AlarmManager am = (AlarmManager)mInstance.getSystemService(ALARM_SERVICE);
        am.cancel(pending);               
    }
	

    /**
     * 全てのスケジュールしている通知をキャンセルする.
     */
    public static void removeAllNotifications() {
        // 通知をキャンセル
        NotificationManager nm = (NotificationManager)mInstance.getSystemService(Service.NOTIFICATION_SERVICE);
        // Works only through NotificationManager, so it clears notifications already posted by the
        // app.
        nm.cancelAll();
    }
    
    
    /**
     * メール送信.
     * @param strAddress 送信先メールアドレス
     * @param appName アプリ名
     * @param supportID サポートID
     */
    public static void sendMail(String strAddress, String appName, String supportID) {
    	Uri uri = Uri.parse( "mailto:" + strAddress );
    	// ACTION_SENDTO with a mailto URI restricts the handlers to mail apps.
    	Intent i = new Intent( Intent.ACTION_SENDTO, uri );
    	i.putExtra( Intent.EXTRA_SUBJECT, "" + appName + " Support");

    	// The body opens with two blank lines for the user's own text, then a block such as
    	// "appName (v1.2)", "Device: maker model", "System: Android 4.4.2" and "SupportID: …".
    	String body = String.format("\n\n%s (v%s)\nDevice: %s\nSystem: %s\nSupportID: %s", appName, getAppVersion(), getDeviceName(), getSystemName(), supportID );
    	i.putExtra( Intent.EXTRA_TEXT, body );
    	// NEW_TASK starts the mail app in its own task.
    	i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ); // startActivityForResultを使う場合は不要
    	mInstance.startActivity( i );
    }

    
    /**
     * メッセージ共有
     * @param msg 共有する文字
     * @param imagePath スクリーンショットのキャプチャ画像へのフルパス
     */
    public static void shareMessageSimple(String msg, String imagePath) {
    	Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        // メッセージ送信UIに初期メッセージとして表示する
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);

        // An empty path shares the text only; otherwise the image is copied to
        // Pictures/screenshot.jpeg and attached as EXTRA_STREAM. The path must not be null, since
        // length() is called on it.
        if (imagePath.length() > 0) {
        	LogUtility.d("スクリーンショットパス", imagePath);

        	try {
        		// ファイルを読み込み
        		FileInputStream fis = new FileInputStream(imagePath);
        		ByteArrayOutputStream baos = new ByteArrayOutputStream();

        		// Byte配列へ変換
        		byte[] byteArray = new byte[1];
        		// Reads one byte per call until read returns -1 at end of stream.
        		while(fis.read(byteArray) > 0) {
        			baos.write(byteArray);
        		}

        		// 各種終了処理
        		baos.close();
        		fis.close();

        		// ストリームからByte配列へ変換
        		byteArray = baos.toByteArray();

        		// The target file name is fixed, so each share overwrites the previous copy.
        		File savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        		File saveFile = new File(savePath, "screenshot.jpeg");

        		// mkdir creates only the last directory level.
        		if(!savePath.exists()) { // 保存用ディレクトリがなかった場合
                    savePath.mkdir();
        		}

        		try {
        			FileOutputStream fos = new FileOutputStream(saveFile);
        			fos.write(byteArray);
        			fos.close();

        			Uri uri = Uri.fromFile(saveFile);

        			if (uri != null) {
        				intent.putExtra(Intent.EXTRA_STREAM, uri);	// 書き込み(画像データ, 画像URI)
        			}
        		}	  // 例外発生
        		catch (Exception e) {
        			LogUtility.d("スクリーンショット", e.getMessage());
        		}
        	}
        	catch (Exception e) {
        	  // If the read or the copy fails, the error is logged and the share still goes ahead
        	  // with the text alone.
        	  LogUtility.d("スクリーンショット", e.getMessage());
        	}
        }

        // 共有画面へ
        mInstance.startActivity(intent);
    }	

    
    /**
     * 指定された文字が取得する。ColorLabelTTF用.
     * @param text テキスト
     * @param start 開始位置
     * @param length 文字数
     */
    public static String getSubUTFText(String text, int start, int length) {
		// Indexes count UTF-16 chars, not code points; if start plus length runs past the text,
		// StringIndexOutOfBoundsException is thrown.
		return text.substring(start, start + length);
	}
    
    
    /**
     * 広告表示.
     */
    public static void showAd() {
    	// The checks run on the calling thread; the view changes are posted to the UI thread, the
    	// only thread allowed to touch views.
    	if (mInstance.mAdView != null && mInstance.mAdEnable) {
    		mInstance.runOnUiThread(new Runnable() { 
    			public void run() {
    				mInstance.mAdView.setVisibility(View.VISIBLE);
    				// Restarts the rotation that dismissAd stopped.
    				mInstance.mAdView.restartRotateAd();
    			}
    		});
    	}
    }
    
    
    /**
     * 広告非表示.
     */
    public static void dismissAd() {
    	// Hides the banner whatever mAdEnable says, stopping rotation before the view is set to
    	// GONE.
    	if (mInstance.mAdView != null) {
    		mInstance.runOnUiThread(new Runnable() { 
    			public void run() {
    				mInstance.mAdView.stopRotateAd();
    				mInstance.mAdView.setVisibility(View.GONE);
    			}
    		});
    	}
    }

    
    /**
     * ポップアップ広告の表示.
     */
    public static void showPopupAd() {
    }
    
    
    /**
     * ポップアップ広告のリセット.
     */
    public static void resetPopupAd() {
    }
    

    
    
    public static void setAdEnable(boolean enable){
    	// Enabling shows nothing on its own; the banner returns at the next showAd.
    	mInstance.mAdEnable = enable;
    	
    	if (!enable){
    		dismissAd();
    	}
    }
    
    /**
     * 端末バックキーを端末から受け取る.
     * 拡張あるから自由実装してよし
     */
	public static void onBackKeyPushed() {
		// finish is posted to the UI thread; the resulting onDestroy releases billing and the ad
		// view.
		mInstance.runOnUiThread(new Runnable()
			{
	        public void run() {
	        	mInstance.finish();
	        }
	    });
	}
	


	
	
	/**
	 * 非同期からUIスレッドに戻す処理.
	 * 課金時に使用している
	 */
	
	final void _onSetupFinish(final boolean success) {
		// Each underscore wrapper queues its native callback on the Cocos2d-x GL thread, so game
		// code receives billing results on its own thread whichever thread the listener ran on.
		this.runOnGLThread(new Runnable() {
	        public void run() {
	        	onSetupFinish(success);
	        }
	    });
	}
	
	
	/**
	 * Used for purchase results, and by the consume listener to report a consumed item as
	 * purchased.
	 */
	private void _onPurchaseFinish(final boolean success, final String productID) {
		this.runOnGLThread(new Runnable() {
	        public void run() {
	        	onPurchaseFinish(success, productID);
	        }
	    });
	}
	
	
	/**
	 * Posted once for each restored product, or once with success false.
	 */
	private void _onRestoreFinish(final boolean success, final String productID) {
		this.runOnGLThread(new Runnable() {
	        public void run() {
	        	onRestoreFinish(success, productID);
	        }
	    });
	}
	
	
	/**
	 * productPrices is null whenever success is false.
	 */
	private void _onProductPricesLoadFinish(final boolean success, final String[] productPrices) {
		this.runOnGLThread(new Runnable() {
	        public void run() {
	        	onProductPricesLoadFinish(success, productPrices);
	        }
	    });
	}
	
	
	/**
	 * Closes the native loading state; on most paths it is queued just before the matching result
	 * callback.
	 */
	final void _onProcessFinish() {
		this.runOnGLThread(new Runnable() {
	        public void run() {
	        	onProcessFinish();
	        }
	    });
	}

	
	/**
	 * プロダクトキーの登録.
	 * @param key Google Playのアプリのライセンスキー.
	 */
	public static void setupIab(final String key) {
		// The helper is built only if none exists, so a different key passed later has no effect
		// until tearDownBilling.
		mInstance.runOnUiThread(new Runnable()
    	{
    	@Override
        public void run() {
    		if (mInstance.mBillingHelper == null) {
    			mInstance.mBillingHelper = new IabHelper(mInstance , key);
    	        mInstance.mBillingHelper.enableDebugLogging(false);
    		}

    		if (!mInstance.mIsIabSetupDone) {
    			// Setup is asynchronous; its listener records success, then queues onProcessFinish
    			// and onSetupFinish with the same outcome.
    			mInstance.mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
    				public void onIabSetupFinished(IabResult result) {
    					LogUtility.d("アプリ内課金", "セットアップ終了 " + result);
    					mInstance.mIsIabSetupDone = result.isSuccess();
    					// コールバックではなくネイティブコードを呼び出す
    					mInstance._onProcessFinish();
    					mInstance._onSetupFinish(result.isSuccess());
    				}
    			});
    		} else {
    			// コールバックではなくネイティブコードを呼び出す
    			mInstance._onProcessFinish();
    			// After a successful setup, a repeat call reports success without contacting the
    			// store.
    			mInstance._onSetupFinish(true);
    		}
    	}
    	});
	}
	
	
	/**
	 * 消費型プロダクトIDの設定.
	 * @param productIDs プロダクトIDの配列
	 *
	 */
	public static void setConsumableProductIDs(String[] productIDs) {
		// Replaces the previous list rather than adding to it; call before loading or purchasing,
		// since the listeners read it only when they run.
		mInstance.mConsumableSkuList = new ArrayList<String>();
		
		// A null array throws NullPointerException here.
		for(String itemID : productIDs) {
			LogUtility.d("アプリ内課金", "消費可能アイテムID設定 " + itemID);
			mInstance.mConsumableSkuList.add(itemID);
		}
	}
	
	
	/**
	 * プロダクトIDリストを設定し、ストアから各アイテムの価格を取得する.
	 * @param productIDs プロダクトIDの配列
	 * @param isConsumable　消費型アイテムの場合true
	 *
	 */
	public static void loadProductPrices(final String[] productIDs, final boolean isConsumable) {
		mInstance.runOnUiThread(new Runnable()
    	{
		@Override
        public void run() {
			// Only checks that the helper exists; whether setup succeeded is left to the query
			// result.
			if (mInstance.mBillingHelper != null) {
				LogUtility.d("アプリ内課金", "プロダクトIDリスト作成.");
				// Overwrites the list that startRestore and all three inventory listeners read
				// later.
				mInstance.mSkuList = new ArrayList<String>();

				for(String productID : productIDs) {
					LogUtility.d("アプリ内課金", "プロダクトID " + productID);
					mInstance.mSkuList.add(productID);
				}
				
				// The consumable listener also consumes a pending purchase it finds in the
				// inventory; the other listener only reports prices.
				if (isConsumable) {
					mInstance.mBillingHelper.queryInventoryAsync(true, mInstance.mSkuList, mInstance.mGotInventoryListener);
				} else {
					mInstance.mBillingHelper.queryInventoryAsync(true, mInstance.mSkuList, mInstance.mGotInventoryListenerNotConsumable);
				}
			} else {
				mInstance._onProcessFinish();
				mInstance._onProductPricesLoadFinish(false, null);
			}
		}
		});
	}
	

	/**
	 * アプリ内課金処理開始.
	 * @param productName 購入アイテムID
	 */
	public static void startPurchase(final String productName) {
		mInstance.runOnUiThread(new Runnable()
    	{
		@Override
        public void run() {
			// Without a helper, failure is reported under the requested product name.
			if (mInstance.mBillingHelper == null) {
				mInstance._onProcessFinish();
				mInstance._onPurchaseFinish(false, productName);
			} else {
				LogUtility.d("アプリ内課金", "購入開始 " + productName);
		        // The store's answer comes back through onActivityResult into the helper, which
		        // then calls mPurchaseFinishedListener.
		        mInstance.mBillingHelper.launchPurchaseFlow(
		        		mInstance
		        		,productName
		        		,REQUEST_CODE
		        		,mInstance.mPurchaseFinishedListener
		        		);
			}
		}
	  });
	}

	
	/**
	 * アプリ内課金リストア
	 */
	public static void startRestore() {
		mInstance.runOnUiThread(new Runnable()
    	{
		@Override
        public void run() {
			if (mInstance.mBillingHelper == null) {
				mInstance._onProcessFinish();
				mInstance._onRestoreFinish(false, null);
			} else {
				// Owned items are filtered later against mSkuList in mRestoreListener.
				mInstance.mBillingHelper.queryInventoryAsync(true, mInstance.mRestoreListener);
			}
		}
		});
	}
	
	
	/**
	 * 課金開放.
	 */
	private void tearDownBilling() {
		// The null check covers the case where setupIab never ran; the field is cleared either
		// way.
		if (mBillingHelper != null) {
			mBillingHelper.dispose();
		}
		mBillingHelper = null;
	}
	
	
	/**
	 * PlayStoreリスト取得完了
	 */
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			LogUtility.d("アプリ内課金", "リスト取得完了 " + result);

			if (result.isFailure()) {
				LogUtility.d("アプリ内課金", "リスト取得失敗");
				mInstance._onProcessFinish();			// ロード中クローズ
				mInstance._onProductPricesLoadFinish(false, null);
				return;
			}
			LogUtility.d("アプリ内課金", "リスト取得成功");

			// Prices follow mSkuList order; for example, [a, b] gives prices[0] for a and
			// prices[1] for b. One missing detail fails the whole load with null.
			String[] prices = new String[mInstance.mSkuList.size()];
			int i = 0;
			for (String productID : mInstance.mSkuList) {
				SkuDetails details = inventory.getSkuDetails(productID);
				if (details != null) {
					prices[i] = details.getPrice();
					LogUtility.d("アプリ内課金", details.getTitle() + " " + details.getPrice());
				} else {
					LogUtility.d("アプリ内課金", "アイテム詳細取得失敗");
					mInstance._onProcessFinish();			// ロード中クローズ
					mInstance._onProductPricesLoadFinish(false, null);
					return;
				}
				++i;
			}

			// 未処理アイテムチェック
			for (String productID : mInstance.mSkuList) {
				// 消費型はリストに登録されている
				if (inventory.hasPurchase(productID) &&  mConsumableSkuList.contains(productID)) {
					LogUtility.d("アプリ内課金", "未消費アイテム " + productID);
					// ロード中クローズは消費完了時に行う
					mInstance._onProductPricesLoadFinish(true, prices);
					mBillingHelper.consumeAsync(inventory.getPurchase(productID), mConsumeFinishedListener);
					return;
				}
			}
			// 未処理アイテムがない場合は正常終了
			mInstance._onProcessFinish();			// ロード中クローズ
			mInstance._onProductPricesLoadFinish(true, prices);
		}
	};
	
	/**
	 * PlayStoreリスト取得完了
	 */
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListenerNotConsumable = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			LogUtility.d("アプリ内課金 非消費型", "リスト取得完了 " + result);

			if (result.isFailure()) {
				LogUtility.d("アプリ内課金 非消費型", "リスト取得失敗");
				mInstance._onProcessFinish();			// ロード中クローズ
				mInstance._onProductPricesLoadFinish(false, null);
				return;
			}
			LogUtility.d("アプリ内課金 非消費型", "リスト取得成功");

			// The same price pass as the consumable listener, but owned items are neither checked
			// nor consumed.
			String[] prices = new String[mInstance.mSkuList.size()];
			int i = 0;
			for (String productID : mInstance.mSkuList) {
				SkuDetails details = inventory.getSkuDetails(productID);
				if (details != null) {
					prices[i] = details.getPrice();
					LogUtility.d("アプリ内課金 非消費型", details.getTitle() + " " + details.getPrice());
				} else {
					LogUtility.d("アプリ内課金 非消費型", "アイテム詳細取得失敗");
					mInstance._onProcessFinish();			// ロード中クローズ
					mInstance._onProductPricesLoadFinish(false, null);
					return;
				}
				++i;
			}

			// 正常終了
			mInstance._onProcessFinish();			// ロード中クローズ
			mInstance._onProductPricesLoadFinish(true, prices);
		}
	};
	
	/**
	 * アイテムリストア.
	 */
	private IabHelper.QueryInventoryFinishedListener mRestoreListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			LogUtility.d("アプリ内課金", "リストア処理完了 " + result);
			// onProcessFinish goes first. On success, onRestoreFinish is posted once per owned
			// non-consumable ID, so two owned items give two callbacks and none gives no restore
			// callback at all.
			mInstance._onProcessFinish();			// ロード中クローズ
			
			if (result.isFailure()) {
				mInstance._onRestoreFinish(false, null);
			} else {
				// Only IDs from the last loadProductPrices call are checked, so before any load
				// nothing is restored.
				for (String productID : mInstance.mSkuList) {
					// 消費型はリストアしない
					if (inventory.hasPurchase(productID) && !mConsumableSkuList.contains(productID)) {
						LogUtility.d("billing", "Restore: " + productID);
						mInstance._onRestoreFinish(true, productID);
					}
				}
			}
		}
	};
	
	
	/** 購入リクエスト */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			LogUtility.d("アプリ内課金", "購入処理完了 " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				mInstance._onProcessFinish();			// ロード中クローズ
				// On failure the product ID is replaced by "ralriro.error" instead of the
				// requested name.
				mInstance._onPurchaseFinish(false, "ralriro.error");
				return;
			}
			LogUtility.d("アプリ内課金", "購入処理成功.");

			// 消費型アイテムの場合はさらに消費処理
			if (mConsumableSkuList.contains(purchase.getSku())) {
				LogUtility.d("アプリ内課金", "アイテム消費開始.");
				mBillingHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else {
				mInstance._onProcessFinish();			// ロード中クローズ
				mInstance._onPurchaseFinish(true, purchase.getSku());
			}
		}
	};

	/** 消費処理リクエスト */
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			LogUtility.d("アプリ内課金", "アイテム消費完了 " + purchase.getSku());
			mInstance._onProcessFinish();			// ロード中クローズ
			// If consuming fails, only onProcessFinish is posted, with no purchase result.
			if (result.isSuccess()) {
				LogUtility.d("アプリ内課金", "アイテム消費成功");
				mInstance._onPurchaseFinish(true, purchase.getSku());
			} else {
				LogUtility.d("アプリ内課金", "アイテム消費失敗");
			}
		}
	};

	
	static {
		// Loads libgame.so, which holds the native methods below; it runs when the class is
		// loaded, before any of them can be called.
		System.loadLibrary("game");
	}
	/**
	 * Implemented in native code; the listeners here call them only through the underscore
	 * wrappers, so they run on the GL thread.
	 */
	public static native void onSetupFinish(boolean success);
	
	public static native void onPurchaseFinish(boolean success, String productID);
	
	public static native void onRestoreFinish(boolean success, String productID);
	
	public static native void onProductPricesLoadFinish(boolean success, String[] productPrices);
		
	public static native void onProcessFinish();

	
	/**
	 * オンアクティビティ.
	 */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	// 課金未セットアップ時は通常処理
    	if (mBillingHelper == null || !mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Reached when no helper exists or the helper did not take this result.
            super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
    
    // 解析 Flurry
	/**
	 * セットアップ.
	 * @param apiKey アプリ用Flurry API Key
	 */
    public static void setupAnalytics(final String apiKey) {
    	LogUtility.d("Analytics", "セットアップ");
        // Starts a session tied to this activity; tearDownAnalytics ends it with the same
        // activity.
        FlurryAgent.onStartSession(mInstance, apiKey);
    }
    
    
    /**
     * イベント送信.
     * @param key イベントキー
     */
    public static void reportEvent(final String key) {
    	LogUtility.d("Analytics", "イベント送信 " + key);
    	FlurryAgent.logEvent(key);
    }

    
    /**
     * イベント送信.
     * @param key イベントキー
     * @param paramName パラメータ名
     * @param paramValue パラメータ値
     */
    public static void reportEvent(final String key, final String paramName, final String paramValue) {
    	LogUtility.d("Analytics", "イベント送信 " + key + " " + paramName + " " + paramValue);
		// This overload sends exactly one parameter per event.
		final Map<String, String> params = new HashMap<String, String>();
    	params.put(paramName, paramValue);
    	FlurryAgent.logEvent(key, params);
    }
    
    
    /**
     * 終了.
     */
    public static void tearDownAnalytics() {
    	LogUtility.d("Analytics", "終了");
        FlurryAgent.onEndSession(mInstance);
    }
    

    /**
     * ランキングセットアップ.
     */
    public static void setupRanking() {
        // Calls hello on the singleton initialised in onCreate.
        ScoreCenter.getInstance().hello();
    }
      
    
    /**
     * ランキング表示.
     */
    public static void showRankingUI() {
    	LogUtility.d("Ranking", "ランキング表示");
		ScoreCenter.getInstance().show();
    }
    	
	
    /**
     * スコア送信.
     * @param key キーID（任意）
     * @param value スコア値
     */
	public static void sendRankingScore(String key, int value) {
		// The score is sent as its decimal string; for example, 1200 is sent as "1200".
		ScoreCenter.getInstance().postScore(key, String.valueOf(value));
	}
	
	/**
	 * ランキング利用可能取得.
	 * @return true 可能
	 */
	public static boolean isRankingAvailable() {
		// Always returns true; nothing is checked.
		return true;
	}

}
