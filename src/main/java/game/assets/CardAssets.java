package game.assets;

import app.cards.CardRank;
import app.cards.PlayerColor;

import com.badlogic.gdx.graphics.Texture;
import graphics.Atlas;
import graphics.AtlasPack;

/**
 * Builds every card region and image wrapper in the constructor, so the GameAssets passed in must
 * already hold cards1.pack and every texture listed in loadCards.
 */
public class CardAssets {
    private final GameAssets assets;
    private Atlas[] redCards;
    private Atlas[] greenCards;
    private Atlas[] blueCards;
    private Atlas[] yellowCards;
    private Atlas[] redCardsSmall;
    private Atlas[] greenCardsSmall;
    private Atlas[] blueCardsSmall;
    private Atlas[] yellowCardsSmall;
    private Atlas skipCard;
    private Atlas skipCardSmall;
    private Atlas wildCard;
    private Atlas wildCardSmall;
    private Atlas back;
    private Atlas background;
    private Atlas skipImage;
    private Atlas frame;
    private Atlas frameHighlight;
    private Atlas glow;
    private Atlas speed;
    private Atlas music;
    private Atlas setting;
    private Atlas button1;
    private Atlas button2;
    private Atlas button3;

    private Atlas button4;
    private Atlas button5;

    private Atlas hand;
    private Atlas ok;
    private Atlas yes;
    private Atlas sparkle;

    // Down sort and cancel sort.
    private Atlas sortDown;
    private Atlas sortCancel;
    private Atlas sortEnd;

    private Atlas star;
    private Atlas stars;

    private Atlas oldScore;

    // texture atlas to hold sub images.
    private AtlasPack atlas;

    public CardAssets(GameAssets assets) {
        this.assets = assets;

        // Load assets.
        loadCards();
    }

    /**
     * Fills 12 regions per suit from names like "red1" to "red12", with index i holding region i +
     * 1. Only RED, GREEN, BLUE and YELLOW are handled; any other value reaches the loop with null
     * arrays and throws NullPointerException.
     */
    private void loadSuit(PlayerColor suit) {
        Atlas[] fullSuit = null;
        Atlas[] small = null;
        String suitName = "";

        switch (suit) {
            case RED:
                fullSuit = new Atlas[12];
                small = new Atlas[12];
                redCards = fullSuit;
                redCardsSmall = small;
                suitName = "red";
                break;
            case GREEN:
                fullSuit = new Atlas[12];
                small = new Atlas[12];
                greenCards = fullSuit;
                greenCardsSmall = small;
                suitName = "green";
                break;
            case BLUE:
                fullSuit = new Atlas[12];
                small = new Atlas[12];
                blueCards = fullSuit;
                blueCardsSmall = small;
                suitName = "blue";
                break;
            case YELLOW:
                fullSuit = new Atlas[12];
                small = new Atlas[12];
                yellowCards = fullSuit;
                yellowCardsSmall = small;
                suitName = "yellow";
                break;
        }

        for (int i = 0; i < 12; ++i) {
            fullSuit[i] = atlas.findRegion(suitName + (i + 1));
            // The small version keeps all but the cut share of the height, truncated to whole
            // pixels. A 250-pixel card loses 75 and becomes 175 tall; a 101-pixel card loses 30
            // and becomes 71.
            int amountToCut = (int) (fullSuit[i].getRegionHeight() * 0.3f);
            small[i] = new Atlas(fullSuit[i], 0, 0, fullSuit[i].getRegionWidth(), fullSuit[i].getRegionHeight() -
                    amountToCut);
        }
    }

