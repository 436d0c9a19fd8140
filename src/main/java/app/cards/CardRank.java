/*
 * Enum of fourteen card ranks: one through twelve, followed by SKIP and WILD.
 */
package app.cards;

public enum CardRank {
    ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN, ELEVEN, TWELVE, SKIP, WILD
}
