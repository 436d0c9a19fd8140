/*
 * Runs a computer-controlled seat in the card game: it picks which pile to draw from, which card
 * to discard or lay off, and which groups to form for its contract. It also draws its side panel,
 * card count and name label. Turn actions are started through libGDX Timer tasks whose delay comes
 * from game.speed(). In online play the move is only computed when this seat is driven locally;
 * the game then waits for the next move state. Hand decisions read and change the shared hand
 * list, with contract deciding whether the player is in hit mode.
 */
package app.ai;

import app.cards.Bounds;
import app.cards.CardRank;
import app.cards.GameEvent;
import app.cards.GameState;
import app.cards.Position;
import app.panels.PlayerArea;
import app.pile.CardStack;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Timer;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;

import graphics.Atlas;
import graphics.Batch;
import graphics.Font;
import graphics.Label;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * Holds the seat's hand, screen rectangles and textures. Layout setters update the Bounds objects
 * in place, so the draw methods see new positions on the next frame.
 */
public class AiPlayer extends com.badlogic.gdx.scenes.scene2d.b_2 {
    protected String name;
    protected Position layout;
    protected PlayerArea contract;
    protected int playerIndex;
    protected ArrayList<CardActor> hand;
    protected GameController game;
    private final Font cardTexture;
    private final Font backTexture;
    protected Atlas countLabel2;
    protected Atlas leftPanel;
    protected Atlas image;
    protected Atlas canvas;
    protected Atlas hintLabel;
    protected Atlas backSprite;
    protected Bounds cornerBounds;
    protected Bounds leftBounds;
    protected Bounds dropArea;
    protected Bounds backBounds;
    protected Bounds passButton;
    protected Label cachedBox;
    protected Comparator<CardActor> comparator;
    protected Label countLabel;
    protected Position countPosition;
    protected CardActor focusedCard;
    private boolean sorted;
    protected boolean active;

    /**
     * Each act call switches contract's active texture on and returns true, so the action ends
     * after one frame.
     */
    private final Action showAction = new Action() {
        @Override
        public boolean act(float delta) {
            contract.setActiveTexture(true);
            return true;
        }
    };

    /**
     * Same one-frame action as showAction, but it switches the active texture off.
     */
    private final Action hideAction = new Action() {
        @Override
        public boolean act(float delta) {
            contract.setActiveTexture(false);
            return true;
        }
    };

    private final CardChoice hitResult;
    private final int[] bestScores;
    private final int[] parityCounts;
    private final int[] colorParityCounts;

    private final Random random;

    /**
     * Chooses between the discard pile and the remaining deck, and the draw call into game is the
     * only effect. An empty played pile, or a SKIP on top, always sends the draw to the remaining
     * deck, while a WILD on top is always taken.
     */
    public void drawForTurn() {
        if (game.getPlayedDeck().getCardsSize() == 0) {
            game.drawFromRemainingDeck(this);
            return;
        }
        CardActor topCard = game.getPlayedDeck().peekCard();
        if (topCard.getType() == CardRank.SKIP) {
            game.drawFromRemainingDeck(this);
            return;
        }
        if (topCard.getType() == CardRank.WILD) {
            game.drawFromPlayedDeck(this);
            return;
        }
        // In hit mode the top card is taken only when game.canBeHit finds somewhere for it, that
        // is, when it returns a non-null value.
        if (isInHitMode()) {
            if (game.canBeHit(topCard) != null) {
                game.drawFromPlayedDeck(this);
            } else {
                game.drawFromRemainingDeck(this);
            }
            return;
        }
        // The top card is added to the hand for a moment so that canExtendWith and findBestPlay
        // judge the hand as if it held that card. It is removed again on both branches before any
        // draw call, so the hand comes out unchanged.
        hand.add(topCard);
        if (canExtendWith(topCard)) {
            CardActor bestCard = findBestPlay();
            hand.remove(topCard);
            // If the card the player would then discard is not the top card itself, taking the top
            // card is worth it. If the best discard is the top card, the player draws from the
            // deck instead.
            if (topCard != bestCard) {
                game.drawFromPlayedDeck(this);
                return;
            }
        } else {
            hand.remove(topCard);
        }
        game.drawFromRemainingDeck(this);
    }

