// Stand-in for the swipe launcher SDK's click effect (outside SDK): the source named in
// ClickEffectListener's callbacks.
package com.touch.effect;

public class ClickEffect {
}
