/*
 * Changes how the captcha base class shows its loading indicator and verification dialog. showDA
 * delays the animated loading dialog by 500 ms, and hideDA cancels that pending show, closes the
 * dialog and may show a stored message as a toast. verifyInner makes the verification dialog
 * non-cancellable through reflection. Instances come only from Companion.create, which sets the
 * activity before anything reads it. pendingToast and showScheduled carry state between these
 * overrides.
 */
package com.pelrizo.gameshell.common.captcha;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import cn.tongdun.captchalib.BaseCaptcha;
import cn.tongdun.captchalib.track.FlowTrack;
import cn.tongdun.captchalib.view.AnimationDialog;
import cn.tongdun.captchalib.view.TDDialog;

import com.pelrizo.support.utils.utils.DensityUtils;
import com.pelrizo.support.utils.utils.LifecycleUtils;

import java.lang.reflect.Field;

/**
 * This is different from BaseCaptcha in that:
 * 1. The loading window will not popup instantly.
 * 2. A message passed to setMessageAndVerify is shown as a toast near the screen bottom when the verification view appears.
 * 3. The verification dialog cannot be cancelled.
 */
public final class CaptchaView extends BaseCaptcha {
    public static final class Companion {
        private Companion() {}

        /**
         * The marker argument is ignored; this constructor only chains to the private one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A captcha shown in the given activity.
         */
        public final CaptchaView create(Activity activity) {
            // mActivity must be set here, because the lazy loading dialog reads it when first
            // built.
            CaptchaView captchaView = new CaptchaView();
            captchaView.mActivity = activity;
            return captchaView;
        }
    }

    public static final Companion companion = new Companion(null);

        /**
         * Returns the activity the given captcha is shown in.
         */
        public static final Activity activityOf(CaptchaView captchaView) {
            // Static accessor that the lazy dialog initializer uses to reach the activity.
            return captchaView.mActivity;
        }

        private CaptchaView() {
            // The dialog is built on the first getAnimationDialog call, not in the constructor.
            // NONE mode does no locking, so that first call should come from a single thread.
            animationDialog = LazyKt.lazy(LazyThreadSafetyMode.NONE, new Function0<AnimationDialog>() {
                @Override
                public final AnimationDialog invoke() {
                    return new AnimationDialog(activityOf(CaptchaView.this));
                }
            });
            // Bound to the main looper, so the delayed loading-dialog show runs on the UI thread.
            this.handler = new Handler(Looper.getMainLooper());
        }

        private final Lazy<AnimationDialog> animationDialog;
        private final Handler handler;
        /**
         * Set by setMessageAndVerify and cleared by hideDA once a non-blank message is handled.
         */
        private String pendingToast;
        /**
         * Keeps repeated showDA calls from queueing more than one delayed show until hideDA resets
         * it.
         */
        private boolean showScheduled;

        private final AnimationDialog getAnimationDialog() {
            return animationDialog.getValue();
        }

        private static final void showLoadingDialog(CaptchaView captchaView) {
            // The check sits inside the delayed callback too, because the activity may be
            // destroyed during the 500 ms wait.
            if (LifecycleUtils.isActivityDestroyed(captchaView.mActivity)) {
                return;
            }
            captchaView.getAnimationDialog().show();
            captchaView.getAnimationDialog().startAnim();
            captchaView.flowTrack.addEvent(FlowTrack.LOADING_START, "", Boolean.TRUE);
        }

        @Override
        protected void onValidate() {
        }

        public final void setMessageAndVerify(String message) {
            // Stored before verify starts, so that hideDA can find it later in the same flow.
            this.pendingToast = message;
            verify();
        }

        @Override
        protected void hideDA() {
            if (LifecycleUtils.isActivityDestroyed(this.mActivity)) {
                return;
            }
            this.showScheduled = false;
            // Drops any pending delayed show. If hideDA runs within 500 ms of showDA, the loading
            // dialog never appears.
            this.handler.removeCallbacksAndMessages(null);
            if (getAnimationDialog().isShowing()) {
                getAnimationDialog().stopAnim();
                getAnimationDialog().dismiss();
                this.flowTrack.addEvent(FlowTrack.LOADING_END, "", Boolean.TRUE);
            }
            String message = this.pendingToast;
            boolean noMessage = true;
            if (message != null) {
                if (!kotlin.text.StringsKt.isBlank(message)) {
                    noMessage = false;
                }
            }
            // noMessage stays true, and the method returns, when no message is pending or isBlank
            // holds for it.
            if (noMessage) {
                return;
            }
            // Only show the message when hideDA was called from BaseCaptcha.showWV
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int length = stackTrace.length;
            int i = 0;
            int ownFrame = -1;
            while (true) {
                if (i >= length) {
                    break;
                }
                StackTraceElement frame = stackTrace[i];
                boolean isOwnFrame = Intrinsics.areEqual(frame.getClassName(), CaptchaView.class.getCanonicalName()) && Intrinsics.areEqual(frame.getMethodName(), "hideDA");
                if (isOwnFrame) {
                    ownFrame = i;
                    break;
                }
                i++;
            }
            if (ownFrame != -1) {
                StackTraceElement caller = kotlin.collections.ArraysKt.getOrNull(stackTrace, ownFrame + 1);
                if (caller != null && Intrinsics.areEqual(caller.getClassName(), BaseCaptcha.class.getCanonicalName()) && Intrinsics.areEqual(caller.getMethodName(), "showWV")) {
                    // Raised 60 dp from the bottom edge.
                    Toast toast = Toast.makeText(this.mActivity, this.pendingToast, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dipToPxInt(this.mActivity, 60));
                    toast.show();
                }
            }
            this.pendingToast = null;
        }

        @Override
        protected void showDA() {
            // The base behaviour runs before the destroyed-activity check, so it happens even when
            // no dialog is scheduled.
            super.showDA();
            if (LifecycleUtils.isActivityDestroyed(this.mActivity)) {
                return;
            }
            if (!this.showScheduled) {
                this.showScheduled = true;
                this.handler.postDelayed(() -> {
                    CaptchaView.showLoadingDialog(CaptchaView.this);
                }, 500L);
            }
        }

        @Override
        protected void verifyInner() {
            super.verifyInner();
            try {
                // The class is final and extends BaseCaptcha, so the superclass read here is
                // BaseCaptcha's mTDDialog. Any failure is ignored and the dialog keeps its default
                // cancelable setting.
                Field dialogField = getClass().getSuperclass().getDeclaredField("mTDDialog");
                dialogField.setAccessible(true);
                Object value = dialogField.get(this);
                TDDialog dialog = null;
                // instanceof is false for null, so an unset field leaves dialog null.
                if (value instanceof TDDialog) {
                    dialog = (TDDialog) value;
                }
                if (dialog != null) {
                    dialog.setCancelable(false);
                }
            } catch (Throwable ignored) {
            }
        }
    }
