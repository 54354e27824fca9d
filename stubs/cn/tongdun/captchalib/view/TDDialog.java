package cn.tongdun.captchalib.view;

import android.app.Activity;
import android.app.Dialog;

/**
 * Stand-in for the captcha SDK's dialog that holds the verification page. The page comes from the
 * SDK's server and is not rebuilt, so the dialog is empty.
 */
public class TDDialog extends Dialog {

    public TDDialog(Activity activity) {
        super(activity);
    }
}
