/*
 * A scene2d actor that holds four card stacks for one player area, draws them around a thin
 * horizontal divider bar, and sends card plays, hit tests and state queries to those stacks. The
 * base constructor leaves the slots null, and a subclass constructor fills them; createArea picks
 * that subclass from the area number and the game's set type. initialize(false) must run once the
 * actor has its position and size, because it loads the textures and font that draw and drawLabel
 * use. After that it computes the divider, the corner label and the slot layout in that order.
 * initialize(true) recomputes the same geometry in place for a resize.
 */
package app.panels;

import app.ai.AiPlayer;
import app.cards.Bounds;
import app.cards.GameEvent;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import app.pile.CardStack;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;

public class PlayerArea extends Actor {
    
    /**
     * The four slot fields are null until a subclass constructor assigns them, and every slot
     * method below dereferences all four; getSlot indexes them 0 to 3 while playCard numbers them
     * 1 to 4.
     */
    protected CardStack firstSlot;
    protected CardStack secondSlot;
    protected CardStack thirdSlot;
    protected CardStack fourthSlot;
    
    /**
     * Drawn under the index label by drawLabel.
     */
    protected TextureRegion highlightTexture;
    /**
     * Taken from the owner's corner bounds on each initialize call; it stays null when there is no
     * owner.
     */
    protected Bounds highlightRegion;
    /**
     * Holds the area index as text, laid out in the large font by initialize(false).
     */
    protected GlyphLayout countLabel;
    protected Vector2 labelPosition;
    /**
     * Set only by reset in this class; while it is false, findSlot returns null and plays by a
     * hidden current player are counted.
     */
    protected boolean activated;
    /**
     * Raised by playCard and lowered by undoPlay only while the current player is hidden and the
     * area is not activated; reset sets it back to zero.
     */
    protected int actionCount;
    
    /**
     * Starts as the inactive texture after initialize(false) and is switched by setActiveTexture.
     */
    private TextureRegion currentTexture;
    private TextureRegion activeTexture;
    private TextureRegion inactiveTexture;
    private TextureRegion backgroundTexture;
    /**
     * The divider rectangle; layoutChildren reads it, so updateBounds has to run before
     * layoutChildren.
     */
    private Bounds bounds;
    private BitmapFont labelRenderer;
    
    protected AiPlayer owner;
    protected GameController game;
    protected int index;
    
    public PlayerArea(GameController game, AiPlayer owner, int index) {
        this.game = game;
        this.owner = owner;
        this.index = index;
    }
    
