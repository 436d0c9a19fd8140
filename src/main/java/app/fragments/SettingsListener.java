/*
 * Receives the in-game settings dialog's callbacks for GameRoomFragment. Each toggle flips its
 * stored value in Preferences, refreshes the matching switch in the open settings dialog and
 * copies the stored value into the fragment's GameData; sound and music also tell the MatchView to
 * update. It reaches the fragment's private state only through GameRoomFragment's static
 * accessors, which may return null, so each step is guarded.
 */
package app.fragments;

import app.cards.Preferences;

import app.dialogs.SettingsDialog;

class SettingsListener implements SettingsDialog.SettingsListener {
    /**
     * Fixed at construction. Every handler first checks that it still has a Context, so callbacks
     * after detach do nothing.
     */
    final  GameRoomFragment roomFragment;

    SettingsListener(GameRoomFragment roomFragment) {
        this.roomFragment = roomFragment;
    }

    @Override
    public void onHowToPlayRequested() {
        if(roomFragment.getContext() != null ) {
            // Settings is closed before the guide opens on tab 0, so the two dialogs are not
            // stacked.
            GameRoomFragment.closeSettings(roomFragment);
            GameRoomFragment.showHowToPlay(roomFragment, 0);
        }
    }

    @Override
    public void onFriendStatusRequested() {
    }

    @Override
    public void onFeedbackRequested() {
    }

    /**
     * The music flag is stored in matchState.isMusicOn. The value is read back from Preferences, so
     * matchState follows the stored state.
     */
    @Override
    public void onMusicRequested() {
        if(roomFragment.getContext() != null ) {
            // For example, with music on: the stored value becomes false, the switch is redrawn,
            // matchState.isMusicOn becomes false, and the MatchView updates.
            Preferences.getInstance().setMusicOn(! Preferences.getInstance().isMusicOn());
            if(GameRoomFragment.getSettingsDialog(roomFragment) != null) {
                GameRoomFragment.getSettingsDialog(roomFragment).updateMusicToggle();
            }
            if(GameRoomFragment.getMatchState(roomFragment) != null) {
                GameRoomFragment.getMatchState(roomFragment).isMusicOn = Preferences.getInstance().isMusicOn();
            }
            if(GameRoomFragment.getMatchView(roomFragment) != null) {
                GameRoomFragment.getMatchView(roomFragment).updateMusicState();
            }
        }
    }

    /**
     * Speed is stored in matchState.speed.
     */
    @Override
    public void onSpeedRequested(int speed) {
        if(roomFragment.getContext() != null ) {
            // Unlike the toggles, the value comes from the dialog itself, and no switch is
            // refreshed.
            Preferences.getInstance().setSpeedState(speed);
            if(GameRoomFragment.getMatchState(roomFragment) != null) {
                GameRoomFragment.getMatchState(roomFragment).speed = Preferences.getInstance().getSpeedState();
            }
        }
    }

    @Override
    public void onLocalRuleRequested() {
    }

    /**
     * The drag-cards flag is stored in matchState.isDragCards.
     */
    @Override
    public void onDragRequested() {
        if(roomFragment.getContext() != null ) {
            // The MatchView is not notified; the change reaches the game only through
            // matchState.isDragCards.
            Preferences.getInstance().setDragCardsState(! Preferences.getInstance().isDragCardsState());
            if(GameRoomFragment.getSettingsDialog(roomFragment) != null) {
                GameRoomFragment.getSettingsDialog(roomFragment).updateDragToggle();
            }
            if(GameRoomFragment.getMatchState(roomFragment) != null) {
                GameRoomFragment.getMatchState(roomFragment).isDragCards = Preferences.getInstance().isDragCardsState();
            }
        }
    }

    /**
     * The sound flag is stored in matchState.isSoundOn.
     */
    @Override
    public void onSoundRequested() {
        if(roomFragment.getContext() != null ) {
            // Same flow as music: flip the stored value, redraw the switch, copy it into GameData,
            // then have the MatchView update.
            Preferences.getInstance().setSoundOn(! Preferences.getInstance().isSoundOn());
            if(GameRoomFragment.getSettingsDialog(roomFragment) != null) {
                GameRoomFragment.getSettingsDialog(roomFragment).updateSoundToggle();
            }
            if(GameRoomFragment.getMatchState(roomFragment) != null) {
                GameRoomFragment.getMatchState(roomFragment).isSoundOn = Preferences.getInstance().isSoundOn();
            }
            if(GameRoomFragment.getMatchView(roomFragment) != null) {
                GameRoomFragment.getMatchView(roomFragment).updateSoundState();
            }
        }
    }

    @Override
    public void onCountryRequested() { }

    @Override
    public void onAboutUsRequested() {
    }

    @Override
    public void onVisibilityRequested() {
    }
}