    /**
     * The pack is fetched only once and reused on later calls. It must be set before the loadSuit
     * calls, which read atlas.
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
        // Skip and wild are single regions shared by all suits and get the same crop as the
        // numbered cards.
        int amountToCutSkip = (int) (skipCard.getRegionHeight() * 0.3f);
        int amountToCutWild = (int) (wildCard.getRegionHeight() * 0.3f);
        skipCardSmall = new Atlas(skipCard, 0, 0, skipCard.getRegionWidth(), skipCard.getRegionHeight() -
                amountToCutSkip);
        wildCardSmall = new Atlas(wildCard, 0, 0, wildCard.getRegionWidth(), wildCard.getRegionHeight() -
                amountToCutWild);
        back = atlas.findRegion("back");

        // load images needed for the game.
        background = new Atlas(assets.get("data/images/background.png", Texture.class));
        // These wrap whole textures that GameAssets holds; dispose below releases only the card
        // pack.
        hand = new Atlas(assets.get("data/images/hand.png", Texture.class));
        ok = new Atlas(assets.get("data/images/ok.png", Texture.class));
        yes = new Atlas(assets.get("data/images/yes.png", Texture.class));
        star = new Atlas(assets.get("data/images/star.png", Texture.class));
        frame = new Atlas(assets.get("data/images/frame.png", Texture.class));
        frameHighlight = new Atlas(assets.get("data/images/frameh.png", Texture.class));

        button1 = new Atlas(assets.get("data/images/button1.png", Texture.class));
        button2 = new Atlas(assets.get("data/images/button2.png", Texture.class));
        button3 = new Atlas(assets.get("data/images/button3.png", Texture.class));

        button4 = new Atlas(assets.get("data/images/button4.png", Texture.class));
        button5 = new Atlas(assets.get("data/images/button5.png", Texture.class));
        setting = new Atlas(assets.get("data/images/setting.png", Texture.class));

        sortDown = new Atlas(assets.get("data/images/sortd.png", Texture.class));
        sortCancel = new Atlas(assets.get("data/images/sortc.png", Texture.class));
        sortEnd = new Atlas(assets.get("data/images/sorte.png", Texture.class));

        skipImage = new Atlas(assets.get("data/images/skip.png", Texture.class));
        speed = new Atlas(assets.get("data/images/speed.png", Texture.class));
        music = new Atlas(assets.get("data/images/music.png", Texture.class));
        glow = new Atlas(assets.get("data/images/glow.png", Texture.class));
        sparkle = new Atlas(assets.get("data/images/sparkle.png", Texture.class));
        stars = new Atlas(assets.get("data/images/stars.png", Texture.class));
        oldScore = new Atlas(assets.get("data/images/oldscore.png", Texture.class));
    }

    /**
     * Card regions and their small crops come from this pack, so none of them may be drawn after
     * this.
     */
    public void dispose() {
        atlas.dispose();
    }

    public Atlas getBack() {
        return back;
    }

    public Atlas getButton1() {
        return button1;
    }

    public Atlas getButton2() {
        return button2;
    }

    public Atlas getButton3() {
        return button3;
    }

    public Atlas getButton4() {
        return button4;
    }

    public Atlas getButton5() {
        return button5;
    }

    /**
     * @return the card of the specified suit and rank.
     */
    public Atlas getCard(PlayerColor suit, CardRank rank) {
        // SKIP and WILD return the shared region whatever the suit. Other ranks index the suit
        // array by ordinal, so the numbered ranks must be the first 12 CardRank constants in
        // order. Ordinal 0 maps to region "<suit>1", and an ordinal of 12 or more throws
        // ArrayIndexOutOfBoundsException.
        switch (rank) {
            case SKIP:
                return skipCard;
            case WILD:
                return wildCard;
            default:
                Atlas[] cards = null;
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
                return cards[rank.ordinal()];
        }
    }

    /**
     * @return the small card of the specified suit and rank.
     */
    public Atlas getSmallCard(PlayerColor suit, CardRank rank) {
        // Uses the same suit and rank mapping as getCard, but returns the cropped regions.
        switch (rank) {
            case SKIP:
                return skipCardSmall;
            case WILD:
                return wildCardSmall;
            default:
                Atlas[] cards = null;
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
    public Atlas getFrame() {
        return frame;
    }

    /**
     * @return the highlighted frame texture.
     */
    public Atlas getFrameHighlight() {
        return frameHighlight;
    }

    /**
     * @return the glow texture.
     */
    public Atlas getGlow() {
        return glow;
    }

    /**
     * @return the hand texture.
     */
    public Atlas getHand() {
        return hand;
    }

    public Atlas getOldScore() {
        return oldScore;
    }

    public Atlas getSetting() {
        return setting;
    }

    public Atlas getSkipImage() {
        return skipImage;
    }

    public Atlas getSortCancel() {
        return sortCancel;
    }

    public Atlas getSortDown() {
        return sortDown;
    }

    public Atlas getSortEnd() {
        return sortEnd;
    }

    public Atlas getSparkle() {
        return sparkle;
    }

    /**
     * @return the star texture.
     */
    public Atlas getStar() {
        return star;
    }

    /**
     * @return the stars texture.
     */
    public Atlas getStars() {
        return stars;
    }

    /**
     * @return the yes texture.
     */
    public Atlas getYes() {
        return yes;
    }

}
