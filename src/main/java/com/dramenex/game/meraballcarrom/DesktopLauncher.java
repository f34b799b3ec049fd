package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a portrait desktop window, laid out like a phone.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("MeraBallCarrom");
        config.setWindowedMode(540, 960);
        new Lwjgl3Application(new MeraBallCarrom(true), config);
    }
}
