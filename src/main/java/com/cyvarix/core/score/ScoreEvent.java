/*
 * Event posted on the default EventBus, carrying the current summed health score.
 */
package com.cyvarix.core.score;

public class ScoreEvent
{
    public int score;

    public ScoreEvent(int score)
    {
        this.score = score;
    }
}
