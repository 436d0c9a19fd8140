/*
 * Reads the game's user-facing strings once, in the constructor, from the I18NBundle at
 * data/bundles/hurray, and keeps them in final fields. getString maps integer keys to six of them.
 */
package game.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

public class StringBundle {
    private final String ok;
    private final String slow;
    private final String medium;
    private final String fast;
    private final String score;
    private final String phase;
    private final String on;
    private final String off;

    private final String setting;

    private final String set;
    private final String color;
    private final String run;
    private final String runColor;
    private final String evenOdd;
    private final String evenOddColor;

    /**
     * init all used string.
     *
     */
    public StringBundle() {

        // createBundle without a locale uses the JVM default locale, falling back to the base
        // file; a key missing from the bundle makes get throw MissingResourceException during
        // construction.
        I18NBundle bundle =
                I18NBundle.createBundle(Gdx.files.internal("data/bundles/hurray"));

        ok = bundle.get("mOk");

        slow = bundle.get("mSlow");
        medium = bundle.get("mMedium");
        fast = bundle.get("mFast");
        score = bundle.get("mScore");
        phase = bundle.get("mPhase");
        on = bundle.get("mOn");
        off = bundle.get("mOff");
        setting = bundle.get("mSetting");
        set = bundle.get("mSet");
        run = bundle.get("mRun");
        color = bundle.get("mColor");
        runColor = bundle.get("mRunColor");
        evenOdd = bundle.get("mEvenOdd");
        evenOddColor = bundle.get("mEvenOddColor");
    }

    public void release() {
    }

    /**
     * Get string by integer.
     *
     */

    public String getString(int key) {
        // Keys map as 1 set, 2 run, 3 color, 4 runColor, 5 evenOdd and 6 evenOddColor; zero,
        // negative or larger keys return an empty string rather than null.
        switch (key) {

            case 1:
                return set;

            case 2:
                return run;

            case 3:
                return color;

            case 4:
                return runColor;

            case 5:
                return evenOdd;

            case 6:
                return evenOddColor;

            default:
                return "";
        }
    }
}
