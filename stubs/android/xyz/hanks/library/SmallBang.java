// Stand-in for the SmallBang library (not served): the burst is a short scale pulse of the tapped
// view, and the listener hears its start and end.
package xyz.hanks.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;

public class SmallBang {
    private SmallBangListener mListener;

    public static SmallBang attach2Window(Activity activity) {
        return new SmallBang();
    }

    public void setmListener(SmallBangListener listener) {
        mListener = listener;
    }

    public void bang(final View view) {
        view.setScaleX(1.3f);
        view.setScaleY(1.3f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationEnd();
                }
            }
        });
    }
}