    public float getTargetY() {
        return passButton.b;
    }

    /**
     * Draws the panel pieces shifted by yOffset, which centres them vertically inside contract's
     * area. The offset starts from what is left of contract's height after cornerBounds and
     * leftBounds, halves it, adds contract's Y and subtracts cornerBounds' origin.
     */
    public void drawHand(Batch canvas) {
        float yOffset = (contract.getHeight() - this.cornerBounds.f - this.leftBounds.f) / 2.0f + contract.getY() - this.cornerBounds.b;
        contract.drawInactiveBackground(canvas);
        canvas.I(this.leftPanel, this.leftBounds.a, this.leftBounds.b + yOffset,
                0.0f, 0.0f, this.leftBounds.e, this.leftBounds.f,
                1.0f, 1.0f, 0.0f);
        canvas.I(this.image, this.dropArea.a, this.dropArea.b + yOffset,
                0.0f, 0.0f, this.dropArea.e, this.dropArea.f,
                1.0f, 1.0f, 0.0f);
        canvas.I(this.backSprite, this.backBounds.a, this.backBounds.b + yOffset,
                0.0f, 0.0f, this.backBounds.e, this.backBounds.f,
                1.0f, 1.0f, 0.0f);
        this.backTexture.f(canvas, this.countLabel, this.countPosition.a, this.countPosition.b + yOffset);
        canvas.I(this.countLabel2, this.cornerBounds.a, this.cornerBounds.b + yOffset,
                0.0f, 0.0f, this.cornerBounds.e, this.cornerBounds.f,
                1.0f, 1.0f, 0.0f);
        this.cardTexture.f(canvas, this.cachedBox, this.layout.a, this.layout.b + yOffset);
        contract.drawLabel(canvas);
        // A focused card adds a square hint graphic. On a 1000-pixel-high screen with a contract
        // height of 200, the square is 160 wide, centred horizontally, and sits 20 pixels above
        // contract's bottom edge.
        if (focusedCard != null) {
            float buttonSize = contract.getHeight() - Gdx.graphics.getHeight() / 25.0f;
            float buttonX = contract.getX() + (contract.getWidth() - buttonSize) / 2.0f;
            float buttonY = contract.getY() + Gdx.graphics.getHeight() / 50.0f;
            canvas.I(hintLabel, buttonX, buttonY, 0.0f, 0.0f, buttonSize, buttonSize,
                    1.0f, 1.0f, 0.0f);
        }
    }

    public Bounds getHandBounds() {
        return new Bounds(contract.getX(), contract.getY(), 0.0f, 0.0f,
                contract.getWidth(), contract.getHeight(), 1.0f, 1.0f, 0.0f);
    }

    /**
     * Removes the chosen card from the hand and returns it. The hand must hold at least one card,
     * because the last step removes index 0 with no check.
     */
    public CardActor pickCardToPlay() {
        if (hand.size() == 1) {
            return hand.remove(0);
        }
        // Half the time a SKIP is played first if one is held. Removing it inside the for-each is
        // only safe because the method returns at once, before the iterator moves on.
        if (random.nextBoolean()) {
            for (CardActor card : hand) {
                if (card.getType() == CardRank.SKIP) {
                    hand.remove(card);
                    return card;
                }
            }
        }
        // When not in hit mode, findBestPlay gets the next say. A null result falls through to the
        // later rules.
        if (!isInHitMode()) {
            CardActor bestCard = findBestPlay();
            if (bestCard != null) {
                hand.remove(bestCard);
                return bestCard;
            }
        }
        // This repeats the SKIP check without the coin flip, so a held SKIP is always played
        // before the sorted fallback.
        for (CardActor card : hand) {
            if (card.getType() == CardRank.SKIP) {
                hand.remove(card);
                return card;
            }
        }
        // As a last resort the hand is sorted in place with the current comparator and the first
        // card is played. This also leaves the hand in that order.
        Collections.sort(hand, this.comparator);
        return hand.remove(0);
    }

