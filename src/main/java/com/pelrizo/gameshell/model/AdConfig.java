/*
 * Holds the parsed ad-click settings: the ordered list of steps and a text switch.
 */
package com.pelrizo.gameshell.model;

import java.util.ArrayList;

/**
 * The online value ad_click_receive, e.g. {"receive":[3,5,8],"videoClick":"1"}: the progress steps
 * that show the ad click, and the switch used past the last step.
 */
public class AdConfig {
    /**
     * Null when the JSON has no receive array, so callers check before iterating.
     */
    private ArrayList<Integer> receive;
    private String videoClick;

    public ArrayList<Integer> getReceive() {
        return receive;
    }

    public String getVideoClick() {
        return videoClick;
    }
}
