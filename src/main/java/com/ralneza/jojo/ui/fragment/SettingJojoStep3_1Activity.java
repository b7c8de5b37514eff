/*
 * A Wi-Fi setup step that lists the access points a toy reports, keeps that list fresh by polling,
 * and sends the chosen network and password to the toy. onCreate reads the firmware extra and
 * builds the views, then adds a "searching" placeholder as the first list entry. onResume starts a
 * poll through getApList, and each reply schedules the next poll five seconds later through the
 * shared handler. onPause stops the chain by setting isStop, bumping pollRound and removing the
 * pending runnable. Tapping a network either connects at once for OPEN networks or asks for a
 * password, then opens the status screen.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.device.helper.ConfigNetworkHelper;
import com.ralneza.jojo.device.helper.ConfigNetworkHelper.ICommCallBack;
import com.ralneza.jojo.device.helper.ConfigNetworkHelper.IGetToyAPListCallBack;
import com.ralneza.jojo.device.model.smartdevice.ApScanItem;
import com.ralneza.jojo.ui.adapter.ApScanAdapter;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingJojoStep3_1Activity extends BaseActivity{
	
	private ListView xListView;
	private ConfigNetworkHelper configNetworkHelper;
	private ApScanAdapter adapter;	
	/**
	 * Backs the adapter. Index 0 holds the searching placeholder, which is why the aging and
	 * de-duplication loops start at 1.
	 */
	private List<ApScanItem> apitems =new ArrayList<ApScanItem>();
	ApScanItem input_item;
	ApScanItem am_item;
	ApScanItem refresh_item;
	private ImageView img_wifi_sec_connected;
	private ImageView img_wifi_singal_connected;
	private TextView tv_wifi_name_connected;
	private View view_wifi_connected;
	private View view_sprite;
	private Button btn_buttom;
	/**
	 * Last tapped network. The password dialog's OK listener reads this field, not a copy, so it
	 * uses whatever item was tapped most recently.
	 */
	private ApScanItem apItem;
	/**
	 * Created with the activity, so posted runnables and the poll chain run on the main thread and
	 * may touch views and apitems.
	 */
	private Handler handler = new Handler();
	private String firmware = "";
	
	private View view_jojo_set_title_1;
	private View view_jojo_set_title_2;
	private View view_jojo_set_title_3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_set_jojo_step2);
		configNetworkHelper = ConfigNetworkHelper.getInstance();
		// This must be read before findView, because the adapter is built from
		// getToyVersion(firmware). A missing extra counts as version 0, as on the status screen.
		firmware = getIntent().hasExtra("firmware") ? getIntent().getStringExtra("firmware") : "0";
		findView();
		initTitleView();
		showInitView();
		initData();
	}	

	/**
	 * Marks the first two progress steps as in progress and leaves the third at rest.
	 */
	private void initTitleView(){
		view_jojo_set_title_1 = findViewById(R.id.view_jojo_set_title_1);
		view_jojo_set_title_2 = findViewById(R.id.view_jojo_set_title_2);
		view_jojo_set_title_3 = findViewById(R.id.view_jojo_set_title_3);
		
		view_jojo_set_title_1.setBackgroundResource(R.drawable.pic_progress_ing);			
		view_jojo_set_title_2.setBackgroundResource(R.drawable.pic_progress_ing);			
		view_jojo_set_title_3.setBackgroundResource(R.drawable.pic_progress_rest);	
	}
	
	private void findView(){
		tv_wifi_name_connected = (TextView) findViewById(R.id.tv_wifi_name_connected);
		img_wifi_sec_connected = (ImageView) findViewById(R.id.img_wifi_sec_connected);
		img_wifi_singal_connected = (ImageView) findViewById(R.id.img_wifi_singal_connected);
		
		view_sprite = findViewById(R.id.view_sprite);
		view_wifi_connected = findViewById(R.id.view_wifi_connected);
		btn_buttom = (Button) findViewById(R.id.btn_buttom);
		
		xListView =  (ListView)findViewById(R.id.list_wifi_jojoscan);
		adapter = new ApScanAdapter(SettingJojoStep3_1Activity.this,apitems, getToyVersion(firmware));
        xListView.setAdapter(adapter); 
        xListView.setOnItemClickListener(new OnItemClickListener(){
        	
        	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				apItem =(ApScanItem)parent.getItemAtPosition(position);
				// Placeholders are recognised only by their display text, so any change to those
				// strings in initData must be matched here.
				if(apItem.getssid().equals("手动输入其他网络...")||apItem.getssid().equals("正在搜索Wi-Fi")||apItem.getssid().equals("下拉刷新"))
				{}
				else{
					if(apItem.getauth().equalsIgnoreCase("OPEN")){
						ConfigNetworkHelper.getInstance().connectTo(SettingJojoStep3_1Activity.this, apItem, "NONE", new ICommCallBack(){
							@Override
							public void onSuccess(String data) {
								
								
							}
	
							@Override
							public void onFailure(int errorCode) {
								JojoApplication.getInstance().showToast("设置失败，请稍后再试");
							}
							
						});
						

						// The status screen opens right after the connect request is issued, not
						// from onSuccess. Unlike the password path, no firmware extra is added
						// here.
						Intent intent = new Intent(SettingJojoStep3_1Activity.this, SettingJojoStep3_status_NewActivity.class);		
						intent.putExtra("apItem", apItem);						
						startActivity(intent);						
					}
					else{					
						showInputPasswordDialog(apItem.getssid());
					}
				}
				
			}  
        });
	}
	
	/**
	 * Turns a hex string into UTF-8 text, two digits per byte. For example, "4142" becomes bytes
	 * 0x41 and 0x42, giving "AB". With an odd length the last digit is dropped.
	 */
	private String toStringHex(String key) {
		byte[] baKeyword = new byte[key.length()/2];
    	for(int i = 0; i < baKeyword.length; i++)
        {
            try
            {
                // A pair that is not valid hex leaves that byte as 0 and the loop goes on.
                baKeyword[i] = (byte) (0xff & Integer.parseInt(key.substring(i * 2, i * 2 + 2),16));
            }
            catch (Exception e)
            {	
            	e.printStackTrace();
            }
        }

        try
        {
            // If decoding throws, the method returns the hex input unchanged.
            key = new String(baKeyword, "utf-8");
        }
        catch (Exception e2)
        {
        	e2.printStackTrace();
        }
    	return key;
	}
	private void showInputPasswordDialog(String title){
		// Above version 3203 the SSID is treated as hex-encoded and decoded for display only;
		// apItem itself is sent unchanged.
		if(getToyVersion(firmware) > 3203)
			title = toStringHex(title);
		final FamilySettingDialog inputDialog = new FamilySettingDialog(this, "请输入Wi-Fi密码", null);
		inputDialog.setInputEditText("“" + title + "”的密码", "");
		inputDialog.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
		inputDialog.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(inputDialog.getInputText()!=null && !inputDialog.getInputText().equals("")){
					ConfigNetworkHelper.getInstance().connectTo(SettingJojoStep3_1Activity.this, apItem,inputDialog.getInputText(), new ICommCallBack(){

						@Override
						public void onSuccess(String data) {
							
							
						}

						@Override
						public void onFailure(int errorCode) {
							
						}
						
					});

					Intent intent = new Intent(SettingJojoStep3_1Activity.this, SettingJojoStep3_status_NewActivity.class);		
					intent.putExtra("apItem", apItem);
					// Sends the parsed numeric version, not the original firmware string.
					intent.putExtra("firmware",getToyVersion(firmware));
					startActivity(intent);
				}
				else
					JojoApplication.getInstance().showToast("请输入Wi-Fi密码");				
			
			}
		});
		inputDialog.show();
	}
	
	/**
	 * The toy already has a network, so its name is shown and the bottom button becomes "skip" to
	 * the main control screen.
	 */
	private void showHasConnectedView(String wifiname){
		view_wifi_connected.setVisibility(View.VISIBLE);
		view_sprite.setVisibility(View.VISIBLE);
		tv_wifi_name_connected.setText(wifiname);
		btn_buttom.setBackgroundResource(R.drawable.btn_guide_ok);
		btn_buttom.setText("跳过");
		btn_buttom.setOnClickListener(skipListener);
	}
	
	/**跳过，直接进入MainToyControlActivity*/
	private OnClickListener skipListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent_main = new Intent(SettingJojoStep3_1Activity.this,MainToyControlActivity.class);	
			startActivity(intent_main);
		}
	};
	
	/**
	 * No network is known, so the connected row is hidden and the bottom button becomes "cancel",
	 * which also opens the main control screen.
	 */
	private void showNotConnectedView(){
		view_wifi_connected.setVisibility(View.GONE);
		view_sprite.setVisibility(View.GONE);
		btn_buttom.setBackgroundResource(R.drawable.btn_guide_cancel);
		btn_buttom.setText("取消");
		btn_buttom.setOnClickListener(cancelListener);
	}
	
	/**取消，直接进入MainToyControlActivity*/
	private OnClickListener cancelListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent_main = new Intent(SettingJojoStep3_1Activity.this,MainToyControlActivity.class);
			startActivity(intent_main);
		}
	};
	
	private void showInitView(){
		// A missing or empty "wifiname" extra is treated as not connected.
		String wifiName = getIntent().getStringExtra("wifiname");
		if(wifiName ==null || wifiName.equals(""))
			showNotConnectedView();
		else{
			showHasConnectedView(wifiName);
		}			
	}
	
	/**
	 * Picks one of four signal icons. For example, an rssi of 65 fails the < 50 test and passes <
	 * 70, giving pic_signal_2; anything of 90 or more gets pic_signal_4.
	 */
	private void showConnectWiFiInfo(String isopen ,int singal){
		if(isopen.equals("OPEN"))			
			img_wifi_sec_connected.setVisibility(View.INVISIBLE);
		else
			img_wifi_sec_connected.setVisibility(View.VISIBLE);
		img_wifi_singal_connected.setVisibility(View.VISIBLE);					
		if(singal < 50)
			img_wifi_singal_connected.setBackgroundResource(R.drawable.pic_signal_1);
		else if(singal < 70)
			img_wifi_singal_connected.setBackgroundResource(R.drawable.pic_signal_2);
		else if(singal < 90)
			img_wifi_singal_connected.setBackgroundResource(R.drawable.pic_signal_3);
		else
			img_wifi_singal_connected.setBackgroundResource(R.drawable.pic_signal_4);
	}
	
	/**
	 * Only the searching placeholder is added to the list; input_item and refresh_item are created
	 * but not inserted.
	 */
	private void initData(){
		input_item = new ApScanItem();
		input_item.setssid("手动输入其他网络...");
		am_item = new ApScanItem();
		am_item.setssid("正在搜索Wi-Fi");
		apitems.add(am_item);
		refresh_item = new ApScanItem();
		refresh_item.setssid("下拉刷新");
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Parses the text after the last dot as an int. For example, "1.2.3204" gives 3204 and "0"
	 * gives 0. A last segment that is empty or not a number throws NumberFormatException.
	 */
	private int getToyVersion(String firmware){
		String[] imgs = firmware.split("\\.");
    	System.out.println(imgs[imgs.length-1].trim());
		int toyVersion = Integer.parseInt(imgs[imgs.length-1].trim());
		return toyVersion;
	}
	
	private void getApList(){
		// Captures the round this request belongs to. The callbacks compare it with pollRound, so
		// a reply that arrives after onPause does not restart polling.
		final int round = pollRound;
		configNetworkHelper.getToyAPList(getToyVersion(firmware),SettingJojoStep3_1Activity.this, new IGetToyAPListCallBack(){

			@Override
			public void onSuccess(final List<ApScanItem> data) {
				final ComparatorItem comparator = new ComparatorItem();			
                	// The next poll is scheduled before this reply is applied, so list updates
                	// never delay the five-second cycle.
                	if(!isStop && round == pollRound)
                	handler.postDelayed(runnable, 5000);
			     // The reply is applied inside a posted runnable, so apitems and the adapter are
			     // only changed on the handler's thread.
			     handler.post(new Runnable(){ 
			    	 
			    	 @Override
						public void run() {
							String connectwifiname = getIntent().getStringExtra("wifiname");
				    		 // Ages every real entry by one poll. An entry that reaches 0 is
				    		 // removed, and i-- keeps the loop from skipping the item that shifts
				    		 // into its slot. With an initial alivetime of 10, a network missing
				    		 // from about ten straight replies drops out.
				    		 for(int i=1;i<apitems.size();i++){
					        		if(apitems.get(i).getAlivetime()==0)
					        			apitems.remove(i--);
					        		else{
					        			apitems.get(i).setAlivetime(apitems.get(i).getAlivetime() - 1);
					        		}
					        	}
					        for(int j=0;j<data.size();j++){
					        	if(data.get(j)==null)
					        		continue;
					        	if(data.get(j).getssid()==null)
					        		continue;
					        	// 用于控制列表刷新的时间，到时间就移除出去
					        	data.get(j).setAlivetime(10);
					        	// Removes the first older entry with the same SSID, so a network
					        	// seen again replaces its old row instead of being listed twice.
					        	if(apitems.size()>1){
					        		for(int i=1;i<apitems.size();i++){
					        			if(apitems.get(i).getssid().equals(data.get(j).getssid())){
					        				apitems.remove(i);
					        				break;
					        			}	                				        		
					        		}
					        	}					                	
						        apitems.add(data.get(j));
						        // The list is re-sorted and redrawn after each added item, not
						        // once per reply.
						        Collections.sort(apitems,comparator);
						        adapter.notifyDataSetChanged();	
					        	if(connectwifiname != null && data.get(j).getssid().equals(connectwifiname) ){
					        		// rssi is parsed as an int here, so a non-numeric value
					        		// throws.
					        		showConnectWiFiInfo(data.get(j).getauth(), Integer.parseInt(data.get(j).getrssi()));
					        	}
				        }
				        
					 }			    	   
			     });			
			}

			@Override
			public void onFailure(int errorCode) {
                		if(!isStop && round == pollRound)
                		handler.postDelayed(runnable, 5000);				
			}
			
		});
	}		
	/**
	 * Set by onPause and cleared by onResume. Replies check it before scheduling the next poll.
	 */
	private boolean isStop=false;
	/**
	 * Incremented on each pause so that replies from earlier rounds can be told apart.
	 */
	private volatile int pollRound = 0;
    private Runnable runnable = new  Runnable() {
                @Override
                public void run() {
                   getApList(); }};	
    
    @Override
	protected void onResume() {
		super.onResume();
		// Starts a new poll chain on each resume. The first request is sent before isStop is
		// cleared.
		getApList();
		isStop = false;
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		isStop = true;
		pollRound++;
		// Drops the pending poll. A reply still in flight belongs to an older round and does not reschedule.
		handler.removeCallbacks(runnable);
	}
    
    /**
     * Sorts by rssi from strongest to weakest. For example, "80" sorts before "40" because 40
     * compared with 80 is negative. Values must parse as ints when both are present.
     */
    public class ComparatorItem implements Comparator<Object>{

		@Override
		public int compare(Object object1, Object object2) {
			ApScanItem o1 = (ApScanItem)object1;
			ApScanItem o2 = (ApScanItem)object2;
			int flag = 0;
			// 按信号强度降序，任一为空时视为相等
			if (o2.getrssi() != null && o1.getrssi() != null) {
				flag = Integer.valueOf(o2.getrssi()).compareTo(
						Integer.valueOf(o1.getrssi()));
			}
			return flag;
		}
	}
	
}
