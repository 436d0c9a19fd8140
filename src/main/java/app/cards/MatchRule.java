/*
 * Enum of three match rules: color, ascending, and even-odd.
 */
package app.cards;

public enum MatchRule {
    COLOR, ASCENDING, EVEN_ODD
}
