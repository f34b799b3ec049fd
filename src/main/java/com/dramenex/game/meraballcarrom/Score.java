/*
 * Draws the in-game score panel: the current player's name, each group's players and points, and
 * an FPS counter. Callers set the player count, names, current player and group points, and render
 * rebuilds the text every frame. The batch and the shape renderer keep their default projections,
 * so coordinates are screen pixels from the bottom-left corner.
 */
package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;

public class Score  {
    BitmapFont font;
    SpriteBatch spriteBatch = new SpriteBatch();
    int[] groupPoints = {0, 0};
    String g1, g2;
    String playerName = "";
    String[] playerNames = new String[4];
    int playerPlaying = 0;
    int noPlayers = 0;
    ShapeRenderer sr;
    Vector3 pos = new Vector3();
    int right = 0;
    public Score() {
        playerNames[0] = "Player1";
        playerNames[1] = "Player2";
        playerNames[2] = "Player3";
        playerNames[3] = "Player4";
        font = new BitmapFont();
        if (!Globals.getInstance().getRunOnDesktop())
            font.getData().setScale(2.f, 2.f);

        sr =new ShapeRenderer();

        // Fixed once from the window width when the object is built, placing the FPS text 120
        // pixels from the right edge.
        right = Gdx.graphics.getWidth() - 120;

    }

    public void setNoPlayers(int noplayers) {
        this.noPlayers = noplayers;
    }

    /**
     * With four players the index picks a name directly; otherwise 0 gives the first name and any
     * other index, such as 2, gives the second.
     */
    public void setPlayerPlaying(int i) {
        playerPlaying = i;
        if (noPlayers == 4) {
            playerName = playerNames[i];
        } else {
            if (i == 0)
                playerName = playerNames[0];
            else
                playerName = playerNames[1];
        }
    }

    public void setPlayerName(int i, String s) {
        playerNames[i] = s;
    }

    public void setPos(Vector3 p) {
        pos.set(p);
    }

    public void setPlayerName(String desc) {
        playerName = desc;
    }

    public void setGroupPoints(int group, int points) {
        groupPoints[group] = points;
    }

    public void reset() {
        groupPoints[0] = 0;
        groupPoints[1] = 0;
    }

    public void render() {

        // Four players form two groups by slot: 0 and 2 in Group1, 1 and 3 in Group2. Any other
        // player count leaves the group strings as they were last set.
        if (noPlayers == 4) {
            g1 = String.format("Group1: (%s, %s) ", playerNames[0], playerNames[2]);
            g2 = String.format("Group2: (%s, %s) ", playerNames[1], playerNames[3]);
        } else if (noPlayers == 2) {
            g1 = String.format("Group1: (%s) ", playerNames[0]);
            g2 = String.format("Group2: (%s) ", playerNames[1]);
        }

        sr.begin(ShapeRenderer.ShapeType.Filled);
        sr.setColor(.5f,.5f,.2f,.2f);
        sr.rect(0, 10, 320, 120);
        sr.end();
        spriteBatch.begin();
        font.setColor(Color.DARK_GRAY);
        String data = "Player playing: " + playerName + "\n" +
                g1 + Integer.toString(groupPoints[0] )+ "\n" + g2 + Integer.toString(groupPoints[1]);

        // The text is drawn in dark grey first, then again in white one pixel left and down, which
        // leaves a dark edge on the upper right of each glyph.
        font.draw(spriteBatch, data, 10, 120);

        font.setColor(Color.WHITE);
        font.draw(spriteBatch, data, 9, 119);

        data = String.format("FPS: %d", Gdx.graphics.getFramesPerSecond());
        font.draw(spriteBatch, data, right, 35);

        spriteBatch.end();

    }

    public void dispose() {
        spriteBatch.dispose();
        font.dispose();
        sr.dispose();
    }
}
