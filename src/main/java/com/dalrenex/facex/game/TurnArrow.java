package com.dalrenex.facex.game;

/**
 * Arrow in the middle of the table that turns toward the current player.
 */
public class TurnArrow extends com.badlogic.gdx.scenes.scene2d.b_2 {
	/**
	 * Sets the exact angle before handleTurn, so the arrow ends on the player's angle whatever
	 * rotation the earlier step left.
	 */
	private final com.badlogic.gdx.scenes.scene2d.a_2 mAction = new com.badlogic.gdx.scenes.scene2d.a_2() {
		@Override
		public boolean act(float delta) {
			setRotation(mWorld.getCurrentPlayer().getArrowAngle());
			mWorld.handleTurn();
			return true;
		}
	};
	private final GameController mWorld;
	private final y1.n_2 mTexture;

	public TurnArrow(GameController world) {
		mWorld = world;
		mTexture = world.getScreen().getAtlases().getTurnArrowTexture();
		setPosParams(this);
		setVisible(false);
		world.getScreen().getStage().M(this);
	}

	private void setPosParams(com.badlogic.gdx.scenes.scene2d.b_2 arrow) {
		arrow.setHeight(com.badlogic.gdx.i_2.b.getHeight() / 8f);
		arrow.setWidth(com.badlogic.gdx.i_2.b.getWidth() / 20f);

		// Centered origin so rotation pivots on the middle. It reads this actor's size, so it is
		// only right when arrow is this.
		setOrigin(getWidth() / 2f, getHeight() / 2f);

		// Centered horizontally, with the center screenHeight/6 below mid-screen. On 720 high with
		// height 90: y = 360 − 120 − 45 = 195.
		arrow.setPosition(com.badlogic.gdx.i_2.b.getWidth() / 2f - getWidth() / 2f,
				com.badlogic.gdx.i_2.b.getHeight() / 2f - com.badlogic.gdx.i_2.b.getHeight() / 6f - getHeight() / 2f);
	}

	@Override
	public void draw(y1.a_2 batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		batch.I(mTexture,
				getX(),
				getY(),
				getOriginX(),
				getOriginY(),
				getWidth(),
				getHeight(),
				getScaleX(),
				getScaleY(),
				getRotation());
	}

	public void onResize(){
		setPosParams(this);
		// The null check covers a resize before any player has a turn. start and update need a
		// current player.
		if (mWorld.getCurrentPlayer() != null) setRotation(mWorld.getCurrentPlayer().getArrowAngle());
	}

	public void start(){
		setRotation(mWorld.getCurrentPlayer().getArrowAngle());
		setVisible(true);
	}

	public void update(){
		addAction(o2.a_2.p(o2.a_2.k(mWorld.getCurrentPlayer().getArrowAngle(), 0.4f), mAction));
	}
}