    public Bounds getHandArea() {
        return new Bounds(contract.getX(), contract.getY(), 0.0f, 0.0f,
                contract.getWidth(), contract.getHeight(), 1.0f, 1.0f, 0.0f);
    }

    /**
     * The delay follows game speed: speed 2 gives 0.3 s, speed 1 gives 0.6 s, and anything else
     * gives 1.2 s. Offline, the timer calls drawForTurn.
     */
    public void scheduleDrawCard() {
        float delay = game.speed() == 2 ? 0.3f : (game.speed() == 1 ? 0.6f : 1.2f);
        if (game.isOnline()) {
            // Online, a move message is sent only when isHumanControlled() is true and
            // getHumanPlayerId(playerIndex) returns 0. The message string depends on
            // canTakeDiscard(). Every online seat then waits for WAITING_DRAW_CARD, whoever moves.
            if (isHumanControlled() && game.getHumanPlayerId(playerIndex) == 0) {
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        if (canTakeDiscard()) {
                            game.sendMoveMessage("2~", false);
                        } else {
                            game.sendMoveMessage("1~", false);
                        }
                    }
                }, delay);
            }
            game.waitForNextMove(GameState.WAITING_DRAW_CARD);
        } else {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    AiPlayer.this.drawForTurn();
                }
            }, delay);
        }
    }

    /**
     * Same delay table as scheduleDrawCard. Offline it goes on to chooseFormation, and online the
     * locally driven seat runs runAiTurn before the game waits for WAITING_THROW_CARD.
     */
    public void scheduleThrowCard() {
        float delay = game.speed() == 2 ? 0.3f : (game.speed() == 1 ? 0.6f : 1.2f);
        if (game.isOnline()) {
            if (isHumanControlled() && game.getHumanPlayerId(playerIndex) == 0) {
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        runAiTurn();
                    }
                }, delay);
            }
            game.waitForNextMove(GameState.WAITING_THROW_CARD);
        } else {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    AiPlayer.this.chooseFormation();
                }
            }, delay);
        }
    }

    /**
     * Drawing order matters. The panel, drop area, back sprite and count go under contract's own
     * drawing, while the corner texture and name label are drawn after it so they sit on top.
     * contract's label is always drawn last, even when hidden.
     */
    @Override
    public void draw(Batch canvas, float parentAlpha) {
        super.draw(canvas, parentAlpha);
        Atlas leftPanelTexture;
        float leftX, leftY, leftWidth, leftHeight, originX, originY, scaleX, scaleY, rotation;
        if (!isHidden()) {
            if (game.getCurrentPlayer() == this) {
                // The current player's panel is drawn enlarged around its centre
                leftPanelTexture = this.canvas;
                leftX = this.leftBounds.a;
                leftY = this.leftBounds.b;
                leftWidth = this.leftBounds.e;
                leftHeight = this.leftBounds.f;
                rotation = this.leftBounds.i;
                originX = leftWidth / 2.0f;
                originY = leftHeight / 2.0f;
                scaleX = 1.2f;
                scaleY = 1.2f;
            } else {
                // Other players use leftBounds' own origin, scale and rotation unchanged.
                leftPanelTexture = this.leftPanel;
                leftX = this.leftBounds.a;
                leftY = this.leftBounds.b;
                originX = this.leftBounds.c;
                originY = this.leftBounds.d;
                leftWidth = this.leftBounds.e;
                leftHeight = this.leftBounds.f;
                scaleX = this.leftBounds.g;
                scaleY = this.leftBounds.h;
                rotation = this.leftBounds.i;
            }
            canvas.I(leftPanelTexture, leftX, leftY, originX, originY,
                    leftWidth, leftHeight, scaleX, scaleY, rotation);
            canvas.I(this.image, this.dropArea.a, this.dropArea.b, this.dropArea.c, this.dropArea.d,
                    this.dropArea.e, this.dropArea.f, this.dropArea.g, this.dropArea.h, this.dropArea.i);
            canvas.I(this.backSprite, this.backBounds.a, this.backBounds.b, this.backBounds.c, this.backBounds.d,
                    this.backBounds.e, this.backBounds.f, this.backBounds.g, this.backBounds.h, this.backBounds.i);
            this.backTexture.f(canvas, this.countLabel, this.countPosition.a, this.countPosition.b);
        }
        contract.draw(canvas, parentAlpha);
        if (!isHidden()) {
            canvas.I(this.countLabel2, this.cornerBounds.a, this.cornerBounds.b, this.cornerBounds.c, this.cornerBounds.d,
                    this.cornerBounds.e, this.cornerBounds.f, this.cornerBounds.g, this.cornerBounds.h, this.cornerBounds.i);
            this.cardTexture.f(canvas, this.cachedBox, this.layout.a, this.layout.b);
        }
        contract.drawLabel(canvas);
    }

    /**
     * One eighth of the screen height, for example 100 on an 800-pixel screen.
     */
    public float getMarginY() {
        return Gdx.graphics.getHeight() / 8.0f;
    }

    public boolean canAcceptCard(CardActor card) {
        return contract.containsCard(card);
    }

    public void setHandLocked(boolean enabled) {
        contract.setEnabledAll(enabled);
    }

    public float getXPos() {
        return backBounds.a;
    }

    /**
     * One twentieth of the screen width, for example 64 on a 1280-pixel screen.
     */
    public float getXWidth() {
        return Gdx.graphics.getWidth() / 20.0f;
    }

    public float getYPos() {
        return backBounds.b;
    }

    public void setHandHighlighted(boolean highlighted) {
        contract.setSlotsSelectable(highlighted);
    }

    /**
     * Needs a focused card: hasHitCard() must be true first, or focusedCard is null here.
     */
    public void unskipHitCard() {
        focusedCard.setState(GameEvent.UNSKIP, true);
    }

    /**
     * Both branches centre the name label on cornerBounds. The visible branch only moves the
     * existing layout, so it relies on an earlier hidden call having already built cachedBox and
     * layout. The hidden branch rebuilds the label from the current name, which is how a setName
     * change reaches the screen.
     */
    public void setLabelVisible(boolean visible) {
        if (!isHidden()) {
            if (visible) {
                layout.a(cornerBounds.a + cornerBounds.e / 2.0f - cachedBox.d / 2.0f,
                        cornerBounds.b + cornerBounds.f / 2.0f + cachedBox.e / 2.0f);
            } else {
                cachedBox = new Label();
                cachedBox.g(cardTexture, name);
                layout = new Position(cornerBounds.a + cornerBounds.e / 2.0f - cachedBox.d / 2.0f,
                        cornerBounds.b + cornerBounds.f / 2.0f + cachedBox.e / 2.0f);
            }
        }
        contract.initialize(visible);
        // Being hidden also takes the player off screen after contract has been initialised.
        if (!visible) {
            removeFromScreen();
        }
    }

    /**
     * The text is the current hand size, centred inside backBounds. Call it after every change to
     * the hand, or the shown count goes stale.
     */
    public void updateCountLabel() {
        if (!isHidden()) {
            countLabel.g(backTexture, Integer.toString(hand.size()));
            countPosition.a(backBounds.a + backBounds.e / 2.0f - countLabel.d / 2.0f,
                    backBounds.b + backBounds.f / 2.0f + countLabel.e / 2.0f);
        }
    }

    /**
     * Copies the new bounds into the existing object rather than replacing it. Nothing happens
     * until backBounds exists.
     */
    public void setCountBounds(Bounds bounds) {
        if (backBounds != null) {
            backBounds.b(bounds);
            updateCountLabel();
        }
    }

    public void setLeftBounds(Bounds bounds) {
        if (leftBounds != null) {
            leftBounds.b(bounds);
        }
        // passButton tracks leftBounds, shifted down by one fiftieth of the screen height.
        // getTargetY reads its value from passButton.
        if (passButton != null && leftBounds != null) {
            passButton.a(leftBounds.a, leftBounds.b - Gdx.graphics.getHeight() / 50.0f,
                    leftBounds.e, leftBounds.f);
        }
    }

    public void setRightBounds(Bounds bounds) {
        if (dropArea != null) {
            dropArea.b(bounds);
        }
    }

    public void setLastBounds(Bounds bounds) {
        if (cornerBounds != null) {
            cornerBounds.b(bounds);
        }
    }

    public boolean isHumanControlled() {
        return sorted;
    }

    /**
     * Repositions the name label, lets each card recompute its own size, and then re-lays out the
     * hand. The order matters because arrangeCards runs after the cards have resized.
     */
    public void onResize() {
        setLabelVisible(true);
        for (CardActor card : hand) {
            card.onResize();
        }
        arrangeCards();
        if (contract != null) {
            contract.onResize();
        }
    }

    public boolean isEliminated() {
        return active;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isInHitMode() {
        return contract.isActive();
    }

    public float getBaseRotation() {
        return 0.0f;
    }

    public int getPileSize() {
        return contract.getActionCount();
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the first hand card matching cardName that is not in exclude, or null if none
     * matches. Exclusion compares by identity (==), so a different object for the same card is not
     * skipped. A null exclude list means nothing is skipped.
     */
    public CardActor findCard(String cardName, ArrayList<CardActor> exclude) {
        for (CardActor card : hand) {
            if (card.getCard(cardName)) {
                if (exclude != null) {
                    boolean excluded = false;
                    for (CardActor excludeCard : exclude) {
                        if (excludeCard == card) {
                            excluded = true;
                            break;
                        }
                    }
                    if (excluded) {
                        continue;
                    }
                }
                return card;
            }
        }
        return null;
    }

    public boolean hasHitCard() {
        return focusedCard != null;
    }

    public int getHandCount() {
        return hand.size();
    }

    public void onTurnEnd() {
    }

    /**
     * In hit mode this is contract's index, and otherwise one less. An index of 3 gives 3 while
     * hitting and 2 otherwise.
     */
    public int getLimit() {
        return isInHitMode() ? contract.getIndex() : contract.getIndex() - 1;
    }

    /**
     * In hit mode no formation is tried and the method goes straight to throwCard. Otherwise a
     * zero-delay timer task runs the choice on a later timer pass, outside the current call.
     */
    public void chooseFormation() {
        if (isInHitMode()) {
            throwCard();
            return;
        }
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // The group finder is chosen from the number of open slots and each slot's kind.
                // Any slot combination not listed leaves groups null, and the player then just
                // throws a card.
                ArrayList groups = null;
                if (contract.getOpenSlotCount() == 1) {
                    CardStack slot = contract.getSlot(0);
                    if (slot.isAscending()) {
                        groups = findAscendingGroups(AiPlayer.this);
                    } else if (slot.isReversed()) {
                        groups = findReversedGroups(AiPlayer.this);
                    } else if (slot.isSingleColor()) {
                        groups = findSingleColorGroups(AiPlayer.this);
                    } else if (slot.isBlocking()) {
                        groups = findBlockingGroups(AiPlayer.this);
                    } else if (slot.isPassable()) {
                        groups = findPassableGroups(AiPlayer.this);
                    } else if (slot.isLocked()) {
                        groups = findLockedGroups(AiPlayer.this);
                    }
                } else if (contract.getOpenSlotCount() == 2) {
                    CardStack slot1 = contract.getSlot(0);
                    CardStack slot2 = contract.getSlot(1);
                    if (slot1.isReversed()) {
                        if (slot2.isReversed()) {
                            groups = findReversedPairGroups(AiPlayer.this);
                        } else if (slot2.isAscending()) {
                            groups = findReversedAscendingGroups(AiPlayer.this);
                        } else if (slot2.isSingleColor()) {
                            groups = findReversedSingleColorGroups(AiPlayer.this);
                        } else if (slot2.isBlocking()) {
                            groups = findReversedBlockingGroups(AiPlayer.this);
                        }
                    } else if (slot1.isAscending()) {
                        if (slot2.isAscending()) {
                            groups = getPairCandidates(AiPlayer.this);
                        } else if (slot2.isSingleColor()) {
                            groups = findAscendingSingleColorGroups(AiPlayer.this);
                        }
                    } else if (slot1.isSingleColor() && slot2.isSingleColor()) {
                        groups = getSetCandidates(AiPlayer.this);
                    } else if (slot1.isPassable() && slot2.isPassable()) {
                        groups = getRunCandidates(AiPlayer.this);
                    }
                } else if (contract.getOpenSlotCount() == 3) {
                    CardStack slot1 = contract.getSlot(0);
                    CardStack slot2 = contract.getSlot(1);
                    CardStack slot3 = contract.getSlot(2);
                    if (slot1.isReversed() && slot2.isReversed()) {
                        if (slot3.isReversed()) {
                            groups = getGroups(AiPlayer.this);
                        } else if (slot3.isAscending()) {
                            groups = getMixedCandidates(AiPlayer.this);
                        }
                    }
                } else {
                    CardStack slot1 = contract.getSlot(0);
                    CardStack slot2 = contract.getSlot(1);
                    CardStack slot3 = contract.getSlot(2);
                    CardStack slot4 = contract.getSlot(3);
                    if (slot1.isReversed() && slot2.isReversed() && slot3.isReversed()) {
                        if (slot4.isReversed()) {
                            groups = findFourReversedGroups(AiPlayer.this);
                        } else if (slot4.isBlocking()) {
                            groups = findReversedBlockingQuadGroups(AiPlayer.this);
                        }
                    }
                }
                if (groups == null) {
                    throwCard();
                } else {
                    game.formPhase(groups);
                }
            }
        }, 0.0f);
    }

    /**
     * Online, only the locally driven seat computes a throw, and every online seat then waits for
     * WAITING_THROW_CARD. Offline, outside hit mode the method discards. In hit mode it lays off
     * the candidate from findHitCandidate, or refreshes the hand when there is none.
     */
    public void throwCard() {
        if (game.isOnline()) {
            if (isHumanControlled() && game.getHumanPlayerId(playerIndex) == 0) {
                if (!isInHitMode()) {
                    receiveCard();
                } else {
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            CardChoice choice = findHitCandidate();
                            if (choice == null) {
                                throwOnlineFallback(AiPlayer.this);
                            } else {
                                game.aiThrowHit(choice.card, choice.hit, choice.fromWild);
                            }
                        }
                    }, 0.0f);
                }
            }
            game.waitForNextMove(GameState.WAITING_THROW_CARD);
        } else if (!isInHitMode()) {
            discardCard();
        } else {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    CardChoice choice = findHitCandidate();
                    if (choice == null) {
                        refreshHand(AiPlayer.this);
                    } else {
                        game.throwHit(choice.card, choice.hit, choice.fromWild);
                    }
                }
            }, 0.0f);
        }
    }

    public void updateCardState(CardActor card) {
        contract.updateState(card);
    }

    /**
     * Orders cards by type in enum declaration order, and breaks ties between equal types by
     * colour order.
     */
    protected static class CardOrderComparator implements Comparator<CardActor> {
        CardOrderComparator() {
        }

        @Override
        public int compare(CardActor card1, CardActor card2) {
            Enum type1, type2;
            if (card1.getType() != card2.getType()) {
                type1 = card1.getType();
                type2 = card2.getType();
            } else {
                type1 = card1.getCardColor();
                type2 = card2.getCardColor();
            }
            return type1.compareTo(type2);
        }
    }

    /**
     * Cards that are neither WILD nor SKIP are ordered by colour first, then by type. Any WILD or
     * SKIP in the first argument is reported as greater, which pushes these cards to the end of a
     * sort.
     */
    protected static class WildSkipLastComparator implements Comparator<CardActor> {
        WildSkipLastComparator() {
        }

        @Override
        public int compare(CardActor card1, CardActor card2) {
            if (card1.getType() == CardRank.WILD || card1.getType() == CardRank.SKIP) {
                return 1;
            }
            if (card2.getType() == CardRank.WILD || card2.getType() == CardRank.SKIP) {
                return -1;
            }
            Enum type1, type2;
            if (card1.getCardColor() != card2.getCardColor()) {
                type1 = card1.getCardColor();
                type2 = card2.getCardColor();
            } else {
                type1 = card1.getType();
                type2 = card2.getType();
            }
            return type1.compareTo(type2);
        }
    }

    /**
     * WILD and SKIP go last, as in WildSkipLastComparator. Types with an even ordinal come before
     * odd ones: a type with ordinal 4 sorts before one with ordinal 3, because their parities are
     * 0 and 1. Within the same parity, cards are ordered by type, then colour.
     */
    protected static class ParityComparator implements Comparator<CardActor> {
        ParityComparator() {
        }

        @Override
        public int compare(CardActor card1, CardActor card2) {
            if (card1.getType() == CardRank.WILD || card1.getType() == CardRank.SKIP) {
                return 1;
            }
            if (card2.getType() == CardRank.WILD || card2.getType() == CardRank.SKIP) {
                return -1;
            }
            int parity1 = card1.getType().ordinal() % 2;
            int parity2 = card2.getType().ordinal() % 2;
            if (parity1 != parity2) {
                return parity1 > parity2 ? 1 : -1;
            }
            Enum type1, type2;
            if (card1.getType() != card2.getType()) {
                type1 = card1.getType();
                type2 = card2.getType();
            } else {
                type1 = card1.getCardColor();
                type2 = card2.getCardColor();
            }
            return type1.compareTo(type2);
        }
    }

    /**
     * Carries a lay-off decision, meaning the target stack, the card, and the fromWild flag, to
     * game.throwHit or game.aiThrowHit. set lets one instance be refilled instead of creating a
     * new one.
     */
    private static class CardChoice {
        public CardStack hit;
        public CardActor card;
        public boolean fromWild;

        public void set(CardStack hit, CardActor card, boolean fromWild) {
            this.hit = hit;
            this.card = card;
            this.fromWild = fromWild;
        }

        public CardChoice(CardStack hit, CardActor card, boolean fromWild) {
            this.hit = hit;
            this.card = card;
            this.fromWild = fromWild;
        }
    }

    /**
     * Plain mutable holder of four int values, all set by the constructor.
     */
    private static class ColorRun {
        public int type;
        public int color;
        public int start;
        public int count;

        public ColorRun(int type, int color, int start, int count) {
            this.type = type;
            this.color = color;
            this.start = start;
            this.count = count;
        }
    }

    /**
     * Plain mutable holder of three int values, all set by the constructor.
     */
    private static class Triple {
        public int type;
        public int start;
        public int count;

        public Triple(int type, int start, int count) {
            this.type = type;
            this.start = start;
            this.count = count;
        }
    }
}
