/*
 * Enum of four states: game start, waiting to draw, waiting to throw, and waiting general.
 */
package app.cards;

public enum GameState {
    GAME_START, WAITING_DRAW_CARD, WAITING_THROW_CARD, WAITING_GENERAL
}