    // Lower slots sit below the divider, upper slots above it; a drawless right slot gives its width to the left one.
    private void layoutChildren(boolean relayout) {
        // An area without all four slots is never laid out and never reads bounds.
        if (this.firstSlot == null || this.secondSlot == null || this.thirdSlot == null || this.fourthSlot == null) {
            return;
        }
        this.firstSlot.setY(this.getY() + Gdx.graphics.getHeight() / 25.0f);
        this.thirdSlot.setY(this.getY() + Gdx.graphics.getHeight() / 25.0f);
        this.firstSlot.setHeight(this.bounds.y - this.getY() - Gdx.graphics.getHeight() * 3 / 50.0f);
        this.thirdSlot.setHeight(this.bounds.y - this.getY() - Gdx.graphics.getHeight() * 3 / 50.0f);
        // Left margin is screen width / 50; in the split case the two halves leave a screen width
        // / 25 gap at the centre. With a 1000-wide screen and a 400-wide area, the first slot
        // spans 20 to 180 and the third slot spans 220 to 380.
        this.firstSlot.setX(this.getX() + Gdx.graphics.getWidth() / 50.0f);
        if (this.thirdSlot.isDrawless()) {
            this.firstSlot.setWidth(this.getWidth() - Gdx.graphics.getWidth() / 25.0f);
            // The zero-width slot is parked at the first slot's right edge, 380 in the example, so
            // it still has a defined position.
            this.thirdSlot.setX(this.firstSlot.getX() + this.firstSlot.getWidth());
            this.thirdSlot.setWidth(0.0f);
        }
        else {
            this.firstSlot.setWidth(this.getWidth() / 2.0f - Gdx.graphics.getWidth() / 25.0f);
            this.thirdSlot.setX(this.getX() + this.getWidth() / 2.0f + Gdx.graphics.getWidth() / 50.0f);
            this.thirdSlot.setWidth(this.getWidth() / 2.0f - Gdx.graphics.getWidth() / 25.0f);
        }
        // Labels are refreshed only after both slots of the row have their final position and
        // size; the relayout flag is passed through.
        this.firstSlot.updateLabel(relayout);
        this.thirdSlot.updateLabel(relayout);
        this.secondSlot.setY(this.bounds.y + this.bounds.height + Gdx.graphics.getHeight() / 50.0f);
        this.fourthSlot.setY(this.bounds.y + this.bounds.height + Gdx.graphics.getHeight() / 50.0f);
        this.secondSlot.setHeight(this.getY() + this.getHeight() - this.bounds.y - this.bounds.height - Gdx.graphics.getHeight() * 3 / 50.0f);
        this.fourthSlot.setHeight(this.getY() + this.getHeight() - this.bounds.y - this.bounds.height - Gdx.graphics.getHeight() * 3 / 50.0f);
        this.secondSlot.setX(this.getX() + Gdx.graphics.getWidth() / 50.0f);
        if (this.fourthSlot.isDrawless()) {
            this.secondSlot.setWidth(this.getWidth() - Gdx.graphics.getWidth() / 25.0f);
            this.fourthSlot.setX(this.secondSlot.getX() + this.secondSlot.getWidth());
            this.fourthSlot.setWidth(0.0f);
        }
        else {
            this.secondSlot.setWidth(this.getWidth() / 2.0f - Gdx.graphics.getWidth() / 25.0f);
            this.fourthSlot.setX(this.getX() + this.getWidth() / 2.0f + Gdx.graphics.getWidth() / 50.0f);
            this.fourthSlot.setWidth(this.getWidth() / 2.0f - Gdx.graphics.getWidth() / 25.0f);
        }
        this.secondSlot.updateLabel(relayout);
        this.fourthSlot.updateLabel(relayout);
    }
    
