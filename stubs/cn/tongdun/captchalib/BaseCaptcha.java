package cn.tongdun.captchalib;

import android.app.Activity;

import cn.tongdun.captchalib.track.FlowTrack;
import cn.tongdun.captchalib.view.TDDialog;

/**
 * Stand-in for the captcha SDK's base class. verify() shows the loading state (showDA) and builds
 * the dialog that holds the verification page; when the page has loaded, showWV hides the loading
 * state (hideDA) and shows that dialog. The page, its loading and the check of the answer belong to
 * the SDK's server and are not rebuilt: here the page counts as loaded when showWV is called.
 */
public abstract class BaseCaptcha {

    protected Activity mActivity;
    protected final FlowTrack flowTrack = new FlowTrack();
    private TDDialog mTDDialog;

    /** Called by the SDK once the answer has been accepted. */
    protected abstract void onValidate();

    public void verify() {
        verifyInner();
    }

    protected void verifyInner() {
        showDA();
        mTDDialog = new TDDialog(mActivity);
    }

    /** Loading started; the SDK's own indicator is left to subclasses. */
    protected void showDA() {
    }

    /** Loading ended. */
    protected void hideDA() {
    }

    /** The verification page has loaded: loading ends and the dialog shows. */
    public void showWV() {
        hideDA();
        mTDDialog.show();
    }
}
