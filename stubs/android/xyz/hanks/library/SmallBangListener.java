// Stand-in for the SmallBang library (not served): told when a burst starts and ends.
package xyz.hanks.library;

public interface SmallBangListener {
    void onAnimationStart();

    void onAnimationEnd();
}
