/*
 * Runs one card-game match: it builds up to four player panels from the shared game data, deals
 * ten cards to each, tracks whose turn it is and applies both local touches and remote moves to
 * the hands and the two decks. Local actions usually do their work in a zero-delay libgdx Timer
 * task and, when isOnline is true, report the move through the bridge as a "~"-separated message
 * whose first token is a code from 1 to 6. Incoming moves arrive through setMatchMove and are
 * dispatched by takeActionOnline. Each handler acts only when mState equals the state set by
 * waitForNextMove, and then drops mState to WAITING_GENERAL. Phase placement shares the four card
 * iterators across formPhase and mayBeFormPhaseOrHit, and skip handling shares mPlayerToBeSkipped
 * across several methods.
 */
package com.dalrenex.facex.game;

import com.badlogic.gdx.utils.Timer;
import app.cards.CardRank;
import app.cards.GameBridge;
import app.cards.GameData;
import app.cards.GameEvent;
import app.cards.GameState;
import app.cards.MatchView;
import app.pile.CardStack;
import app.ai.AiPlayer;
import app.ai.HandPanel;
import app.ai.TopCenterPanel;
import app.ai.TopLeftPanel;
import app.ai.TopRightPanel;
import com.badlogic.gdx.graphics.g2d.Batch;
import screens.GameScreen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * The class implements MatchView so the bridge can deliver remote moves and music or sound
 * changes. The constructor registers it as the listener as its very last step.
 */
public class GameController implements MatchView {
    /**
     * Gates the remote-move handlers. Each *Online method runs only while mState matches its
     * expected state. It then switches to WAITING_GENERAL, so a repeated message is ignored until
     * waitForNextMove sets a new state.
     */
    private GameState mState = GameState.GAME_START;

    private final GameScreen mScreen;
    private final GameData mGameData;
    private final GameBridge mCallback;

    private final BackgroundActor mBackground;

    private final RemainingDeck mRemainingDeck;
    private final DrawPile mPlayedDeck;

    private final TurnArrow mTurn;
    private final SortButton mSort;
    private final SettingsButton mSetting;
    private final ScoresButton mScores;
    private final AcceptButton mAccept;

    /**
     * Seat order is kept so that list position i holds the player whose getPlayerIndex() is i + 1.
     * getNextPlayer and showHandOverDialog rely on this.
     */
    private final ArrayList<AiPlayer> mPlayers;
    private final SkipOverlay mSkipScreenActor;
    private final PhaseAnimation mStar;
    private final HandOverActor mWin;

    private AiPlayer mCurrentPlayer;
    /**
     * Target of a skip card. It is chosen by drop position in mayBeChangeToSkipCard, by
     * getPlayerToBeSkipped (which caches its pick), or by a remote "6~" message. It stays set
     * until something resets it.
     */
    private AiPlayer mPlayerToBeSkipped;
    private AiPlayer mWinner;

    /**
     * These hold the card a click refers to until the zero-delay Timer task reads it. The
     * anonymous tasks read fields rather than parameters.
     */
    private CardActor mPlayerCard;
    private CardActor mSkipCard;
    private CardActor mPhaseCard;

    /**
     * Drop point in stage coordinates, computed as the touch offset plus the card's position.
     */
    private float mX;
    private float mY;

    /**
     * One iterator per phase group. A non-null mIter1 means a phase placement is under way. Each
     * mayBeFormPhaseOrHit call moves the next card into slot 1 to 4, matching the group.
     */
    private Iterator<CardActor> mIter1;
    private Iterator<CardActor> mIter2;
    private Iterator<CardActor> mIter3;
    private Iterator<CardActor> mIter4;

    /**
     * Set by showSkipScreen and cleared by hideSkipScreen. isSkipScreen reports it.
     */
    private boolean mSkipActionInProgress;

