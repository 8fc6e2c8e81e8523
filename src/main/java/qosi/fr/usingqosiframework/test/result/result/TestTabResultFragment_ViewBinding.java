/*
 * Binds the result fragment's views, share click handler and string resources from an inflated
 * layout, and later releases the view part on unbind. The constructor runs on the UI thread with
 * the fragment's root view. Every view lookup is required, so construction throws, naming the
 * field in the message, if the layout lacks a listed id or holds a view of another type. unbind
 * releases view references and the share listener but leaves the string fields set, and it may run
 * only once per instance.
 */
package qosi.fr.usingqosiframework.test.result.result;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jackandphantom.circularprogressbar.CircleProgressbar;

import qosi.fr.usingqosiframework.R;

public class TestTabResultFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null value afterwards marks the binding as cleared.
   */
  private TestTabResultFragment target;

  /**
   * Kept apart from the fragment's mShareBtn field so unbind can still detach the click listener
   * after that field is nulled.
   */
  private View mShareBtnView;

  @UiThread
  public TestTabResultFragment_ViewBinding(final TestTabResultFragment target, View source) {
    this.target = target;

    target.googleMapResultFrameLayout = Utils.findRequiredViewAsType(source, R.id.id_google_map_result_container, "field 'googleMapResultFrameLayout'", FrameLayout.class);
    target.mLatencyDelayTv = Utils.findRequiredViewAsType(source, R.id.id_test_result_icon_tv_1, "field 'mLatencyDelayTv'", TextView.class);
    target.mDlBitrateTv = Utils.findRequiredViewAsType(source, R.id.id_test_result_icon_tv_2, "field 'mDlBitrateTv'", TextView.class);
    target.mUlBitrateTv = Utils.findRequiredViewAsType(source, R.id.id_test_result_icon_tv_3, "field 'mUlBitrateTv'", TextView.class);
    target.mYoutubeDelayTv = Utils.findRequiredViewAsType(source, R.id.id_test_result_icon_tv_4, "field 'mYoutubeDelayTv'", TextView.class);
    target.mWebDelayTv = Utils.findRequiredViewAsType(source, R.id.id_test_result_icon_tv_5, "field 'mWebDelayTv'", TextView.class);
    target.mScoreOrDownloadTv = Utils.findRequiredViewAsType(source, R.id.id_test_result_value_1, "field 'mScoreOrDownloadTv'", TextView.class);
    target.mUploadTv = Utils.findRequiredViewAsType(source, R.id.id_test_result_value_2, "field 'mUploadTv'", TextView.class);
    target.mValue1Pb = Utils.findRequiredViewAsType(source, R.id.id_value_1_progress_bar, "field 'mValue1Pb'", CircleProgressbar.class);
    target.mValue2Pb = Utils.findRequiredViewAsType(source, R.id.id_value_2_progress_bar, "field 'mValue2Pb'", CircleProgressbar.class);
    View view;
    // Looked up as a plain View because one view serves both the mShareBtn field and the click
    // handler; castView then checks that it is an ImageView.
    view = Utils.findRequiredView(source, R.id.id_share_test_result, "field 'mShareBtn' and method 'shareTestResult'");
    target.mShareBtn = Utils.castView(view, R.id.id_share_test_result, "field 'mShareBtn'", ImageView.class);
    mShareBtnView = view;
    // The debouncing listener drops further taps until the first click has been handled on the
    // main thread, so a quick burst of taps shares the result once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareTestResult();
      }
    });
    target.mRootView = Utils.findRequiredView(source, R.id.constraintLayout_test_result, "field 'mRootView'");
    target.mDetailTechno = Utils.findRequiredViewAsType(source, R.id.id_test_result_mini_techno, "field 'mDetailTechno'", ImageView.class);
    target.mDetailTechnoTv = Utils.findRequiredViewAsType(source, R.id.id_test_result_mini_techno_tv, "field 'mDetailTechnoTv'", TextView.class);
    target.mDetailUsage = Utils.findRequiredViewAsType(source, R.id.id_test_result_mini_usage, "field 'mDetailUsage'", ImageView.class);
    target.mDetailLocation = Utils.findRequiredViewAsType(source, R.id.id_test_result_mini_location, "field 'mDetailLocation'", TextView.class);
    target.mDetailDate = Utils.findRequiredViewAsType(source, R.id.id_test_result_mini_date, "field 'mDetailDate'", TextView.class);
    target.mDetailHour = Utils.findRequiredViewAsType(source, R.id.id_test_result_mini_time, "field 'mDetailHour'", TextView.class);
    // Collects the same four text views already bound to mDlBitrateTv, mUlBitrateTv,
    // mYoutubeDelayTv and mWebDelayTv, in that order, so the fragment can act on them as a group.
    // Each lookup is required, so the null filter removes nothing here.
    target.mOptionalIconViews = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.id_test_result_icon_tv_2, "field 'mOptionalIconViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.id_test_result_icon_tv_3, "field 'mOptionalIconViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.id_test_result_icon_tv_4, "field 'mOptionalIconViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.id_test_result_icon_tv_5, "field 'mOptionalIconViews'", TextView.class));

    // Strings are resolved once at bind time from the view's context, so they follow that
    // context's configuration at the moment of binding.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mShareFullStr = res.getString(R.string.test_result_share_msg_full);
    target.mShareSpeedStr = res.getString(R.string.test_result_share_msg_speed);
    target.mAppName = res.getString(R.string.share_app_text);
    target.mPoints = res.getString(R.string.test_result_points);
    target.restartTestMsg = res.getString(R.string.restart_testmsg);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestTabResultFragment target = this.target;
    // A second unbind throws here because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.googleMapResultFrameLayout = null;
    target.mLatencyDelayTv = null;
    target.mDlBitrateTv = null;
    target.mUlBitrateTv = null;
    target.mYoutubeDelayTv = null;
    target.mWebDelayTv = null;
    target.mScoreOrDownloadTv = null;
    target.mUploadTv = null;
    target.mValue1Pb = null;
    target.mValue2Pb = null;
    target.mShareBtn = null;
    target.mRootView = null;
    target.mDetailTechno = null;
    target.mDetailTechnoTv = null;
    target.mDetailUsage = null;
    target.mDetailLocation = null;
    target.mDetailDate = null;
    target.mDetailHour = null;
    target.mOptionalIconViews = null;

    // Removing the listener stops a late click from calling shareTestResult on a fragment whose
    // views are gone.
    mShareBtnView.setOnClickListener(null);
    mShareBtnView = null;
  }
}
