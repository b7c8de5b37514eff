/*
 * Builds the rows of a Wi-Fi scan list from ApScanItem entries and picks a layout for each row
 * from its SSID. Three fixed SSID strings mark rows that are not networks. Two of them use the
 * plain item layout with its icons hidden, and one uses a searching layout whose progress bar
 * spins. Every other entry is a network row: its rssi picks one of four signal pictures and its
 * auth shows or hides the secwifi icon. When the version passed at construction is above 3203, the
 * SSID is first decoded by toStringHex.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralneza.jojo.device.model.smartdevice.ApScanItem;
import com.brinovel.JoJoStory.R;

import java.util.List;

public class ApScanAdapter extends BaseAdapter{
	
	Context context;
	List<ApScanItem> dataset;
	/**
	 * Version passed in as toyversion; getView decodes SSIDs only when it is above 3203.
	 */
	private int version;
	

	public ApScanAdapter(Context context,List<ApScanItem> dataset,int toyversion){
		this.context = context;
		this.dataset = dataset;
		this.version = toyversion;
	}
	
	@Override
	public int getCount() {
		return dataset.size();
	}

	@Override
	public Object getItem(int position) {
		return dataset.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		final ApScanItem apdata = dataset.get(position);
		// A new row is always inflated, since rows use different layouts
		View view = null;
		{
			holder = new ViewHolder();  
			 if(apdata!=null&&apdata.getssid()!=null){
				 // The SSID is matched by exact string equality. This chain and the binding chain
				 // below must test the same strings in the same order, so that each row uses the
				 // holder fields it was inflated with.
				 if(apdata.getssid().equals("手动输入其他网络...")){
		           view = LayoutInflater.from(context).inflate(R.layout.test_step3_1_item, null);
	               holder.img_item_secwifi = (ImageView) view.findViewById(R.id.img_item_secwifi);
	               holder.tx_tem_wifi_name = (TextView) view.findViewById(R.id.tx_tem_wifi_name);
	               holder.img_item_signal = (ImageView) view.findViewById(R.id.img_item_signal);
	               holder.img_item_arrow = (ImageView) view.findViewById(R.id.img_item_arrow);
				 }else if(apdata.getssid().equals("下拉刷新")){
			           view = LayoutInflater.from(context).inflate(R.layout.test_step3_1_item, null);
		               holder.img_item_secwifi = (ImageView) view.findViewById(R.id.img_item_secwifi);
		               holder.tx_tem_wifi_name = (TextView) view.findViewById(R.id.tx_tem_wifi_name);
		               holder.img_item_signal = (ImageView) view.findViewById(R.id.img_item_signal);
		               holder.img_item_arrow = (ImageView) view.findViewById(R.id.img_item_arrow);
					 }
				 else if(apdata.getssid().equals("正在搜索Wi-Fi")){
					   // Only this layout sets progress_upnp_loading, and the other holder fields
					   // stay null for this row. The binding step below touches only the progress
					   // bar for it.
					   view = LayoutInflater.from(context).inflate(R.layout.new_list_item_searching, null);
					   holder.progress_upnp_loading = (ProgressBar)view.findViewById(R.id.progress_upnp_loading);
				 }else{
					   view = LayoutInflater.from(context).inflate(R.layout.test_step3_1_item, null);
		               holder.img_item_secwifi = (ImageView) view.findViewById(R.id.img_item_secwifi);
		               holder.tx_tem_wifi_name = (TextView) view.findViewById(R.id.tx_tem_wifi_name);
		               holder.img_item_signal = (ImageView) view.findViewById(R.id.img_item_signal);
		               holder.img_item_arrow = (ImageView) view.findViewById(R.id.img_item_arrow);
				 }
			    view.setTag(holder);
			 }
		}
		if(apdata!=null&&apdata.getssid()!=null){
			 if(apdata.getssid().equals("手动输入其他网络...")){
				 // These rows hide all three icons with INVISIBLE rather than GONE, so the icons
				 // keep their space and the row keeps the spacing of a network row.
				 holder.img_item_secwifi.setVisibility(View.INVISIBLE);
				 holder.img_item_arrow.setVisibility(View.INVISIBLE);
				 holder.img_item_signal.setVisibility(View.INVISIBLE);
				 holder.tx_tem_wifi_name.setText(apdata.getssid());
				 }
			 else if(apdata.getssid().equals("下拉刷新")){
				 holder.img_item_secwifi.setVisibility(View.INVISIBLE);
				 holder.img_item_arrow.setVisibility(View.INVISIBLE);
				 holder.img_item_signal.setVisibility(View.INVISIBLE);
				 holder.tx_tem_wifi_name.setText(apdata.getssid());
			}
			 else if(apdata.getssid().equals("正在搜索Wi-Fi")){
			    // A new animation from getAnimation is started each time the row is bound.
			    holder.progress_upnp_loading.startAnimation(getAnimation());
			 }
			 else{

				 // rssi is a decimal string, parsed again for each comparison, and the bounds 50,
				 // 70 and 90 pick the picture. For example, "65" fails <50, passes <70 and shows
				 // pic_signal_2, while "90" or more shows pic_signal_4. A non-numeric rssi makes
				 // parseInt throw NumberFormatException.
				 if(Integer.parseInt(apdata.getrssi())<50){
					 holder.img_item_signal.setBackgroundResource(R.drawable.pic_signal_1);
				 }else if(Integer.parseInt(apdata.getrssi())<70){
					 holder.img_item_signal.setBackgroundResource(R.drawable.pic_signal_2);

				 }else if(Integer.parseInt(apdata.getrssi())<90){
					 holder.img_item_signal.setBackgroundResource(R.drawable.pic_signal_3);

				 }else{
					 holder.img_item_signal.setBackgroundResource(R.drawable.pic_signal_4);
				 }				 
				 // Only the exact string "OPEN" hides the secwifi icon, using GONE. Any other
				 // value shows it, including other letter cases.
				 if(apdata.getauth().equals("OPEN")){
					 holder.img_item_secwifi.setVisibility(View.GONE);
				 }else{
					 holder.img_item_secwifi.setVisibility(View.VISIBLE);
				 }
				 // Above 3203 the SSID is treated as hex text and decoded; at 3203 or below it is
				 // shown as received.
				 if(version >3203){
					 holder.tx_tem_wifi_name.setText(toStringHex(apdata.getssid()));
				 }else{
					 holder.tx_tem_wifi_name.setText(apdata.getssid()); 
				 }
			 }
				
			
		}
		return view;
	}
	
	/**
	 * Gives one full turn around the view's own centre every 2000 ms at constant speed. Count_Loop
	 * - 1 is -1, the value of Animation.INFINITE, so the spin repeats until the animation is
	 * cleared. fillAfter keeps the last frame.
	 */
	private RotateAnimation getAnimation() {
	    final int Count_Loop = 0;
	    RotateAnimation mFlipAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
	            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	    mFlipAnimation.setInterpolator(new LinearInterpolator());
	    mFlipAnimation.setDuration(2000);
	    mFlipAnimation.setFillAfter(true);
	    mFlipAnimation.setRepeatCount(Count_Loop - 1);
	    return mFlipAnimation;
	}
	
    /**
     * Holds the child views of one row; which fields are filled depends on the layout that getView
     * chose.
     */
    public final class ViewHolder {  
    	public ProgressBar progress_upnp_loading;
        public ImageView img_item_secwifi;  
        public ImageView img_item_signal;  
        public ImageView img_item_arrow;
        public TextView  tx_tem_wifi_name;  
    }  
    
    // Decodes a hex-encoded UTF-8 SSID
    private String toStringHex(String s){
    	// Each pair of characters becomes one byte, so an odd trailing character is dropped. For
    	// example, "414243" gives 0x41, 0x42 and 0x43, which decode as "ABC".
    	byte[] baKeyword = new byte[s.length() / 2];
		  for (int i = 0; i < baKeyword.length; i++) {
			  int starti = i * 2;
			  int endi = (i * 2 + 2);
		   try {
		    // A pair that is not valid hex is logged and leaves its byte at 0, and the loop goes
		    // on with the next pair.
		    baKeyword[i] = (byte) (0xff & Integer.parseInt(
		      s.substring(starti, endi), 16));
		   } catch (Exception e) {
		    e.printStackTrace();
		   }
		  }
		  try {
		   // The whole byte array is decoded as UTF-8 at once, so a character spread over several
		   // hex pairs is rebuilt. The decoded text replaces s and is returned.
		   s = new String(baKeyword, "utf-8");
		  } catch (Exception e1) {
		   e1.printStackTrace();
		  }
		  return s;
    }
	    
}