    public GameController(GameScreen screen) {
        mScreen = screen;
        mGameData = screen.getGameData();
        mCallback = screen.getBridge();

        mBackground = new BackgroundActor(this);

        mRemainingDeck = new RemainingDeck(this);
        mPlayedDeck = new DrawPile(this);

        mTurn = new TurnArrow(this);
        mSort = new SortButton(this);
        mSetting = new SettingsButton(this);
        mScores = new ScoresButton(this);
        mAccept = new AcceptButton(this);

        // Seats are built per player count. With 2 players you get HandPanel seat 1 and
        // TopCenterPanel seat 2. With 3 you get HandPanel 1, TopLeftPanel 2 and TopRightPanel 3.
        // With 4 you get all four panels in order.
        mPlayers = new ArrayList<AiPlayer>(mGameData.playerCount);

        // player 1
        AiPlayer human = new HandPanel(1, mGameData.phases.get(0), this);
        // Only the text before the first space of the stored name is shown.
        human.setName(mGameData.playerNames.get(0).split(" ")[0]);

        human.setTexture(mCallback.getTexture(0));
        // For saved data, the label and the human-control flag come from the same list position as
        // the seat. getPlayer later finds players by this label.
        if (mGameData.isSaved) {
            human.setLabel(mGameData.messages.get(0));
            human.setHumanControlled(mGameData.flags.get(0));
        }

        mPlayers.add(human);
        human.setLabelVisible(false);

        // Seat number for the next panel. It is 3 when the left panel took seat 2, otherwise 2.
        int index;
        if (mGameData.playerCount >= 3 ) {
            // player 2
            AiPlayer ai2 = new TopLeftPanel(2, mGameData.phases.get(1), this);
            ai2.setName(mGameData.playerNames.get(1).split(" ")[0]);

            ai2.setTexture(mCallback.getTexture(1));
            if (mGameData.isSaved) {
                ai2.setLabel(mGameData.messages.get(1));
                ai2.setHumanControlled(mGameData.flags.get(1));
            }

            mPlayers.add(ai2);
            ai2.setLabelVisible(false);

            index = 3;
        } else {
            index = 2;
        }

        // A player count other than 3 gets the centre panel, at seat 2 or 3.
        if (mGameData.playerCount != 3) {
            // player
            AiPlayer ai3 = new TopCenterPanel(index, mGameData.phases.get(index - 1), this);
            ai3.setName(mGameData.playerNames.get(index - 1).split(" ")[0]);

            ai3.setTexture(mCallback.getTexture(index - 1));
            if (mGameData.isSaved) {
                ai3.setLabel(mGameData.messages.get(index - 1));
                ai3.setHumanControlled(mGameData.flags.get(index - 1));
            }

            mPlayers.add(ai3);
            ai3.setLabelVisible(false);

            index++;
        }

        if (mGameData.playerCount >= 3) {
            // player 4
            AiPlayer ai4 = new TopRightPanel(index, mGameData.phases.get(index - 1), this);
            ai4.setName(mGameData.playerNames.get(index - 1).split(" ")[0]);

            ai4.setTexture(mCallback.getTexture(index - 1));
            if (mGameData.isSaved) {
                ai4.setLabel(mGameData.messages.get(index - 1));
                ai4.setHumanControlled(mGameData.flags.get(index - 1));
            }

            mPlayers.add(ai4);
            ai4.setLabelVisible(false);
        }

        // Saved data is dealt in label order p1..pN rather than list order. This makes the cards
        // each seat draws from the deck depend on its label. A label with no matching player gets
        // no cards.
        if (mGameData.isSaved) {
            for (int i = 1; i <= mGameData.playerCount; i++) {
                AiPlayer player = getPlayer("p" + i);
                if (player != null) {
                    for (int j = 0; j < 10; j++) {
                        player.addCard(mRemainingDeck.drawCard(), false);
                    }
                }
            }
        } else {
            // Otherwise each seat gets ten cards in list order.
            for (int i = 0; i < mGameData.playerCount; i++) {
                AiPlayer player = mPlayers.get(i);
                for (int j = 0; j < 10; j++) {
                    player.addCard(mRemainingDeck.drawCard(), false);
                }
            }
        }

        mSkipScreenActor = new SkipOverlay(this);
        mStar = new PhaseAnimation(this);
        mWin = new HandOverActor(this);

        mCurrentPlayer = null;
        mPlayerToBeSkipped = null;
        mWinner = null;

        mPlayerCard = null;
        mSkipCard = null;
        mPhaseCard = null;

        mX = 0;
        mY = 0;

        mIter1 = null;
        mIter2 = null;
        mIter3 = null;
        mIter4 = null;

        mSkipActionInProgress = false;

        // Registered last, so any callback reaches a fully built controller.
        mCallback.setListener(this);
    }

    /**
     * Encodes one group as its size followed by each card string. For example, null gives "0" and
     * a two-card group gives "2~a~b". phaseDoneOnline parses this same layout.
     */
    private String getPhaseString(ArrayList<CardActor> phase) {
        StringBuilder sb = new StringBuilder();

        if (phase == null) {
            sb.append(0);
        } else {
            sb.append(phase.size());
            for (int i = 0; i < phase.size(); i++) {
                sb.append("~");
                sb.append(phase.get(i).getString());
            }
        }

        return sb.toString();
    }

