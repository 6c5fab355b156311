/*
 * Supplies the default platform behaviour that an SDK adapter overrides: empty lifecycle hooks,
 * game-facing methods that return empty or fixed strings, and an initSDK that reports INITCOMPLETE
 * at once. It also drives push notifications through the Tencent XG push library, with most XG
 * calls posted to the UI thread of the activity given to setActivity. Arguments from the game are
 * read starting at index 1. setActivity must run before any method that touches _activity.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class KyPlatform {
    /**
     * Assigned by setActivity; every method that posts work or calls back through the activity
     * uses it.
     */
    protected Cocos2dxActivity _activity;

    public int getSDKId () { return 0; }
    public void setActivity(Cocos2dxActivity activity) {
        _activity = activity;
    }

    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    }
    
    public void onNewIntent(Intent intent) {
    	
    }
    
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onRestart() {
    }

    public void onStart() {}

    public void onStop() {}
    
    public void attachBaseContext(Context context) {

    }
      
    /**
     * Clears XG local notifications on the UI thread; the method returns an empty string without
     * waiting for the clear to finish.
     */
    public String cleanNofity(String[] datas) {
    	_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				XGPushManager.clearLocalNotifications(_activity.getApplicationContext());
				
				Log.d("sdbgj_xg", "cleanNofity success");
			}
    		
    	});
    	return "";
    };
    
    public String notifyToken(String[] datas) {
        // Reads the current XG token synchronously on the calling thread, unlike the other push
        // methods, which post to the UI thread.
        return XGPushConfig.getToken(_activity.getApplicationContext());
    };
    
    public String unRegNotify(String[] datas) {
    	_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				XGIOperateCallback xgCallback = new XGIOperateCallback() {
			        @Override
			        public void onSuccess(Object data, int flag) {
			        	Log.d("sdbgj_xg", String.format("unreg successed, token:%s,  code:%d", data.toString(), flag));
			        }

			        @Override
			        public void onFail(Object data, int errCode, String msg) {
			        	Log.d("sdbgj_xg", String.format("unreg failed, token:%s,  code:%d, arg2:%s", data.toString(),errCode, msg));
			        }
			    };

				XGPushManager.unregisterPush(_activity.getApplicationContext(), xgCallback);
			}
    		
    	});
    	
        return "";
    }
    /**
     * With an account at index 1, registers push bound to that account; with no entry beyond index
     * 0, registers the device alone. Results are only logged.
     */
    public String regNotify(String[] datas) {
    	if (datas.length > 1) {
    		String account = datas[1];
    		_activity.runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {

    		        XGIOperateCallback xgCallback = new XGIOperateCallback() {
    		            @Override
    		            public void onSuccess(Object data, int flag) {
    		            	Log.d("sdbgj_xg", String.format("reg successed, token:%s,  code:%d", data.toString(), flag));
    		            	}
    		 
    		            @Override
    		            public void onFail(Object data, int errCode, String msg) {
    		            	Log.d("sdbgj_xg", String.format("reg failed, token:%s,  code:%d, arg2:%s", data.toString(),errCode, msg));
    		    		}
    		        };    		
    		        XGPushManager.registerPush(_activity.getApplicationContext(), account, xgCallback);
    			}
    			
    		});
    	} else {
    		_activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				XGPushManager.registerPush(_activity.getApplicationContext());
    			}
    		});
    	}
    	
        return "";
    };



      public String setRestartTime(String[] datas) {
		return "";
      
      };

      public String setNotify(final String[] datas) {
    		// Needs at least six entries: title, content, date, hour and minute at indices 1 to 5.
    		// With fewer entries it only logs an error.
    		if (datas.length > 5) {
    			final String title = datas[1];
    			final String content = datas[2];
    			final String date = datas[3];
    			final String HH =  datas[4];
    			final String mm = datas[5];
    			    			
    			    
	    		_activity.runOnUiThread(new Runnable() {
	    		    @Override
	    		    public void run() {
	    		    	XGLocalMessage msg = new XGLocalMessage();

	    		        msg.setType(1);
	    		        msg.setTitle(title);
	    		        msg.setContent(content);
	    		        msg.setDate(date);
	    		        msg.setHour(HH);
	    		        msg.setMin(mm);
	    		        XGPushManager.addLocalNotification(_activity.getApplicationContext(), msg);
	                  
	    		        Log.d("sdbgj_xg", String.format("setNotify add message success: %s, %s, %s %s:%s", title, content, date, HH, mm));
	    		    }
	       	   });
    		} else {
    			Log.d("sdbgj_xg", "setNotify wrong parameter");
    		}
              return "";
              
          };

          
          /**
           * Without a tag at index 1, nothing happens and no error is logged.
           */
          public String delTag(String[] datas) {
        	  if (datas.length > 1) {
        		  final String tag = datas[1];
        		  
        		  _activity.runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        		    	XGPushManager.deleteTag(_activity.getApplicationContext(), tag);
        		    	Log.d("sdbgj_xg", "delTag success");
        			}
            	  });
        	  }
        	  
        	  return "";
          };
          
          /**
           * Same argument rule as delTag: without a tag at index 1 the call is silently skipped.
           */
          public String setTag(String[] datas) {
        	  if (datas.length > 1) {
        		  final String tag = datas[1];
        		  _activity.runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        		    	XGPushManager.setTag(_activity.getApplicationContext(), tag);
        		    	Log.d("sdbgj_xg", "setTag success");
        		    	
        			}
            	  });
        	  }
        	  return "";
          };
    
    public String showTip(String[] datas) {
        return "";
    };
    public String getChildChannel() {
        return "";
    };
    public String hasUserCenter() {

        return "true";
    };
    public String enterSNSCenter(String[] datas) {
        return "";
    };
    public String hasLoginOut(String[] datas) {

        return "true";
    };
    
    public String showLoginPage(String[] datas) {
        return "";
    }
    public String sendData(String[] datas) {
        return "";
    }
    public String loginOut() {
        return "";
    }
    public String pay(String[] datas) {
        return "";
    }

    /**
     * Echoes the name at index 1 when present; otherwise it returns a fixed placeholder string.
     */
    public String confirmUserName(String[] datas) {
        return datas.length > 1 ? datas[1] : "已登录";
    }
    
    /**
     * Reports INITCOMPLETE at once, because the base class has no SDK to wait for.
     */
    public String initSDK(String[] datas) {
        _activity.callback(Cocos2dxActivity.INITCOMPLETE,"");
        return "";
    }

    /**
     * Delegates to the activity's static confirm dialog, passing the type "exit" alongside the
     * prompt text.
     */
    public String pressBack(String[] datas) {

    	    String info = "确定退出游戏?";
    	    String type = "exit";

    	    Cocos2dxActivity.showConfirm(info, type);

        return "";
    }

    /**
     * Resolves the host at index 1 with a blocking DNS lookup on the calling thread. On
     * UnknownHostException it returns the host string unchanged.
     */
    public String chgHostToIP(String[] datas) {
        String host = datas[1];
        String result = host;

        try {
            InetAddress ia = InetAddress.getByName(datas[1]);
            result = ia.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String doExit(String[] datas) {
        _activity.doExit();
        return "";
    }
    
    public String doDestroy() {
        return "";
    }
}
