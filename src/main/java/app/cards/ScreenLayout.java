/*
 * Holds one shared set of pixel positions and sizes derived from the current libGDX window size,
 * which screens read as public fields. Every field stays zero until updateLayout runs
 * computeLayout, and the values reflect only the window size at the time of that call. The steps
 * run in a fixed order because many values are built from fields set just above them.
 */
package app.cards;

import com.badlogic.gdx.Gdx;

public class ScreenLayout {
    public float screenWidth;
    public float screenHeight;

    public float centerX;

    public float sideWidth;
    public float tallHeight;
    public float sideHeight;
    public float sliceWidth;

    public float pivotX;
    public float rightX;

    // knob
    public float knobSize;
    public float knobHeight;
    public float knobCenterX;
    public float knobCenterY;
    public float knobX;
    public float knobY;
    public float meterX;
    public float meterY;
    public float bannerLeft;
    public float bannerY;

    private static ScreenLayout instance;

    private ScreenLayout() {
        // singleton
    }

    /**
     * Created on first call and kept for the life of the class; there is no reset.
     */
    public static ScreenLayout getInstance() {
        if (instance == null) {
            instance = new ScreenLayout();
        }
        return instance;
    }

    public float cardWidth;
    public float cardHeight;
    public float cardLeft;
    public float cardTop;

    public float wideWidth;
    public float wideLeft;
    public float wideRowHeight;

    public float speed330;
    public float footerTop;
    public float footerY;
    public float margin;
    public float shadowGap;

    public float tileHeight;
    public float tileSize;

    public float zeroX;
    public float zeroY;
    public float extraX;
    public float extraY;
    public float innerTopY;
    public float innerRightX;
    public float innerY;

    public float closeY;
    public float resetY;

