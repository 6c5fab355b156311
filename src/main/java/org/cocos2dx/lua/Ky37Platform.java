/*
 * Adapts the SQwanCore SDK to the game's platform interface. Calls from the game arrive as string
 * arrays (login, logout, pay, role data, back key); each becomes an SDK call posted to the UI
 * thread, and SDK listener results return to the game through _activity.callback. Activity
 * lifecycle events are forwarded to the SDK the same way. Initialization completes only after both
 * the SDK init listener has succeeded and the game has called initSDK, in either order. Role
 * fields cached by sendData are shared state that later role uploads read, and onPause/onResume
 * compare the pause length against restartTime to force a logout.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;

import java.util.ArrayList;
import java.util.HashMap;

public class Ky37Platform extends KyPlatform {
	private String TAG = "#kuyou";

	private String appkey = "YOUR_37_APP_KEY";

	/**
	 * Set by the SDK init success listener; together with isNeedInited it gates the INITCOMPLETE
	 * callback.
	 */
	private boolean inited = false;
	/**
	 * Set when the game calls initSDK; whichever of the two flags is set last triggers
	 * INITCOMPLETE.
	 */
	private boolean isNeedInited = false;
	private int _kuyouId;

	/**
	 * Role fields cached by sendData and read by getUploadInfo; any not yet set go into the upload
	 * map as null.
	 */
	private String userId;
	private String level;
	private String gold;
	private String serverId;
	private String serverName;
	private String nick;
	private String uniteName;
	private String vipLevel;
	
	private String userName;
	private String channelId;
	/**
	 * Wall-clock milliseconds of the last onPause; zero means no pause has happened yet, so
	 * onResume skips the timeout check.
	 */
	private Long pauseTime;
	/**
	 * Pause length in milliseconds after which onResume reacts with a logout or a re-init.
	 */
	private Long restartTime;
	/**
	 * Empty until sendData supplies a role creation or level-change time.
	 */
	private String roleCTime = "";
	private String roleLevelMTime = "";
	private boolean showingLogin = false;
	
	public Ky37Platform() {
		_kuyouId = 1002;
		pauseTime = 0L;
		// 999999999000 ms is about 11574 days, so by default no real pause reaches it;
		// setRestartTime can lower it.
		restartTime = 999999999000L;
	}
	
	/**
	 * Finishes the activity and then ends the whole process, so nothing after this call runs.
	 */
	private void destroyGame () {
		_activity.finish();
		System.exit(0);
	}

	/**
	 * Requires both flags, so a call from one side alone does nothing. It runs again if
	 * initGameSdk succeeds a second time from onResume, which re-sends INITCOMPLETE while
	 * isNeedInited stays true.
	 */
	private void chkInitComplete() {
		if (isNeedInited && inited) {
			_activity.callback(Cocos2dxActivity.INITCOMPLETE, "");

			_activity.requestFocus();
		}
	}

	/**
	 * Builds a fresh map from the cached role fields on each call, so the SDK receives a snapshot
	 * of whatever sendData has stored so far.
	 */
	private HashMap<String, String> getUploadInfo(){
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("serverId", serverId);
		params.put("serverName", serverName);
		params.put("roleId", userId);
		params.put("roleName", nick);
		params.put("roleLevel", level);
		params.put("balance", gold);
		params.put("partyName", uniteName);
		params.put("vipLevel", vipLevel);

		params.put("roleCTime", roleCTime);
		params.put("roleLevelMTime", roleLevelMTime);

		return params;
	}  
	
	/**
	 * Starts SDK initialization and registers the switch-account listener. It is called from
	 * onCreate, and from onResume after a long pause when the SDK reports itself uninitialized.
	 */
	private void initGameSdk() {
		SQwanCore.getInstance().init(_activity, appkey, new SQResultListener() {
			
			@Override
			public void onSuccess(Bundle result) {
				inited = true;
				// Completes only if initSDK has already run; otherwise initSDK's own check fires
				// the callback later.
				chkInitComplete();
			}
			
			@Override
			public void onFailture(int code, String msg) {
				Toast.makeText(_activity, "初始化失败", Toast.LENGTH_SHORT).show();
			}
		});
		
		// Account switches started inside the SDK's own UI reach the game as a plain LOGOUT.
		SQwanCore.getInstance().setSwitchAccountListener(new SQResultListener() {
			
			@Override
			public void onSuccess(Bundle result) {
				_activity.callback(Cocos2dxActivity.LOGOUT, "");
			}
			
			@Override
			public void onFailture(int code, String msg) {
				System.out.println(msg);
		        Toast.makeText(_activity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public String doDestroy() {
		// Base cleanup runs first; the SDK teardown is queued to the UI thread and may run after
		// this method returns.
		super.doDestroy();
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SQwanCore.getInstance().onDestroy();
			}
		});
		return "";
	}
	
	public int getKuyouId () {
		return _kuyouId;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SQwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Skips init when the SDK's static flag reports that it is already initialized.
		if (!SQwanCore.isInitSqwan) {
			initGameSdk();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Like every SDK call in this class, it is posted to the UI thread; Android runs it at
		// once when the caller is already on that thread.
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SQwanCore.getInstance().onPause();
			}
		});

		// Recorded after forwarding, so that onResume can measure the pause length.
		pauseTime = System.currentTimeMillis();
		Log.d(TAG, "#pauseTime is:"+pauseTime);
	}

	@Override
	public void onResume() {
		super.onResume();

		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SQwanCore.getInstance().onResume();
			}
		});

        // After a long enough pause, log out (or re-init the SDK if it was never initialized)
        if (pauseTime > 0) {
            // Example: with restartTime set to 600000 and a 700000 ms pause, diffTime exceeds
            // restartTime, so the game is told to log out.
            Long diffTime = System.currentTimeMillis() - pauseTime;
            Log.d(TAG, "#resume diffTime is:" + diffTime + ", restartTime is:" + restartTime);

            if (diffTime > restartTime) {
            	if (SQwanCore.isInitSqwan) {
            		Log.d(TAG, "#resume call LOGOUT");
            		_activity.callback(Cocos2dxActivity.LOGOUT, "");
            	} else {
            		Log.d(TAG, "#resume call initGameSdk");
            		initGameSdk();
            	}
            }
        }

	}

	@Override
	public void onRestart() {
		super.onRestart();
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SQwanCore.getInstance().onRestart();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SQwanCore.getInstance().onStart();
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SQwanCore.getInstance().onStop();
			}
		});
	}

	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SQwanCore.getInstance().onNewIntent(intent);
			}
		});
	}
	
	@Override
	public int getSDKId() {
		return 210;
	}
	
	@Override
	public String initSDK(String[] datas) {
		// Marks the game as ready for INITCOMPLETE. If SDK init has already succeeded, the
		// callback fires now; otherwise the SDK success listener fires it.
		isNeedInited = true;
		chkInitComplete();
		return "";
	}
	
	@Override
	public String pressBack(String[] datas) {
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only a confirmed exit dialog kills the process; cancelling shows a toast and the
				// game continues.
				SQwanCore.getInstance().showExitDailog(_activity, new SQResultListener() {
	        		@Override
					public void onSuccess(Bundle result) {
	        			destroyGame();
					}
					@Override
					public void onFailture(int code, String msg) {
						Toast.makeText(_activity, "取消登出，继续游戏", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		return "";
	}
	
	@Override
	public String loginOut() {
		_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The switch is asynchronous: LOGOUT reaches the game only from the success
				// listener, after this method has already returned.
				SQwanCore.getInstance().changeAccount(_activity,
					new SQResultListener() {
						
						@Override
						public void onSuccess(Bundle result) {
							String authInfo = "主动切换账号成功:\n" + "gid:" + result.getString("gid") + "\n pid:" + result.getString("pid");
						    System.out.println("#退出登录成功：" + authInfo);
						    
						    _activity.callback(Cocos2dxActivity.LOGOUT, "");
						}
						
						@Override
						public void onFailture(int code, String msg) {
							System.out.println(msg);
					        Toast.makeText(_activity, msg, Toast.LENGTH_LONG).show();
						}
					});

			}
		});

		// Returns the base result at once, without waiting for the account switch.
		return super.loginOut();
	}

	@Override
	public String pay(final String[] datas) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Integer.parseInt on datas[5] and datas[7] throws NumberFormatException on the UI
				// thread if those entries are not integer text.
				SQwanCore.getInstance().pay(
						_activity,
						datas[9],// 订单号
					    datas[8],//价格     单位元 只能整数 
					    "钻石",//钻石描述
					    datas[1],//产品描述 
					    datas[13],//回调地址
					    ""+getKuyouId(),//酷游平台ID
					    datas[2],//充值角色账号
					    datas[4],//角色名
					    Integer.parseInt(datas[5]),//服务器ID
					    Integer.parseInt(datas[7]), // 单位元
					    10, //扩展参数
					    new SQResultListener() {
							@Override
							public void onSuccess(Bundle result) {
								// Only success restores input focus; failure is ignored silently.
								_activity.requestFocus();
								
							}
							
							@Override
							public void onFailture(int code, String msg) {
							}
						});
			}
		});

		return "";
	}
	

	@Override
	public String showLoginPage(String[] datas) {
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SQwanCore.getInstance().login(
				    _activity,
				    new SQResultListener() {
				      @Override
				      public void onSuccess(Bundle result) {
				    	  // The first element is a fixed channel tag. The second, the query
				    	  // string, is added only if the try block completes.
				    	  ArrayList<String> values = new ArrayList<String>();
			    		  values.add("37");

				          try {
				            String sid = result.getString("token");
				            String gid = result.getString("gid");
				            String pid = result.getString("pid");

				            int kuyouId = getKuyouId();

				            // Example: token abc, pid 7, gid 9 and ky_id 1002 give
				            // token=abc&sdk_id=7&gid=9&kycode=<IMEI>&ky_id=1002, so the SDK pid
				            // travels as sdk_id.
				            String backinfo = "token=" + sid + "&sdk_id=" + pid + "&gid=" + gid + "&kycode="
				                    + _activity.getImei() + "&ky_id=" + kuyouId;

					    	values.add(backinfo);

					    	_activity.requestFocus();
					    	
								  } catch (Exception e) {
								    e.printStackTrace();
								  }
	
						    	// Sent even when the try block failed, in which case the list
						    	// holds only the channel tag.
						    	_activity.callback(Cocos2dxActivity.SDKLOGINSUCCESS, Cocos2dxActivity.listToStr(values));
							      }
							 
							      @Override
							      public void onFailture(int code, String msg) {
							        System.out.println(msg);
							        Toast.makeText(_activity, msg, Toast.LENGTH_LONG).show();
							      }
							    });
			}
		});
		return "";
	}

	@Override
	public String setRestartTime(String[] datas) {
		// Index 1 holds the limit in milliseconds, so "600000" sets a 10-minute limit. Text that
		// Long.parseLong rejects leaves the previous restartTime unchanged.
		if (datas.length > 1) {
			String strTime = datas[1];
			try {
				restartTime = Long.parseLong(strTime);
			} catch (Exception e) {

			}
		}

		return super.setRestartTime(datas);
	}

	@Override
	public String sendData(final String[] datas) {
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// datas[1] selects the event, and the meaning of the other indices depends on it.
				String type = datas[1];

				// This branch only caches fields and uploads nothing; the later branches submit
				// them. Event names other than these four are ignored.
				if (type.equals("setPlayerInfo")) {
					userId = datas[2];
					nick = datas[3];
					level = datas[4];
					gold = datas[5];
					serverId = datas[6];
					serverName = datas[7];
					uniteName = datas[8];
					vipLevel = datas[9];

					userName = datas[10];
					// Both timestamps are read only when at least 13 entries are present.
					if (datas.length > 12) {
						roleCTime = datas[11];
						roleLevelMTime = datas[12];

					}

				} else if (type.equals("enterGameServer")) {
					// Overwrites three fields, then uploads a snapshot that still carries level,
					// gold and other values from the last setPlayerInfo.
					serverId = datas[2];
					userId = datas[3];
					nick = datas[4];

					SQwanCore.getInstance().submitRoleInfo(getUploadInfo());
				} else if (type.equals("createRole")) {
					nick = datas[2];
					// The creation time is optional; without index 3, the previous roleCTime
					// (initially empty) is sent.
					if (datas.length > 3) {
						roleCTime = datas[3];
					}

					SQwanCore.getInstance().creatRoleInfo(getUploadInfo());
				} else if (type.equals("levelChange")) {
					nick = datas[2];
					level = datas[3];

					// Without index 4, the previous level-change time is sent unchanged.
					if (datas.length > 4) {
						roleLevelMTime = datas[4];
					}

					SQwanCore.getInstance().upgradeRoleInfo(getUploadInfo());
				}
			}

		});
		return "";
	}
	

}