    /**
     * Returns null when the area number is outside 1 to 10 or the set type is outside 1 to 5. Each
     * valid pair builds exactly one subclass, and the index passed in is handed to it unchanged.
     */
    public static PlayerArea createArea(int index, GameController game, AiPlayer owner) {
        // Offline games pick the layout by the mapped area number; the area itself keeps the given index.
        int area = !game.isOnline() ? game.getScreen().getBridge().getCardCount(index) : index;
        PlayerArea created = null;
        switch (area) {
            case 1: {
                switch (game.getSetType()) {
                    case 1: {
                        created = new Set1Area1(game, owner, index);
                        break;
                    }
                    case 2: {
                        created = new Set2Area1(game, owner, index);
                        break;
                    }
                    case 3: {
                        created = new Set3Area1(game, owner, index);
                        break;
                    }
                    case 4: {
                        created = new Set4Area1(game, owner, index);
                        break;
                    }
                    case 5: {
                        created = new Set5Area1(game, owner, index);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (game.getSetType()) {
                    case 1: {
                        created = new Set1Area2(game, owner, index);
                        break;
                    }
                    case 2: {
                        created = new Set2Area2(game, owner, index);
                        break;
                    }
                    case 3: {
                        created = new Set3Area2(game, owner, index);
                        break;
                    }
                    case 4: {
                        // Set type 4 uses the shared WideSlotArea here and DualSlotArea for area 3
                        // instead of a per-set class.
                        created = new WideSlotArea(game, owner, index);
                        break;
                    }
                    case 5: {
                        created = new Set5Area2(game, owner, index);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (game.getSetType()) {
                    case 1: {
                        created = new Set1Area3(game, owner, index);
                        break;
                    }
                    case 2: {
                        created = new Set2Area3(game, owner, index);
                        break;
                    }
                    case 3: {
                        created = new Set3Area3(game, owner, index);
                        break;
                    }
                    case 4: {
                        created = new DualSlotArea(game, owner, index);
                        break;
                    }
                    case 5: {
                        created = new Set5Area3(game, owner, index);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (game.getSetType()) {
                    case 1: {
                        created = new Set1Area4(game, owner, index);
                        break;
                    }
                    case 2: {
                        created = new Set2Area4(game, owner, index);
                        break;
                    }
                    case 3: {
                        created = new Set3Area4(game, owner, index);
                        break;
                    }
                    case 4: {
                        created = new Set4Area4(game, owner, index);
                        break;
                    }
                    case 5: {
                        created = new Set5Area4(game, owner, index);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Returning here gives the same result as breaking out to the final return.
                return created;
            }
            case 5: {
                switch (game.getSetType()) {
                    case 1: {
                        created = new Set1Area5(game, owner, index);
                        break;
                    }
                    case 2: {
                        created = new Set2Area5(game, owner, index);
                        break;
                    }
                    case 3: {
                        created = new Set3Area5(game, owner, index);
                        break;
                    }
                    case 4: {
                        created = new Set4Area5(game, owner, index);
                        break;
                    }
                    case 5: {
                        created = new Set5Area5(game, owner, index);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (game.getSetType()) {
                    case 1: {
                        created = new Set1Area6(game, owner, index);
                        break;
                    }
                    case 2: {
                        created = new Set2Area6(game, owner, index);
                        break;
                    }
                    case 3: {
                        created = new Set3Area6(game, owner, index);
                        break;
                    }
                    case 4: {
                        created = new Set4Area6(game, owner, index);
                        break;
                    }
                    case 5: {
                        created = new Set5Area6(game, owner, index);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 7: {
                switch (game.getSetType()) {
                    case 1: {
                        created = new Set1Area7(game, owner, index);
                        break;
                    }
                    case 2: {
                        created = new Set2Area7(game, owner, index);
                        break;
                    }
                    case 3: {
                        created = new Set3Area7(game, owner, index);
                        break;
                    }
                    case 4: {
                        created = new Set4Area7(game, owner, index);
                        break;
                    }
                    case 5: {
                        created = new Set5Area7(game, owner, index);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 8: {
                switch (game.getSetType()) {
                    case 1: {
                        created = new Set1Area8(game, owner, index);
                        break;
                    }
                    case 2: {
                        created = new Set2Area8(game, owner, index);
                        break;
                    }
                    case 3: {
                        created = new Set3Area8(game, owner, index);
                        break;
                    }
                    case 4: {
                        created = new Set4Area8(game, owner, index);
                        break;
                    }
                    case 5: {
                        created = new Set5Area8(game, owner, index);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 9: {
                switch (game.getSetType()) {
                    case 1: {
                        created = new Set1Area9(game, owner, index);
                        break;
                    }
                    case 2: {
                        created = new Set2Area9(game, owner, index);
                        break;
                    }
                    case 3: {
                        created = new Set3Area9(game, owner, index);
                        break;
                    }
                    case 4: {
                        created = new Set4Area9(game, owner, index);
                        break;
                    }
                    case 5: {
                        created = new Set5Area9(game, owner, index);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 10: {
                switch (game.getSetType()) {
                    case 1: {
                        created = new Set1Area10(game, owner, index);
                        break;
                    }
                    case 2: {
                        created = new Set2Area10(game, owner, index);
                        break;
                    }
                    case 3: {
                        created = new Set3Area10(game, owner, index);
                        break;
                    }
                    case 4: {
                        created = new Set4Area10(game, owner, index);
                        break;
                    }
                    case 5: {
                        created = new Set5Area10(game, owner, index);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return created;
    }
    
    /**
     * Reads the corner from the owner. The label is centred horizontally in that corner and raised
     * by half its height from the vertical centre. A relayout moves the existing position in place
     * and never creates one. An area without an owner has no corner and sets neither.
     */
    private void updateHighlight(boolean relayout) {
        if (this.owner == null) {
            return;
        }
        // Re-read on every call, so after a relayout drawLabel follows the owner's current corner;
        // countLabel must already exist from initialize(false).
        this.highlightRegion = this.owner.getCornerBounds();
        if (!relayout) {
            // For example, a corner at (10,20) sized 40x30 with a 12x8 label gives (24, 39).
            // BitmapFont draws downward from the given y, so adding half the label height centres
            // the text vertically.
            this.labelPosition = new Vector2(this.highlightRegion.x + this.highlightRegion.width / 2.0f - this.countLabel.width / 2.0f, this.highlightRegion.y + this.highlightRegion.height / 2.0f + this.countLabel.height / 2.0f);
        }
        else if (this.labelPosition != null) {
            this.labelPosition.set(this.highlightRegion.x + this.highlightRegion.width / 2.0f - this.countLabel.width / 2.0f, this.highlightRegion.y + this.highlightRegion.height / 2.0f + this.countLabel.height / 2.0f);
        }
    }
    
    // Thin bar centred in the area, 80% of its width.
    private void updateBounds(boolean relayout) {
        // With a 500-high screen and a 400x300 area at (0,0), the thickness is 5 and the length is
        // 320. The bar then starts at x 40 and y 147.5.
        final float thickness = Gdx.graphics.getHeight() / 100.0f;
        final float length = this.getWidth() * 0.8f;
        final float freeWidth = this.getWidth() - length;
        final float freeHeight = this.getHeight() - thickness;
        final float left = this.getX() + freeWidth / 2.0f;
        final float bottom = this.getY() + freeHeight / 2.0f;
        if (!relayout) {
            // The bar texture is fetched only on the first layout.
            this.backgroundTexture = this.game.getScreen().getAtlases().getButton3();
            this.bounds = new Bounds(left, bottom, 0.0f, 0.0f, length, thickness, 1.0f, 1.0f, 0.0f);
            return;
        }
        // A relayout that comes before any first layout leaves bounds null and changes nothing.
        if (this.bounds != null) {
            this.bounds.set(new Bounds(left, bottom, 0.0f, 0.0f, length, thickness, 1.0f, 1.0f, 0.0f));
        }
    }
    
    public void undoPlay(final CardActor card) {
        // Uses the same condition as playCard, so a counted play followed by its undo leaves
        // actionCount where it started.
        if (this.game.getCurrentPlayer().isHidden() && !this.activated) {
            --this.actionCount;
        }
        // The card is removed through its own sub-phase, not through a slot of this area.
        card.getSubPhase().removeCard(card);
    }
    
    public void setActiveTexture(final boolean active) {
        // Both textures are null until initialize(false) has run.
        this.currentTexture = (active ? this.activeTexture : this.inactiveTexture);
    }
    
    public void reset() {
        // After reset, plays are no longer counted and findSlot starts searching the slots.
        this.activated = true;
        this.actionCount = 0;
        this.firstSlot.clearPlayed();
        this.secondSlot.clearPlayed();
        this.thirdSlot.clearPlayed();
        this.fourthSlot.clearPlayed();
    }
    
    /**
     * The result ranges from 1 to 4.
     */
    public int getOpenSlotCount() {
        // The first slot always counts.
        int count = 1;
        if (!this.secondSlot.isDrawless()) {
            ++count;
        }
        if (!this.thirdSlot.isDrawless()) {
            ++count;
        }
        if (!this.fourthSlot.isDrawless()) {
            ++count;
        }
        return count;
    }
    
    public String getString() {
        final String first = this.firstSlot.getString();
        final String second = this.secondSlot.getString();
        final String third = this.thirdSlot.getString();
        final String fourth = this.fourthSlot.getString();
        // The result always has four fields in slot order, for example "a~b~c~d", even when a
        // slot's string is empty.
        return first + "~" + second + "~" + third + "~" + fourth;
    }
    
    public void playCard(final CardActor card, final int slotNumber, final boolean animate) {
        if (this.game.getCurrentPlayer().isHidden() && !this.activated) {
            // The counter moves before the slot is chosen, so it counts even plays that land in
            // the fallback slot.
            ++this.actionCount;
        }
        CardStack slot;
        if (slotNumber == 1) {
            slot = this.firstSlot;
        }
        else if (slotNumber == 2) {
            slot = this.secondSlot;
        }
        else if (slotNumber == 3) {
            slot = this.thirdSlot;
        }
        else {
            slot = this.fourthSlot;
        }
        slot.addCard(card, animate);
        // The card's phase state is set only after it has been added to the slot.
        card.setState(GameEvent.PHASE, true);
    }
    
    public CardStack findSlot(final CardActor card) {
        if (!this.activated) {
            return null;
        }
        // Slots are tried in fixed order and the first one whose nextPhaseFor is non-null wins, so
        // the first slot takes priority when several match.
        if (this.firstSlot.nextPhaseFor(card) != null) {
            return this.firstSlot;
        }
        if (this.secondSlot.nextPhaseFor(card) != null) {
            return this.secondSlot;
        }
        if (this.thirdSlot.nextPhaseFor(card) != null) {
            return this.thirdSlot;
        }
        if (this.fourthSlot.nextPhaseFor(card) != null) {
            return this.fourthSlot;
        }
        return null;
    }
    
    public boolean isFull() {
        return this.firstSlot.isFull() && this.secondSlot.isFull() && this.thirdSlot.isFull() && this.fourthSlot.isFull();
    }
    
    public CardStack slotAt(final float pointX, final float pointY, final CardActor card) {
        // In skip-screen mode any point strictly inside the area maps to the first slot, with no
        // check of the card. For an area spanning x 0 to 400, the points x = 0 and x = 400 return
        // null.
        if (this.game.isSkipScreen()) {
            final float x = this.getX();
            final float right = x + this.getWidth();
            final float y = this.getY();
            final float top = y + this.getHeight();
            if (pointX > x && pointX < right && pointY > y && pointY < top) {
                return this.firstSlot;
            }
            return null;
        }
        else {
            // Play is allowed when the current player owns this area, or when the area is
            // activated and the current player is in hit mode; every other case returns null
            // before any slot is tested.
            if (this.game.getCurrentPlayer() != this.owner && (!this.activated || !this.game.getCurrentPlayer().isInHitMode())) {
                return null;
            }
            if (this.firstSlot.canPlayAt(pointX, pointY, card)) {
                return this.firstSlot;
            }
            if (this.secondSlot.canPlayAt(pointX, pointY, card)) {
                return this.secondSlot;
            }
            if (this.thirdSlot.canPlayAt(pointX, pointY, card)) {
                return this.thirdSlot;
            }
            if (this.fourthSlot.canPlayAt(pointX, pointY, card)) {
                return this.fourthSlot;
            }
            return null;
        }
    }
    
    public void draw(final Batch batch, final float delta) {
        // Draw order is area texture, then divider bar, then slots, so the slots paint on top; all
        // of this needs initialize(false) to have run first.
        batch.draw(this.currentTexture, this.getX(), this.getY(), 0.0f, 0.0f, this.getWidth(), this.getHeight(), 1.0f, 1.0f, 0.0f);
        batch.draw(this.backgroundTexture, this.bounds.x, this.bounds.y, this.bounds.originX, this.bounds.originY, this.bounds.width, this.bounds.height, this.bounds.scaleX, this.bounds.scaleY, this.bounds.rotation);
        this.firstSlot.draw(batch, delta);
        this.secondSlot.draw(batch, delta);
        this.thirdSlot.draw(batch, delta);
        this.fourthSlot.draw(batch, delta);
    }
    
    public void drawLabel(final Batch batch) {
        // Drawn separately from draw, with the corner highlight under the index text; it needs an
        // owner, because highlightRegion and labelPosition stay null without one.
        batch.draw(this.highlightTexture, this.highlightRegion.x, this.highlightRegion.y, this.highlightRegion.originX, this.highlightRegion.originY, this.highlightRegion.width, this.highlightRegion.height, this.highlightRegion.scaleX, this.highlightRegion.scaleY, this.highlightRegion.rotation);
        this.labelRenderer.draw(batch, this.countLabel, this.labelPosition.x, this.labelPosition.y);
    }
    
    public void drawInactiveBackground(final Batch batch) {
        // Draws the inactive texture whatever currentTexture holds.
        batch.draw(this.inactiveTexture, this.getX(), this.getY(), 0.0f, 0.0f, this.getWidth(), this.getHeight(), 1.0f, 1.0f, 0.0f);
    }
    
    public void onResize() {
        // Only forwards to the slots; this area's divider and slot layout are recomputed by
        // initialize(true), not here.
        this.firstSlot.onResize();
        this.secondSlot.onResize();
        this.thirdSlot.onResize();
        this.fourthSlot.onResize();
    }
    
    public int getActionCount() {
        return this.actionCount;
    }
    
    public int getIndex() {
        return this.index;
    }
    
    public CardStack getSlot(final int slotIndex) {
        // Zero-based, unlike playCard; any index other than 0, 1 or 2 returns the fourth slot.
        if (slotIndex == 0) {
            return this.firstSlot;
        }
        if (slotIndex == 1) {
            return this.secondSlot;
        }
        if (slotIndex == 2) {
            return this.thirdSlot;
        }
        return this.fourthSlot;
    }
    
    public boolean containsCard(final CardActor card) {
        return this.firstSlot.hasPlayed(card) || this.secondSlot.hasPlayed(card) || this.thirdSlot.hasPlayed(card) || this.fourthSlot.hasPlayed(card);
    }
    
    public void setEnabledAll(final boolean enabled) {
        // The same flag is passed as both arguments to every slot.
        this.firstSlot.updateHighlights(enabled, enabled);
        this.secondSlot.updateHighlights(enabled, enabled);
        this.thirdSlot.updateHighlights(enabled, enabled);
        this.fourthSlot.updateHighlights(enabled, enabled);
    }
    
    public void setSlotsSelectable(final boolean selectable) {
        this.firstSlot.updateFrame(selectable);
        this.secondSlot.updateFrame(selectable);
        this.thirdSlot.updateFrame(selectable);
        this.fourthSlot.updateFrame(selectable);
    }
    
    public void initialize(final boolean relayout) {
        // Textures, font and the index label are created only on the first call. For example,
        // index 3 lays out the text "3".
        if (!relayout) {
            this.activeTexture = this.game.getScreen().getAtlases().getButton1();
            // The area starts out drawn with the inactive texture.
            this.currentTexture = (this.inactiveTexture = this.game.getScreen().getAtlases().getButton2());
            this.highlightTexture = this.game.getScreen().getAtlases().getButton4();
            this.labelRenderer = this.game.getScreen().getFonts().getLargeFont();
            (this.countLabel = new GlyphLayout()).setText(this.labelRenderer, Integer.toString(this.getIndex()));
        }
        if (this.owner != null) {
            // The owner is notified on every call, relayout included, before any geometry is
            // computed.
            this.owner.onClick(this);
        }
        // The order matters: the highlight needs countLabel, and layoutChildren reads the bounds
        // that updateBounds sets.
        this.updateBounds(relayout);
        this.updateHighlight(relayout);
        this.layoutChildren(relayout);
    }
    
    public boolean isActive() {
        return this.activated;
    }
    
    public void updateState(final CardActor card) {
        // This is the same gate as slotAt. When it passes, the card goes to all four slots in
        // turn, not only to the first match.
        if (this.game.getCurrentPlayer() != this.owner && (!this.activated || !this.game.getCurrentPlayer().isInHitMode())) {
            return;
        }
        this.firstSlot.onCardPlayed(card);
        this.secondSlot.onCardPlayed(card);
        this.thirdSlot.onCardPlayed(card);
        this.fourthSlot.onCardPlayed(card);
    }
}
