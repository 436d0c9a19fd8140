/*
 * Enum of four player colors: blue, green, red and yellow.
 */
package app.cards;

public enum PlayerColor {
    BLUE, GREEN, RED, YELLOW
}
