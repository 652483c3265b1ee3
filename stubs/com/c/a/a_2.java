// Shim under the obfuscated name of NineOldAndroids' Animator; hands on to android.animation.
package com.c.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class a_2 {
    final Animator animator;

    a_2(Animator animator) {
        this.animator = animator;
    }

    /** start(). */
    public void a() {
        animator.start();
    }

    /** cancel(). */
    public void b() {
        animator.cancel();
    }

    /** setDuration(long). */
    public void b(long duration) {
        animator.setDuration(duration);
    }

    /** setStartDelay(long). */
    public void e(long delay) {
        animator.setStartDelay(delay);
    }

    /** addListener(AnimatorListener): the listener is told of this animator's end. */
    public void a(final b_2 listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.a(a_2.this);
            }
        });
    }
}
