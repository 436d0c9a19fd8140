/*
 * Base actor for a row of cards spread across its bounds, with rule flags and drop checks that
 * subclasses override. Cards arrive through addCard. layoutCards or layoutCardsAround then spaces
 * them evenly, never wider than one card width, and centers the row. Once the row reaches
 * capacity, two boxes are placed just outside its ends. canPlayAt hit-tests a drop point against
 * the whole stack or, in the player's hit mode, against those two boxes, and records in active
 * which box was hit. updateLabel(false) must run before draw or updateFrame, because it creates
 * the frame, label layout and label position they use.
 */
package app.pile;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import app.ai.AiPlayer;
import app.cards.Bounds;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;
import com.dalrenex.facex.game.HighlightActor;
import java.util.ArrayList;

public abstract class CardStack extends Actor {
	/**
	 * Index into the screen's string table; each subclass sets it in its constructor, and
	 * updateLabel shows that string followed by the capacity.
	 */
	protected int textKey;
	protected GameController game;
	protected ArrayList<CardActor> cards;
	/**
	 * Cards added while the player's table count was above zero; removeCard and clearPlayed prune
	 * it and getString serialises it.
	 */
	protected ArrayList<CardActor> playedCards;
	protected int slot;
	protected int capacity;
	protected AiPlayer player;
	/**
	 * Starts true. canPlayAt sets it false when a drop lands on the left highlight, and true for
	 * the right highlight or a plain drop. Subclass rule checks, such as RunStack's, read it to
	 * pick a direction.
	 */
	protected boolean active;

	/**
	 * Both highlights stay null until layoutHighlights first runs on a full row; after that they
	 * are reused and moved.
	 */
	private HighlightActor leftHighlight;
	private HighlightActor rightHighlight;

	/**
	 * The frame, label and labelPos are created only by updateLabel(false) and moved afterwards by
	 * updateLabel(true).
	 */
	private HighlightActor frame;
	private GlyphLayout label;
	private Vector2 labelPos;
	private final TextureRegion atlas;
	private final BitmapFont labelRenderer;

	public CardStack(GameController game, AiPlayer player, int slot, int capacity) {
		this.game = game;
		this.player = player;
		this.slot = slot;
		this.capacity = capacity;
		this.cards = new ArrayList<>();
		this.playedCards = new ArrayList<>();
		this.atlas = this.game.getScreen().getAtlases().getButton5();
		this.labelRenderer = this.game.getScreen().getFonts().getLargeFont();
		this.active = true;
	}

	public boolean isActive() {
		return this.active;
	}

	/**
	 * Rule flags default to false; each subclass overrides the one that matches its rule.
	 */
	public boolean isAscending() {
		return false;
	}

	public boolean isColorRun() {
		return false;
	}

	public boolean isSingleColor() {
		return false;
	}

	public boolean isSet() {
		return false;
	}

	public void onCardPlayed(CardActor card) {
		// NOOP
	}

	/**
	 * Spreads cards left to right along the stack's bottom edge. One card width is kept for the
	 * last card's body, and another is kept while the stack is not full. Example: width 500, card
	 * width 50, 4 of 6 cards: available 400, step min(133.3, 50) = 50, row span 150, so cards
	 * start at x + 125, 50 apart.
	 */
	public void layoutCards() {
		int count = this.cards.size();
		if (count == 0)
			return;

		CardActor card0 = this.cards.get(0);
		float cardWidth = card0.getWidth();
		float groupX = this.getX();
		float groupY = this.getY();
		float groupWidth = this.getWidth();

		float availableWidth = groupWidth - cardWidth;

		if (count < capacity)
			availableWidth -= cardWidth;

		// With one card and positive available width, the division by zero gives infinity, so min
		// picks the card width and that card sits centered in the available width.
		float cardSpacing = Math.min(availableWidth / (count - 1), cardWidth);
		float totalWidth = (count - 1) * cardSpacing;
		float startX = groupX + (availableWidth - totalWidth) / 2;

		for (int i = 0; i < count; i++) {
			CardActor card = this.cards.get(i);
			card.setPosition(startX + i * cardSpacing, groupY);
			// Raising cards in index order draws each later card over the earlier ones.
			card.toFront();
		}

		// The side boxes are positioned only when the row is full.
		if (this.cards.size() >= this.capacity)
			layoutHighlights(startX, cardSpacing);

	}

