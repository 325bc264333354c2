// Stand-in for the tooltip library that the project copied into its own package (the copy is not in
// the first commit and no registry serves the library), written for this project from its callers.
package com.pelnerel.trackitassessment.utilities.tooltip;

/**
 * How a Tooltip appears and disappears: the type of animation and its length.
 */
public class TooltipAnimation {

    static final int NONE = 0;
    static final int FADE = 1;
    /**
     * A circle growing from the tip's point; from API 21, below that the tooltip shows at once.
     */
    static final int REVEAL = 2;
    static final int SCALE = 3;
    static final int SCALE_AND_FADE = 4;

    final int type;
    final int duration;

    /**
     * @param type     0 none, 1 fade, 2 reveal, 3 scale, 4 scale and fade
     * @param duration in milliseconds
     */
    public TooltipAnimation(int type, int duration) {
        this.type = type;
        this.duration = duration;
    }
}
