// Stand-in for the swipe launcher SDK's click-effect callback (outside SDK); subclasses override
// what they need.
package com.touch.effect;

public class ClickEffectListener {

    public void onTouchPressed(ClickEffect clickEffect) {
    }

    public void onTouchReleased(ClickEffect clickEffect) {
    }
}