    /**
     * Steps fall into groups: card area, rows and side panels, tall slot, icon and button anchors,
     * tiles and dialogs, fixed speeds, and the knob cluster. Moving a line above the field it
     * reads makes it use zero or the previous layout's value.
     */
    private void computeLayout() {
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        // For a 1080x1920 window the card is 720x1280 with left 180 and top (1920-1280)/1.5 ≈
        // 426.7, so it is not vertically centered.
        cardWidth = screenWidth / 1.5f;
        cardHeight = screenHeight / 1.5f;
        cardLeft = (screenWidth - cardWidth) / 2f;
        cardTop = (screenHeight - cardHeight) / 1.5f;

        centerX = screenWidth / 2f;
        rowHeight = screenHeight / 15f;
        // Equals screenWidth/4, since centerX is half the width.
        centerOffsetX = (screenWidth - centerX) / 2f;

        smallRowHeight = screenHeight / 12f;
        wideWidth = screenWidth * 7f / 12f;
        wideRowHeight = screenHeight / 7f;
        wideLeft = (screenWidth - wideWidth) / 2f;

        zeroY = 0;
        sideWidth = screenWidth * 4.5f / 12f;
        sideHeight = screenHeight / 7f;
        sideLeft = (screenWidth - sideWidth) / 2f;
        bottomY = screenHeight - sideHeight;

        // slotHeight below uses the same 4.5/7 fraction, so the slot and the tall panel share
        // height and vertical offset.
        tallHeight = screenHeight * 4.5f / 7f;
        margin = screenWidth / 12f;
        zeroX = 0;
        topOffsetY = (screenHeight - tallHeight) / 2f;
        sliceWidth = screenWidth / 12f;
        slotHeight = screenHeight * 4.5f / 7f;
        slotRight = screenWidth - sliceWidth;
        slotTop = (screenHeight - slotHeight) / 2f;

        lineHeight = screenHeight / 15f;
        buttonWidth = screenWidth / 5f;
        iconHeight = screenHeight / 6f;
        // Icons are square, with the side set by screen height.
        iconWidth = iconHeight;
        labelX = wideLeft + screenWidth / 50f;
        resetY = 0;
        checkboxX = sideLeft + sideWidth - iconWidth + screenWidth / 50f;
        footerY = screenHeight - iconHeight;
        // Inset that centers an icon in a button-wide cell; rightX mirrors it from the right edge.
        // At 1080x1920 buttonWidth is 216 and iconWidth 320, so pivotX is -52.
        pivotX = (buttonWidth - iconWidth) / 2f;
        footerTop = topOffsetY + tallHeight - iconHeight - screenHeight / 50f;
        rightX = screenWidth - iconWidth - (buttonWidth - iconWidth) / 2f;
        titleY = slotTop + screenHeight / 10f;
        menuY = titleY + lineHeight;
        // Adding (iconWidth - buttonWidth)/2 cancels pivotX exactly, so this is always zero.
        pivotLeft = pivotX + (iconWidth - buttonWidth) / 2f;
        rightGap = screenWidth - buttonWidth;
        subtitleY = footerTop - lineHeight;
        shadowGap = screenHeight / 15f;
        shadowOffset = shadowGap * 1.5f;

        dialogX = labelX + 0.9f * iconWidth;
        // resetY is set to zero above, so this is half an icon height.
        dialogHalfH = resetY + iconHeight / 2f;
        innerX = pivotX + 3f * iconWidth / 4f;
        innerTopY = footerTop + 3f * iconHeight / 4f;
        innerRightX = rightX + 3f * iconWidth / 4f;
        innerY = menuY + 3f * iconHeight / 4f;
        dialogY = checkboxX + 3f * iconWidth / 4f;
        closeY = footerY + iconHeight / 4f - shadowGap;

        tileHeight = screenHeight / 12f;
        // Tiles are twice as tall as a tile row.
        tileSize = tileHeight * 2;

        dialogWidthX = zeroX + margin + screenWidth / 10f;
        dialogTopY = subtitleY - tileHeight - screenHeight / 20f;
        // The speed fields are fixed values, not scaled by screen size.
        speed150 = 150;
        stepX = dialogWidthX;
        stepY = dialogTopY;

        speed300 = 300;
        extraX = zeroX + margin + screenWidth / 5f;
        extraY = subtitleY + lineHeight + screenHeight / 20f;

        speed30 = 30;
        rightSideX = slotRight - tileSize - screenWidth / 10f;
        menuButtonY = titleY + lineHeight + screenHeight / 20f;

        speed330 = 330;
        hintHeight = screenHeight / 3.5f;
        hintX = hintHeight / 1.4f;

        hintSize = screenHeight / 10f;
        hintY = hintSize / 1.4f;

        // At a height of 1920, knobHeight is 384 and knobSize ≈ 295.4; the knob and banner rows
        // sit at 1920/1.7 ≈ 1129.4 and the meter one knobHeight lower, at ≈ 745.4.
        knobHeight = screenHeight / 5f;
        knobSize = knobHeight / 1.3f;
        meterX = (screenWidth - knobSize) / 2f;
        meterY = screenHeight / 1.7f - knobHeight;
        bannerLeft = (screenWidth - knobSize) / 2f;
        bannerY = screenHeight / 1.7f;
        knobX = screenWidth / 2f - knobHeight;
        knobY = screenHeight / 1.7f - knobSize / 2f;
        knobCenterX = screenWidth / 2f;
        knobCenterY = screenHeight / 1.7f - knobSize / 2f;
    }

    /**
     * Reads the window size from Gdx.graphics, so it must run after that size is available.
     */
    public void updateLayout() {
        computeLayout();
    }


    // application specific
    public float centerOffsetX;
    public float rowHeight;
    public float buttonWidth;

    public float titleY;
    public float menuY;
    public float menuButtonY;
    public float pivotLeft;
    public float rightGap;
    public float subtitleY;
    public float shadowOffset;
    public float smallRowHeight;
    public float dialogWidthX;
    public float dialogTopY;
    public float speed150;
    public float speed300;
    public float speed30;
    public float stepX;
    public float dialogHalfH;
    public float stepY;
    public float rightSideX;
    public float dialogX;
    public float bottomY;
    public float hintX;
    public float hintHeight;
    public float sideLeft;
    public float hintY;
    public float hintSize;
    public float dialogY;
    public float checkboxX;
    public float slotTop;
    public float slotRight;
    public float slotHeight;
    public float topOffsetY;
    public float labelX;
    public float innerX;
    public float lineHeight;
    public float iconWidth;
    public float iconHeight;
}
