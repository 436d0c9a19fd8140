/*
 * Represents one card as a scene2d actor that draws whichever texture region is current: full
 * front, small front, back or skip image. Game moves go through setState, which records the new
 * zone and queues an animation sequence. Each sequence ends in an Action callback that hands
 * control back to GameController, for example to advance the turn, declare a winner or schedule
 * the next throw. The touch listener turns drags and clicks into controller calls. Callers must
 * set the owning player (addPlayer) before a PLAYER move and the target stack (setSubPhase) before
 * a PHASE move. The controller must have a player to be skipped before a SKIP move.
 */
package com.dalrenex.facex.game;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import app.ai.AiPlayer;
import app.cards.CardRank;
import app.cards.GameEvent;
import app.cards.PlayerColor;
import app.pile.CardStack;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class CardActor extends Actor {
	private final PlayerColor mColor;
	private final CardRank mType;
	private final GameController mWorld;
	private final TextureRegion mTexture;
	private final TextureRegion mTextureSmall;
	private final TextureRegion mBackTexture;
	private final TextureRegion mSkipTexture;
	private TextureRegion mCurrentTexture;
	private GameEvent mState;
	private AiPlayer mPlayer;
	private CardStack mSubPhase;
	/**
	 * Where the card sat at its last touchDown while in a hand; a PLAYER to PLAYER move slides it
	 * back here.
	 */
	private float mX;
	private float mY;
	/**
	 * Copied from the controller during a SKIP move, because the controller's own value is reset
	 * right after; later callbacks and onResize use this copy.
	 */
	private AiPlayer mPlayerToBeSkipped;
	/**
	 * Last step of the opening flip: the game starts only after the first card has landed face up
	 * on the played deck.
	 */
	private final Action mStartGame = new Action() {
		@Override
		public boolean act(float delta) {
			mWorld.startGame();
			return true;
		}
	};
	/**
	 * Runs after a non-hidden player's thrown card reaches the played deck. It snaps the card to
	 * the deck's layout and hides the previous top card, then either ends the game on an empty
	 * hand or advances the turn. getThis() is needed because inside the anonymous Action, this is
	 * the Action.
	 */
	private final Action mCardThrownComp = new Action() {

		@Override
		public boolean act(float delta) {
			mWorld.getPlayedDeck().setPosParams(getThis());
			mWorld.getCurrentPlayer().updateCountLabel();
			mWorld.getPlayedDeck().hideOldCard();
			if (mWorld.getCurrentPlayer().getHandCount() == 0) mWorld.handleWinner();
			else
				mWorld.moveToNextPlayer();
			return true;
		}
	};
	/**
	 * Hidden-player variant: it re-arranges the remaining hand instead of refreshing a count
	 * label.
	 */
	private final Action mCardThrownHuman = new Action() {

		@Override
		public boolean act(float delta) {
			mWorld.getPlayedDeck().setPosParams(getThis());
			mWorld.getPlayedDeck().hideOldCard();
			mWorld.getCurrentPlayer().arrangeCards();
			if (mWorld.getCurrentPlayer().getHandCount() == 0) mWorld.handleWinner();
			else
				mWorld.moveToNextPlayer();
			return true;
		}
	};
	/**
	 * setState always resets the origin to 0,0, so centring it has to be a step inside the
	 * sequence. Without it, the following scaleTo(0.01, 1) would squeeze the card toward its left
	 * edge instead of flipping it about its centre.
	 */
	private final Action mChangeOrigin = new Action() {
		@Override
		public boolean act(float delta) {
			CardActor actor = getThis();
			actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
			return true;
		}
	};
	/**
	 * Sound runnables are wrapped with Actions.run inside parallel(...), so the sound starts
	 * together with the movement.
	 */
	Runnable mPlayThrowSoundRunnable = new Runnable() {
		@Override
		public void run() {
			mWorld.getScreen().getSounds().playThrow();
		}
	};
	Runnable mPlayPickSoundRunnable = new Runnable() {
		@Override
		public void run() {
			mWorld.getScreen().getSounds().playPick();
		}
	};
	Runnable mPlayHitSoundRunnable = new Runnable() {
		@Override
		public void run() {
			mWorld.getScreen().getSounds().playHit();
		}
	};
	Runnable mPlaySkipSoundRunnable = new Runnable() {
		@Override
		public void run() {
			mWorld.getScreen().getSounds().playSkip();
		}
	};
	Runnable mPlaySkip1SoundRunnable = new Runnable() {
		@Override
		public void run() {
			mWorld.getScreen().getSounds().playSkip1();
		}
	};
	/**
	 * Queued between the two horizontal scale steps, so the face appears while the card is almost
	 * zero width, like the second half of a flip.
	 */
	private final Action mChangeToFrontTexture = new Action() {
		@Override
		public boolean act(float delta) {
			mCurrentTexture = mTexture;
			return true;
		}

	};
	private final Action mChangeToSkipSym = new Action() {
		@Override
		public boolean act(float delta) {
			changeToSkipCard();
			return true;
		}

	};
	/**
	 * After a draw by a non-hidden player, the card is placed in that player's hand and then
	 * removed from its parent; the count label is refreshed before that player's throw is
	 * scheduled.
	 */
	private final Action mCardDrawnComp = new Action() {

		@Override
		public boolean act(float delta) {
			mPlayer.placeActor(getThis());
			mPlayer.updateCountLabel();
			getTarget().remove();
			mPlayer.scheduleThrowCard();
			return true;
		}

	};
	/**
	 * After a draw by a hidden player, the card stays on the stage and the whole hand is re-laid
	 * out.
	 */
	private final Action mCardDrawnHuman = new Action() {

		@Override
		public boolean act(float delta) {
			mPlayer.placeActor(getThis());
			mPlayer.arrangeCards();
			mPlayer.scheduleThrowCard();
			return true;
		}

	};
	/**
	 * Shared by both returns to the hand: revoking a stacked card, and a dragged card sliding back
	 * to its saved spot.
	 */
	private final Action mPhaseRevoked = new Action() {

		@Override
		public boolean act(float delta) {
			mPlayer.placeActor(getThis());
			mWorld.getCurrentPlayer().arrangeCards();
			mWorld.getCurrentPlayer().scheduleThrowCard();
			return true;
		}

	};
	/**
	 * The skip card ends up on the skipped player's pile as that player's focused card, then the
	 * turn ends or the winner is handled.
	 */
	private final Action mSkipCardThrownComp = new Action() {

		@Override
		public boolean act(float delta) {
			mWorld.getCurrentPlayer().updateCountLabel();
			mPlayerToBeSkipped.placeOnPile(getThis());
			mPlayerToBeSkipped.setFocusedCard(getThis());
			if (mWorld.getCurrentPlayer().getHandCount() == 0) mWorld.handleWinner();
			else
				mWorld.moveToNextPlayer();
			return true;
		}

	};
	private final Action mSkipCardThrownHuman = new Action() {

		@Override
		public boolean act(float delta) {
			mPlayerToBeSkipped.placeOnPile(getThis());
			mPlayerToBeSkipped.setFocusedCard(getThis());
			if (mWorld.getCurrentPlayer().getHandCount() == 0) mWorld.handleWinner();
			else
				mWorld.moveToNextPlayer();
			return true;
		}

	};
	/**
	 * Last step of the un-skip pulse: it takes the actor off its parent, clears the current
	 * player's focus, gives the card to the played deck as a skip card and advances the turn.
	 */
	private final Action mUnSkip = new Action() {

		@Override
		public boolean act(float delta) {
			getTarget().remove();
			mWorld.getCurrentPlayer().setFocusedCard(null);
			mWorld.getPlayedDeck().addSkipCard(getThis());
			mWorld.moveToNextPlayer();
			return true;
		}

	};
	/**
	 * A card laid on a stack switches to the small texture before the stack resizes and lays it
	 * out; a non-empty hand then lets the controller continue forming phases or hitting.
	 */
	private final Action mPhaseThrownComp = new Action() {

		@Override
		public boolean act(float delta) {
			mWorld.getCurrentPlayer().updateCountLabel();
			mCurrentTexture = mTextureSmall;
			mSubPhase.resizeCard(getThis());
			mSubPhase.layoutCards();
			if (mWorld.getCurrentPlayer().getHandCount() == 0) mWorld.handleWinner();
			else
				mWorld.mayBeFormPhaseOrHit();
			return true;
		}

	};
	/**
	 * When the table holds cards and the player is complete, the accept button shows and the next
	 * throw is still scheduled. Otherwise an empty hand ends the game here and returns early, so
	 * no throw is scheduled.
	 */
	private final Action mPhaseThrownHuman = new Action() {

		@Override
		public boolean act(float delta) {
			mCurrentTexture = mTextureSmall;
			mSubPhase.resizeCard(getThis());
			mWorld.getCurrentPlayer().arrangeCards();
			mSubPhase.layoutCards();
			if (mWorld.getCurrentPlayer().getTableCount() > 0 && mWorld.getCurrentPlayer().isComplete())
				mWorld.showAcceptButton();
			else if (mWorld.getCurrentPlayer().getHandCount() == 0) {
				mWorld.handleWinner();
				return true;
			}
			mWorld.getCurrentPlayer().scheduleThrowCard();
			return true;
		}

	};
	private InputListener mListener = new InputListener() {
		//when mouse touches it
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			// ignore additional pointers
			if (event.getPointer() > 0) return false;
			// Returning false means this actor gets no touchUp for the gesture. A zoom-only touch
			// returns true so that touchUp can call zoomOut.
			if (!mWorld.isValidTouch(getThis())) return false;
			if (mWorld.isZoomOnlyTouch(getThis())) {
				getThis().zoomIn();
				return true;
			}
			// The current player stays inactive for the whole gesture. The refused-skip branch
			// turns it back on itself, because returning false means no touchUp will follow.
			mWorld.getCurrentPlayer().setActive(false);
			// Only a card in a hand records its start position and starts a skip or throw
			// highlight.
			if (getThis().getState() == GameEvent.PLAYER) {
				mX = getThis().getX();
				mY = getThis().getY();
				if (getThis().getType() == CardRank.SKIP) {
					if (!mWorld.canBeSkipped()) {
						mWorld.getCurrentPlayer().setActive(true);
						return false;
					} else {
						mWorld.showSkipScreen();
						getThis().toFront();
					}
				} else
					mWorld.highlightForThrow(getThis());
			}
			return true;
		}

		//when the card is dragged
		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer) {
			if (mWorld.canDragCard(getThis())) {
				// x and y are local to the actor, so subtracting half the size centres the card
				// under the pointer. For a card 100 wide touched at local x 80, it moves right by
				// 30.
				getThis().moveBy(x - getThis().getWidth() / 2, y - getThis().getHeight() / 2);
				if (mWorld.isSkipScreen()) mWorld.mayBeChangeToSkipCard(getThis(), x, y);
			}
		}

		//when click is completed
		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

			// On the skip screen, release always goes to the skip decision; otherwise a zoom touch
			// is undone, and any other release goes to cardClicked.
			if (mWorld.isSkipScreen()) mWorld.mayBeSkipPlayer(getThis());
			else if (mWorld.isZoomOnlyTouch(getThis()))
				getThis().zoomOut();
			else {
				// Highlights turned on at touchDown are cleared before the click is handled.
				if (getThis().getState() == GameEvent.PLAYER) {
					mPlayer.setHandHighlighted(false);
					mWorld.getPlayedDeck().highlight(false);
					mWorld.resetHighlightHit();
				}
				mWorld.cardClicked(getThis(), x, y);
			}
		}
	};

	/**
	 * A new card starts in REMAINING_DECK showing its full-size front, with no owner, and all four
	 * textures looked up once by color and rank.
	 */
	public CardActor(PlayerColor color, CardRank rank, GameController world) {
		mColor = color;
		mType = rank;
		mWorld = world;
		mTexture = world.getScreen().getAtlases().getCard(color, rank);
		mTextureSmall = world.getScreen().getAtlases().getSmallCard(color, rank);
		mCurrentTexture = mTexture;
		mBackTexture = world.getScreen().getAtlases().getBack();
		mSkipTexture = world.getScreen().getAtlases().getSkipImage();
		mState = GameEvent.REMAINING_DECK;
		mPlayer = null;
		addListener(mListener);
	}

	/**
	 * Sets the owner first, because the PLAYER branch of setState dereferences mPlayer.
	 */
	public void addPlayer(AiPlayer player, boolean animate) {
		mPlayer = player;
		setState(GameEvent.PLAYER, animate);
	}

	/**
	 * Calls the superclass directly, so, unlike toFront, the controller does not raise the skip
	 * card afterwards.
	 */
	public void bringToFront() {
		super.toFront();
	}

	public void changeToNormalCard() {
		mCurrentTexture = mTexture;
	}

	public void changeToSkipCard() {
		mCurrentTexture = mSkipTexture;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Origin, scale and rotation are passed through so that scaleTo actions and zoomIn show on
		// screen.
		batch.draw(mCurrentTexture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
	}

	/**
	 * Parses the "color#rank" form written by getString. A match needs the same rank ordinal and
	 * either the same color ordinal or a WILD or SKIP rank. For example, "3#k" matches any WILD
	 * card when k is WILD's ordinal, whatever its color. Text without '#' or with non-numeric
	 * parts throws.
	 */
	public boolean getCard(String s) {
		String[] arr = s.split("#");
		int value = Integer.parseInt(arr[0]);
		int type = Integer.parseInt(arr[1]);
		return type == mType.ordinal() && (value == mColor.ordinal() || type == CardRank.WILD.ordinal() || type == CardRank.SKIP.ordinal());
	}

	public PlayerColor getCardColor() {
		return mColor;
	}

	public AiPlayer getPlayer() {
		return mPlayer;
	}

	public GameEvent getState() {
		return mState;
	}

	public String getString() {
		return mColor.ordinal() + "#" + mType.ordinal();
	}

	public CardStack getSubPhase() {
		return mSubPhase;
	}

	/**
	 * Lets the anonymous actions and the listener reach the actor.
	 */
	public CardActor getThis() {
		return this;
	}

	public CardRank getType() {
		return mType;
	}

	/**
	 * Zero until the first touchDown on this card while it is in a hand.
	 */
	public float getXPos() {
		return mX;
	}

	public float getYPos() {
		return mY;
	}

	public boolean isFaceCard() {
		return mType != CardRank.WILD && mType != CardRank.SKIP;
	}

	/**
	 * Re-lays the card out for its current zone after a resize; cards in the remaining deck or mid
	 * un-skip are left as they are.
	 */
	public void onResize() {
		switch (mState) {
			case PLAYER:
				if (mPlayer != null) mPlayer.placeActor(this);
				break;
			case PHASE:
				if (mSubPhase != null) mSubPhase.resizeCard(this);
				break;
			case PLAYED_DECK:
				mWorld.getPlayedDeck().setPosParams(this);
				break;
			case SKIP:
				if (mPlayerToBeSkipped != null) mPlayerToBeSkipped.placeOnPile(this);
				break;
			default:
				break;
		}
	}

	/**
	 * Each call sets the new state, resets scale, rotation and origin, and brings the card forward
	 * before any animation. Many target states animate only for particular old states; any other
	 * pair just records the new state.
	 */
	public void setState(GameEvent state, boolean animate) {
		GameEvent oldState = mState;
		mState = state;
		setScale(1.0f, 1.0f);
		setRotation(0.0f);
		setOrigin(0.0f, 0.0f);
		toFront();
		Action action;

		switch (mState) {
			case REMAINING_DECK:
				break;
			case UNSKIP:
				setOrigin(getWidth() / 2, getHeight() / 2);
				// Pulses to 1.5x about the centre with a sound, shrinks back, then mUnSkip
				// finishes the move.
				action = sequence(parallel(scaleTo(1.5f, 1.5f, 0.5f), Actions.run(mPlaySkip1SoundRunnable)), scaleTo(1.0f, 1.0f, 0.5f), mUnSkip);
				addAction(action);
				break;
			case PLAYED_DECK:
				// Opening card: it starts at the remaining deck face down, moves to the played
				// deck and flips face up before mStartGame runs.
				if (oldState == GameEvent.REMAINING_DECK) {// Game start
					mCurrentTexture = mBackTexture;
					mWorld.getRemainingDeck().setPosParams(this);
					float x = mWorld.getPlayedDeck().getX();
					float y = mWorld.getPlayedDeck().getY();
					setVisible(true);
					mWorld.getScreen().getStage().addActor(this);
					toFront();
					action = sequence(parallel(moveTo(x, y, 0.6f), Actions.run(mPlayPickSoundRunnable)), mChangeOrigin, scaleTo(0.01f, 1.0f, 0.2f), mChangeToFrontTexture, scaleTo(1.0f, 1.0f, 0.2f),
							Actions.delay(0.2f), mStartGame);
					addAction(action);
				} else if (oldState == GameEvent.PLAYER) {
					if (!mPlayer.isHidden()) {
						mCurrentTexture = mTexture;
						float x = mWorld.getPlayedDeck().getX();
						float y = mWorld.getPlayedDeck().getY();
						// Scale factors fit the card to the deck's size; a deck 80 wide and a card
						// 160 wide give scaleX 0.5.
						float scaleX = mWorld.getPlayedDeck().getWidth() / this.getWidth();
						float scaleY = mWorld.getPlayedDeck().getHeight() / this.getHeight();
						setVisible(true);
						mWorld.getScreen().getStage().addActor(this);
						toFront();
						float speed;
						// Higher setting is faster: 2 gives 0.3 s, 1 gives 0.6 s, and 0 or any
						// other value gives 0.8 s.
						switch (mWorld.speed()) {
							case 2:
								speed = 0.3f;
								break;
							case 1:
								speed = 0.6f;
								break;
							case 0:
							default:
								speed = 0.8f;
								break;
						}
						action = sequence(parallel(moveTo(x, y, speed), scaleTo(scaleX, scaleY, speed), Actions.run(mPlayThrowSoundRunnable)), mCardThrownComp);
						addAction(action);
						// The owner is dropped as soon as the throw starts; the completion
						// callback works through the controller's current player instead.
						mPlayer = null;
					} else {
						float x = mWorld.getPlayedDeck().getX();
						float y = mWorld.getPlayedDeck().getY();
						float scaleX = mWorld.getPlayedDeck().getWidth() / this.getWidth();
						float scaleY = mWorld.getPlayedDeck().getHeight() / this.getHeight();
						action = sequence(parallel(moveTo(x, y, 0.3f), scaleTo(scaleX, scaleY, 0.3f), Actions.run(mPlayThrowSoundRunnable)), mCardThrownHuman);
						addAction(action);
						mPlayer = null;
					}
				} else if (oldState == GameEvent.UNSKIP) {
					mWorld.getPlayedDeck().setPosParams(this);
					mCurrentTexture = mTexture;
				}
				break;
			case PHASE:
				// Only a card leaving a hand animates onto a stack. The hidden player's card is
				// only scaled, with no moveTo, so it stays where it is while shrinking.
				if (oldState == GameEvent.PLAYER) {
					float x = mSubPhase.getXPos();
					float y = mSubPhase.getYPos();
					if (!mPlayer.isHidden()) {
						mCurrentTexture = mTexture;
						setVisible(true);
						mWorld.getScreen().getStage().addActor(this);
						toFront();
						float scaleY = mSubPhase.getCardHeight() / getHeight();
						float scaleX = mSubPhase.getXWidth() / getWidth();
						float speed;
						
						//game speed
						switch (mWorld.speed()) {
							case 2:
								speed = 0.3f;
								break;
							case 1:
								speed = 0.6f;
								break;
							case 0:
							default:
								speed = 0.8f;
								break;
						}
						action = sequence(parallel(moveTo(x, y, speed), scaleTo(scaleX, scaleY, speed), Actions.run(mPlayHitSoundRunnable)), mPhaseThrownComp);
						addAction(action);
					} else {
						float scaleY = mSubPhase.getCardHeight() / getHeight();
						float scaleX = mSubPhase.getXWidth() / getWidth();
						action = sequence(parallel(scaleTo(scaleX, scaleY, 0.3f), Actions.run(mPlayHitSoundRunnable)), mPhaseThrownHuman);
						addAction(action);
					}
					mPlayer = null;
				}
				break;
			case PLAYER:
				if (oldState == GameEvent.REMAINING_DECK) {
					if (mPlayer.isHidden()) {
						// Without animation the card goes straight into the hand face up; only the
						// non-hidden branch also refreshes the count label.
						if (!animate) {
							mCurrentTexture = mTexture;
							mPlayer.placeActor(this);
							return;
						}
						mCurrentTexture = mBackTexture;
						mWorld.getRemainingDeck().setPosParams(this);
						setVisible(true);
						mWorld.getScreen().getStage().addActor(this);
						toFront();
						// Now move to player position and add
						mWorld.highlightDecks(false);
						float x = mPlayer.getXPos();
						float y = mPlayer.getYPos();
						// Fits the card's height to the player's margin and its width to the
						// player's slot width.
						float scaleY = mPlayer.getMarginY() / this.getHeight();
						float scaleX = mPlayer.getXWidth() / this.getWidth();
						action = sequence(parallel(moveTo(x, y, 0.3f), scaleTo(scaleX, scaleY, 0.3f), Actions.run(mPlayPickSoundRunnable)), mChangeOrigin, scaleTo(0.01f, 1.0f, 0.1f), mChangeToFrontTexture,
								scaleTo(1.0f, 1.0f, 0.1f), Actions.delay(0.2f), mCardDrawnHuman);
						addAction(action);
					} else {
						if (!animate) {
							mCurrentTexture = mTexture;
							mPlayer.placeActor(this);
							mPlayer.updateCountLabel();
							return;
						}
						mCurrentTexture = mBackTexture;
						mWorld.getRemainingDeck().setPosParams(this);
						setVisible(true);
						mWorld.getScreen().getStage().addActor(this);
						toFront();
						// Now move to player position and rescale card
						float x = mPlayer.getXPos();
						float y = mPlayer.getYPos();
						float scaleY = mPlayer.getMarginY() / this.getHeight();
						float scaleX = mPlayer.getXWidth() / this.getWidth();
						float speed;
						switch (mWorld.speed()) {
							case 2:
								speed = 0.3f;
								break;
							case 1:
								speed = 0.6f;
								break;
							case 0:
							default:
								speed = 0.8f;
								break;
						}
						action = sequence(parallel(moveTo(x, y, speed), scaleTo(scaleX, scaleY, speed), Actions.run(mPlayPickSoundRunnable)), mCardDrawnComp);
						addAction(action);
					}
				} else if (oldState == GameEvent.PLAYED_DECK) {
					// A card taken from the played deck is already face up, so there is no flip;
					// both branches share the addAction below.
					if (mPlayer.isHidden()) {
						mWorld.highlightDecks(false);
						float x = mPlayer.getXPos();
						float y = mPlayer.getYPos();
						float scaleY = mPlayer.getMarginY() / this.getHeight();
						float scaleX = mPlayer.getXWidth() / this.getWidth();
						action = sequence(parallel(moveTo(x, y, 0.3f), scaleTo(scaleX, scaleY, 0.3f), Actions.run(mPlayPickSoundRunnable)), Actions.delay(0.2f), mCardDrawnHuman);
					} else {
						float x = mPlayer.getXPos();
						float y = mPlayer.getYPos();
						float scaleY = mPlayer.getMarginY() / this.getHeight();
						float scaleX = mPlayer.getXWidth() / this.getWidth();
						float speed;
						switch (mWorld.speed()) {
							case 2:
								speed = 0.3f;
								break;
							case 1:
								speed = 0.6f;
								break;
							case 0:
							default:
								speed = 0.8f;
								break;
						}
						action = sequence(parallel(moveTo(x, y, speed), scaleTo(scaleX, scaleY, speed), Actions.run(mPlayPickSoundRunnable)), mCardDrawnComp);
					}
					addAction(action);
				} else if (oldState == GameEvent.PHASE) {// Revoke Phase
					// Revoking only animates for a hidden player; otherwise the state changes with
					// no movement. The accept button is hidden while the table holds cards but is
					// not complete.
					if (!mPlayer.isHidden()) break;
					// Now move to player position and rescale card
					if (mWorld.getCurrentPlayer().getTableCount() > 0 && !mWorld.getCurrentPlayer().isComplete()) mWorld.hideAcceptButton();
					mCurrentTexture = mTexture;
					mSubPhase = null;
					float x = mPlayer.getXPos();
					float y = mPlayer.getYPos();
					float scaleY = mPlayer.getMarginY() / this.getHeight();
					float scaleX = mPlayer.getXWidth() / this.getWidth();
					action = sequence(parallel(moveTo(x, y, 0.3f), scaleTo(scaleX, scaleY, 0.3f)), mPhaseRevoked);
					addAction(action);
				} else if (oldState == GameEvent.PLAYER) {
					// Slides back to the spot saved in touchDown, for a card dragged but not
					// played.
					float x = this.getXPos();
					float y = this.getYPos();
					action = sequence(moveTo(x, y, 0.2f), mPhaseRevoked);
					addAction(action);
				}
				break;
			case SKIP:
				if (!mPlayer.isHidden()) {
					// Puts the card so that, at double size about origin 0,0, it is centred.
					// Screen 800 wide and card 100 wide give 400 − 100 = 300, so the 200-wide card
					// spans 300 to 500.
					float middleX = Gdx.graphics.getWidth() / 2.0f - (2 * this.getWidth()) / 2;
					float middleY = Gdx.graphics.getHeight() / 2.0f - (2 * this.getHeight()) / 2;
					mPlayerToBeSkipped = mWorld.getPlayerToBeSkipped();
					mWorld.resetPlayerToBeSkipped();
					float scaleY = mPlayerToBeSkipped.getPileHeight() / this.getHeight();
					float scaleX = mPlayerToBeSkipped.getPileWidth() / this.getWidth();
					float x = mPlayerToBeSkipped.getPileX();
					float y = mPlayerToBeSkipped.getTargetY();
					mCurrentTexture = mTexture;
					setVisible(true);
					mWorld.getScreen().getStage().addActor(this);
					toFront();
					float speed;
					switch (mWorld.speed()) {
						case 2:
							speed = 0.3f;
							break;
						case 1:
							speed = 0.6f;
							break;
						case 0:
						default:
							speed = 0.8f;
							break;
					}
					// Grows to 2x at screen centre, swaps to the skip image, then flies to the
					// skipped player's pile with the skip sound.
					action = sequence(parallel(moveTo(middleX, middleY, speed), scaleTo(2.0f, 2.0f, speed)), mChangeToSkipSym,
							parallel(moveTo(x, y, speed), scaleTo(scaleX, scaleY, speed), Actions.run(mPlaySkipSoundRunnable)), mSkipCardThrownComp);
					addAction(action);
				} else {
					// For a hidden player the card is placed on the pile at once and only pulses
					// about its centre.
					mPlayerToBeSkipped = mWorld.getPlayerToBeSkipped();
					mPlayerToBeSkipped.placeOnPile(this);
					mWorld.resetPlayerToBeSkipped();
					setOrigin(getWidth() / 2, getHeight() / 2);
					action = sequence(parallel(scaleTo(1.5f, 1.5f, 0.5f), Actions.run(mPlaySkipSoundRunnable)), scaleTo(1.0f, 1.0f, 0.5f), mSkipCardThrownHuman);
					addAction(action);
				}
				mPlayer = null;
				break;
			default:
				break;
		}
	}

	public void setSubPhase(CardStack l) {
		mSubPhase = l;
	}

	@Override
	public void toFront() {
		super.toFront();
		// After each raise the controller raises the skip card, so the skip card stays above cards
		// brought forward this way.
		mWorld.setSkipCardToFront();
	}

	public void zoomIn() {
		// Dereferences mSubPhase, so it only works for a card that belongs to a stack.
		setOrigin(getWidth(), 0);//scale around the bottom-right corner
		setScale(1.5f, 1.5f);
		// Shifts left by the stack's overlap and down by its offset; zoomOut undoes this before
		// restoring origin and scale.
		moveBy(-mSubPhase.getOverlap(), -mSubPhase.getOffset());
	}

	public void zoomOut() {
		moveBy(mSubPhase.getOverlap(), mSubPhase.getOffset());
		setOrigin(0, 0);
		setScale(1.0f, 1.0f);
	}
}
