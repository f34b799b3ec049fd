package com.dramenex.game.meraballcarrom;

/**
 * Callback for showing, hiding and sizing an ad area.
 */
public interface MyObserver  {
    void update(boolean visible);
    int adHeight();
    void hideAd(boolean visible);
}
