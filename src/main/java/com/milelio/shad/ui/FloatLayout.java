/*
 * Implements a draggable floating button over a window, with drags clamped to its parent's bounds,
 * a snap to the nearer side edge on release, and short touches treated as clicks. Its inflated
 * child holds one icon that either spins as a loading indicator or shows an offline icon, and
 * switching to offline schedules countdown messages on ShadUI.handler. Messages appear in a
 * PopupWindow placed just above the button, only while rootView is set and PageStack's top
 * activity is alive, and each is dismissed after Config.messageShowDuration. onRelease cancels
 * pending countdowns and the spinner.
 */
package com.milelio.shad.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

//自定义可以移动的view
public class FloatLayout extends FrameLayout {

  /**
   * Set to 0 by showLoading and 1 by showCloud; showCloud returns early at 1, so repeated calls
   * neither reschedule countdowns nor reopen the popup.
   */
  int status = 0;

  public FloatLayout(@NonNull Context context) {
    super(context);

    // Screen-based bounds are only the starting values; each ACTION_DOWN replaces them with the
    // parent's measured size.
    maxWidth = ScreenUtils.getScreenWidth();
    //不包含状态栏高度，不包含底部虚拟键盘
    maxHeight = ScreenUtils.getScreenHeight() - BarUtils.getStatusBarHeight()
        - BarUtils.getNavBarHeight();

    setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    //view默认在窗口的五分之四处
    setY(maxHeight * 4 / 5f);
    // Must run before showLoading, showCloud or onRelease, since they use imageView and
    // rotateAnimator created here.
    setDefault();
    ShadUI.onShowFloat();
  }

  /**
   * Anchor window for showAtLocation; getRootView is overridden to return it, so extracted's null
   * check means no anchor has been given.
   */
  private ViewGroup rootView;

  @Override
  public ViewGroup getRootView() {
    return rootView;
  }

  public void setRootView(ViewGroup rootView) {
    this.rootView = rootView;
    // Without an anchor an open popup is dismissed at once.
    if (rootView == null) {
      hidePop();
    }
  }

  //可移动view的父容器宽高,默认0
  private int maxWidth = 0;
  private int maxHeight = 0;

  //自定义view的宽高
  private int viewWidth = 0;
  private int viewHeight = 0;

  //移动View时移动的距离
  private float lastX = 0;
  private float lastY = 0;

  float mX, mY;

  @Override
  public void setX(float x) {
    super.setX(x);
    mX = x;
  }

  @Override
  public void setY(float y) {
    super.setY(y);
    mY = y;
  }

