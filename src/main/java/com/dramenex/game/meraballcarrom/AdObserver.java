/*
 * Subject contract for registering, removing and notifying MyObserver listeners.
 */
package com.dramenex.game.meraballcarrom;

public interface AdObserver {
    public void register(MyObserver observer);
    public void unregister(MyObserver observer);
    public void notifyObservers();
}
