/*
 * Turns a list of chat message records into rows for a family chat screen. Each record's integer
 * type code picks a layout, and the row shows text, avatars, a QR image, approve and decline
 * buttons, or a voice bubble. getView first builds or reuses a row in one switch, then fills it in
 * a second switch on the same code. Voice rows share the MediaPlayer and current_playing_position
 * with playMusic and stopplay, which change that field and call notifyDataSetChanged so only the
 * row whose position matches animates. While audio plays, the proximity callback switches the
 * AudioManager mode, and decision, resend and redownload calls go to the family helper singletons,
 * which edit the shared list and database.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.helper.FamilyChatDBHelper;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.FamilyMessageHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.ChatMsgDBEntity;
import com.ralneza.jojo.ui.fragment.FamilyMemberManagerFagment;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The adapter registers itself as the sensor listener, so proximity readings reach onSensorChanged
 * only between registerSensorListener in playMusic and an unregister on completion or stop.
 */
public class V2ChatMsgViewAdapter extends BaseAdapter implements SensorEventListener {

    /**
     * Used for inflating, resource lookups and the apply-decision requests. The avatar click
     * handler casts it to FragmentActivity to run a fragment transaction, so avatar taps need an
     * activity of that type.
     */
    private Context ctx;

    /**
     * Held by reference: rows removed here (duplicate confirmations, handled applications) also
     * leave the caller's list, and the caller's additions appear after notifyDataSetChanged.
     */
    private List<ChatMsgDBEntity> coll;
    private LayoutInflater mInflater;

    //播放语音需要
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private int curent_status = 0;
    /**
     * Adapter position of the voice row now playing, or -1 when none. getView compares each voice
     * row's position to it to choose between the animated and the static icon.
     */
    private int current_playing_position=-1;
    /**
     * Its mode is switched between MODE_NORMAL and MODE_IN_CALL by the proximity callback and set
     * back to normal whenever playback ends or is stopped.
     */
    private AudioManager audioManager;

    private SensorManager mSensorManager;
    /**
     * The device's default proximity sensor; onSensorChanged treats a reading equal to its maximum
     * range as "far".
     */
    private Sensor mSensor ;

