/*
 * Enum of six event kinds: played deck, remaining deck, player, phase, skip and unskip.
 */
package app.cards;

public enum GameEvent {
    PLAYED_DECK, REMAINING_DECK, PLAYER, PHASE, SKIP, UNSKIP
}