    /**
     * Returns -1 both for an index outside the array and for a token that is not an integer.
     * Callers therefore treat any negative result as invalid.
     */
    private static int parseCount(String[] tokens, int index) {
        if (index < 0 || index >= tokens.length) {
            return -1;
        }
        try {
            return Integer.parseInt(tokens[index]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Matches on label, such as "p2", and returns the first match in seat order, or null.
     */
    private AiPlayer getPlayer(String msg) {
        for (AiPlayer player : mPlayers) {
            if (player.getLabel().equals(msg)) {
                return player;
            }
        }

        return null;
    }

    private boolean mayBeExecuteCommand(GameState state) {
        return mState == state;
    }

    /**
     * Sends "3~" plus the current player's area text, advancing the round. It then deactivates the
     * player, swaps the accept button back to the turn arrow, and plays the phase animation over
     * the hand.
     */
    public void acceptClicked() {
        StringBuilder sb = new StringBuilder();

        sb.append("3~");
        sb.append(mCurrentPlayer.getAreaText());

        sendMoveMessage(sb.toString(), true);

        mCurrentPlayer.setActive(false);

        hideAcceptButton();

        mCurrentPlayer.arrange();

        mStar.show(mCurrentPlayer.getHandBounds());
        mCurrentPlayer.flash();
    }

    public void addCardsToStage() {
        mPlayers.get(0).arrangeCards();
    }

    /**
     * Expects "5~card". The card must be found in the current player's hand. A short message or an
     * unknown card returns before mState changes.
     */
    public void addToPlayedDeckOnline(String msg) {
        if (!mayBeExecuteCommand(GameState.WAITING_THROW_CARD)) {
            return;
        }

        String[] tokens = msg.split("~");
        if (tokens.length < 2) {
            return;
        }

        CardActor card = mCurrentPlayer.findCard(tokens[1], null);
        if (card == null) {
            return;
        }

        mState = GameState.WAITING_GENERAL;

        mCurrentPlayer.removeCard(card);
        mPlayedDeck.addCard(card);
    }

    /**
     * Always encodes four groups, padding missing ones as "0". For example, a single three-card
     * group gives "3~3~a~b~c~0~0~0". It is sent without advancing the round.
     */
    public void aiFormPhase(ArrayList<ArrayList<CardActor>> phases) {
        StringBuilder sb = new StringBuilder();

        ArrayList<CardActor> runA, runB, runC, runD;

        if (phases.size() > 0) {
            runA = phases.get(0);
        } else {
            runA = null;
        }
        if (phases.size() > 1) {
            runB = phases.get(1);
        } else {
            runB = null;
        }
        if (phases.size() > 2) {
            runC = phases.get(2);
        } else {
            runC = null;
        }
        if (phases.size() > 3) {
            runD = phases.get(3);
        } else {
            runD = null;
        }

        sb.append(getPhaseString(runA));
        sb.append("~");
        sb.append(getPhaseString(runB));
        sb.append("~");
        sb.append(getPhaseString(runC));
        sb.append("~");
        sb.append(getPhaseString(runD));

        String str = sb.toString();

        sb = new StringBuilder();

        sb.append("3~");
        sb.append(str);

        sendMoveMessage(sb.toString(), false);
    }

    /**
     * Clearing the iterators makes the next mayBeFormPhaseOrHit throw instead of continuing a
     * placement. The message is "4~card~label~slot~skip", with skip printed as true or false for
     * throwARunOnline to parse.
     */
    public void aiThrowHit(CardActor card, CardStack hit, boolean skip) {
        mIter1 = mIter2 = mIter3 = mIter4 = null;

        StringBuilder sb = new StringBuilder();

        sb.append("4~");
        sb.append(card.getString());
        sb.append("~");
        sb.append(hit.getPlayer().getLabel());
        sb.append("~");
        sb.append(hit.getSlot());
        sb.append("~");
        sb.append(skip);

        String msg = sb.toString();

        sendMoveMessage(msg, false);
    }

    /**
     * Returns the first stack in seat order that accepts the card, or null.
     */
    public CardStack canBeHit(CardActor card) {
        for (AiPlayer player : mPlayers) {
            CardStack hit = player.getHitFor(card);
            if (hit != null) {
                return hit;
            }
        }

        return null;
    }

    /**
     * True as soon as any player other than the current one lacks a hit card.
     */
    public boolean canBeSkipped() {
        for (AiPlayer player : mPlayers) {
            if (player == mCurrentPlayer) {
                continue;
            }

            if (!player.hasHitCard()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Routes by the card's state. Any other state does nothing.
     */
    public void cardClicked(CardActor card, float x, float y) {
        switch (card.getState()) {
            case PLAYED_DECK:
                playedDeckClicked();
                break;
            case PLAYER:
                playerCardClicked(card, x, y);
                break;
            case PHASE:
                phaseCardClicked(card);
                break;
            default:
                break;
        }
    }

    public void dispose() {
        mBackground.dispose();
    }

    public void drawFromPlayedDeck(AiPlayer player) {
        player.addCard(mPlayedDeck.drawCard(), true);
    }

    /**
     * Handles remote code "2": it takes the top card of the played deck for the current player.
     */
    public void drawFromPlayedDeckOnline() {
        if (!mayBeExecuteCommand(GameState.WAITING_DRAW_CARD)) {
            return;
        }

        mState = GameState.WAITING_GENERAL;

        drawFromPlayedDeck(mCurrentPlayer);
    }

    public void drawFromRemainingDeck(AiPlayer player) {
        player.addCard(mRemainingDeck.drawCard(), true);
    }

    /**
     * Handles remote code "1": it draws from the remaining deck for the current player.
     */
    public void drawFromRemainingDeckOnline() {
        if (!mayBeExecuteCommand(GameState.WAITING_DRAW_CARD)) {
            return;
        }

        mState = GameState.WAITING_GENERAL;

        drawFromRemainingDeck(mCurrentPlayer);
    }

    public void drawPlayersSkipScreen(Batch batch) {
        for (AiPlayer player : mPlayers) {
            player.drawHand(batch);
        }
    }

    /**
     * Requires at least one group with at least one card; phaseDoneOnline guarantees this. The
     * first card of group 1 moves into slot 1 at once, and mayBeFormPhaseOrHit moves the rest one
     * per call.
     */
    public void formPhase(ArrayList<ArrayList<CardActor>> phases) {
        mCurrentPlayer.arrange();

        mIter1 = phases.get(0).iterator();

        if (phases.size() > 1) {
            mIter2 = phases.get(1).iterator();
        }

        if (phases.size() > 2) {
            mIter3 = phases.get(2).iterator();
        }

        if (phases.size() > 3) {
            mIter4 = phases.get(3).iterator();
        }

        CardActor card = mIter1.next();

        mCurrentPlayer.removeCard(card);
        mCurrentPlayer.insertCard(card, 1, true);
    }

    public BackgroundActor getBackground() {
        return mBackground;
    }

    public AiPlayer getCurrentPlayer() {
        return mCurrentPlayer;
    }

    /**
     * Scans list positions downward from playerId - 1 to 0 and returns the first whose player is
     * not human-controlled. It returns -1 if none is found. For example, playerId 3 checks
     * positions 2, 1 and 0.
     */
    public int getHumanPlayerId(int playerId) {
        for (int i = playerId - 1; i >= 0; i--) {
            if (!mPlayers.get(i).isHumanControlled()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Wraps from the last seat to seat 1 and passes over any player holding a hit card. For
     * example, with 4 seats, starting at seat 4 the next is seat 1. If seat 1 holds a hit card,
     * the next is seat 2.
     */
    public AiPlayer getNextNonSkippedPlayer(AiPlayer player) {
        int current = player.getPlayerIndex();
        int next = current < mGameData.playerCount ? current + 1 : 1;

        if (mPlayers.get(next - 1).hasHitCard()) {
            // could cause recursion
            return getNextNonSkippedPlayer(mPlayers.get(next - 1));
        } else {
            return mPlayers.get(next - 1);
        }
    }

    /**
     * For example, with 3 seats and current seat 3, next is 1, which is list position 0. It does
     * not look at hit cards.
     */
    public AiPlayer getNextPlayer() {
        int current = mCurrentPlayer.getPlayerIndex();
        int next = current < mGameData.playerCount ? current + 1 : 1;

        return mPlayers.get(next - 1);
    }

    public DrawPile getPlayedDeck() {
        return mPlayedDeck;
    }

    public int getPlayerCompletedPhase(int index) {
        return mPlayers.get(index).getLimit();
    }

    public int getPlayerCount() {
        return mGameData.playerCount;
    }

    /**
     * Stored score plus the points still in hand. The same index serves both lists because
     * position i is seat i + 1.
     */
    public int getPlayerScore(int index) {
        return (mGameData.scores.get(index) + mPlayers.get(index).getHandPoints());
    }

    /**
     * Among players other than the current one and without a hit card, it prefers the highest
     * getLimit, then the smaller hand. On a full tie it flips an unseeded coin, so the pick can
     * differ between runs. The result is cached until resetPlayerToBeSkipped or
     * mayBeChangeToSkipCard clears it.
     */
    public AiPlayer getPlayerToBeSkipped() {
        if (mPlayerToBeSkipped == null) {
            for (AiPlayer player : mPlayers) {
                // a player who is already skipped can't be skipped
                // the current player can't be skipped
                if (player == mCurrentPlayer || player.hasHitCard()) {
                    continue;
                }

                if (mPlayerToBeSkipped == null) {
                    mPlayerToBeSkipped = player;
                    continue;
                }

                if (player.getLimit() > mPlayerToBeSkipped.getLimit()) {
                    mPlayerToBeSkipped = player;
                } else if (player.getLimit() == mPlayerToBeSkipped.getLimit()) {
                    int count1 = player.getHandCount();
                    int count2 = mPlayerToBeSkipped.getHandCount();
                    if (count1 < count2) {
                        mPlayerToBeSkipped = player;
                    } else if (count1 == count2) {
                        Random rand = new Random();
                        if (rand.nextBoolean()) {
                            mPlayerToBeSkipped = player;
                        }
                    }
                }
            }
        }

        return mPlayerToBeSkipped;
    }

    public RemainingDeck getRemainingDeck() {
        return mRemainingDeck;
    }

    public GameScreen getScreen() {
        return mScreen;
    }

    /**
     * The shared timestamp. start seeds its Random with it when online.
     */
    public long getSeed() {
        return mGameData.timestamp;
    }

    public int getSetType() {
        return mGameData.phaseType;
    }

    public SettingsButton getSetting() {
        return mSetting;
    }

    public SortButton getSort() {
        return mSort;
    }

    public AiPlayer getWinner() {
        return mWinner;
    }

    /**
     * A player holding a hit card has it cleared through unskipHitCard instead of drawing.
     * Otherwise a draw is scheduled.
     */
    public void handleTurn() {
        if (mCurrentPlayer.hasHitCard()) {
            mCurrentPlayer.unskipHitCard();
        } else {
            mCurrentPlayer.scheduleDrawCard();
        }
    }

    /**
     * The winner is stored immediately, and the hand-over actor shows it on the next Timer tick.
     */
    public void handleWinner() {
        mWinner = mCurrentPlayer;

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                mWin.show(mWinner);
            }
        }, 0);
    }

    /**
     * The accept button and the turn arrow are shown one at a time; showAcceptButton does the
     * reverse.
     */
    public void hideAcceptButton() {
        mAccept.setVisible(false);
        mTurn.setVisible(true);
    }

    public void hideSkipScreen() {
        mSkipActionInProgress = false;
        mSkipScreenActor.hide();
    }

    public void highlightDecks(boolean remaining) {
        mPlayedDeck.maybeHighlight(remaining);
        mRemainingDeck.highlight(remaining);
    }

    public void highlightForThrow(CardActor actor) {
        mPlayedDeck.maybeHighlightForThrow();

        for (int i = 0; i < mPlayers.size(); i++) {
            mPlayers.get(i).updateCardState(actor);
        }
    }

    /**
     * The same isSaved flag decides both whether saved labels and flags are restored and whether
     * moves are sent.
     */
    public boolean isOnline() {
        return mGameData.isSaved;
    }

    public boolean isSkipScreen() {
        return mSkipActionInProgress;
    }

    /**
     * The current player must be hidden and active. Before isFinished, only a non-skip played-deck
     * card is valid. After isFinished, the player's own hand cards are valid, except skip cards
     * while getTableCount() > 0. A finished player may also touch a card they can accept, and any
     * PHASE card is valid. For example, an unfinished player touching their own hand card gets
     * false.
     */
    public boolean isValidTouch(CardActor card) {
        if (!mCurrentPlayer.isHidden() || !mCurrentPlayer.isActive()) {
            return false;
        }

        if (!mCurrentPlayer.isFinished()) {
            if (card.getState() == GameEvent.PLAYED_DECK) {
                if (card.getType() != CardRank.SKIP) {
                    return true;
                }
            }
        } else if (mCurrentPlayer.isFinished()) {
            if (card.getState() == GameEvent.PLAYER
                    && card.getPlayer() == mCurrentPlayer) {
                if (mCurrentPlayer.getTableCount() > 0
                        && card.getType() == CardRank.SKIP) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        if (mCurrentPlayer.isFinished() && mCurrentPlayer.canAcceptCard(card)) {
            return true;
        }

        if (card.getState() == GameEvent.PHASE) {
            return true;
        }

        return false;
    }

    public boolean canDragCard(CardActor card) {
        return mCurrentPlayer.isFinished()
                && card.getState() == GameEvent.PLAYER
                && card.getPlayer() == mCurrentPlayer;
    }

    /**
     * A phase card is zoom-only when the current player is not finished or cannot accept it.
     */
    public boolean isZoomOnlyTouch(CardActor card) {
        return card.getState() == GameEvent.PHASE
                && (!mCurrentPlayer.isFinished() || !mCurrentPlayer.canAcceptCard(card));
    }

    /**
     * Converts the touch to stage coordinates and clears the previous target first. This way,
     * dragging away from every hit area turns the card back to normal. The first eligible player
     * in seat order whose hit area contains the point becomes the target.
     */
    public void mayBeChangeToSkipCard(CardActor card, float x, float y) {
        x = x + card.getX();
        y = y + card.getY();

        mPlayerToBeSkipped = null;

        for (AiPlayer player : mPlayers) {
            // a player who is already skipped can't be skipped
            // the current player can't be skipped
            if (player == mCurrentPlayer || player.hasHitCard()) {
                continue;
            }

            CardStack hit = player.findHitAt(x, y, card);
            if (hit != null) {
                mPlayerToBeSkipped = player;
                break;
            }
        }

        if (mPlayerToBeSkipped != null) {
            card.changeToSkipCard();
        } else {
            card.changeToNormalCard();
        }
    }

    /**
     * When no phase is in progress, the current player throws. Otherwise each call moves one card,
     * draining group 1 into slot 1, then groups 2 to 4. For example, groups of 3 and 3 take five
     * calls after formPhase, and a sixth call clears the iterators and plays the animation.
     */
    public void mayBeFormPhaseOrHit() {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (mIter1 == null) {
                    mCurrentPlayer.throwCard();
                } else {
                    CardActor card = null;

                    if (mIter1.hasNext()) {
                        card = mIter1.next();
                        mCurrentPlayer.removeCard(card);
                        mCurrentPlayer.insertCard(card, 1, true);
                    } else if (mIter2 != null && mIter2.hasNext()) {
                        card = mIter2.next();
                        mCurrentPlayer.removeCard(card);
                        mCurrentPlayer.insertCard(card, 2, true);
                    } else if (mIter3 != null && mIter3.hasNext()) {
                        card = mIter3.next();
                        mCurrentPlayer.removeCard(card);
                        mCurrentPlayer.insertCard(card, 3, true);
                    } else if (mIter4 != null && mIter4.hasNext()) {
                        card = mIter4.next();
                        mCurrentPlayer.removeCard(card);
                        mCurrentPlayer.insertCard(card, 4, true);
                    } else {
                        mIter1 = mIter2 = mIter3 = mIter4 = null;
                        mStar.show(mCurrentPlayer.getHandBounds());
                        mCurrentPlayer.flash();
                    }
                }
            }
        }, 0);
    }

    /**
     * With a target, it sends "6~card~label" when online, takes the card from the hand and marks
     * it SKIP. Without one, it turns the card back into a normal hand card. Either way the skip
     * overlay closes and mSkipCard is cleared.
     */
    public void mayBeSkipPlayer(final CardActor skip) {
        mSkipCard = skip;

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (mPlayerToBeSkipped != null) {
                    if (isOnline()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("6~");
                        sb.append(mSkipCard.getString());
                        sb.append("~");
                        sb.append(mPlayerToBeSkipped.getLabel());
                        sendMoveMessage(sb.toString(), true);
                    }

                    mCurrentPlayer.removeCard(mSkipCard);

                    hideSkipScreen();

                    mCurrentPlayer.arrangeCards();
                    mSkipCard.setState(GameEvent.SKIP, true);
                } else {
                    hideSkipScreen();

                    mSkipCard.changeToNormalCard();
                    mSkipCard.setState(GameEvent.PLAYER, true);
                    mPlayerToBeSkipped = null;
                }

                mSkipCard = null;
            }
        }, 0);
    }

    /**
     * Turns the old hand face down and the new one face up. It does not pass over hit-card
     * holders; handleTurn deals with them.
     */
    public void moveToNextPlayer() {
        mCurrentPlayer.setActive(false);
        mCurrentPlayer.setFaceUp(false);

        mCurrentPlayer = getNextPlayer();
        mCurrentPlayer.setFaceUp(true);

        mTurn.update();
    }

    public void onResize() {
        if (mRemainingDeck != null) {
            mRemainingDeck.onResize();
        }

        if (mTurn != null) {
            mTurn.onResize();
        }

        if (mSort != null) {
            mSort.onResize();
        }

        if (mScores != null) {
            mScores.onResize();
        }

        if (mAccept != null) {
            mAccept.onResize();
        }

        if (mSkipScreenActor != null) {
            mSkipScreenActor.onResize();
        }

        if (mStar != null) {
            mStar.onResize();
        }

        if (mWin != null) {
            mWin.onResize();
        }

        if (mSetting != null) {
            mSetting.onResize();
        }

        if (mPlayedDeck != null) {
            mPlayedDeck.onResize();
        }

        if (mPlayers != null) {
            for (AiPlayer player : mPlayers) {
                if (player != null) {
                    player.onResize();
                }
            }
        }
    }

    /**
     * On the next tick, the clicked phase card goes back through addToHand and then addCard.
     */
    public void phaseCardClicked(CardActor card) {
        mPhaseCard = card;

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                mCurrentPlayer.addToHand(mPhaseCard);
                mCurrentPlayer.addCard(mPhaseCard, true);
                mPhaseCard = null;
            }
        }, 0);
    }

    /**
     * Expects "3~" followed by four groups, each a count and then that many card strings. For
     * example, "3~2~a~b~0~1~c~0" yields [a,b] and [c], because empty groups after the first are
     * dropped.
     */
    public void phaseDoneOnline(String msg) {
        if (!mayBeExecuteCommand(GameState.WAITING_THROW_CARD)) {
            return;
        }

        // each group is sent as its card count followed by that many card strings
        String[] tokens = msg.split("~");

        ArrayList<ArrayList<CardActor>> phases = new ArrayList<ArrayList<CardActor>>();
        ArrayList<CardActor> allCards = new ArrayList<CardActor>();

        int k = 1;
        for (int group = 0; group < 4; group++) {
            int len = parseCount(tokens, k);
            // The count must fit within the tokens left after it. This rejects a truncated message
            // before any card is looked up.
            if (len < 0 || len > tokens.length - k - 1) {
                return;
            }

            ArrayList<CardActor> phase = new ArrayList<CardActor>();
            for (int i = 0; i < len; i++) {
                k += 1;
                // Each lookup also receives every card matched so far in this message.
                CardActor card = mCurrentPlayer.findCard(tokens[k], allCards);
                if (card == null) {
                    return;
                }

                phase.add(card);
                allCards.add(card);
            }

            if (group == 0) {
                // Group 1 must be non-empty because formPhase reads its first card.
                if (phase.isEmpty()) {
                    return;
                }
                phases.add(phase);
            } else if (len > 0) {
                phases.add(phase);
            }

            k += 1;
        }

        // mState changes only after the whole message has parsed. A rejected message leaves the
        // controller still waiting.
        mState = GameState.WAITING_GENERAL;

        formPhase(phases);
    }

    /**
     * On the next tick it sends "2~" when online and moves the top played card into the seat-1
     * hand, the one at list position 0.
     */
    public void playedDeckClicked() {
        mCurrentPlayer.setEnabled(true);

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (isOnline()) {
                    sendMoveMessage("2~", true);
                }

                CardActor card = mPlayedDeck.drawCard();
                mPlayers.get(0).addCard(card, true);
            }
        }, 0);
    }

    /**
     * Over the played deck, the card is discarded and "5~card" is sent when online. Otherwise the
     * first player in seat order whose hit area contains the drop point receives it in that slot,
     * and "4~" is sent only in hit mode. If nothing matches, the card returns to the hand state.
     */
    public void playerCardClicked(CardActor card, float x, float y) {
        mPlayerCard = card;
        mX = x + mPlayerCard.getX();
        mY = y + mPlayerCard.getY();

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (mPlayedDeck.checkBounds(mX, mY)) {
                    if (isOnline()) {
                        sendMoveMessage("5~" + mPlayerCard.getString(), true);
                    }

                    mCurrentPlayer.removeCard(mPlayerCard);
                    mPlayedDeck.addCard(mPlayerCard);
                } else {
                    for (int i = 0; i < mPlayers.size(); i++) {
                        AiPlayer player = mPlayers.get(i);

                        CardStack hit = player.findHitAt(mX, mY, mPlayerCard);
                        if (hit != null) {
                            if (isOnline() && mCurrentPlayer.isInHitMode()) {
                                sendMoveMessage("4~" + mPlayerCard.getString()
                                        + "~" + player.getLabel() + "~" + hit.getSlot()
                                        + "~" + hit.isActive(), true);
                            }

                            mCurrentPlayer.removeCard(mPlayerCard);

                            player.insertCard(mPlayerCard, hit.getSlot(), hit.isActive());

                            mPlayerCard = null;
                            mX = 0;
                            mY = 0;
                            return;
                        }
                    }

                    mPlayerCard.setState(GameEvent.PLAYER, true);

                    mPlayerCard = null;
                    mX = 0;
                    mY = 0;
                }
            }
        }, 0);
    }

    /**
     * The player is made inactive before the task runs. A second click in the meantime then fails
     * the isActive check instead of drawing twice. The task sends "1~" when online and gives the
     * card to seat 1.
     */
    public void remainingDeckClicked() {
        if (mCurrentPlayer.isHidden() && mCurrentPlayer.isActive()) {
            if (!mCurrentPlayer.isFinished()) {
                mCurrentPlayer.setEnabled(true);
                mCurrentPlayer.setActive(false);

                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        if (isOnline()) {
                            sendMoveMessage("1~", true);
                        }

                        CardActor card = mRemainingDeck.drawCard();
                        mPlayers.get(0).addCard(card, true);
                    }
                }, 0);
            }
        }
    }

    public void resetHighlightHit() {
        for (AiPlayer player : mPlayers) {
            player.setHandLocked(false);
        }
    }

    public void resetPlayerToBeSkipped() {
        mPlayerToBeSkipped = null;
    }

    /**
     * Post-increment sends the round value from before the increment. For example, with round 4,
     * "4" is sent and round becomes 5.
     */
    public void sendMoveMessage(String msg, boolean incrementRound) {
        if (incrementRound) {
            int nextRound = mGameData.round++;
            mCallback.showMessage(msg, Integer.toString(mGameData.handsCompleted), Integer.toString(nextRound));
        } else {
            mCallback.showMessage(msg, Integer.toString(mGameData.handsCompleted), Integer.toString(mGameData.round));
        }
    }

    /**
     * Every received move advances the local round by one before dispatch, whether or not a
     * handler accepts it.
     */
    @Override
    public void setMatchMove(String msg) {
        mGameData.round++;
        takeActionOnline(msg);
    }

    public void setSkipCardToFront() {
        for (AiPlayer player : mPlayers) {
            player.raiseFocused();
        }
    }

    /**
     * The index is a list position, not a seat number.
     */
    public void setWinner(int index) {
        mWinner = mPlayers.get(index);
    }

    public void showAcceptButton() {
        mTurn.setVisible(false);
        mAccept.setVisible(true);
    }

    /**
     * Advances handsCompleted, resets round, and stores each seat's score and its getLimit() + 1.
     * The winner is the player with getLimit() == 10 and the lowest score; the strict comparison
     * keeps the earlier seat on a tie. For example, (10, 50) and (10, 30) gives the second player.
     */
    public void showHandOverDialog() {
        mGameData.handsCompleted++;
        mGameData.round = 0;

        getScreen().getSounds().stopBackgroundMusic();

        int playerCount = getPlayerCount();
        int score = -1;
        int index = -1;

        for (int i = 0; i < playerCount; i++) {
            int phaseCount = getPlayerCompletedPhase(i);
            int eachScore = getPlayerScore(i);

            mGameData.scores.set(mPlayers.get(i).getPlayerIndex() - 1, eachScore);
            mGameData.phases.set(mPlayers.get(i).getPlayerIndex() - 1, phaseCount + 1);

            if (phaseCount == 10 && (index == -1 || eachScore < score)) {
                index = i;
                score = eachScore;
            }
        }

        boolean gameOver;

        if (index != -1) {
            setWinner(index);
            gameOver = true;
        } else {
            gameOver = false;
        }

        mCallback.setControls(gameOver, getWinner().isHidden());
        mCallback.setLabels(gameOver, mWinner.getPlayerIndex());
    }

    void showPlayerScoresDialog() {
        mCallback.showScores();
    }

    public void showPlayerStats(String stats) {
        if (isOnline()) {
            mCallback.setStatus(stats);
        }
    }

    void showSettingsDialog() {
        mCallback.reset();
    }

    public void showSkipScreen() {
        mSkipActionInProgress = true;
        mSkipScreenActor.show();
    }

    /**
     * Expects "6~card~label". Both the card and the labelled player must resolve before state
     * changes.
     */
    public void skipPlayerOnline(String msg) {
        if (!mayBeExecuteCommand(GameState.WAITING_THROW_CARD)) {
            return;
        }

        String[] tokens = msg.split("~");
        if (tokens.length < 3) {
            return;
        }

        CardActor card = mCurrentPlayer.findCard(tokens[1], null);
        AiPlayer skipped = getPlayer(tokens[2]);
        if (card == null || skipped == null) {
            return;
        }

        mState = GameState.WAITING_GENERAL;

        mPlayerToBeSkipped = skipped;

        mCurrentPlayer.removeCard(card);
        card.setState(GameEvent.SKIP, true);
    }

    public int speed() {
        return mGameData.speed;
    }

    /**
     * Plays music, picks the first player, and turns that hand face up. It then lays out seat 1.
     * Finally it reshuffles until the top card is not a skip and turns that card onto the played
     * deck, so the played deck never starts with a skip.
     */
    public void start() {
        mScreen.getSounds().playBackgroundMusic();

        if (isOnline()) {
            // A Random seeded with the shared timestamp yields the same picks on every device with
            // that seed. The result is the first pick p1..pN that a seat holds.
            Random seeded = new Random(getSeed());
            while ((mCurrentPlayer = getPlayer("p" + (seeded.nextInt(mGameData.playerCount) + 1))) == null) {
            }
        } else {
            Random rand = new Random();
            mCurrentPlayer = mPlayers.get(rand.nextInt(mGameData.playerCount));
        }

        mCurrentPlayer.setFaceUp(true);

        mTurn.start();

        mPlayers.get(0).arrangeCards();
        mPlayers.get(0).onTurnEnd();

        while (mRemainingDeck.peekCard().getType() == CardRank.SKIP) {
            mRemainingDeck.shuffleDeck();
        }

        CardActor card = mRemainingDeck.drawCard();
        mPlayedDeck.addCard(card);
    }

    public void startGame() {
        handleTurn();
    }

    /**
     * A non-numeric or missing code parses to -1 and falls to the default, which ignores the
     * message.
     */
    public void takeActionOnline(String msg) {
        String msgCopy = new String(msg);
        String[] tokens = msg.split("~");

        switch (parseCount(tokens, 0)) {
            case 1:
                drawFromRemainingDeckOnline();
                break;
            case 2:
                drawFromPlayedDeckOnline();
                break;
            case 3:
                phaseDoneOnline(msgCopy);
                break;
            case 4:
                throwARunOnline(msgCopy);
                break;
            case 5:
                addToPlayedDeckOnline(msgCopy);
                break;
            case 6:
                skipPlayerOnline(msgCopy);
                break;
            default:
                break;
        }
    }

    /**
     * Expects "4~card~label~slot~active". Any active token other than a case-insensitive "true"
     * parses as false, and a negative or non-numeric slot is rejected.
     */
    public void throwARunOnline(String msg) {
        if (!mayBeExecuteCommand(GameState.WAITING_THROW_CARD)) {
            return;
        }

        String[] tokens = msg.split("~");
        if (tokens.length < 5) {
            return;
        }

        CardActor card = mCurrentPlayer.findCard(tokens[1], null);
        AiPlayer player = getPlayer(tokens[2]);
        int slot = parseCount(tokens, 3);
        boolean active = Boolean.parseBoolean(tokens[4]);
        if (card == null || player == null || slot < 0) {
            return;
        }

        mState = GameState.WAITING_GENERAL;

        mCurrentPlayer.removeCard(card);

        player.insertCard(card, slot, active);
    }

    /**
     * Clears the iterators so a following mayBeFormPhaseOrHit throws rather than resuming a phase
     * placement.
     */
    public void throwHit(CardActor card, CardStack hit, boolean skip) {
        mIter1 = mIter2 = mIter3 = mIter4 = null;

        mCurrentPlayer.removeCard(card);

        hit.getPlayer().insertCard(card, hit.getSlot(), skip);
    }

    @Override
    public void updateMusicState() {
        // Music is enabled and played when isMusicOn is true, and stopped otherwise.
        getScreen().getSounds().setMusicEnabled(mGameData.isMusicOn);

        if (mGameData.isMusicOn) {
            mScreen.getSounds().playBackgroundMusic();
        } else {
            mScreen.getSounds().stopBackgroundMusic();
        }
    }

    @Override
    public void updateSoundState() {
        getScreen().getSounds().setSoundEnabled(mGameData.isSoundOn);
    }

    /**
     * Records which remote move is expected next, then shows the dialog with the current hand and
     * round counters.
     */
    public void waitForNextMove(GameState state) {
        mState = state;
        mCallback.showDialog(Integer.toString(mGameData.handsCompleted), Integer.toString(mGameData.round));
    }
}
