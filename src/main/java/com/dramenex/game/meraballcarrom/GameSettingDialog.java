/*
 * Builds the pre-game settings screen as a scene2d Stage shown in a fixed 450 by 700 stretched
 * view, with controls for player count, breaker, names, sound and help. The constructor sets a
 * two-player default, positions the widgets, wires listeners that keep the player-count boxes and
 * the breaker boxes mutually exclusive, and makes the stage the input processor. create then adds
 * the widgets to the stage. Other code polls isOk until Start is clicked, reads the choices
 * through the getters, and calls reset before showing the screen again.
 */
package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class GameSettingDialog extends Stage {
    Table table;
    /**
     * Set by the Start button's listener and cleared only by reset; read through isOk.
     */
    private boolean okPressed = false;
    /**
     * Only reset sets this to true; nothing in this class sets it back to false.
     */
    boolean isActive = false;

    /**
     * Loaded while the object is built, ahead of the widget initialisers below that use it, so a
     * running libGDX application and the skin asset must already exist.
     */
    private Skin skin = new Skin(Gdx.files.internal("skin/rusty-robot-ui.json"));
    //menu
    CheckBox np2 = new CheckBox("Two players", skin);
    CheckBox np4 = new CheckBox("Four players", skin);
    /**
     * Breaker boxes cb1 to cb4 pair with name fields textFieldp1 to textFieldp4 by number; the
     * listeners below allow at most one of them to be checked.
     */
    CheckBox cb1 = new CheckBox("Breaker", skin);
    CheckBox cb2 = new CheckBox("Breaker", skin);
    CheckBox cb3 = new CheckBox("Breaker", skin);
    CheckBox cb4 = new CheckBox("Breaker", skin);
    CheckBox cbShowHelp = new CheckBox("Show help", skin);
    CheckBox cbVC = new CheckBox("Visualise collision\n(while aiming)", skin);

    CheckBox cbPlaySounds;

    TextField textFieldp1 = new TextField("Player1", skin);
    TextField textFieldp2 = new TextField("Player2", skin);
    TextField textFieldp3 = new TextField("Player3", skin);
    TextField textFieldp4 = new TextField("Player4", skin);
    /**
     * Used as a heading; disabling it keeps the field's look but blocks editing.
     */
    TextField title = new TextField("Game Setting", skin);
    TextButton ok;
    TextButton quit;

    public GameSettingDialog() {
        // Every position below is in this 450 by 700 virtual space, which StretchViewport scales
        // to the window without keeping the aspect ratio.
        super(new StretchViewport(450, 700));

        title.setAlignment(Align.center);
        title.setDisabled(true);
        if (skin != null) {
            ok = new TextButton("Start", skin, "default");
            quit = new TextButton("Quit", skin);
            np2.setPosition(130, 600);
            np4.setPosition(270, 600);
            // Defaults are two players with player 1 breaking, so the third and fourth name fields
            // and breaker boxes start disabled.
            np2.setChecked(true);
            cb1.setChecked(true);
            cb4.setChecked(false);
            cb3.setChecked(false);
            np4.setChecked(false);
            textFieldp3.setDisabled(true);
            textFieldp4.setDisabled(true);
            cb3.setDisabled(true);
            cb4.setDisabled(true);

            cb1.setChecked(true);

            final int gap = 50;
            // Rows stack upward 50 units apart: p4 at 390, p3 at 440, p2 at 490 and p1 at 540,
            // each with its breaker box to the right at x 285.
            int step = 340;
            title.setPosition(150, 640);
            textFieldp4.setPosition(120, step += gap);
            cb4.setPosition(285, step);
            textFieldp3.setPosition(120, step += gap);
            cb3.setPosition(285, step);
            textFieldp2.setPosition(120, step += gap);
            cb2.setPosition(285, step);
            textFieldp1.setPosition(120, step += gap);
            cb1.setPosition(285, step);

            cbShowHelp.setPosition(130, 300);
            cbVC.setPosition(155, 110);
            cbPlaySounds = new CheckBox("Play Sounds", skin);
            cbPlaySounds.setPosition(130, 340);
            cbPlaySounds.setChecked(true);

            textFieldp1.setMaxLength(10);
            textFieldp2.setMaxLength(10);
            textFieldp3.setMaxLength(10);
            textFieldp4.setMaxLength(10);

            textFieldp1.setWidth(150);
            textFieldp2.setWidth(150);
            textFieldp3.setWidth(150);
            textFieldp4.setWidth(150);

            // Each breaker listener clears the other three only when its own box ends up checked;
            // clicking an already checked box unchecks it and leaves none checked, and getBreaker
            // then returns its fallback index.
            cb1.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (cb1.isChecked()) {
                        cb2.setChecked(false);
                        cb3.setChecked(false);
                        cb4.setChecked(false);
                    }
                }
            });

            cb2.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (cb2.isChecked()) {
                        cb1.setChecked(false);
                        cb3.setChecked(false);
                        cb4.setChecked(false);
                    }
                }
            });

            cb3.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (cb3.isChecked()) {
                        cb1.setChecked(false);
                        cb2.setChecked(false);
                        cb4.setChecked(false);
                    }
                }
            });

            cb4.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (cb4.isChecked()) {
                        cb1.setChecked(false);
                        cb2.setChecked(false);
                        cb3.setChecked(false);
                    }
                }
            });

            // Switching to four players enables slots 3 and 4 and resets the breaker to player 1,
            // so an earlier breaker choice does not carry over to the new mode.
            np4.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (np4.isChecked()) {
                        cb1.setChecked(true);
                        cb2.setChecked(false);
                        cb3.setChecked(false);
                        cb4.setChecked(false);
                        np2.setChecked(false);
                        textFieldp3.setDisabled(false);
                        textFieldp4.setDisabled(false);
                        cb3.setDisabled(false);
                        cb4.setDisabled(false);
                    }
                }
            });

            // Mirrors the four-player listener: the breaker goes back to player 1, and slots 3 and
            // 4 are disabled so their breaker boxes cannot be picked.
            np2.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (np2.isChecked()) {
                        cb1.setChecked(true);
                        cb2.setChecked(false);
                        cb4.setChecked(false);
                        cb3.setChecked(false);
                        np4.setChecked(false);
                        textFieldp3.setDisabled(true);
                        textFieldp4.setDisabled(true);
                        cb3.setDisabled(true);
                        cb4.setDisabled(true);
                    }
                }
            });

            // Start sits at y 190, below the help box at 300 and above Quit at 100.
            ok.setPosition(150, 350-160);
            quit.setPosition(150, 100);
            ok.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Only records the press; leaving the screen is up to whatever polls isOk.
                    okPressed = true;
                }
            });

            quit.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Ends the whole application rather than just closing the dialog.
                    Gdx.app.exit();
                }
            });

            // The stage has to be the input processor for any of these listeners to receive
            // clicks; reset installs it again later.
            Gdx.input.setInputProcessor(this);
        } else {
            okPressed = true;
        }

        create();
    }

    /**
     * Actors are drawn in the order they are added, so later ones are painted over earlier ones
     * where they overlap.
     */
    private void create() {
        addActor(title);
        addActor(np2);
        addActor(np4);
        addActor(textFieldp1);
        addActor(cb1);
        addActor(textFieldp2);
        addActor(cb2);
        addActor(textFieldp3);
        addActor(cb3);
        addActor(textFieldp4);
        addActor(cb4);
        addActor(cbPlaySounds);
        addActor(cbShowHelp);
        addActor(ok);
        addActor(quit);
    }

    /**
     * Only four-player mode counts as four players, as in getBreaker.
     */
    public int getPlayers() {
        if (!np4.isChecked()) {
            return 2;
        }
        return 4;
    }

    /**
     * Maps slot indexes 0 to 3 to the name fields; any other index gives an empty string, and a
     * cleared field also gives an empty string.
     */
    public String getPlayerName(int i) {
        switch (i) {
            case 0:
                return textFieldp1.getText();
            case 1:
                return textFieldp2.getText();
            case 2:
                return textFieldp3.getText();
            case 3:
                return textFieldp4.getText();
        }
        return "";
    }

    /**
     * Returns the breaker's slot index. In four-player mode the first checked box wins, and 3 is
     * also returned when none is checked. In two-player mode only cb1 is read: checked gives 0,
     * anything else gives 2.
     */
    public int getBreaker() {
        if (np4.isChecked())
        {
            if (cb1.isChecked())
                return 0;
            else if (cb2.isChecked())
                return 1;
            else if (cb3.isChecked())
                return 2;
            else
                return 3;
        } else {
            if (cb1.isChecked())
                return 0;
            return 2;
        }
    }

    public boolean isOk() {
        return okPressed;
    }

    public boolean getIsActive() {
        return isActive;
    }

    /**
     * Clears the Start flag, marks the dialog active and takes input back, so the next visit needs
     * a fresh Start click; the widget values from the last visit are kept.
     */
    public void reset() {
        okPressed = false;
        isActive = true;
        Gdx.input.setInputProcessor(this);
    }

    public boolean playSounds() {
        return cbPlaySounds.isChecked();
    }

    public boolean getShowHelp() {
        return cbShowHelp.isChecked();
    }

    public void setShowHelp(boolean sh) {
        cbShowHelp.setChecked(sh);
    }

    /**
     * Indexes outside 0 to 3 change nothing.
     */
    public void setPlayerName(int i, String s) {
        switch (i) {
            case 0:
                textFieldp1.setText(s);
                break;
            case 1:
                textFieldp2.setText(s);
                break;
            case 2:
                textFieldp3.setText(s);
                break;
            case 3:
                textFieldp4.setText(s);
                break;
        }
    }

    public void setPlaySounds(boolean play) {
        cbPlaySounds.setChecked(play);
    }
}
