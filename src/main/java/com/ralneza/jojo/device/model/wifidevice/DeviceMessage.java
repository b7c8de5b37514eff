/*
 * Turns JSON messages from a Wi-Fi device into callbacks on the matching WiFiJojoDevice. All the
 * work runs inside the constructors. The first constructor handles pushed messages: it finds the
 * device by uuid, marks it online, tells its status listeners when it reconnects, and then routes
 * by command. The second constructor handles replies to requests, for a device the caller already
 * has. Both constructors end in handleMessage or handlePTMessage, which switch on a command number
 * and call one device callback. Some numbers (200, 202, 210, 211, 212) appear in both switches
 * with different meanings, so the route chosen decides the callback. When a reply lacks its
 * expected key, the callback gets -1003 in place of the code.
 */
package com.ralneza.jojo.device.model.wifidevice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.helper.IDeviceStatsuListener;
import com.ralneza.jojo.device.model.DeviceAlarmModel;
import com.ralneza.jojo.device.model.DeviceBaseInfo;
import com.ralneza.jojo.device.model.DevicePlayStatus;
import com.ralneza.jojo.device.model.smartdevice.StoryItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMessage {

    private WiFiJojoDevice mDevice;
    private int type;
    private int cmd;
    private Object data;
    private DevicePTMessageInfo src_info;
    /**
     * Lock object created fresh for each message; both constructors synchronize on it.
     */
    private Object obj=new Object();
    public DeviceMessage(JSONObject jsonMessage, String uuid) throws Exception {
        synchronized (obj){
        // The prefix is stripped to get the key the device manager indexes by. For example,
        // "td-v1-TP4BET-abc" gives "abc".
        String appId = uuid.replace("td-v1-TP4BET-","");
        this.mDevice = (WiFiJojoDevice)JojoDeviceManager.getInstance().getJojoDeviceByUUID(appId);
        // With no matching device the message is dropped, and type, cmd and data keep their
        // defaults.
        if(mDevice!=null){
        	mDevice.isNetWorkOnline=true;
        	 // If the toy status was 1 or 2, every registered listener gets onReConnnected before
        	 // the status is reset. An exception from one listener ends the loop for the rest, but
        	 // it is caught so that parsing goes on.
        	 if(mDevice.getToystatus()==1||mDevice.getToystatus()==2){
             	Log.e("DeviceStatus", "玩具恢复连接 size=="+mDevice.getDeviceStatusListener().size());
             	try {
             		for(IDeviceStatsuListener listener:mDevice.getDeviceStatusListener()){
             			Log.e("DeviceStatus", "玩具恢复连接"+listener);
             			listener.onReConnnected();
        			}
				} catch (Exception e) {
					 e.printStackTrace();
				}
             }
             // Any message from the device resets its status to 0.
             mDevice.setToystatus(0);
        	if(jsonMessage.has("type")){
                this.type = jsonMessage.getInt("type");
            }
            if(jsonMessage.has("cmd")){
                this.cmd = jsonMessage.getInt("cmd");
            }
            if(jsonMessage.has("data")){
            	// cmd defaults to 0 when "cmd" is absent, which sends the message to the default
            	// branch.
            	switch (cmd) {
            	case DEVICE_MSG_TYPE_TP:
            		String data_pt=jsonMessage.getString("data");
            		this.data = data_pt;
            		if(jsonMessage.has("src_info")){
            			DevicePTMessageInfo src_info= new DevicePTMessageInfo(jsonMessage.getJSONObject("src_info"));
            			this.src_info = src_info;
            		}
            		// The inner command from src_info selects the case, not 500. Code 200 stands
            		// for success on pushed messages.
            		handlePTMessage(this.src_info.getCmd(),200, data_pt);
            		break;
            	default:
            		// In this branch "data" must be a JSON object. Otherwise getJSONObject throws
            		// JSONException, and the exception leaves the constructor.
            		JSONObject data = jsonMessage.getJSONObject("data");
            		this.data = data;
            		handleMessage(cmd, 200, data);
            		break;
            	}
            }
        }
        }
    }
    /**
     * This constructor handles a reply to a request. The caller's code is passed on, except that a
     * nonzero errorCode is passed in its place. No handler runs when "errorCode" is missing.
     */
    public DeviceMessage(WiFiJojoDevice device,int cmd, boolean isTP, int code, String data) throws Exception{
        synchronized (obj){
        this.mDevice = device;
        // An empty or missing body still fires the handler, with the caller's code and null data,
        // so the request gets a response.
        if(Utils.isEmpty(data)){
            if(isTP){
                handlePTMessage(cmd,code, null);
            }else{
                handleMessage(cmd,code,null);
            }
        }else{
            JSONObject jsonData = new JSONObject(data);
            if(jsonData.has("errorCode")){
                int errorCode = jsonData.getInt("errorCode");
                if(errorCode == 0){
                    if(jsonData.has("data")){
                        if(isTP){
                            // isNull catches an explicit JSON null. Pass-through payloads are kept
                            // as raw strings for Gson to parse later.
                            if(!jsonData.isNull("data")) handlePTMessage(cmd,code,jsonData.getString("data"));
                            else handlePTMessage(cmd,code,null);
                        }else{
                            // For a non-pass-through reply, "data" must be a JSON object, or
                            // getJSONObject throws.
                            if(!jsonData.isNull("data")) handleMessage(cmd,code,jsonData.getJSONObject("data"));
                            else handleMessage(cmd,code,null);
                        }
                    }else{
                        if(isTP) handlePTMessage(cmd,code,null);
                        else handleMessage(cmd,code,null);
                    }
                }else{
                    if(isTP) handlePTMessage(cmd,errorCode,null);
                    else handleMessage(cmd,errorCode,null);
                }
            }
            }
        }
    }

    /**
     * Marks a pass-through message whose real command is in src_info.cmd and whose data is a
     * string.
     */
    public static final int DEVICE_MSG_TYPE_TP                   = 500;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public DevicePTMessageInfo getSrc_info() {
		return src_info;
	}

	public void setSrc_info(DevicePTMessageInfo src_info) {
		this.src_info = src_info;
	}

	/**
	 * Device-control dispatcher. Setter commands forward only the code. Getter commands pass the
	 * code with null when jsonData is null, and -1003 with null (or 0 or -1) when the expected key
	 * is missing.
	 */
	private void handleMessage(int cmd, int code, JSONObject jsonData) throws Exception{
        Log.d("Device",cmd+"==>解析数据开始==>:"+jsonData);
        switch (cmd){
        	case 200://设备状态信息
    			// The converted info is cached on the device before the callback, so listeners
    			// read up-to-date base info.
    			if(jsonData==null){ mDevice.onDeviceStatus(code, null);return;}
                                JojoOSDeviceInfo deviceInfo = new JojoOSDeviceInfo(jsonData);
                                DeviceBaseInfo info = deviceInfo.toDeviceBaseInfo();
				mDevice.device_base_info=info;
				mDevice.onDeviceStatus(code, info);
                            break;
        	case 202://电源管理-关机
    					mDevice.onPowerOff(code);
                            break;
        	case 205://恢复出厂设置
    					mDevice.onRestoreToDefault(code);
                            break;
        	case 210://电源管理-设置
    					mDevice.onSetPowerManage(code);
                            break;
        	case 211://电源管理-获取
    					if(jsonData==null){mDevice.onGetPowerManage(code, null);return;}
    					if(jsonData.has("value")){
    					String value=jsonData.getString("value");
    					mDevice.onGetPowerManage(code, value);
                                }else{
                                    mDevice.onGetPowerManage(-1003, null);
				}
                            break;
        	case 212://亲子锁-设置
    					mDevice.onSetChildLock(code);
                            break;
        	case 213://亲子锁-获取
        		Log.e("213儿童锁获取到信息===");
    					if(jsonData==null){mDevice.onGetChildLock(code, null);return;}
    					if(jsonData.has("value")){
    					String value=jsonData.getString("value");
    					Log.e("213儿童锁获取到信息=11=="+value);
    					mDevice.onGetChildLock(code, value);
                            	}else{
                            		mDevice.onGetChildLock(-1003, null);
            			}
        			break;
        	case 214://调节音量
    					mDevice.onVolumeUp(code);
                            break;
        	case 215://调节音量
    					mDevice.onVolumeDown(code);
                            break;
        	case 216://调节音量
    					mDevice.onVolumeValue(code);
                            break;        	
        	case 220://设置昵称
    					mDevice.onSetNickName(code);
                            break;
        	case 221://获取昵称
    					if(jsonData==null){mDevice.onGetNickName(code, null);return;}
    					if(jsonData!=null&&jsonData.has("value")){
                     	    // The nickname is written into the cached base info as well as
                     	    // reported.
                     	    mDevice.device_base_info.setNickname(jsonData.getString("value"));
                     	    mDevice.onGetNickName(code, jsonData.getString("value"));
                                }else{
                                mDevice.onGetNickName(-1003, null);
				}
                            break;
        	case 222://设置校准时间
    					mDevice.onSetCheckTime(code);
                            break;
        	case 223://获取校准时间
    					if(jsonData==null){mDevice.onGetCheckTime(code, null);return;}
    					if(jsonData!=null&&jsonData.has("value")){
					mDevice.onGetCheckTime(code, jsonData.getString("value"));
                                }else{
				mDevice.onGetCheckTime(-1003, null);
				}
                            break;
        	case 224://获取剩余工作时间
    					int time;
    					// This case has no early null return: null jsonData falls through to -1003
    					// with time 0.
    					if(jsonData!=null&&jsonData.has("value")){
    	                     time = jsonData.getInt("value");
    					mDevice.onGetWorkTimeLeft(code, time);
	                     }else{
	                     mDevice.onGetWorkTimeLeft(-1003, 0);
	    			}
                            break;
        	case 225://设置低功耗模式
    					mDevice.onSetPowerClock(code);
                            break;
        	case 2225://启用/禁用低功耗模式
    					mDevice.onEnablePowerClock(code);
                            break;
        	case 226://获取低功耗模式
                            //{"value":"1","time":"0900"}
    					if(jsonData==null){mDevice.onGetPowerClock(code, null);return;}
    					if(jsonData!=null&&jsonData.has("value")&&jsonData.has("time")){
					Map<String, String> map_result = new HashMap<String,String>();
					String value=jsonData!=null&&jsonData.has("value")?jsonData.getString("value"):"";
					map_result.put("ctr", value);
					String time_ = jsonData!=null&&jsonData.has("time")?jsonData.getString("time"):"0000";
	
					// "time" must have at least four characters, or substring throws. The first
					// two become "hour" and the next two "minute".
					map_result.put("hour", time_.substring(0, 2));
					map_result.put("minute", time_.substring(2, 4));
					mDevice.onGetPowerClock(code, map_result);
                                }else{
                                    mDevice.onGetPowerClock(-1003, null);
				}
                            break;
        	case 227://获取最新版本信息
    					Map<String,String> map;
    					if(jsonData==null){ mDevice.onGetNewRom(code, null);return;}
    					// toMap copies every key as a string. The callback gets the whole map, and
    					// only the presence of "value" is checked.
    					map= toMap(jsonData);
    					if(jsonData!=null&&jsonData.has("value")){
					String value=jsonData!=null&&jsonData.has("value")?jsonData.getString("value"):"";
					mDevice.onGetNewRom(code, map);
                                }else{
                                 mDevice.onGetNewRom(-1003, null);
				}
                            break;
        	case 228://启动升级
    					mDevice.onStartUpdateRom(code);
                            break;
        	case 229://获取升级进度
    					if(jsonData==null){mDevice.onGetUpdateProgress(code, null);return;}
    					map= toMap(jsonData);
    					mDevice.onGetUpdateProgress(code, map);
                            break;
        	case 230://设置工作时间
    					mDevice.onSetWorkTime(code);
                            break;
        	case 231://获取工作时间
    					int time_work;
    					if(jsonData==null){mDevice.onGetWorkTime(code, -1);return;}
    					if(jsonData!=null&&jsonData.has("value")){
                     	   String value=jsonData!=null&&jsonData.has("value")?jsonData.getString("value"):"";
                     	   // The value must be a decimal integer string, or Integer.valueOf
                     	   // throws. Integer division truncates: "5400" gives 90 and "90" gives 1.
                     	   time_work=Integer.valueOf(value)/60;
					mDevice.onGetWorkTime(code, time_work);
                                }else{
                                 mDevice.onGetWorkTime(-1003, -1);
	    		}
                            break;
        	case 233://获取灯亮灭状态
    					if(jsonData==null){mDevice.onGetLight(code, null); return;}
    					if(jsonData!=null&&jsonData.has("value")){
	    			String value=jsonData!=null&&jsonData.has("value")?jsonData.getString("value"):"";
				mDevice.onGetLight(code, value);
                                }else{
                                mDevice.onGetLight(-1003, null);
				}
                            break;
        	case 234://设置灯亮灭状态
    					mDevice.onSetLight(code);
                            break;
        	case 600://设置闹钟
    					mDevice.onSetAlarmClock(code);
                            break;
    		 case 601://获取闹钟信息
    					DeviceAlarmModel alarmInfo=new DeviceAlarmModel(jsonData);
    					mDevice.onGetAlarmInfo(code,alarmInfo);
                            break;
    		case 602://取消闹钟
    					mDevice.onCancelAlarmClock(code);
    						break;
    			case 603://停止闹钟
    					mDevice.onStopAlarmClock(code);
    						break;
    		case 604://设备校准时间
    					mDevice.onTimeSyc(code);
                            break;
    		case 605://设置闹钟音效
    					mDevice.onSetAlarmMusic(code);
                            break;
                    case 607://获取闹钟音效下载状态
                            map= toMap(jsonData);
                            // "0" maps to SUCCESS. Every other download_status, including "1" and
                            // "2", maps to DOWNLOADING.
                            if(jsonData!=null&&jsonData.has("download_status")){
	                            String value=jsonData!=null&&jsonData.has("download_status")?jsonData.getString("download_status"):"";
                        		String status="DOWNLOADING";
                     	    switch (value) {
                     	   case "0":
                     		   status="SUCCESS";
                     		   break;
                     	  case "1":
                     		 status="DOWNLOADING";
                     		   break;
                     	  case "2":
                     		 status="DOWNLOADING";
                     		   break;
                     	   default:
                     		 status="DOWNLOADING";
                     		   break;
                     	   	}
	                            mDevice.onGetAlarmMusicDownloadStatus(code, status);
                            }else{
				mDevice.onGetAlarmMusicDownloadStatus(-1003, null);
				}
                    	break;
                    case 6000://开启或者关闭闹钟
                    	mDevice.onEnableOrDisableAlarmClock(code);
                    	break;
                    case 6005://设置闹钟音乐为默认音乐
                    	mDevice.onSetAlarmMusicDefault(code);
                    	break;
        	// Unknown commands are ignored without a callback.
        	default:
        		break;
        }
    }


    /**
     * Pass-through dispatcher. data is the raw JSON string, and Gson parses it per command where a
     * payload is needed.
     */
    private void handlePTMessage(int cmd, int code, String data){
        Log.d("Device",cmd+"==>PT==>:"+data);
        Gson gson= new Gson();
        switch (cmd){
        	case 101://设置播放列表
    					mDevice.onSetPlayList(code);
                            break;
        	case 102://暂停
    					mDevice.onPause(code);
                            break;
        	case 103://恢复
			mDevice.onResume(code);
                            break;
        	case 104://上一首
    					mDevice.onPrevious(code);
                            break;
        	case 105://下一首
    					mDevice.onNext(code);
                            break;
        	case 109://获取当前播放信息
    					Log.e("PlayStatus","获取到播放状态"+data);
                            		if(data==null){mDevice.onPlayStatus(code, null);return;}
                            		// The parsed status is converted and cached in
                            		// device_play_info before listeners are told.
                            		JojoOSPlayStatus playstatus=(JojoOSPlayStatus)gson.fromJson(data, new TypeToken<JojoOSPlayStatus>() {}.getType());
                    	DevicePlayStatus status=playstatus.toDevicePlayStatus();
                   	mDevice.device_play_info=status;
                   	mDevice.onPlayStatus(code, status);
                    	break;
        	case 110://切换播放模式
    					mDevice.onPlayerModeCmd(code);
                            break;
        	case 111://收藏故事
	    			mDevice.onAddFavStory(code);
        	         break;
        	case 112://获取播放列表
        				List<StoryItem> storyList=mDevice.parse_story_list(data);
        				// When parse_story_list returns null, the callback still fires, with -1003
        				// and a null list.
        				if(storyList!=null){
				mDevice.onGetPlayList(storyList, code);
                                 }else{
            				mDevice.onGetPlayList(storyList, -1003);
            				}
                             break;
        	case 113://调整播放进度
    					mDevice.onSeekTo(code);
    							break;
        	case 115://获取收藏列表
    					List<StoryItem> storyList_=mDevice.parse_story_list(data);
    					// Unlike 112, the favourites callback keeps the original code even when
    					// parsing yields null.
    					mDevice.onGetFavList(storyList_,code);
        	         break;
        	case 116://删除收藏
				mDevice.onDelFavorate(code);
        	         break;
        	case 117://播放收藏
    					mDevice.onPlayFavList(code);
                            break;
    			case 118://跳点播放
    					mDevice.onJumpTo(code);
    					break;
        	// Here 200 is a channel-switch reply, unlike device status 200 in handleMessage.
        	case 200://切换频道
        		mDevice.onNotifySetChannel(code);
                            break;
        	case 2000://通知频道更新
        		mDevice.onNotifySetChannelNeedUpdate(code);
                            break;
        	case 202://设置频道缓存条数
    					mDevice.onSetChannelCacheCount(code);
                            break;
        	case 203://获取频道缓存条数
    					Map<String, String> map;
    					if(data == null){mDevice.onGetChannelCacheCount(code,null);return;}
    					// The payload is parsed as a flat string map. Only "offline_max" is read;
    					// without it, -1003 is sent.
    					map= gson.fromJson(data, new TypeToken<Map<String, String>>(){}.getType());
    					if(map.containsKey("offline_max")){
                                    			String value=map.get("offline_max");
                                    			mDevice.onGetChannelCacheCount(code, value);
                                }else{
                                   mDevice.onGetChannelCacheCount(-1003, null);
                                }
                            break;
        	case 210://添加收藏列表
    					mDevice.onAddFavorateList(code);
                            break;
    		case 211://删除收藏列表
    	    				mDevice.onDeleteFavorateList(code);
                              break;          	
        	case 212://获取频道缓存状态
    	    		if(data == null){mDevice.onGetChannelCacheStatus(code,null);return;}
    	    		// The parsed status goes to onGetChannelCacheStatus. If a dedicated
    	    		// cache-status listener is set, it also gets onSuccess with the same object.
    	    		JojoOSCachestatus caaheStatus=(JojoOSCachestatus)gson.fromJson(data, new TypeToken<JojoOSCachestatus>(){}.getType());
    	    		mDevice.onGetChannelCacheStatus(code,caaheStatus);
    	    		if(mDevice.getGetChannelCacheStatusListener()!=null){
    	    			mDevice.getGetChannelCacheStatusListener().onSuccess(caaheStatus);
    	    		}
    	    		break;
    		case 216://设置课程播放方式
					mDevice.onSetCoursePlayMode(code);
                            break;
        	default:
        		break;
        }
    }
    /**
     * Copies each key of js into a new HashMap, with each value read through getString. A null
     * object gives null rather than an empty map, and the key order of js is not kept.
     */
    public Map<String, String>  toMap(JSONObject js) throws JSONException{
     	if(js==null)return null;
         Map<String, String> map = new HashMap<String, String>();
         Iterator<?> keys = js.keys();
         String key ;
         String value;
         while (keys.hasNext()) {
         key = (String) keys.next();
         value = js.getString(key);  
         map.put(key, value);
         }
         return map;
    }
}
