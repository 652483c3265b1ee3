/*
 * Relays press and release events from a touch effect to a SwipeLayout by setting its touching
 * flag, recording the press time, then calling refresh.
 */
package com.elvodex.ui;

import com.touch.effect.ClickEffect;
import com.touch.effect.ClickEffectListener;

class SwipeStateListener extends ClickEffectListener {

    	/**
    	 * Swipe layout this listener reports touch state to.
    	 */
    	final SwipeLayout owner;

    	SwipeStateListener(SwipeLayout owner){
    		this.owner = owner;
    	}
		@Override
		public void onTouchReleased(ClickEffect clickEffect) {
			this.owner.touching = false;
			this.owner.refresh();
		}
		@Override
		public void onTouchPressed(ClickEffect clickEffect) {
			// Both fields are set before refresh, so refresh runs with the new press state.
			this.owner.touching = true;
			this.owner.lastTouchTime = System.currentTimeMillis();
			this.owner.refresh();
		}
	};