	/**
	 * Same spreading as layoutCards, but it keeps a card-width slot free at the left and/or right
	 * end. Example: width 500, card width 50, both sides, 4 cards: available 500 - 150 = 350, step
	 * 50, span 150, start x + 50 + 100 = x + 150.
	 */
	public void layoutCardsAround(boolean left, boolean right) {
		int count = this.cards.size();
		if (count == 0)
			return;

		CardActor card0 = this.cards.get(0);
		float cardWidth = card0.getWidth();
		float groupY = this.getY();

		float startX;
		float availableWidth;

		if (left || right) {
			if (left && !right) {
				startX = this.getX() + cardWidth;
				availableWidth = this.getWidth() - cardWidth - cardWidth;
			} else if (!left && right) {
				startX = this.getX();
				availableWidth = this.getWidth() - cardWidth - cardWidth;
			} else {
				startX = this.getX() + cardWidth;
				availableWidth = this.getWidth() - cardWidth - cardWidth * 2;
			}
		} else {
			startX = this.getX();
			availableWidth = this.getWidth() - cardWidth;
		}

		// Clamping keeps a narrow stack at a zero step instead of a negative one.
		if (availableWidth < 0)
			availableWidth = 0;

		float cardSpacing = Math.min(availableWidth / (count - 1), cardWidth);
		float totalWidth = (count - 1) * cardSpacing;
		startX += (availableWidth - totalWidth) / 2;

		for (int i = 0; i < count; i++) {
			CardActor card = this.cards.get(i);
			card.setPosition(startX + i * cardSpacing, groupY);
			card.toFront();
		}

		if (this.cards.size() >= this.capacity)
			layoutHighlights(startX, cardSpacing);

	}

	/**
	 * The card is removed from both lists, so a removed card no longer counts as played.
	 */
	public void removeCard(CardActor card) {
		this.cards.remove(card);
		this.playedCards.remove(card);
	}

	/**
	 * Resets scale, then sizes the card to the stack height and to one eighteenth of the screen
	 * width, the same width getXWidth reports.
	 */
	public void resizeCard(CardActor card) {
		card.setScale(1, 1);
		card.setHeight(this.getCardHeight());
		card.setWidth(this.getXWidth());
	}

	public void clearPlayed() {
		this.playedCards.clear();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (!isDrawless()) {
			// The button-texture strip is screen height / 20 tall with its top at the frame's y.
			// It is padded by screen width / 50 on each side of the label's width.
			float height = Gdx.graphics.getHeight() / 20f;
			batch.draw(this.atlas, this.labelPos.x - (Gdx.graphics.getWidth() / 50f),
					this.frame.getYPos() - height,
					this.label.width + (Gdx.graphics.getWidth() / 25f),
					height);
			this.labelRenderer.draw(batch, this.label, this.labelPos.x,
					this.labelPos.y);
		}
	}

	public AiPlayer getPlayer() {
		return this.player;
	}

