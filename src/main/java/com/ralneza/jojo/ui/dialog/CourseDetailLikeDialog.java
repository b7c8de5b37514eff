/*
 * Builds a dialog pinned to the bottom of the screen that shows a course's approval percentage and
 * its like and dislike counts, and sends the user's vote through V3FMHelper. onCreate binds the
 * views and calls showData, which builds the title and turns the buttons on or off from the
 * course's status and praise flag. A like click sends the vote at once. A dislike click only shows
 * the comment area and relabels the close button; the dislike vote and any typed comment are sent
 * when that button is pressed. setCoursePraiseRecord records the vote directly when there was no
 * earlier vote, or cancels the earlier vote first and then records the new one; after success it
 * updates counts on the shared Course and redraws through showData.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Course;
import com.brinovel.JoJoStory.R;

/**
 * Click handling is routed through this class's own onClick; the external listeners set below are
 * extra callbacks, not replacements.
 */
public class CourseDetailLikeDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView tv_title;
    private Button tv_like;
    private Button tv_dislike;
    private Button btn_shutdown;
    private TextView et_comment;
    private TextView tv_tips;
    private View view_comment;
    private View.OnClickListener likeClickListener;
    private View.OnClickListener dislikeClickListener;
    private View.OnClickListener cancelClickListener;

    /**
     * Remembers whether the last button pressed was dislike, so the close button knows whether to
     * send a pending dislike.
     */
    private boolean isDisLike = false;
    private String title;
    private String str_tips;
    private Course mCourse;
    private int action; // 响应的状态。-1为取消，1为选中
    private int flag; // 赞或踩的标志位: 1：赞， -1：踩

    /**
     * The course is kept by reference, and successful votes change its counts and flag in place,
     * so the caller's object sees the update.
     */
    public CourseDetailLikeDialog(Course course, Context context) {
        super(context, R.style.Theme_CustomDialog);
        mContext = context;
        mCourse = course;
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_support);
        View view=findViewById(R.id.root);
        int width=mContext.getResources().getDisplayMetrics().widthPixels;
        // Forces the root view to the full display width in pixels, so the bottom-anchored dialog
        // spans the screen.
        view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        view_comment = (View) findViewById(R.id.view_comment);
        et_comment = (TextView) findViewById(R.id.et_comment);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_like = (Button) findViewById(R.id.tv_like);
        tv_dislike = (Button) findViewById(R.id.tv_dislike);
        btn_shutdown = (Button) findViewById(R.id.btn_shutdown);
        tv_tips = (TextView) findViewById(R.id.tv_tips);

        btn_shutdown.setOnClickListener(this);
        tv_like.setOnClickListener(this);
        tv_dislike.setOnClickListener(this);

        // Must run after all views are bound, because showData writes to them directly.
        showData();

    }

    /**
     * Does nothing when the course is null, leaving the layout's default texts and button states.
     */
    private void showData() {
        if (mCourse != null) {

            // This local title hides the field set by setDialogTitle, so text stored there is not
            // used here.
            String title = mContext.getResources().getString(
                    R.string.course_detial_support_dialog_title);
            int goodPercent = 0;
            // Guards against dividing by zero when there are no votes; the result is truncated,
            // not rounded. Example: 2 good and 1 bad gives 2/3*100 = 66.66, shown as "66%".
            if (mCourse.getGoodNum() + mCourse.getBadNum() > 0)
                goodPercent = (int) ((float) (mCourse.getGoodNum())
                        / (mCourse.getGoodNum() + mCourse.getBadNum()) * 100);
            String like_percent = goodPercent + "%";
            title = String.format(title, like_percent);
            tv_title.setText(Html.fromHtml(title));

            // The text is read back after Html.fromHtml, so span offsets count visible characters
            // rather than HTML tags. Building the builder from a plain string drops any styling
            // that came from the markup.
            String titleText = tv_title.getText().toString();
            SpannableStringBuilder builder = new SpannableStringBuilder(titleText);
            // textView设置部分文字颜色
            ForegroundColorSpan redSpan = new ForegroundColorSpan(mContext
                    .getResources().getColor(R.color.common_content_hint_significant_color));
            ForegroundColorSpan whiteSpan = new ForegroundColorSpan(mContext
                    .getResources().getColor(R.color.common_content_secondary_color));

            // The last seven characters take the secondary color and everything before them takes
            // the significant color.
            builder.setSpan(redSpan, 0, titleText.length() - 7,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(whiteSpan, titleText.length() - 7, titleText.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            tv_title.setText(builder);

            tv_like.setText("赞(" + mCourse.getGoodNum() + ")");
            tv_dislike.setText("踩(" + mCourse.getBadNum() + ")");
            // Status 1 allows voting. The button for the vote already cast is disabled so that
            // vote can't be cast again, and the other button stays enabled so the user can switch.
            if (mCourse.getStatus() == 1) {
                if (mCourse.getPraiseFlag() == -1) {
                    tv_tips.setText(mContext.getResources().getString(
                            R.string.course_detial_support_dialog_tips_2));
                    // Both voted branches use the same fixed opaque ARGB color for the tip.
                    tv_tips.setTextColor(0xff00883d);
                    tv_like.setEnabled(true);
                    tv_dislike.setEnabled(false);
                } else if (mCourse.getPraiseFlag() == 1) {
                    tv_tips.setTextColor(0xff00883d);
                    tv_tips.setText(mContext.getResources().getString(
                            R.string.course_detial_support_dialog_tips_2));
                    tv_like.setEnabled(false);
                    tv_dislike.setEnabled(true);
                } else {
                    tv_tips.setText(mContext.getResources().getString(
                            R.string.course_detial_support_dialog_tips_3));
                    tv_like.setEnabled(true);
                    tv_dislike.setEnabled(true);
                }
            } else {
                // With any status other than 1, both buttons are disabled.
                tv_tips.setText(mContext.getResources().getString(
                        R.string.course_detial_support_dialog_tips));
                tv_like.setEnabled(false);
                tv_dislike.setEnabled(false);
            }
        }

    }

    /**
     * When called before onCreate the value is only stored. Once views exist, showData replaces
     * this text whenever it runs with a non-null course.
     */
    public void setDialogTitle(String title) {
        this.title = title;
        if (tv_title != null)
            tv_title.setText(title);
    }

    public void setDialogTips(String tips) {
        str_tips = tips;
        if (tv_tips != null)
            tv_tips.setText(str_tips);
    }

    public void setShutDownClickListener(View.OnClickListener l) {
        cancelClickListener = l;
    }

    public void setOnLikeClickListener(View.OnClickListener l) {
        likeClickListener = l;
    }

    public void setDisLikeClickListener(View.OnClickListener l) {
        dislikeClickListener = l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shutdown:
                // The dialog closes before the pending dislike is sent. The request callbacks
                // still update the course and redraw the views of the closed dialog.
                dismiss();
                if (isDisLike) {
                    setCoursePraiseRecord(-1);
                }
                if (cancelClickListener != null)
                    cancelClickListener.onClick(v);
                break;
            case R.id.tv_like:
                // Clearing the flag means a later close sends nothing extra, because the like is
                // already submitted below.
                isDisLike = false;
                btn_shutdown.setText("关闭");
                view_comment.setVisibility(View.GONE);
                if (likeClickListener != null)
                    likeClickListener.onClick(v);
                // The external listener runs before the request starts, so it sees the course in
                // its state before the vote.
                setCoursePraiseRecord(1);
                break;
            case R.id.tv_dislike:
                // No request here: the dislike waits for the close button so the user can type a
                // comment first.
                isDisLike = true;
                btn_shutdown.setText("确认");
                view_comment.setVisibility(View.VISIBLE);
                if (dislikeClickListener != null)
                    dislikeClickListener.onClick(v);
                break;
        }
    }


    /**
     * 设置赞、踩的状态记录
     */
    private void setCoursePraiseRecord(int newFlag) {
        // Nothing is sent when the course is null.
        if (mCourse != null) {
            // Stored in a field because the success callbacks read flag rather than the parameter.
            // A later call changes which branch an earlier pending callback takes.
            flag = newFlag;
            final int lastFlag = mCourse.getPraiseFlag();

            // 若当前flag是0，直接上传，更新本地数据
            if (lastFlag == 0) {
                action = 1;
                final LoadingDialog dialog = LoadingDialog.createDialog(mContext);
                dialog.show();
                V3FMHelper.getInstance().setCoursePraiseRecord(mCourse.getId(),
                        flag, action, new V3FMHelper.IBaseListener<Object>() {
                            @Override
                            public void onFailure(int errorcode) {
                                dialog.dismiss();
                                JojoApplication.getInstance().showToast("点赞失败，请稍后再试");
                            }

                            @Override
                            public void onSuccess(BaseResult<Object> result) {
                                dialog.dismiss();
                                // This branches on the field flag set above, not on a captured
                                // parameter. With no earlier vote, only the new vote's count
                                // changes.
                                if (flag == -1) {
                                    mCourse.setBadNum(mCourse.getBadNum() + 1);
                                    mCourse.setPraiseFlag(-1);
                                    // The comment is read from the view when the request succeeds,
                                    // not when dislike was clicked, and it is sent only if it
                                    // isn't empty.
                                    if (!Utils.isEmpty(et_comment
                                            .getText().toString()))
                                        setComment(mCourse.getId(), et_comment
                                                .getText().toString());
                                } else {
                                    mCourse.setGoodNum(mCourse.getGoodNum() + 1);
                                    mCourse.setPraiseFlag(1);
                                }
                                showData();
                            }
                        }, mContext);
            } else {
                // 若上次flag不为0，先取消上次的赞或踩，再重新提交
                action = -1;
                // Step one sends the earlier flag with action -1. Step two runs only from its
                // success callback, so the two requests never overlap.
                V3FMHelper.getInstance().setCoursePraiseRecord(mCourse.getId(),
                        lastFlag, action, new V3FMHelper.IBaseListener<Object>() {

                            @Override
                            public void onFailure(int errorcode) {
                                JojoApplication.getInstance().showToast("点赞失败，请稍后再试");
                            }

                            @Override
                            public void onSuccess(BaseResult<Object> result) {
                                // If this second request fails, the earlier vote has already been
                                // cancelled remotely while the local course still holds the
                                // earlier flag and counts.
                                action = 1;
                                V3FMHelper.getInstance().setCoursePraiseRecord(
                                        mCourse.getId(), flag, action, new V3FMHelper.IBaseListener<Object>() {

                                            @Override
                                            public void onFailure(int errorcode) {
                                                JojoApplication.getInstance()
                                                        .showToast("点赞失败，请稍后再试");
                                            }

                                            @Override
                                            public void onSuccess(BaseResult<Object> result) {
                                                if (flag == -1) {
                                                    mCourse.setBadNum(mCourse.getBadNum() + 1);
                                                    // Clamps the count at zero. Example: goodNum 0 stays
                                                    // 0 instead of becoming -1; goodNum 1 becomes 0
                                                    // either way.
                                                    if ((mCourse.getGoodNum() - 1) <= 0) {
                                                        mCourse.setGoodNum(0);
                                                    } else {
                                                        mCourse.setGoodNum(mCourse.getGoodNum() - 1);
                                                    }
                                                    mCourse.setPraiseFlag(-1);
                                                    if (!Utils.isEmpty(et_comment
                                                            .getText().toString()))
                                                        setComment(mCourse.getId(), et_comment
                                                                .getText().toString());
                                                } else {
                                                    mCourse.setGoodNum(mCourse.getGoodNum() + 1);
                                                    if ((mCourse.getBadNum() - 1) <= 0) {
                                                        mCourse.setBadNum(0);
                                                    } else {
                                                        mCourse.setBadNum(mCourse.getBadNum() - 1);
                                                    }
                                                    mCourse.setPraiseFlag(1);
                                                }
                                                // Redraws the title, counts and button states from
                                                // the updated course; on failure nothing is redrawn.
                                                showData();
                                            }
                                        }, mContext);
                            }
                        }, mContext);

            }
        }
    }

    /**
     * 上传评论
     */
    private void setComment(int id, String comment) {

        // Passes the dialog itself as the context here, unlike the vote requests, which pass
        // mContext. Success does nothing, and failure only shows a toast.
        V3FMHelper.getInstance().setCourseComment(id, comment, new V3FMHelper.IBaseListener<Object>() {

            @Override
            public void onFailure(int errorcode) {
                JojoApplication.getInstance().showToast("上传评论失败");
            }

            @Override
            public void onSuccess(BaseResult<Object> result) {

            }
        }, this);
    }

}
