/* Stand-in for the splash library's ConfigSplash (not served by any registry): what the splash shows, and for how long. */
package com.viksaa.sssplash.lib.model;

/**
 * Only four settings are kept here; the library's ConfigSplash also holds logo and title animation
 * settings, among others.
 */
public class ConfigSplash {

    int backgroundColor;
    int animCircularRevealDuration;
    int logoSplash;
    String titleSplash = "";

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setAnimCircularRevealDuration(int animCircularRevealDuration) {
        this.animCircularRevealDuration = animCircularRevealDuration;
    }

    public void setLogoSplash(int logoSplash) {
        this.logoSplash = logoSplash;
    }

    public void setTitleSplash(String titleSplash) {
        this.titleSplash = titleSplash;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getAnimCircularRevealDuration() {
        return animCircularRevealDuration;
    }

    public int getLogoSplash() {
        return logoSplash;
    }

    public String getTitleSplash() {
        return titleSplash;
    }
}
