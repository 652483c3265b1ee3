// Shim under the obfuscated name of NineOldAndroids' AnimatorListenerAdapter; a_2 hands its end on
// from android.animation.
package com.c.a;

public class b_2 {

    /** onAnimationEnd(Animator). */
    public void a(a_2 animation) {
    }
}
