// Shim under the obfuscated name of NineOldAndroids' AnimatorSet; hands on to
// android.animation.AnimatorSet.
package com.c.a;

import android.animation.AnimatorSet;

public class c_2 extends a_2 {

    public c_2() {
        super(new AnimatorSet());
    }

    /** play(Animator). */
    public Builder a(a_2 anim) {
        return new Builder(((AnimatorSet) animator).play(anim.animator));
    }

    /** AnimatorSet.Builder. */
    public static class Builder {
        private final AnimatorSet.Builder builder;

        Builder(AnimatorSet.Builder builder) {
            this.builder = builder;
        }

        /** with(Animator). */
        public Builder a(a_2 anim) {
            builder.with(anim.animator);
            return this;
        }

        /** before(Animator). */
        public Builder b(a_2 anim) {
            builder.before(anim.animator);
            return this;
        }
    }
}