  //计算自定义view的宽高
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Cached sizes feed the drag clamping and the edge snap in onTouchEvent.
    viewWidth = getWidth();
    viewHeight = getHeight();
    super.onLayout(changed, left, top, right, bottom);
  }

  private long touchDownTimestamp = 0;

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    //判断是move事件还是up事件
    switch (event.getAction()) {
      case MotionEvent.ACTION_MOVE:
        // The popup is placed relative to the old position, so any drag closes it.
        hidePop();
        // Raw screen coordinates are used because the view itself moves; view-relative coordinates
        // would shift with every step.
        float dx = event.getRawX() - lastX;
        float dy = event.getRawY() - lastY;

        float nextX = getX() + dx;
        float nextY = getY() + dy;

        //防止移动出虚拟键盘和状态栏之外，
        if (nextX < 0) {
          nextX = 0;
        } else if (viewWidth + nextX > maxWidth) {
          nextX = (maxWidth - viewWidth) * 1.0f;
        }
        if (nextY < 0) {
          nextY = 0;
        } else if (viewHeight + nextY > maxHeight) {
          nextY = (maxHeight - viewHeight) * 1.0f;
        }
        setY(nextY);
        setX(nextX);

        lastX = event.getRawX();
        lastY = event.getRawY();
        break;
      case MotionEvent.ACTION_UP:
        //划左划右
        if (getX() + viewWidth / 2f > maxWidth / 2f) {
          animate().setInterpolator(new DecelerateInterpolator()).setDuration(200)
              .xBy(maxWidth - viewWidth - getX()).start();
        } else {
          animate().setInterpolator(new DecelerateInterpolator()).setDuration(200).x(0).start();
        }

        // Counts as a click if released within 200 ms of ACTION_DOWN, however far it moved; the
        // edge snap still runs.
        if (System.currentTimeMillis() - touchDownTimestamp < 200) {
          performClick();
        }

        break;
      case MotionEvent.ACTION_DOWN:
        clearAnimation();
        // 记录手指按下的位置
        lastX = event.getRawX();
        lastY = event.getRawY();
        //其父组件宽高可能不是默认全屏
        ViewParent parent = this.getParent();
        // Bounds come from the parent so clamping and snapping fit a container that is not full
        // screen; a parent not yet laid out yields 0.
        if (parent != null && parent instanceof View) {
          View parentView = (View) parent;
          maxWidth = parentView.getWidth();
          maxHeight = parentView.getHeight();
        }
        touchDownTimestamp = System.currentTimeMillis();
        break;
    }
    // 触摸后消耗点击事件后，不再继承触发
    return true;
  }

  private PopupWindow popupWindow;

  /**
   * One shared instance lets setMessage remove and repost it, restarting the dismiss timer on each
   * new message.
   */
  private Runnable runnable = () -> hidePop();

  private void hidePop() {
    if (popupWindow != null) {
      popupWindow.dismiss();
      popupWindow = null;
    }
  }

  public void showMessage(String s) {
    extracted(s, false);
  }

  /**
   * When no anchor or live activity exists, the message is retried once after 500 ms; a second
   * failure drops it.
   */
  private void extracted(String s, boolean retry) {
    Activity activity = PageStack.getPageStack().topActivity;
    if (this.getRootView() == null || activity == null || activity.isDestroyed()
        || activity.isFinishing()) {
      if (!retry) {
        //稍后重试一次
        ShadUI.handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            extracted(s, true);
          }
        }, 500);

      }
      return;
    }
    if (popupWindow == null) {
      showPopup();
    }

    // Updates the text and restarts the auto-dismiss timer whether the popup is new or already
    // open.
    setMessage(s);
  }

  public void setMessage(String s) {
    if (popupWindow != null) {
      View contentView = popupWindow.getContentView();
      TextView viewById = contentView.findViewById(R.id.max_shad_ui_pop_title);
      viewById.setText(s);
      ShadUI.handler.removeCallbacks(runnable);
      ShadUI.handler.postDelayed(runnable, Config.messageShowDuration);
    }
  }

  private void showPopup() {
    Log.e(this.getClass().getSimpleName(), "offline tips");
    if (this.rootView == null) {
      return;
    }
    // With a popup already open this call only dismisses it; showCloud's layout callback then
    // calls showMessage, which finds popupWindow null and opens a fresh one.
    if (popupWindow != null) {
      hidePop();
    } else {
      View popupView = View.inflate(PageStack.getPageStack().topActivity,
          R.layout.max_layout_offline_tips_pop, null);

      popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      popupWindow.setContentView(popupView);
      // Mode 1 is PopupWindow.INPUT_METHOD_NEEDED.
      popupWindow.setInputMethodMode(1);
      //测量view的高度
      int measuredHeight = SizeUtils.getMeasuredHeight(popupView);
      popupWindow.showAtLocation(this.rootView, Gravity.NO_GRAVITY, (int) getX(),
          (int) (getY() - measuredHeight) - SizeUtils.dp2px(4));
      popupWindow.setOnDismissListener(() -> popupWindow.dismiss());
      ShadUI.handler.postDelayed(runnable, Config.messageShowDuration);
    }
  }

  /**
   * Each countdown fires that many minutes before the limit, e.g. a 60-minute limit posts at 30,
   * 50, 55, 59 and 60 minutes; a delay that comes out negative is treated by Handler as zero and
   * runs at once.
   */
  private void delayMessage() {
    ShadUI.handler.postDelayed(countdownMax, Config.useOfflineModeTimeLimit);
    ShadUI.handler.postDelayed(countdown1Minutes, Config.useOfflineModeTimeLimit - 1 * 60 * 1000);
    ShadUI.handler.postDelayed(countdown5Minutes, Config.useOfflineModeTimeLimit - 5 * 60 * 1000);
    ShadUI.handler.postDelayed(countdown10Minutes, Config.useOfflineModeTimeLimit - 10 * 60 * 1000);
    ShadUI.handler.postDelayed(countdown30Minutes, Config.useOfflineModeTimeLimit - 30 * 60 * 1000);
  }

  /**
   * Called before delayMessage and on loading or release, so at most one set of countdowns stays
   * pending.
   */
  private void removeMessage() {
    ShadUI.handler.removeCallbacks(countdownMax);
    ShadUI.handler.removeCallbacks(countdown1Minutes);
    ShadUI.handler.removeCallbacks(countdown5Minutes);
    ShadUI.handler.removeCallbacks(countdown10Minutes);
    ShadUI.handler.removeCallbacks(countdown30Minutes);
  }

  /**
   * ${xxx} in the configured text is replaced by the minutes remaining.
   */
  private Runnable countdown30Minutes =
      () -> showMessage(Config.offlineDurationMsg.replace("${xxx}", "30"));
  private Runnable countdown10Minutes =
      () -> showMessage(Config.offlineDurationMsg.replace("${xxx}", "10"));
  private Runnable countdown5Minutes =
      () -> showMessage(Config.offlineDurationMsg.replace("${xxx}", "5"));
  private Runnable countdown1Minutes =
      () -> showMessage(Config.offlineDurationMsg.replace("${xxx}", "1"));
  private Runnable countdownMax =
      () -> showMessage(Config.offlineMaxDurationMsg);

  private android.animation.ValueAnimator rotateAnimator;

  private ImageView imageView;

  private void setDefault() {
    View childView = View.inflate(this.getContext(), R.layout.max_layout_float, null);
    addView(childView, new LayoutParams(SizeUtils.dp2px(76), SizeUtils.dp2px(76)));
    imageView = childView.findViewById(R.id.shad_float_image);

    // One full turn every 2 seconds, repeated until cancelled by showCloud or onRelease.
    rotateAnimator = ValueAnimator.ofFloat(0, 360);
    rotateAnimator.setDuration(2000); // 动画持续时间 2 秒
    rotateAnimator.setRepeatCount(ValueAnimator.INFINITE); // 设置重复次数为无限循环
    rotateAnimator.setInterpolator(new LinearInterpolator()); // 设置插值器为匀速线性插值器
    rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(@NonNull ValueAnimator animation) {
        float rotationAngle = (float) animation.getAnimatedValue();
        imageView.setRotation(rotationAngle); // 设置 ImageView 的旋转角度
      }
    });
    //取消动画后恢复initstate
    rotateAnimator.addListener(new ValueAnimator.AnimatorListener() {
      @Override
      public void onAnimationStart(@NonNull Animator animation) {
      }

      @Override
      public void onAnimationEnd(@NonNull Animator animation) {
      }

      @Override
      public void onAnimationCancel(@NonNull Animator animation) {
        // Cancelling leaves the icon at its last angle, so it is reset upright here.
        imageView.setRotation(0);
      }

      @Override
      public void onAnimationRepeat(@NonNull Animator animation) {
      }
    });
  }

  //显示转圈
  public void showLoading() {
    // Shrinks the icon to 14 dp, starts spinning and drops any pending offline countdowns.
    status = 0;
    if (imageView != null) {
      imageView.setImageDrawable(
          getResources().getDrawable(R.mipmap.max_ui_shad_float_bt_loading));
      LayoutParams layoutParams = new LayoutParams(SizeUtils.dp2px(14), SizeUtils.dp2px(14));
      layoutParams.gravity = (Gravity.CENTER_HORIZONTAL);
      layoutParams.topMargin = SizeUtils.dp2px(20);
      imageView.setLayoutParams(layoutParams);
      rotateAnimator.start();

      removeMessage();
    }
  }

  public void showCloud() {
    if (status == 1) {
      return;
    }
    status = 1;
    //显示离线图标
    if (imageView != null) {

      LayoutParams layoutParams = new LayoutParams(SizeUtils.dp2px(26), SizeUtils.dp2px(14));
      layoutParams.gravity = (Gravity.CENTER_HORIZONTAL);
      layoutParams.topMargin = SizeUtils.dp2px(22);
      imageView.setLayoutParams(layoutParams);

      imageView.setImageDrawable(getResources().getDrawable(R.mipmap.max_shad_float_offline));
      rotateAnimator.cancel();
      // Waits for the layout pass after the new icon size so the popup is placed against the
      // updated layout; the listener removes itself to run once.
      imageView.getViewTreeObserver()
          .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              showPopup();
              // The limit is shown in hours, e.g. 5400000 ms gives 5400000 / 60 / 60 / 1000 = 1.5,
              // formatted "1.5".
              showMessage(Config.enableOfflineModeMessage.replace("${xxx}", String.valueOf(Config.useOfflineModeTimeLimit * 1.0f / 60 / 60 / 1000)));
            }
          });

      removeMessage();

      delayMessage();
    }
  }

  /**
   * Stops countdowns and the spinner and drops its listeners; the rotation listeners no longer run
   * afterwards.
   */
  public void onRelease() {
    removeMessage();
    if (rotateAnimator != null) {
      rotateAnimator.cancel();
      rotateAnimator.removeAllUpdateListeners();
      rotateAnimator.removeAllListeners();
    }
  }
}