	// Played-card count followed by each played card, separated by '~'
	public String getString() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.playedCards.size());
		for (int i = 0; i < this.playedCards.size(); i++) {
			builder.append("~").append(this.playedCards.get(i).getString());
		}
		return builder.toString();
	}

	/**
	 * Left edge of a getXWidth-wide slot flush with the stack's right edge.
	 */
	public float getXPos() {
		return this.getX() + this.getWidth() - this.getXWidth();
	}

	public float getXWidth() {
		return Gdx.graphics.getWidth() / 18f;
	}

	public float getYPos() {
		return this.getY();
	}

	/**
	 * atEnd appends; otherwise the card goes to index 0, which layout puts leftmost and behind the
	 * rest. The card joins playedCards only while the player's table count is above zero. Finally
	 * it is handed this stack through setSubPhase.
	 */
	public void addCard(CardActor card, boolean atEnd) {
		if (atEnd) {
			this.cards.add(card);
		} else {
			this.cards.add(0, card);
		}

		if (this.player.getTableCount() > 0) {
			this.playedCards.add(card);
		}

		card.setSubPhase(this);
	}

	/**
	 * Default for stacks with no hit-mode continuation; subclass overrides return this stack after
	 * setting active to the side the card fits.
	 */
	public CardStack nextPhaseFor(CardActor card) {
		// NOOP default
		return null;
	}

	/**
	 * Same condition layoutCards uses before positioning the side boxes.
	 */
	public boolean isFull() {
		return this.cards.size() >= this.capacity;
	}

	/**
	 * Hit-tests with strict bounds, so a point exactly on an edge misses. It sets active as a side
	 * effect, which subclass overrides read right after calling this. In hit mode the point must
	 * lie within the stack's height and inside a highlight box widened by screen width / 50 per
	 * side. On a 1000-pixel screen a box at x 100 accepts x from above 80 to below 100 + box width
	 * + 20. That path needs both highlights to exist already.
	 */
	public boolean canPlayAt(float stageX, float stageY, CardActor card) {
		boolean isValid = false;
		if (this.player.isInHitMode()) {
			float xLeft = this.leftHighlight.getXPos() - (Gdx.graphics.getWidth() / 50f);
			float xRight = xLeft + this.leftHighlight.getXWidth() + (2 * Gdx.graphics.getWidth() / 50f);
			float yBottom = this.getY();
			float yHigh = yBottom + this.getHeight();
			if (stageX > xLeft && stageX < xRight && stageY > yBottom && stageY < yHigh) {
				isValid = true;
				this.active = false;
			} else {
				xLeft = this.rightHighlight.getXPos() - (Gdx.graphics.getWidth() / 50f);
				xRight = xLeft + this.rightHighlight.getXWidth() + (2 * Gdx.graphics.getWidth() / 50f);
				yBottom = this.getY();
				yHigh = yBottom + this.getHeight();
				if (stageX > xLeft && stageX < xRight && stageY > yBottom && stageY < yHigh) {
					isValid = true;
					this.active = true;
				}
			}
		} else {
			float xLeft = this.getX();
			float xRight = xLeft + this.getWidth();
			float yBottom = this.getY();
			float yHigh = yBottom + this.getHeight();
			if (stageX > xLeft && stageX < xRight && stageY > yBottom && stageY < yHigh) {
				isValid = true;
				this.active = true;
			}
		}

		return isValid;
	}

	public int getCapacity() {
		return this.capacity;
	}

	public int getSlot() {
		return this.slot;
	}

	/**
	 * Overlap of neighbouring cards under the plain layout with no slot kept free; it needs at
	 * least one card. Example: card width 50, stack width 300, 11 cards: step min(250 / 10, 50) =
	 * 25, overlap 25. With 6 cards the step is 50 and the overlap is 0.
	 */
	public float getOverlap() {
		int count = this.cards.size();
		float cardWidth = this.cards.get(0).getWidth();
		float availableWidth = this.getWidth() - cardWidth;
		float cardSpacing = Math.min(availableWidth / (count - 1), cardWidth);
		return cardWidth - cardSpacing;
	}

	public float getOffset() {
		return 0f;
	}

	public void onResize() {
		for (CardActor card : this.cards) {
			// Cards resize first because the layout takes its card width from the first card.
			card.onResize();
		}
		this.layoutCards();
	}

	public float getCardHeight() {
		return this.getHeight();
	}

	public boolean hasPlayed(CardActor card) {
		return this.playedCards.contains(card);
	}

	/**
	 * Puts one getXWidth-wide box just left of the first card and another one getXWidth right of
	 * the last card's left edge. Each box is clamped inside the stack, created on first use and
	 * moved afterwards.
	 */
	private void layoutHighlights(float startX, float cardSpacing) {
		float margin = Gdx.graphics.getHeight() / 75f;
		float leftBoxX = startX - this.getXWidth();
		float boxWidth = this.getXWidth();
		leftBoxX = Math.max(leftBoxX, this.getX());
		float boxY = this.getYPos();
		float boxHeight = this.getCardHeight();
		if (this.leftHighlight == null) {
			this.leftHighlight = new HighlightActor(this.game,
					new Bounds(leftBoxX, boxY, 0f, 0f, boxWidth, boxHeight, 1f, 1f, 0f), margin);
		} else {
			this.leftHighlight.update(leftBoxX, boxY, boxWidth, boxHeight, margin);
		}

		float rightBoxX = startX + (this.cards.size() - 1) * cardSpacing + this.getXWidth();
		float rightBoxWidth = this.getXWidth();
		rightBoxX = Math.min(rightBoxX, this.getX() + this.getWidth() - rightBoxWidth);
		float rightBoxY = this.getYPos();
		float rightBoxHeight = this.getCardHeight();
		if (this.rightHighlight == null) {
			this.rightHighlight = new HighlightActor(this.game,
					new Bounds(rightBoxX, rightBoxY, 0f, 0f, rightBoxWidth, rightBoxHeight, 1f, 1f, 0f), margin);
		} else {
			this.rightHighlight.update(rightBoxX, rightBoxY, rightBoxWidth, rightBoxHeight, margin);
		}
	}

	/**
	 * Does nothing before layoutHighlights has created the box. Clearing actions first stops
	 * repeated calls from stacking pulse loops; a visible box then fades out and back in once per
	 * second, forever.
	 */
	private void updateLeftHighlight(boolean visible) {
		if (this.leftHighlight == null)
			return;
		this.leftHighlight.clearActions();
		this.leftHighlight.setVisible(visible);
		if (visible) {
			this.leftHighlight.toFront();
			this.leftHighlight.addAction(forever(
					sequence(
							fadeOut(0.5f),
							fadeIn(0.5f))));
		}
	}

	private void updateRightHighlight(boolean visible) {
		if (this.rightHighlight == null)
			return;
		this.rightHighlight.clearActions();
		this.rightHighlight.setVisible(visible);
		if (visible) {
			this.rightHighlight.toFront();
			this.rightHighlight.addAction(forever(
					sequence(
							fadeOut(0.5f),
							fadeIn(0.5f))));
		}
	}


	public boolean isDrawless() {
		return false;
	}

	public boolean isParity() {
		return false;
	}

	public boolean isParityColor() {
		return false;
	}

	/**
	 * Cards are reflowed around the open sides before the sides are toggled, so on a full row the
	 * boxes are placed from the new row position.
	 */
	public void updateHighlights(boolean left, boolean right) {
		this.layoutCardsAround(left, right);
		this.updateLeftHighlight(left);
		this.updateRightHighlight(right);
	}

	/**
	 * Same pulse as the side highlights, applied to the frame around the whole stack; the frame
	 * must already exist from updateLabel(false).
	 */
	public void updateFrame(boolean visible) {
		this.frame.clearActions();
		this.frame.setVisible(visible);
		if (visible) {
			this.frame.toFront();
			this.frame.addAction(forever(
					sequence(
							fadeOut(0.5f),
							fadeIn(0.5f))));
		}
	}

	/**
	 * false builds a new frame, glyph layout and label position from the current bounds. true only
	 * moves existing ones and skips any that were never built. Example: with a capacity of 5 the
	 * text ends in (5).
	 */
	public void updateLabel(boolean visible) {
		float margin = Gdx.graphics.getHeight() / 75f;
		float frameX = this.getX();
		float frameY = this.getY();
		float frameWidth = this.getWidth();
		float frameHeight = this.getHeight();

		if (visible) {
			if (this.frame != null)
				this.frame.update(frameX, frameY, frameWidth, frameHeight, margin);
		} else {
			this.frame = new HighlightActor(this.game,
					new Bounds(frameX, frameY, 0f, 0f, frameWidth, frameHeight, 1f, 1f, 0f), margin);
			this.label = new GlyphLayout();
		}
		if (this.label != null) {
			String text = this.game.getScreen().getStrings().getString(this.textKey);
			this.label.setText(this.labelRenderer, text + "(" + this.capacity + ")");
		}

		// Half the gap between the strip height H/20 and H/28. At H = 840 that is (42 - 30) / 2 =
		// 6, so the label sits 6 pixels below the stack's bottom, centered horizontally.
		float yOffset = ((Gdx.graphics.getHeight() / 20f) - (Gdx.graphics.getHeight() / 28f)) / 2;
		if (visible) {
			if (this.labelPos != null)
				this.labelPos.set(frameX + (frameWidth / 2) - (this.label.width / 2),
						frameY - yOffset);
		} else {
			this.labelPos = new Vector2(frameX + (frameWidth / 2) - (this.label.width / 2),
					frameY - yOffset);
		}
	}

}
