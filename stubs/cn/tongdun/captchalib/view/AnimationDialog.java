package cn.tongdun.captchalib.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Stand-in for the captcha SDK's loading dialog: a spinning progress bar, shown by startAnim and
 * hidden by stopAnim.
 */
public class AnimationDialog extends Dialog {

    private final ProgressBar progressBar;

    public AnimationDialog(Activity activity) {
        super(activity);
        progressBar = new ProgressBar(activity);
        setContentView(progressBar);
    }

    public void startAnim() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void stopAnim() {
        progressBar.setVisibility(View.GONE);
    }
}