    /**
     * Only looks up services here; the sensor listener is registered later, when a voice message
     * starts playing.
     */
    public V2ChatMsgViewAdapter(Context context, List<ChatMsgDBEntity> coll) {

        this.ctx = context;
        this.coll = coll;
        mInflater = LayoutInflater.from(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //获取距离传感器
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

    }

    /**
     * Called at the start of every playMusic. The listener object is always this adapter.
     */
    private void registerSensorListener() {

        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    //注销注册器
    private void unRegisterSensorListener() {

        // Removes this adapter from every sensor it listens to, so one call undoes any number of
        // registrations.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public int getCount() {
        // The row count follows the shared list directly, so removals in click callbacks take
        // effect on the next notifyDataSetChanged.
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay tied to a record across the removals this
        // adapter makes.
        return position;
    }

    /**
     * Returns the record's raw type code (11, 12, 13, 14, 21, 22 or 100 in the branches below),
     * not a zero-based index.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMsgDBEntity entity = coll.get(position);

        return entity.getComMsgType();
    }

    /**
     * Builds a row in two passes. The first switch gets a ViewHolder for the type, either by
     * inflating the matching layout or by reading the holder stored on a recycled view under that
     * type's own tag key. The second switch binds data. Everything runs inside one try, so an
     * exception while binding (for example a non-numeric voice length) is printed and the partly
     * bound convertView is still returned.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {

            final ChatMsgDBEntity entity = coll.get(position);
            int itemType = entity.getComMsgType();

            // Stays null for type codes not listed, and the second switch then does nothing
            // either.
            ViewHolder viewHolder = null;

            switch (itemType) {
                case 22:
                    // Each type stores its holder under a different tag key. A recycled view built
                    // for another type has no holder under this key, so a fresh layout is inflated
                    // rather than reusing the wrong one.
                    if (convertView == null || (convertView != null && convertView.getTag(R.id.tag_msg_to) == null)) {
                        viewHolder = new ViewHolder();
                        // Inflated with a null parent, so layout attributes on the XML root are
                        // not applied and the row gets default params.
                        convertView = mInflater.inflate(R.layout.chat_myself_item, null);
                        viewHolder.img_avatar = (NetworkImageView) convertView
                                .findViewById(R.id.img_avatar);
                        viewHolder.tv_chat_name = (TextView) convertView
                                .findViewById(R.id.tv_chat_name);
                        viewHolder.tv_voice_time = (TextView) convertView
                                .findViewById(R.id.tv_voice_time);
                        viewHolder.img_message_tips = (ImageView) convertView
                                .findViewById(R.id.img_message_tips);
                        viewHolder.view_msg = convertView
                                .findViewById(R.id.view_msg);
                        viewHolder.img_playing = (ImageView) convertView
                                .findViewById(R.id.img_playing);
                        viewHolder.view_header = convertView.findViewById(R.id.view_header);
                        viewHolder.comMsgType = itemType;
                        // Only the views this layout has are looked up; the holder's other fields
                        // stay null for this type.
                        convertView.setTag(R.id.tag_msg_to, viewHolder);

                    } else {
                        viewHolder = (ViewHolder) convertView.getTag(R.id.tag_msg_to);
                    }

                    break;

                // Types 12 and 14 inflate the same layout but use separate tag keys, so a view
                // built for one is never reused for the other.
                case 12:
                    if (convertView == null || (convertView != null && convertView.getTag(R.id.tag_msg_sys_agree) == null)) {
                        viewHolder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.chat_system_notice, null);
                        viewHolder.img_avatar = (NetworkImageView) convertView
                                .findViewById(R.id.img_avatar);
                        viewHolder.tv_chat_name = (TextView) convertView
                                .findViewById(R.id.tv_chat_name);
                        viewHolder.tv_chat_first = (TextView) convertView
                                .findViewById(R.id.tv_chat_first);
                        viewHolder.view_header = convertView.findViewById(R.id.view_header);
                        viewHolder.comMsgType = itemType;
                        convertView.setTag(R.id.tag_msg_sys_agree, viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag(R.id.tag_msg_sys_agree);
                    }

                    break;

                case 21:
                    if (convertView == null || (convertView != null && convertView.getTag(R.id.tag_msg_come) == null)) {
                        viewHolder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.chat_received_item, null);
                        viewHolder.img_avatar = (NetworkImageView) convertView
                                .findViewById(R.id.img_avatar);

                        viewHolder.tv_chat_name = (TextView) convertView
                                .findViewById(R.id.tv_chat_name);
                        viewHolder.tv_voice_time = (TextView) convertView
                                .findViewById(R.id.tv_voice_time);
                        viewHolder.img_message_tips = (ImageView) convertView
                                .findViewById(R.id.img_message_tips);
                        viewHolder.view_msg = convertView
                                .findViewById(R.id.view_msg);
                        viewHolder.img_playing = (ImageView) convertView
                                .findViewById(R.id.img_playing);
                        viewHolder.view_header = convertView.findViewById(R.id.view_header);
                        viewHolder.comMsgType = itemType;

                        convertView.setTag(R.id.tag_msg_come, viewHolder);

                    } else {
                        viewHolder = (ViewHolder) convertView.getTag(R.id.tag_msg_come);
                    }

                    break;
                case 14:
                    if (convertView == null || (convertView != null && convertView.getTag(R.id.tag_msg_sys_notice) == null)) {
                        viewHolder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.chat_system_notice, null);
                        viewHolder.img_avatar = (NetworkImageView) convertView
                                .findViewById(R.id.img_avatar);
                        viewHolder.tv_chat_name = (TextView) convertView
                                .findViewById(R.id.tv_chat_name);
                        viewHolder.tv_chat_first = (TextView) convertView
                                .findViewById(R.id.tv_chat_first);
                        viewHolder.view_header = convertView.findViewById(R.id.view_header);

                        viewHolder.comMsgType = itemType;
                        convertView.setTag(R.id.tag_msg_sys_notice, viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag(R.id.tag_msg_sys_notice);
                    }

                    break;
                case 13:
                    // Only this type looks up the two decision buttons.
                    if (convertView == null || (convertView != null && convertView.getTag(R.id.tag_msg_sys_confirm) == null)) {
                        viewHolder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.chat_system_confirm, null);
                        viewHolder.img_avatar = (NetworkImageView) convertView
                                .findViewById(R.id.img_avatar);
                        viewHolder.tv_chat_name = (TextView) convertView
                                .findViewById(R.id.tv_chat_name);
                        viewHolder.tv_chat_first = (TextView) convertView
                                .findViewById(R.id.tv_chat_first);
                        viewHolder.btn_confirm_yes = (Button) convertView.findViewById(R.id.btn_confirm_yes);
                        viewHolder.btn_confirm_no = (Button) convertView.findViewById(R.id.btn_confirm_no);
                        viewHolder.view_header = convertView.findViewById(R.id.view_header);
                        viewHolder.comMsgType = itemType;
                        convertView.setTag(R.id.tag_msg_sys_confirm, viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag(R.id.tag_msg_sys_confirm);
                    }

                    break;
                case 11:
                    // Only this type looks up the QR image view.
                    if (convertView == null || (convertView != null && convertView.getTag(R.id.tag_msg_sys_first) == null)) {
                        viewHolder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.chat_system_first, null);
                        viewHolder.img_avatar = (NetworkImageView) convertView
                                .findViewById(R.id.img_avatar);
                        viewHolder.tv_chat_name = (TextView) convertView
                                .findViewById(R.id.tv_chat_name);
                        viewHolder.tv_chat_first = (TextView) convertView
                                .findViewById(R.id.tv_chat_first);
                        viewHolder.img_family_qr = (ImageView) convertView.findViewById(R.id.img_family_qr);
                        viewHolder.view_header = convertView.findViewById(R.id.view_header);
                        viewHolder.comMsgType = itemType;
                        convertView.setTag(R.id.tag_msg_sys_first, viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag(R.id.tag_msg_sys_first);
                    }


                    break;

                case 100:
                    // The time separator holder fills just tv_send_time and leaves comMsgType at
                    // its default -1.
                    if (convertView == null || (convertView != null && convertView.getTag(R.id.tag_msg_sys_time) == null)) {
                        viewHolder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.chat_splite_time, null);
                        viewHolder.tv_send_time = (TextView) convertView
                                .findViewById(R.id.tv_send_time);

                        convertView.setTag(R.id.tag_msg_sys_time, viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag(R.id.tag_msg_sys_time);
                    }


                    break;

                // Unlisted codes get no holder, and the recycled view, which may be null, is
                // returned unchanged.
                default:
                    break;
            }

            // Binds by the same code; each case uses only the holder fields that the matching
            // first-switch case filled.
            switch (itemType) {

                case 11:
                    viewHolder.tv_chat_name.setText(entity.getSender_name());
                    viewHolder.img_avatar.setDefaultImageResId(R.drawable.avatar_system);
                    viewHolder.img_avatar.setErrorImageResId(R.drawable.avatar_system);
                    // When the record carries no family id, the current family's id from
                    // FamilyHelper is encoded instead.
                    String familyid=entity.getFamilyID();
                    if(familyid==null){
                        familyid=FamilyHelper.getInstance().getFamilyInfo().getId();
                    }
                    // Renders the id as a 400 by 400 code image through Utils.Create2DCode, with
                    // two ARGB colors: opaque dark gray and fully transparent white.
                    viewHolder.img_family_qr.setImageBitmap(Utils.Create2DCode(0xff333333, 0x00ffffff, familyid,null, 400, 400));
                    viewHolder.tv_chat_first.setText(entity.getText());
                    break;

                case 13:
                    viewHolder.tv_chat_name.setText("系统消息");
                    //删除其他一样的确认申请
                    for (int i = position - 1; i >= 0; i--) {
                        // Scans every earlier row and removes those with the same id as this
                        // confirmation, so only the latest copy stays. Walking downward means
                        // removing index i never shifts the indices still to be checked. For
                        // example, with position 5 and a match at 3, index 3 is removed, the scan
                        // goes on at 2, and this row moves to 4.
                        String id = coll.get(i).getId();
                        if (entity.getId().equals(id)) {
                            coll.remove(i);
                            notifyDataSetChanged();
                        }
                    }
                    //显示申请
                    viewHolder.img_avatar.setDefaultImageResId(R.drawable.avatar_system);
                    viewHolder.img_avatar.setErrorImageResId(R.drawable.avatar_system);
                    // A non-empty verification text adds a second line with it; null or empty text
                    // shows only the request line.
                    if (entity.getText() != null && !entity.getText().equals("")) {
                        viewHolder.tv_chat_first.setText("用户“" + entity.getSender_name() + "”想要加入家庭圈\n验证信息：" + entity.getText());
                    } else {
                        viewHolder.tv_chat_first.setText("用户“" + entity.getSender_name() + "”想要加入家庭圈");
                    }

                    // Listeners are reassigned on every bind, so a recycled confirm row acts on
                    // the record it currently shows.
                    viewHolder.btn_confirm_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //发送确认
                            JojoApplication.getInstance().showToast("同意申请");
                            // The callbacks below remove this row's entity from coll. Both
                            // buttons on every row still write the same stored index field.
                            btn_position = position;

                            // Sends the apply id with "agree". The outcome arrives later through
                            // the callback, which captures this record object rather than its
                            // index.
                            FamilyHelper.getInstance().dealWithApply(entity.getApply_id(), "agree", new FamilyHelper.IBaseCallBack<Object>() {
                                @Override
                                public void onSuccess(BaseResult<Object> result) {
                                    // Removes the captured record from the list
                                    // (List.remove(Object) matches with equals), deletes its
                                    // stored copy by message id, then redraws.
                                    coll.remove(entity);
                                    //在数据库删除这条消息
                                    FamilyChatDBHelper.getInstance().DeleteMessageByID(entity.getId());

                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(int errorcode) {
                                    // Only error code 422 clears the request, with a toast saying
                                    // it was already handled or withdrawn. Any other code leaves
                                    // the row in place and shows nothing.
                                    switch (errorcode) {
                                        case 422:
                                            ChatMsgDBEntity entity1 = new ChatMsgDBEntity();
                                            coll.remove(entity);
                                            JojoApplication.getInstance().showToast("申请消息已经处理过或已经被取消");
                                            FamilyChatDBHelper.getInstance().DeleteMessageByID(entity.getId());
                                            notifyDataSetChanged();
                                            break;
                                        default:
                                            break;
                                    }

                                }
                            }, ctx);


                        }
                    });

                    // Mirrors the agree button with "disagree" and adds a success toast.
                    viewHolder.btn_confirm_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            JojoApplication.getInstance().showToast("拒绝申请");
                            btn_position = position;
                            FamilyHelper.getInstance().dealWithApply(entity.getApply_id(), "disagree", new FamilyHelper.IBaseCallBack<Object>() {
                                @Override
                                public void onSuccess(BaseResult<Object> result) {
                                    coll.remove(entity);
                                    JojoApplication.getInstance().showToast("拒绝申请成功");
                                    //在数据库删除这条消息
                                    FamilyChatDBHelper.getInstance().DeleteMessageByID(entity.getId());
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(int errorcode) {
                                    switch (errorcode) {
                                        case 422:
                                            coll.remove(entity);
                                            JojoApplication.getInstance().showToast("申请消息已经处理过或已经被取消");
                                            FamilyChatDBHelper.getInstance().DeleteMessageByID(entity.getId());
                                            notifyDataSetChanged();
                                            break;
                                        default:
                                            break;
                                    }

                                }
                            }, ctx);

                        }
                    });

                    break;

                case 14:
                    // System notice with a fixed title and the built-in system avatar as both
                    // placeholder and error image.
                    viewHolder.tv_chat_name.setText("系统消息");
                    viewHolder.img_avatar.setDefaultImageResId(R.drawable.avatar_system);
                    viewHolder.img_avatar.setErrorImageResId(R.drawable.avatar_system);
                    viewHolder.tv_chat_first.setText(entity.getText());
                    break;
                case 12:
                    // Same layout and avatar as type 14, but titled with the sender name.
                    viewHolder.tv_chat_name.setText(entity.getSender_name());
                    viewHolder.img_avatar.setDefaultImageResId(R.drawable.avatar_system);
                    viewHolder.img_avatar.setErrorImageResId(R.drawable.avatar_system);
                    viewHolder.tv_chat_first.setText(entity.getText());
                    break;

                case 100:
                    // Shows the record's text as the separator label.
                    viewHolder.tv_send_time.setText(entity.getText());

                    break;
                case 21:
                    viewHolder.tv_chat_name.setText(entity.getSender_name());
                    // The unread marker uses INVISIBLE rather than GONE, so the row keeps its
                    // space whether or not the message has been read.
                    if (entity.isReaded()) {

                        viewHolder.img_message_tips.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.img_message_tips.setVisibility(View.VISIBLE);
                    }

                    // Loads the avatar over the network from a URL built from the sender id. The
                    // default and error images set next decide what shows while loading or on
                    // failure.
                    String senderid = entity.getSender_id();
                    ImageLoader imageLoader = RequestImageManager.getImageLoader();
                    viewHolder.img_avatar.setImageUrl(FamilyHelper.getInstance().userAvatarUrlByID(senderid), imageLoader);

                    // Picks the fallback avatar by comparing the sender name with four fixed
                    // names; any other name, or a missing one, gets the generic avatar.
                    if (entity != null && entity.getSender_name() != null) {
                        if (entity.getSender_name().equals("爷爷")) {
                            viewHolder.img_avatar.setErrorImageResId(R.drawable.avatar_grandpa);
                            viewHolder.img_avatar.setDefaultImageResId(R.drawable.avatar_grandpa);
                        } else if (entity.getSender_name().equals("奶奶")) {
                            viewHolder.img_avatar.setErrorImageResId(R.drawable.avatar_grandma);
                            viewHolder.img_avatar.setDefaultImageResId(R.drawable.avatar_grandma);
                        } else if (entity.getSender_name().equals("爸爸")) {
                            viewHolder.img_avatar.setErrorImageResId(R.drawable.avatar_father);
                            viewHolder.img_avatar.setDefaultImageResId(R.drawable.avatar_father);
                        } else if (entity.getSender_name().equals("妈妈")) {
                            viewHolder.img_avatar.setErrorImageResId(R.drawable.avatar_mother);
                            viewHolder.img_avatar.setDefaultImageResId(R.drawable.avatar_mother);
                        } else {
                            viewHolder.img_avatar.setErrorImageResId(R.drawable.avatar_default_2);
                            viewHolder.img_avatar.setDefaultImageResId(R.drawable.avatar_default_2);
                        }
                    } else {
                        viewHolder.img_avatar.setErrorImageResId(R.drawable.avatar_default_2);
                        viewHolder.img_avatar.setDefaultImageResId(R.drawable.avatar_default_2);
                    }
                    //如果是jojo就换头像和气泡
                    viewHolder.view_msg.setBackgroundResource(R.drawable.btn_chat_received);
                    // The bubble background was reset just above because the row may be recycled
                    // from a special sender's message. If the sender id is in the list from
                    // getFamily_toy_list, the fallback avatar and bubble switch to the alternate
                    // set.
                    List<String> jojoList = FamilyHelper.getInstance().getFamily_toy_list();
                    for (int i = 0; i < jojoList.size(); i++) {
                        if (entity.getSender_id().equals(jojoList.get(i))) {
                            viewHolder.img_avatar.setErrorImageResId(R.drawable.avatar_jojo_4);
                            viewHolder.img_avatar.setDefaultImageResId(R.drawable.avatar_jojo_4);
                            viewHolder.view_msg.setBackgroundResource(R.drawable.btn_chat_jojo);
                        }
                    }

                    //修改语音图标长度
                    int msg_length = Integer.parseInt(entity.getVoice_len());
                    // Bubble width starts at 100 dp for a length of 1, grows 5 dp per unit of
                    // voice length and is capped at 190 dp. A length of 10 gives (10-1)*5+100 =
                    // 145 dp, and any length from 19 up gives 190 dp.
                    int ico_width = (msg_length - 1) * 5 + 100;
                    if (ico_width >= 190) {
                        ico_width = 190;
                    }
                    // Both dimensions go through applyDimension so they scale with screen density.
                    // At density 2.0, 145 dp becomes 290 px wide and the fixed 70 dp height
                    // becomes 140 px.
                    int ico_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ico_width, ctx.getResources().getDisplayMetrics());
                    int ico_piex = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, ctx.getResources().getDisplayMetrics());
                    viewHolder.view_msg.setLayoutParams(new LinearLayout.LayoutParams(ico_px, ico_piex));

                    // Only the row at current_playing_position runs the animation. The
                    // notifyDataSetChanged calls in playMusic and stopplay make every visible row
                    // check this again.
                    if (position == current_playing_position) {
                        viewHolder.img_playing.setBackgroundResource(R.drawable.animation_playvoice);
                        AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.img_playing.getBackground();
                        //start the "playing" animation
                        animationDrawable.start();
                    } else {
                        // A recycled row's background may not be an AnimationDrawable; the cast
                        // then throws, and the exception is printed and ignored.
                        try {
                            AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.img_playing.getBackground();
                            //  stop the animation
                            animationDrawable.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block always restores the static voice icon, whether the
                            // stop succeeded or the cast failed.
                            viewHolder.img_playing.setBackgroundResource(R.drawable.v2_family_ico_voicechat);
                        }
                    }

                    // Shows the length followed by a double-quote mark and clears any compound
                    // drawables a recycled view may carry.
                    viewHolder.tv_voice_time.setText(entity.getVoice_len() + " \"");
                    viewHolder.tv_voice_time.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            0, 0);

                    // A tap marks the message read in memory and in the database before playback,
                    // so the unread marker disappears at once.
                    viewHolder.view_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entity.setReaded(true);
                            FamilyChatDBHelper.getInstance().UpdateReadedByID(entity.getId(),true);
                            notifyDataSetChanged();

                            // A second tap on the playing row stops it. A tap on any other row
                            // starts that row, which also ends whatever was playing.
                            if (current_playing_position == position) {
                                stopplay();
                            } else {
                                //必须判断本地文件是否存在
                                File file=new File(entity.getVoice_local());
                                // Plays the local file when it exists. Otherwise it streams from
                                // the remote voice address and asks FamilyMessageHelper to
                                // download the message again.
                                if(file.exists()){
                                    playMusic(entity.getVoice_local(), position);
                                }else{
                                    playMusic(entity.getVoice(), position);
                                    FamilyMessageHelper.getInstance().reDownLoadMessage(entity);
                                }

                            }
                        }
                    });

                    // Tapping the header opens the member page for this sender.
                    viewHolder.view_header.setOnClickListener(getOnClickListener(entity.getSender_id()));

                    break;
                case 22:
                    viewHolder.tv_chat_name.setText(entity.getSender_name());
                    //设置旋转
                    RotateAnimation mFlipAnimation = new RotateAnimation(0, 360,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    // A linear, endlessly repeating two-second full turn around the view's center,
                    // used for the sending spinner below.
                    mFlipAnimation.setInterpolator(new LinearInterpolator());
                    mFlipAnimation.setDuration(2000);
                    mFlipAnimation.setFillAfter(true);
                    mFlipAnimation.setRepeatCount(Animation.INFINITE);

                    // Same name-based choice of fallback avatar as for received messages.
                    if (entity.getSender_name().equals("爷爷")) {
                        viewHolder.img_avatar.setErrorImageResId(R.drawable.avatar_grandpa);
                        viewHolder.img_avatar.setDefaultImageResId(R.drawable.avatar_grandpa);
                    } else if (entity.getSender_name().equals("奶奶")) {
                        viewHolder.img_avatar.setErrorImageResId(R.drawable.avatar_grandma);
                        viewHolder.img_avatar.setDefaultImageResId(R.drawable.avatar_grandma);
                    } else if (entity.getSender_name().equals("爸爸")) {
                        viewHolder.img_avatar.setErrorImageResId(R.drawable.avatar_father);
                        viewHolder.img_avatar.setDefaultImageResId(R.drawable.avatar_father);
                    } else if (entity.getSender_name().equals("妈妈")) {
                        viewHolder.img_avatar.setErrorImageResId(R.drawable.avatar_mother);
                        viewHolder.img_avatar.setDefaultImageResId(R.drawable.avatar_mother);
                    } else {
                        viewHolder.img_avatar.setErrorImageResId(R.drawable.avatar_default_2);
                        viewHolder.img_avatar.setDefaultImageResId(R.drawable.avatar_default_2);
                    }

                    //修改语音图标的长度
                    int length = Integer.parseInt(entity.getVoice_len());
                    // Same width rule as received voice rows: a length of 3 gives (3-1)*5+100 =
                    // 110 dp.
                    int width = (length - 1) * 5 + 100;
                    if (width >= 190) {
                        width = 190;
                    }
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, ctx.getResources().getDisplayMetrics());
                    int piex = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, ctx.getResources().getDisplayMetrics());
                    viewHolder.view_msg.setLayoutParams(new LinearLayout.LayoutParams(px, piex));

                    String sender_id = entity.getSender_id();
                    ImageLoader imageLoader2 = RequestImageManager.getImageLoader();
                    viewHolder.img_avatar.setImageUrl(FamilyHelper.getInstance().userAvatarUrlByID(sender_id), imageLoader2);
                    // Send status 0 shows the spinning sending icon, 1 hides the marker, and 2
                    // shows a failure icon that can be tapped to resend. Other values leave the
                    // marker as the recycled view had it.
                    if (entity.getSend_status() == 0) {//如果是正在发送，就显示转圈
                        viewHolder.img_message_tips.setVisibility(View.VISIBLE);
                        viewHolder.img_message_tips.setImageResource(R.drawable.tips_sending);
                        viewHolder.img_message_tips.startAnimation(mFlipAnimation);
                    } else if (entity.getSend_status() == 1) {
                        // Clearing the animation stops a recycled row from still spinning after
                        // showing a message that was being sent.
                        viewHolder.img_message_tips.clearAnimation();
                        viewHolder.img_message_tips.setVisibility(View.INVISIBLE);
                    } else if (entity.getSend_status() == 2) {
                        viewHolder.img_message_tips.clearAnimation();
                        viewHolder.img_message_tips.setImageResource(R.drawable.v2_family_btn_msgfailed);
                        viewHolder.img_message_tips.setVisibility(View.VISIBLE);
                        // Tapping the failure icon hands this record back to FamilyMessageHelper
                        // to send again, then redraws the list.
                        viewHolder.img_message_tips.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FamilyMessageHelper.getInstance().reSendMessage(entity);
                                notifyDataSetChanged();

                            }
                        });
                    }
                    viewHolder.tv_voice_time.setText(entity.getVoice_len() + " \"");
                    viewHolder.tv_voice_time.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            0, 0);


                    // Outgoing voice always plays from the local path, with no existence check or
                    // remote fallback, and leaves the read flag alone.
                    viewHolder.view_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //情况1：正在播放本条消息
                            if (current_playing_position == position) {
                                stopplay();
                            } else {
                                playMusic(entity.getVoice_local(), position);
                            }
                        }
                    });
                    //播放动画
                    if (position == current_playing_position) {

                        viewHolder.img_playing.setBackgroundResource(R.drawable.animation_playvoice_2);
                        AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.img_playing.getBackground();
                        //start the "playing" animation
                        animationDrawable.start();
                    } else {
                        //播放停止
                        try {

                                // Here the type is checked before the cast, so a static background
                                // skips the stop without an exception.
                                if(viewHolder.img_playing.getBackground() instanceof AnimationDrawable){
                                    AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.img_playing.getBackground();
                                    //  stop the animation
                                    animationDrawable.stop();
                                }


                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            viewHolder.img_playing.setBackgroundResource(R.drawable.v2_family_ico_voicechat_2);
                        }


                    }

                    // Same avatar-tap behavior as for received messages.
                    viewHolder.view_header.setOnClickListener(getOnClickListener(entity.getSender_id()));
                    break;

            }

            return convertView;
        } catch (Exception e) {
            // A failure while binding is only printed; the row still comes back from the final
            // return.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * One holder class serves every layout. Each branch fills just the fields its layout has, and
     * the rest stay null.
     */
    static class ViewHolder {
        public TextView tv_chat_name;
        public NetworkImageView img_avatar;
        public ImageView img_message_tips;
        public TextView tv_send_time;
        public View view_msg;
        public ImageView img_playing;
        public TextView tv_voice_time;
        public Button btn_confirm_yes;//同意按钮
        public Button btn_confirm_no;//拒绝按钮
        public ImageView img_family_qr;

        private View view_header;//头像栏

        /**
         * Set to the type the holder was built for; the time separator holder keeps -1.
         */
        public int comMsgType = -1;

        public TextView tv_chat_first;

    }

    private int btn_position;

    /**
     * Marks the row as playing and redraws first so its animation shows at once. Then it stops any
     * current sound, turns on proximity routing, reloads the shared player with the new source and
     * prepares it asynchronously; playback starts in onPrepared. name may be a local path or a
     * remote address.
     */
    private void playMusic(String name, int position) {
        try {
            // Set before anything can fail, so the tapped row animates even if loading fails; the
            // IOException path then clears it through stopplay.
            current_playing_position = position;
            notifyDataSetChanged();
           // Only a player that is actually playing is stopped. The reset below returns it to the
           // idle state in every case, which setDataSource requires.
           if(mMediaPlayer.isPlaying()){
               mMediaPlayer.stop();
           }



            //注册监听
            registerSensorListener();

            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(name);
            // Returns at once; the listener set just after starts playback when preparation
            // completes.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // mp is the same player, started only once it is prepared.
                    mp.start();

                }
            });

            // At the natural end the sensor is released, the audio mode returns to normal and no
            // row is marked as playing.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    //注销传感器
                    unRegisterSensorListener();
                    audioManager.setMode(AudioManager.MODE_NORMAL);

                    current_playing_position = -1;
                    notifyDataSetChanged();

                }
            });


        } catch (IOException e) {
            // A source that cannot be opened goes through stopplay, which releases and replaces
            // the player and clears the playing mark. Other exceptions are only printed.
            e.printStackTrace();
            stopplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full teardown, used for user stops, source errors and notifyStopPlay.
     */
    private void stopplay() {
        if(mMediaPlayer.isPlaying()){
            mMediaPlayer.stop();
        }
        // A released MediaPlayer cannot be reused, so a new instance replaces it for the next
        // playMusic.
        mMediaPlayer.release();
        mMediaPlayer = new MediaPlayer();
        unRegisterSensorListener();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // Clearing the position and redrawing turns every voice row back to its static icon.
        current_playing_position = -1;
        notifyDataSetChanged();
    }

    /**
     * Each call builds a new listener bound to one user id.
     */
    private View.OnClickListener getOnClickListener(final String userid) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an analytics event, then opens the member management fragment with the
                // arguments come=chat and userid. It replaces the main container and adds the
                // change to the back stack, so Back returns to the chat.
                MobclickAgent.onEvent(ctx, "family_ClickAvatar");

                Fragment fragment = new FamilyMemberManagerFagment();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                bundle.putString("come", "chat");
                bundle.putString("userid", userid);
                ((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.v2_main_container, fragment).commit();

            }
        };
        return listener;
    }

    /**
     * Lets the host end playback with the same teardown as a user stop.
     */
    public void notifyStopPlay() {

        stopplay();

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] holds the distance reading of a proximity sensor.
        float distance = event.values[0];

        // A reading equal to the sensor's maximum range counts as far; anything less counts as
        // near, which always selects in-call mode. With a maximum of 5.0, a reading of 5.0 is far
        // and 0.0 is near.
        if (distance == mSensor.getMaximumRange()) {//远离

            // When far, the handset setting from JojoConfig decides: true keeps in-call mode,
            // false returns to normal mode.
            if (JojoConfig.getInstance().isHandsetMode()) {

                //听筒模式
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }


        } else {//靠近

            //听筒模式
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }

    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
