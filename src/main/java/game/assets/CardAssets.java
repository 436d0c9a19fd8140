/*
 * Pulls card and interface images out of an already-loaded GameAssets manager and hands them to
 * drawing code as TextureRegion objects. The constructor runs loadCards once. It takes the card
 * atlas and fills twelve full-size and twelve cropped regions per colour through loadSuit. It then
 * builds the skip and wild regions the same way and wraps each standalone texture whole in a
 * region. getCard and getSmallCard map a colour and rank to one of those regions, and the other
 * getters return fields set during loading. Every path read here must have finished loading in the
 * manager before construction, since AssetManager.get throws for an asset that is not loaded.
 */
package game.assets;

import app.cards.CardRank;
import app.cards.PlayerColor;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class CardAssets {
    /**
     * Manager that owns the loaded textures and atlas; it is read only while loadCards runs.
     */
    private final GameAssets assets;
    /**
     * Each colour array holds twelve regions, where index i comes from the atlas region named
     * colour plus (i + 1), so redCards[0] is region red1 and redCards[11] is red12.
     */
    private TextureRegion[] redCards;
    private TextureRegion[] greenCards;
    private TextureRegion[] blueCards;
    private TextureRegion[] yellowCards;
    /**
     * Cropped copies of the matching full arrays at the same indexes, each 30 percent shorter; see
     * loadSuit.
     */
    private TextureRegion[] redCardsSmall;
    private TextureRegion[] greenCardsSmall;
    private TextureRegion[] blueCardsSmall;
    private TextureRegion[] yellowCardsSmall;
    /**
     * Skip and wild have one region each, returned for every colour by getCard and getSmallCard.
     */
    private TextureRegion skipCard;
    private TextureRegion skipCardSmall;
    private TextureRegion wildCard;
    private TextureRegion wildCardSmall;
    private TextureRegion back;
    private TextureRegion background;
    private TextureRegion skipImage;
    private TextureRegion frame;
    private TextureRegion frameHighlight;
    private TextureRegion glow;
    private TextureRegion speed;
    private TextureRegion music;
    private TextureRegion setting;
    private TextureRegion button1;
    private TextureRegion button2;
    private TextureRegion button3;

    private TextureRegion button4;
    private TextureRegion button5;

    private TextureRegion hand;
    private TextureRegion ok;
    private TextureRegion yes;
    private TextureRegion sparkle;

    // Down sort and cancel sort.
    private TextureRegion sortDown;
    private TextureRegion sortCancel;
    private TextureRegion sortEnd;

    private TextureRegion star;
    private TextureRegion stars;

    private TextureRegion oldScore;

    // texture atlas to hold sub images.
    private TextureAtlas atlas;

    /**
     * Loading happens eagerly here, so the manager passed in must already hold the card pack and
     * every image path used by loadCards.
     */
    public CardAssets(GameAssets assets) {
        this.assets = assets;

        // Load assets.
        loadCards();
    }

    /**
     * Creates the two twelve-slot arrays for one colour and stores them in that colour's fields,
     * then fills them through the locals. The fields and locals are the same array objects, so
     * filling one fills the other.
     */
    private void loadSuit(PlayerColor suit) {
        TextureRegion[] fullSuit = null;
        TextureRegion[] small = null;
        String suitName = "";

        switch (suit) {
            case RED:
                fullSuit = new TextureRegion[12];
                small = new TextureRegion[12];
                redCards = fullSuit;
                redCardsSmall = small;
                suitName = "red";
                break;
            case GREEN:
                fullSuit = new TextureRegion[12];
                small = new TextureRegion[12];
                greenCards = fullSuit;
                greenCardsSmall = small;
                suitName = "green";
                break;
            case BLUE:
                fullSuit = new TextureRegion[12];
                small = new TextureRegion[12];
                blueCards = fullSuit;
                blueCardsSmall = small;
                suitName = "blue";
                break;
            case YELLOW:
                fullSuit = new TextureRegion[12];
                small = new TextureRegion[12];
                yellowCards = fullSuit;
                yellowCardsSmall = small;
                suitName = "yellow";
                break;
        }

        for (int i = 0; i < 12; ++i) {
            // Region names run from prefix1 to prefix12, for example green1 through green12;
            // findRegion returns null for a missing name, and the next line then throws
            // NullPointerException.
            fullSuit[i] = atlas.findRegion(suitName + (i + 1));
            // The small variant keeps about 70 percent of the height: a 200-pixel card gives
            // amountToCut 60 and a small height of 140, while the int cast truncates, so a
            // 155-pixel card cuts 46 and keeps 109.
            int amountToCut = (int) (fullSuit[i].getRegionHeight() * 0.3f);
            // The cropped region is taken inside the full one from offset 0,0 with the full width,
            // so only its height differs.
            small[i] = new TextureRegion(fullSuit[i], 0, 0, fullSuit[i].getRegionWidth(), fullSuit[i].getRegionHeight() -
                    amountToCut);
        }
    }

    /**
     * The atlas is fetched only when the field is still null. The four colours load before skip
     * and wild, which read the same atlas. Every other image comes from its own texture, wrapped
     * whole in a TextureRegion.
     */
    private void loadCards() {
        // load the cards texture pack.
        if (atlas == null) {
            atlas = assets.get("data/images/cards1.pack");
        }
        loadSuit(PlayerColor.RED);
        loadSuit(PlayerColor.GREEN);
        loadSuit(PlayerColor.BLUE);
        loadSuit(PlayerColor.YELLOW);
        skipCard = atlas.findRegion("skip");
        wildCard = atlas.findRegion("wild");
        // Skip and wild get the same truncating 30 percent crop that loadSuit applies to the
        // numbered cards.
        int amountToCutSkip = (int) (skipCard.getRegionHeight() * 0.3f);
        int amountToCutWild = (int) (wildCard.getRegionHeight() * 0.3f);
        skipCardSmall = new TextureRegion(skipCard, 0, 0, skipCard.getRegionWidth(), skipCard.getRegionHeight() -
                amountToCutSkip);
        wildCardSmall = new TextureRegion(wildCard, 0, 0, wildCard.getRegionWidth(), wildCard.getRegionHeight() -
                amountToCutWild);
        back = atlas.findRegion("back");

        // load images needed for the game.
        background = new TextureRegion(assets.get("data/images/background.png", Texture.class));
        hand = new TextureRegion(assets.get("data/images/hand.png", Texture.class));
        ok = new TextureRegion(assets.get("data/images/ok.png", Texture.class));
        yes = new TextureRegion(assets.get("data/images/yes.png", Texture.class));
        star = new TextureRegion(assets.get("data/images/star.png", Texture.class));
        frame = new TextureRegion(assets.get("data/images/frame.png", Texture.class));
        frameHighlight = new TextureRegion(assets.get("data/images/frameh.png", Texture.class));

        button1 = new TextureRegion(assets.get("data/images/button1.png", Texture.class));
        button2 = new TextureRegion(assets.get("data/images/button2.png", Texture.class));
        button3 = new TextureRegion(assets.get("data/images/button3.png", Texture.class));

        button4 = new TextureRegion(assets.get("data/images/button4.png", Texture.class));
        button5 = new TextureRegion(assets.get("data/images/button5.png", Texture.class));
        setting = new TextureRegion(assets.get("data/images/setting.png", Texture.class));

        sortDown = new TextureRegion(assets.get("data/images/sortd.png", Texture.class));
        sortCancel = new TextureRegion(assets.get("data/images/sortc.png", Texture.class));
        sortEnd = new TextureRegion(assets.get("data/images/sorte.png", Texture.class));

        skipImage = new TextureRegion(assets.get("data/images/skip.png", Texture.class));
        speed = new TextureRegion(assets.get("data/images/speed.png", Texture.class));
        music = new TextureRegion(assets.get("data/images/music.png", Texture.class));
        glow = new TextureRegion(assets.get("data/images/glow.png", Texture.class));
        sparkle = new TextureRegion(assets.get("data/images/sparkle.png", Texture.class));
        stars = new TextureRegion(assets.get("data/images/stars.png", Texture.class));
        oldScore = new TextureRegion(assets.get("data/images/oldscore.png", Texture.class));
    }

    /**
     * Releases only the card atlas, which also frees its textures, so every region from getCard
     * and getSmallCard points at freed data afterwards; the standalone texture regions are not
     * disposed here.
     */
    public void dispose() {
        atlas.dispose();
    }

    public TextureRegion getBack() {
        return back;
    }

    public TextureRegion getButton1() {
        return button1;
    }

    public TextureRegion getButton2() {
        return button2;
    }

    public TextureRegion getButton3() {
        return button3;
    }

    public TextureRegion getButton4() {
        return button4;
    }

    public TextureRegion getButton5() {
        return button5;
    }

    /**
     * @return the card of the specified suit and rank.
     */
    public TextureRegion getCard(PlayerColor suit, CardRank rank) {
        // SKIP and WILD ignore the suit and return the shared region. Any other rank picks the
        // colour's array and indexes it by rank.ordinal(), so ordinal k maps to atlas region
        // colour plus (k + 1); for example, ordinal 0 with RED gives red1.
        switch (rank) {
            case SKIP:
                return skipCard;
            case WILD:
                return wildCard;
            default:
                TextureRegion[] cards = null;
                switch (suit) {
                    case RED:
                        cards = redCards;
                        break;
                    case GREEN:
                        cards = greenCards;
                        break;
                    case YELLOW:
                        cards = yellowCards;
                        break;
                    case BLUE:
                        cards = blueCards;
                        break;
                }
                // The index comes straight from enum order, so reordering CardRank constants
                // changes which image a rank shows, and an ordinal of 12 or more throws
                // ArrayIndexOutOfBoundsException.
                return cards[rank.ordinal()];
        }
    }

    /**
     * @return the small card of the specified suit and rank.
     */
    public TextureRegion getSmallCard(PlayerColor suit, CardRank rank) {
        // Same lookup as getCard, but over the cropped colour arrays and the cropped skip and wild
        // regions.
        switch (rank) {
            case SKIP:
                return skipCardSmall;
            case WILD:
                return wildCardSmall;
            default:
                TextureRegion[] cards = null;
                switch (suit) {
                    case RED:
                        cards = redCardsSmall;
                        break;
                    case GREEN:
                        cards = greenCardsSmall;
                        break;
                    case YELLOW:
                        cards = yellowCardsSmall;
                        break;
                    case BLUE:
                        cards = blueCardsSmall;
                        break;
                }
                return cards[rank.ordinal()];
        }
    }

    /**
     * @return the frame texture.
     */
    public TextureRegion getFrame() {
        return frame;
    }

    /**
     * @return the highlighted frame texture.
     */
    public TextureRegion getFrameHighlight() {
        return frameHighlight;
    }

    /**
     * @return the glow texture.
     */
    public TextureRegion getGlow() {
        return glow;
    }

    /**
     * @return the hand texture.
     */
    public TextureRegion getHand() {
        return hand;
    }

    public TextureRegion getOldScore() {
        return oldScore;
    }

    public TextureRegion getSetting() {
        return setting;
    }

    public TextureRegion getSkipImage() {
        return skipImage;
    }

    public TextureRegion getSortCancel() {
        return sortCancel;
    }

    public TextureRegion getSortDown() {
        return sortDown;
    }

    public TextureRegion getSortEnd() {
        return sortEnd;
    }

    public TextureRegion getSparkle() {
        return sparkle;
    }

    /**
     * @return the star texture.
     */
    public TextureRegion getStar() {
        return star;
    }

    /**
     * @return the stars texture.
     */
    public TextureRegion getStars() {
        return stars;
    }

    /**
     * @return the yes texture.
     */
    public TextureRegion getYes() {
        return yes;
    }

    /**
     * @return the plate under a seat's name.
     */
    public TextureRegion getLabel() {
        // Backed by the region loaded from ok.png.
        return ok;
    }

    /**
     * @return the base drawn under the played deck.
     */
    public TextureRegion getDeckTexture() {
        // Backed by the region loaded from background.png.
        return background;
    }

    /**
     * @return the arrow that turns toward the current player.
     */
    public TextureRegion getTurnArrowTexture() {
        // Backed by the region loaded from speed.png.
        return speed;
    }

}
