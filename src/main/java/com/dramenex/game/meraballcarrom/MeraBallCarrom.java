/*
 * Runs a 3D carrom game on libGDX with Bullet physics, and acts as the application, its own touch
 * handler and the source of ad notifications. create builds the renderer, the physics world, the
 * board, the game and the on-screen helpers. Each frame, render steps physics, which fires the
 * contact listener that reports pocketed balls, plays frame sounds and stops bodies that hit the
 * room or ground. update then ends a shot once every ball is still. The touch handlers place the
 * striker, aim by dragging on the board or its frame, and fire from the force slider on release.
 * Shared flags such as gameSetting, shotPlayed, gameStarted and isArranged carry the turn state
 * between these paths.
 */
package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.graphics.g3d.loader.ObjLoader;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.FloatCounter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.physics.bullet.collision.ContactListener;
import com.badlogic.gdx.physics.bullet.collision.btAxisSweep3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionAlgorithmConstructionInfo;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btDispatcherInfo;
import com.badlogic.gdx.physics.bullet.collision.btManifoldResult;
import com.badlogic.gdx.physics.bullet.collision.btPersistentManifold;
import com.badlogic.gdx.physics.bullet.collision.btSphereTriangleCollisionAlgorithm;
import com.badlogic.gdx.physics.bullet.dynamics.btDiscreteDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btKinematicCharacterController;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.physics.bullet.dynamics.btSequentialImpulseConstraintSolver;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.PerformanceCounter;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Registers itself as the input processor and holds a single ad observer, which is notified when a
 * new game or a new board begins.
 */
public class MeraBallCarrom extends ApplicationAdapter implements InputProcessor, AdObserver {
    private Game game;
    MyObserver observer = null;
    /**
     * Handed to the physics world in create.
     */
    public PerformanceCounter performanceCounter = new PerformanceCounter(this.getClass().getSimpleName());
    public FloatCounter fpsCounter = new FloatCounter(8);

    public ObjLoader objLoader = new ObjLoader();
    public ModelBuilder modelBuilder = new ModelBuilder();
    /**
     * Models built in create are added here, and dispose frees each of them in order.
     */
    public Array<Disposable> disposables = new Array<Disposable>();

    public PerspectiveCamera camera;
    public ModelBatch shadowBatch; // only used for rendering the shadow
    public ModelBatch modelBatch;
    Model model;

    /**
     * Built by createWorld; stepped once per frame in render and drawn twice per frame when
     * shadows are on.
     */
    public BulletWorld world;
    Stage stage;
    private int debugMode = 0;

    Vector3 tempPos = new Vector3();
    Vector3 tempPos2 = new Vector3();

    Vector2 temp2Pos = new Vector2();
    Vector2 temp2Pos2 = new Vector2();
    Vector2 dragPos = new Vector2();

    boolean downPressed = false;
    boolean upPressed = false;
    boolean rightPressed = false;
    boolean leftPressed = false;
    public boolean shadows = true;
    boolean offsetSetting = false;
    /**
     * Set when the ad observer is notified; while it is true, resize returns before touching the
     * cameras.
     */
    boolean showingAd = false;
    boolean hit = false;

    Color normalColor = new Color();
    float maxForce = 100;
    float currentForce = 0;
    float acceleration = 50;
    float maxAngle = 60;
    float currentAngle = 0;
    float steerSpeed = 45;
    /**
     * angleX and camZ are advanced one step per update call while a turn is in progress; see the
     * end of update.
     */
    float angleX = 10f;

    Vector3 tmpV = new Vector3();
    protected static final Vector3 tmpV1 = new Vector3();
    protected static final Vector3 tmpV2 = new Vector3();
    public Environment environment;
    public DirectionalLight light;
    Board theBoard;

    private Viewport viewport;
    boolean isArranged = false;
    /**
     * True from the moment touchUp fires a shot until update sees every ball at rest; it blocks
     * new touches and gates contact sounds and drop reports.
     */
    boolean shotPlayed = false;
    boolean strickerDragging = false;
    boolean angleSetting = false;
    /**
     * Refreshed from game.isAnyBallMoving at the start of every update.
     */
    boolean simIsRunning = false;
    int playerPlaying = 0;
    /**
     * Cleared after a new game or a new board, so the next idle update places the current player's
     * striker before play resumes.
     */
    boolean gameStarted = false;
    float aspect = 1;
    boolean sliderDragging = false;
    /**
     * Enables user action 2, which rolls the rack, only until the first shot of a board has been
     * fired.
     */
    boolean needBreak = true;
    AimingDirection aimDir;
    Slider slider;
    Score score;
    SpriteBatch spBatch;
    private Sprite shadowBall;
    Texture bye;
    OrthographicCamera orthoCam;
    GameSettingDialog gsd;

    Vector3 touchPos;
    UserAction userAction;
    boolean runningOnDesktop = true;
    /**
     * While true, render shows only the settings dialog and skips physics drawing and turn
     * handling.
     */
    boolean gameSetting = true;
    CueOffset offset;
    int XX = 0;
    boolean touchedOnBoard = false;
    int dbgMode = 0;
    Vector2 startAngleDrag;
    Vector2 startAnglePoint;
    BoardDraw boardDraw = null;
    boolean paused = false;
    boolean strickerIsPicked = false;
    int frameSide = 0; // 1 = left/right frame; 2 = top/bottom frame
    /**
     * Candidate striker position on the board plane, as (x, z), while it is being dragged; touchUp
     * commits it unless it overlaps a ball.
     */
    Vector2 ballPos;
    /**
     * User indices of first bodies already given a ball-to-ball sound. It is cleared at the start
     * of render and at the end of update, so each such body plays at most one collision sound per
     * frame.
     */
    Array<Integer> b2bCollision = new Array<Integer>();
    boolean sayBye = false;
    boolean sayingBye = false;
    float byeTime = 0;
    /**
     * Set in resize to 35.5 divided by half the viewport height, and used to pull picked striker
     * positions toward the origin.
     */
    float factor = 1f;
    public float camZ = 30;
    private boolean farSet = false;
    Globals g;

    btCollisionObject other;
    btCollisionObject groundObject;
    btCollisionObject ballObject;
    BulletEntity board;
    btKinematicCharacterController characterController;
    Matrix4 characterTransform;
    DirectionalShadowLight dsl;
    MyContactProcessedListener contactProcessedListener;

    btCollisionAlgorithmConstructionInfo ci;
    /**
     * Contact filter value given to the large ground slab; the contact listener stops dynamic
     * bodies that touch an object with this filter.
     */
    public final static int CALLBACK_GROUND = 34;
    btCollisionConfiguration collisionConfig;
    btCollisionDispatcher dispatcher;
    btDbvtBroadphase broadphase;
    btDynamicsWorld dynamicWorld;
    ModelInstance ground;
    Array<ModelInstance> instances;
    btCollisionShape groundShape;
    boolean collision;
    btDispatcherInfo info;
    btManifoldResult result = null;
    btSphereTriangleCollisionAlgorithm algorithm = null;
    Help help;
    CameraInputController camController;
    Vector3 v2 = new Vector3();
    Vector3 v = new Vector3();
    Vector3 position = new Vector3();

    /**
     * Builds a Bullet discrete dynamics world with a sweep-and-prune broadphase and a sequential
     * impulse solver. The local collisionConfig, broadphase and dynamicWorld shadow the fields of
     * the same names, so only dispatcher, ci and info are stored on this object.
     */
    public BulletWorld createWorld() {
        btDefaultCollisionConfiguration collisionConfig = new btDefaultCollisionConfiguration();
        dispatcher = new btCollisionDispatcher(collisionConfig);
        // The broadphase covers a cube from -50 to 50 on every axis around the origin.
        Vector3 worldAabbMin = new Vector3(-50f, -50f, -50f);
        Vector3 worldAabbMax = new Vector3(50f, 50f, 50f);

        btAxisSweep3 broadphase = new btAxisSweep3(worldAabbMin, worldAabbMax);
        btSequentialImpulseConstraintSolver solver = new btSequentialImpulseConstraintSolver();
        btDiscreteDynamicsWorld dynamicWorld = new btDiscreteDynamicsWorld(dispatcher, broadphase, solver, collisionConfig);

        ci = new btCollisionAlgorithmConstructionInfo();
        ci.setDispatcher1(dispatcher);
        info = new btDispatcherInfo();
        return new BulletWorld(collisionConfig, dispatcher, broadphase, solver, dynamicWorld);
    }

    /**
     * Only records the platform flag and allocates the vectors used by the touch handlers; all
     * setup that needs a GL context waits for create.
     */
    public MeraBallCarrom(boolean runOnDesktop) {
        runningOnDesktop = runOnDesktop;
        touchPos = new Vector3();
        startAngleDrag = new Vector2();
        startAnglePoint = new Vector2();
        ballPos = new Vector2();
        Globals.getInstance().setRunOnDesktop(runningOnDesktop);
    }

    @Override
    public void create() {
        // Bullet.init loads the native library and must run before any bt object is built, so it
        // comes before createWorld and the Board.
        Bullet.init();
        Globals.getInstance().setRunOnDesktop(runningOnDesktop);

        // The world global environment
        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.6f, 0.6f, 0.6f, 1f));

        // Light used in shadow mode, so it can generate a depth map
        light = shadows ? new DirectionalShadowLight(512, 512, 50f, 50f, -1f, 80f) : new DirectionalLight();
        // Grey light of 0.7 in each channel, pointing along (1, -1, 0.65); for shadows,
        // renderWorld replaces this direction with the camera's direction every frame.
        light.set(0.7f, 0.7f, 0.7f, 1f, -1f, 0.65f);

        environment.add(light);

        // Add a shadow processor to the environment
        if (shadows) environment.shadowMap = (DirectionalShadowLight) light;

        // Initialize the rendering system
        shadowBatch = new ModelBatch(new DepthShaderProvider());
        modelBatch = new ModelBatch();

        // The world must exist before constructors are registered and before the Board and the
        // Game add their bodies to it.
        world = createWorld();
        world.performanceCounter = performanceCounter;

        final float width = Gdx.graphics.getWidth();
        final float height = Gdx.graphics.getHeight();

        // Flat 40 by 40 rectangle at y = 0 with an upward normal, registered below as the "ground"
        // constructor.
        final Model groundModel = modelBuilder.createRect(
                20f, 0f, -20f,
                -20f, 0f, -20f,
                -20f, 0f, 20f,
                20f, 0f, 20f,
                0, 1, 0,
                new Material(
                        ColorAttribute.createDiffuse(Color.WHITE),
                        ColorAttribute.createSpecular(Color.WHITE),
                        FloatAttribute.createShininess(16f)
                ),
                Usage.Position | Usage.Normal);
        disposables.add(groundModel);
        final Model boxModel = modelBuilder.createBox(1, 1, 1,
                new Material(
                        ColorAttribute.createDiffuse(Color.WHITE),
                        ColorAttribute.createSpecular(Color.WHITE),
                        FloatAttribute.createShininess(64f)),
                Usage.Position | Usage.Normal);
        disposables.add(boxModel);

        // A mass of 0 makes every body built from this constructor static.
        world.addConstructor("ground", new BulletConstructor(groundModel, 0f));
        Texture texture = new Texture(Gdx.files.internal("data/checkboard.png"));
        final Model largeGroundModel = modelBuilder.createBox(120f, 1f, 120f,
                new Material(
                        TextureAttribute.createDiffuse(texture),
                        ColorAttribute.createSpecular(Color.WHITE),
                        FloatAttribute.createShininess(16f)),
                Usage.Position | Usage.Normal | Usage.TextureCoordinates);
        // Ties the texture to the model, so disposing the model in dispose frees the texture as
        // well.
        largeGroundModel.manageDisposable(texture);
        disposables.add(largeGroundModel);

        world.addConstructor("largeground", new BulletConstructor(largeGroundModel, 0f));

        // Large ground slab 8 units below the origin. Its filter is CALLBACK_GROUND, so
        // contacts with it go to the velocity-zeroing branches of the contact listener.
        BulletEntity ent = world.add("largeground", 0f, -8f, 0f);
        ent.shadow = false;
        // Low restitution keeps falling bodies from bouncing high off the slab.
        ent.body.setRestitution(0.2f);
        // In Bullet's contact callbacks, a body's filter is tested against the other body's flag;
        // the listener reads this filter value back to choose the branch that stops the body.
        ent.body.setContactCallbackFlag(Board.PRIMARY_OBJECT);
        ent.body.setContactCallbackFilter(CALLBACK_GROUND);
        ent.body.setUserIndex2(0x48);

        world.setDebugMode(0);
        // create the board
        theBoard = new Board(world, modelBuilder);
        // The input processor is set again when the settings dialog is confirmed, and also in
        // resize and resume.
        Gdx.input.setInputProcessor(this);
        game = new Game(this, world, modelBuilder);

        // Created with default settings; resize sets its viewport, position and orientation before
        // the first frame is drawn.
        camera = new PerspectiveCamera();

        // The stretch viewport uses the initial screen size in pixels as its world size.
        viewport = new StretchViewport(width, height, camera);
        // Makes render zero ball velocities until the freshly placed coins have settled.
        isArranged = true;
        aimDir = new AimingDirection();
        aimDir.setBoardTop(theBoard.getBoardTop());
        aimDir.setCamera(camera);

        // Constructing a ContactListener activates it for the whole Bullet runtime. Its entities
        // array is the world's own list, so the user values in the callbacks can be used as
        // indices into it.
        contactProcessedListener = new MyContactProcessedListener();
        contactProcessedListener.entities = world.entities;
        aimDir.setCamera(camera);
        gsd = new GameSettingDialog();
        spBatch = new SpriteBatch();

        slider = new Slider(-10, 15);
        slider.setRange(0, 60);
        score = new Score();
        userAction = new UserAction();
        offset = new CueOffset(0, 0);

        // Four players is only the starting setup; the settings dialog replaces it with the chosen
        // count in render.
        setPlayers(4);
        boardDraw = new BoardDraw();
        // One physics step before the first frame, so bodies start from the positions the Board
        // and the Game gave them.
        world.update();
        g = Globals.getInstance();
        g.prepareSounds();
        // Fills the settings dialog with the stored names and options before it is first shown.
        loadPref();
        help = new Help();
        // The help overlay is shown on start unless the stored preference turned it off.
        if (gsd.getShowHelp()) help.show();
        bye = new Texture("bye.png");
        spBye = new Sprite(bye);
        spBye.setSize(50, 50);
        // Sprite is 50 by 50 units and centred on the origin.
        spBye.setPosition(-25, -25);
    }

    /**
     * Order matters: the breaker is set first, and only then are the current player, the aim mode
     * and the striker position read from the game. Clearing shotPlayed keeps the next update from
     * treating this as the end of a shot.
     */
    private void setBreaker(int breaker) {
        game.setBreaker(breaker);
        score.setPlayerPlaying(game.getPlayerPlaying());
        aimDir.setBreakerPlaying(game.isBreakerPlaying());
        game.setPlayerStrickerPos();
        shotPlayed = false;
    }

    /**
     * Keeps the game and the score panel on the same player count.
     */
    private void setPlayers(int playerCount) {
        game.setPlayers(playerCount);
        score.setNoPlayers(playerCount);
    }

    /**
     * While paused the frame does nothing. While help is shown, help is drawn and the frame
     * returns before world.update, so physics is frozen. Otherwise world.update steps the
     * simulation, which is when the contact listener runs, and then render(true) handles turns and
     * drawing.
     */
    @Override
    public void render() {
        if (paused) return;
        b2bCollision.clear();
        final float delta = Gdx.graphics.getDeltaTime();
        help.update(delta);
        if (help.isDisplayed()) {

            help.draw();
            return;
        }
        world.update();
        // The board-draw overlay advances by a fixed 1/60 second per frame, whatever the real
        // frame time.
        boardDraw.update(1 / 60f);
        render(true);
    }

    Sprite spBye;

    /**
     * First handles the settings phase. Once the dialog reports OK, it applies the player count,
     * the names and the breaker, starts a new game, notifies the ad observer and plays the start
     * sound. The clearScreen argument also decides whether update runs this frame.
     */
    public void render(boolean clearScreen) {
        if (gameSetting) {
            Gdx.gl.glClearColor(0.3f, 0.3f, 0.5f, 0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
            // Until the dialog is confirmed, the frame draws only the dialog and returns.
            if (!gsd.isOk()) {
                gsd.act(1 / 60f);
                spBatch.begin();
                gsd.draw();
                spBatch.end();
                return;
            } else {
                gameSetting = false;
                int playerCount = gsd.getPlayers();
                setPlayers(playerCount);
                for (int i = 0; i < playerCount; i++) {

                    setPlayerName(i, gsd.getPlayerName(i));
                    score.setPlayerName(i, gsd.getPlayerName(i));
                }
                // The breaker is set after the player count, so the game already knows how many
                // players it can pick from.
                setBreaker(gsd.getBreaker());
                Gdx.input.setInputProcessor(this);
                // newGame runs after setBreaker; it resets scores, places the striker and sets
                // isArranged.
                newGame();
                showAdNow();
                g.setPlaySound(gsd.playSounds());
                g.playSound(GameSound.SOUND_GAME_STARTED);
            }

        }
        // While the bye sprite is up, the frame returns before update and before the world is
        // drawn.
        if (sayingBye) {
            spBye.draw(spBatch);
            return;
        }
        if (clearScreen) update();

        // After a rack or a new board, every ball velocity is zeroed each frame while anything
        // still moves. For example, coins jostling after placement are stopped frame by frame, and
        // the first frame on which none moves clears the flag.
        if (isArranged) {
            if (game.isAnyBallMoving()) {
                game.resetVel();
            } else {
                isArranged = false;
            }

        }
        beginRender(clearScreen);
        renderWorld();

        if (debugMode != 0) world.setDebugMode(debugMode);

    }

    /**
     * Resets the GL viewport to the whole back buffer, so 3D drawing stays aligned after a resize,
     * then clears the screen and refreshes the camera matrices.
     */
    protected void beginRender(boolean clearScreen) {
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());// don't display 3D outside of the ViewPort when resize
        Gdx.gl.glClearColor(0.3f, 0.3f, 0.3f, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        camera.update();
    }

    /**
     * If the board-draw overlay is visible, only that 2D overlay is drawn. Otherwise the scene
     * goes first into the shadow map, then through the main pass, and then the overlays follow in
     * order: aim line, target circle, striker shadow while dragging, slider, score, action
     * buttons, and the spin offset panel when it is open.
     */
    protected void renderWorld() {
        if (boardDraw.isVisible()) {
            spBatch.setProjectionMatrix(orthoCam.combined);
            spBatch.begin();
            boardDraw.draw(spBatch);
            spBatch.end();
            return;
        }
        camera.update();
        other = null;

        if (shadows) {
            // Render the world to the shadow map using the shadow batch, with the camera direction as light direction
            ((DirectionalShadowLight) light).begin(Vector3.Zero, camera.direction);
            shadowBatch.begin(((DirectionalShadowLight) light).getCamera());
            world.render(shadowBatch, null);
            shadowBatch.end();
            ((DirectionalShadowLight) light).end();
        }
        // Render the world using the modelBatch and the environment holding the shadow map
        modelBatch.begin(camera);
        world.render(modelBatch, environment);
        modelBatch.end();
        aimDir.render();
        aimDir.renderCircle();
        if (strickerDragging) aimDir.drawShadowBall(ballPos);
        slider.render();
        score.render();
        userAction.render();
        if (offsetSetting) {
            spBatch.setProjectionMatrix(orthoCam.combined);
            spBatch.begin();
            offset.draw(spBatch);
            spBatch.end();
        }
    }

    /**
     * Runs once per frame and acts as the turn state machine. The first idle frame after a new
     * game or board places the striker and returns. The first idle frame after a shot scores the
     * shot, moves on to a new board if needed, selects the next player and returns. Every other
     * frame advances the camera counters.
     */
    public void update() {
        float delta = Gdx.graphics.getDeltaTime();
        if (sayingBye) {
            // The bye sprite stays for 5 seconds of accumulated frame time.
            byeTime += delta;
            if (byeTime > 5f) sayingBye = false;
        }
        simIsRunning = game.isAnyBallMoving();
        // Action 2, the rack roll, is offered only before the first shot of a board, and action 3,
        // the offset panel, only while every ball is still.
        userAction.setActionEnabled(2, needBreak);
        userAction.setActionEnabled(3, !simIsRunning);

        if (!simIsRunning && !gameStarted) {
            gameStarted = true;
            game.setPlayerPlaying(playerPlaying);
            game.setPlayerStrickerPos();
            aimDir.setBreakerPlaying(game.isBreakerPlaying());
            shotPlayed = false;
            return;
        }

        // The end of a shot is detected as a shot having been fired and no ball still moving.
        if (!simIsRunning && shotPlayed) {
            shotPlayed = false;
            game.shotEnd();
            game.collectThrownBalls();

            // A drawn board shows the draw overlay; a finished board is scored with boardEnd. Both
            // start a new board, copy the team points to the score panel, notify the ad observer
            // and clear gameStarted, so the next idle frame places the striker again.
            if (game.isBoardDraw()) {
                boardDraw.setVisible(true);
                game.newBoard();
                needBreak = true;
                isArranged = true;
                score.setGroupPoints(0, game.getGroupPoints(0));
                score.setGroupPoints(1, game.getGroupPoints(1));
                showAdNow();
                gameStarted = false;

            } else if (game.isBoardFinished()) {

                game.boardEnd();
                game.newBoard();
                isArranged = true;
                showAdNow();
                gameStarted = false;
                needBreak = true;

                score.setGroupPoints(0, game.getGroupPoints(0));
                score.setGroupPoints(1, game.getGroupPoints(1));

            }
            // Read after shotEnd, which decides whether the turn stays with the same player or
            // passes on.
            playerPlaying = game.getPlayerPlaying();
            score.setPlayerPlaying(playerPlaying);

            aimDir.setBreakerPlaying(game.isBreakerPlaying());

            game.setPlayerStrickerPos();
            shotPlayed = false;

            return;
        }

        // Example: camZ starts at 30 and reaches 37 after 7 frames, with angleX going from 10 to
        // 17. On the first frame at 37, angleX is set to 1 and farSet keeps that from happening
        // again; after that angleX climbs one per frame and stops at 91.
        if (angleX < 91) angleX += 1f;
        if (camZ < 37f) {
            camZ += 1f;
            if (camZ < 23f && angleX <= 0) angleX = 59;
        } else {
            if (!farSet) angleX = 1f;
            farSet = true;
        }
        b2bCollision.clear();
    }

    /**
     * Preferences are saved first, while the settings dialog still exists. The light is disposed
     * only in shadow mode, where it is a DirectionalShadowLight.
     */
    @Override
    public void dispose() {
        savePref();
        world.dispose();
        world = null;

        for (Disposable disposable : disposables)
            disposable.dispose();
        disposables.clear();

        modelBatch.dispose();
        modelBatch = null;
        shadowBatch.dispose();
        shadowBatch = null;
        if (shadows) ((DirectionalShadowLight) light).dispose();
        light = null;

        game.dispose();
        ci.dispose();
        boardDraw.dispose();
        help.dispose();
        spBatch.dispose();
        bye.dispose();
        contactProcessedListener.dispose();
        gsd.dispose();
        slider.dispose();
        score.dispose();
        userAction.dispose();
        offset.dispose();
        aimDir.dispose();
        g.dispose();
        super.dispose();

    }

    @Override
    public void pause() {
        // render returns at once until resume clears this flag.
        paused = true;
    }


    @Override
    public void resume() {
        // In the settings phase the dialog is reset; otherwise this object takes input back.
        if (gsd != null && gameSetting) {
            gsd.reset();
        } else {
            Gdx.input.setInputProcessor(this);
        }
        paused = false;

    }

    /**
     * ht is height over width; for a 1080 by 1920 portrait screen it is about 1.78. The camera is
     * placed at (0, 0, -61.8), aimed at the origin and rotated 90 degrees about the x axis, which
     * moves it to (0, 61.8, 0) looking straight down at the board plane.
     */
    @Override
    public void resize(int width, int height) {
        final float ht = (float) height / width;

        // While an ad is showing, resizes leave the cameras and helpers as they are.
        if (showingAd) return;
        // Landscape swaps in a new 67-degree perspective camera; portrait keeps the existing
        // camera.
        if (width > height) {
            aspect = height / width;
            camera = new PerspectiveCamera(67, width, height * aspect);
        } else {
            aspect = (float) width / height;
        }

        viewport.update(width, height);
        camera.viewportWidth = width;
        camera.viewportHeight = height;
        camera.invProjectionView.idt();

        camera.position.set(0, 0, -34.75f * ht);
        camera.near = 1;
        camera.far = 500;
        camera.lookAt(0, 0, 0);
        camera.rotateAround(Vector3.Zero, new Vector3(1, 0, 0), 90f);
        camera.update();
        float mapWidth = 35.5f;
        // For a viewport height of 1920, factor is 35.5 / 960, about 0.037.
        factor = mapWidth / (camera.viewportHeight / 2);
        // The orthographic camera is 40 units wide and 40 * ht tall, centred on the origin;
        // touchDown uses its units, with the board inside ±17, to tell the board from the frame.
        orthoCam = new OrthographicCamera(40, 40 * ht);
        orthoCam.near = -1;
        orthoCam.far = 1;
        orthoCam.update();
        Gdx.input.setInputProcessor(this);

        aimDir.setCamera(camera);
        slider.setSize(width, height);

        offset.setCamera(orthoCam);
        // A new dialog is built on every resize, and loadPref refills it from the stored
        // preferences.
        gsd = new GameSettingDialog();
        loadPref();
        userAction.setScreenSize(width, height);
        help.setSize(width, height);
    }

    private void setPlayerName(int pos, String name) {
    }

    @Override
    public boolean keyDown(int keycode) {
        // Key events are consumed without any action.
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return true;
    }

    /**
     * Checks in priority order: any touch while a shot is running, the force slider, the action
     * buttons, picking the striker, aiming inside the board, and fine angle control on the frame.
     * The first match wins.
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (shotPlayed) return true;
        if (slider.clicked(x, y)) {
            sliderDragging = true;
            return true;
        }
        int action = userAction.actionClick(x, y);
        switch (action) {
            case 1:
                gameSetting = true;
                gsd.reset();
                return true;
            case 2:
                game.roll();
                isArranged = true;
                game.setPlayerStrickerPos();
                return true;
            case 3:
                offsetSetting = !offsetSetting;
                return true;
            case 4:
                // Each press cycles the physics debug mode through 1, 2, 0.
                dbgMode = ++dbgMode % 3;
                world.setDebugMode(dbgMode);
                break;
        }
        if (sliderDragging || offsetSetting) return true;
        Vector3 pos = game.getStrickerPos();
        aimDir.setLineStart(pos);
        // Unprojects the touch at the far plane into world space; its x and z are kept as the drag
        // start.
        tmpV.set(x, y, 1);
        tempPos2.set(camera.unproject(tmpV));
        touchPos.set(x, y, 1);
        temp2Pos2.set(tempPos2.x, tempPos2.z);
        Ray ray = camera.getPickRay(x, y);

        if (game.isStrickerPick(ray)) {
            // intersect the pick ray with the y = 0 plane
            float distance = -ray.origin.y / ray.direction.y;
            position.set(ray.direction).scl(distance).add(ray.origin);
            // scl changes position in place after cpy has copied it, so the result is p * (1 - 3 *
            // factor). With factor 0.037, (10, 0, 5) becomes about (8.89, 0, 4.44).
            position = position.cpy().add(position.scl(-3 * factor));
            ballPos.set(position.x, position.z);
            dragPos.set(temp2Pos2);
            strickerDragging = true;
            aimDir.setStrickerPos(position);
            aimDir.setDrawLine(false);
            aimDir.setShowCrossHair(true);
            strickerIsPicked = true;
            return true;
        }
        strickerIsPicked = false;
        // z = 0 unprojects at the near plane of the orthographic camera, giving board units.
        touchPos.z = 0;
        tempPos2.set(orthoCam.unproject(touchPos));

        // Inside ±17 the touch aims at the board point. Beyond 17.5 sideways is the left or right
        // frame (frameSide 1); 17.5 to 19.75 vertically is the top or bottom frame (frameSide 2).
        // Touches in the 17 to 17.5 gap or at the corners are not handled.
        if (Math.abs(tempPos2.x) < 17 && Math.abs(tempPos2.y) < 17) {
            aimDir.setLineEnd(boardPoint(x, y));

            touchedOnBoard = true;

            return true;
        } else if (Math.abs(tempPos2.x) > 17.5f && Math.abs(tempPos2.y) <= 17) {
            angleSetting = true;
            startAngleDrag.set(x, y);
            frameSide = 1;
            return true;
        } else if (Math.abs(tempPos2.y) > 17.5f && Math.abs(tempPos2.y) < 17 + 2.75f && Math.abs(tempPos2.x) <= 17) {
            angleSetting = true;
            startAngleDrag.set(x, y);
            frameSide = 2;
            return true;
        }

        return false;

    }

    /**
     * Checked in priority order: frame angle nudging, aiming with a second finger while the
     * striker is held, the slider, the spin offset, the striker drag, and aiming by dragging on
     * the board.
     */
    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (angleSetting) {
            startAnglePoint.set(x, y);
            tmpV.set(aimDir.getLineEnd());
            if (frameSide == 1) {
                // Each event moves the aim end by the pixel change since the last event divided by
                // 50. Dragging 100 pixels up on a side frame adds 2 to the end point's z.
                startAngleDrag.sub(startAnglePoint);
                tmpV.z += startAngleDrag.y / 50f;
            }
            if (frameSide == 2) {
                startAngleDrag.sub(startAnglePoint);
                tmpV.x += startAngleDrag.x / 50f;
            }
            // Storing the current point makes the next event apply only the new change, not the
            // total change.
            startAngleDrag.set(startAnglePoint);
            tempPos2.set(tmpV);

            tempPos2.set(aimDir.setLineEnd(tempPos2));

            // The returned y component carries a ball index; values of 0 or below mean no ball is
            // near, and the target circle stays hidden.
            tmpV.set(game.getNearestBall(tempPos2));
            aimDir.setDrawCircle(false);

            if (tmpV.y > 0) {
                int ballIndex = (int) tmpV.y;
                tmpV1.set(game.getBallPosition(ballIndex));
                aimDir.setCirclePos(tmpV, tmpV1);
            }
            aimDir.setDrawLine(true);
            return true;
        }

        // Pointer 1 is a second finger, which aims while the first one holds the striker.
        if (strickerIsPicked && pointer == 1) {
            tmpV.set(x, y, 1);
            tempPos2.set(boardPoint(x, y));
            tempPos2.set(aimDir.setLineEnd(tempPos2));

            tmpV.set(game.getNearestBall(tempPos2));
            aimDir.setDrawCircle(false);

            if (tmpV.y > 0) {
                int ballIndex = (int) tmpV.y;
                tmpV1.set(game.getBallPosition(ballIndex));
                aimDir.setCirclePos(tmpV, tmpV1);
            }
            aimDir.setDrawLine(true);
            return true;
        }

        if (sliderDragging) {
            slider.dragTo(x, y);
            return true;
        }
        if (offsetSetting) {
            offset.dragTo(x, y);
            return true;
        }
        tmpV.set(x, y, 1);
        tempPos2.set(boardPoint(x, y));

        if (strickerDragging) {
            Ray ray = camera.getPickRay(x, y);
            float distance = -ray.origin.y / ray.direction.y;
            position.set(ray.direction).scl(distance).add(ray.origin);
            // Pulled toward the origin by one factor here, p * (1 - factor), not the three factors
            // used when the striker is picked in touchDown.
            position = position.cpy().add(position.scl(-factor));

            ballPos.set(position.x, position.z);
            // An out-of-range position is always marked as an error; an in-range one is marked
            // only when it overlaps a ball.
            if (!game.isStrickerInRange(ballPos)) {
                aimDir.setErrorPos(true);
            } else {
                aimDir.setErrorPos(game.isStrickerOverlapping(ballPos));

            }
            return true;
        }
        touchPos.set(x, y, 1);
        if (touchedOnBoard) {

            tempPos2.set(aimDir.setLineEnd(tempPos2));

            tmpV.set(game.getNearestBall(tempPos2));
            aimDir.setDrawCircle(false);
            if (tmpV.y > 0) {
                int ballIndex = (int) tmpV.y;
                tmpV1.set(game.getBallPosition(ballIndex));
                aimDir.setCirclePos(tmpV, tmpV1);
            }
            aimDir.setDrawLine(true);
        }
        return true;
    }

    /**
     * Where the touch ray meets the plane of the aim line, which runs through the striker's centre.
     */
    private Vector3 boardPoint(int x, int y) {
        Ray ray = camera.getPickRay(x, y);
        return ray.getEndPoint(tmpV2, (aimDir.getLineStart().y - ray.origin.y) / ray.direction.y);
    }

    /**
     * Ends a gesture. A dragged striker is moved only when its final spot overlaps no ball.
     * Releasing the slider fires the striker along the aim angle. Every drag flag is cleared
     * afterwards, and the event is left unconsumed.
     */
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (strickerDragging) {
            if (!game.isStrickerOverlapping(ballPos)) {
                game.setStrickerPos(ballPos);
            }
        } else if (sliderDragging && !offsetSetting) {
            // The angle is in radians: sin drives x and cos drives z, so an angle of 0 shoots
            // straight along z and π/2 along x.
            float angle = aimDir.getAngle();

            float sin = MathUtils.sin(angle);
            float cos = MathUtils.cos(angle);
            float strikerForce = slider.getValue();
            // A slider value of 4 or less leaves the slider, offset and aim as they are, so the
            // player can drag again.
            if (strikerForce > 4) { // only shoot above the minimum force
                game.setStrickerVelocity(sin * strikerForce, cos * strikerForce, offset.getOffset());
                aimDir.setDrawLine(false);
                shotPlayed = true;
                simIsRunning = true;
                game.shotPlayed();
                slider.reset();
                gameStarted = true;
                needBreak = false;
                offset.reset();
            }
        }
        touchedOnBoard = false;
        sliderDragging = false;
        strickerDragging = false;
        angleSetting = false;
        position.setZero();
        aimDir.setShowCrossHair(false);
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Forwards a dropped coin's index to the game.
     */
    public void ballDropped(int index) {
        game.coinDropped(index);
    }

    /**
     * Resets both team scores and the rack, and clears gameStarted, so the next idle update places
     * the striker for the current player.
     */
    private void newGame() {
        game.newGame();
        isArranged = true;
        score.setGroupPoints(0, 0);
        score.setGroupPoints(1, 0);
        game.setPlayerStrickerPos();
        playerPlaying = game.getPlayerPlaying();
        gameStarted = false;
        needBreak = true;
    }
    /**
     * Keeps only one observer; a later call replaces the earlier one.
     */
    @Override
    public void register(MyObserver observer) {
        this.observer = observer;
    }

    @Override
    public void unregister(MyObserver observer) {
    }

    /**
     * showingAd is set only when an observer is registered, so with none the resize path is never
     * blocked.
     */
    @Override
    public void notifyObservers() {
        if (observer != null) {
            observer.update(true);
            showingAd = true;
        }
    }

    /**
     * Stores the four player names and the sound and help options in the "MBCScore" preferences;
     * flush writes them to storage.
     */
    private void savePref() {
        Preferences scores = Gdx.app.getPreferences("MBCScore");
        if (scores != null) {
            scores.putString("P1", gsd.getPlayerName(0));
            scores.putString("P2", gsd.getPlayerName(1));
            scores.putString("P3", gsd.getPlayerName(2));
            scores.putString("P4", gsd.getPlayerName(3));
            scores.putBoolean("PS", gsd.playSounds());
            scores.putBoolean("SH", gsd.getShowHelp());

            scores.flush();
        }
    }

    /**
     * Missing keys fall back to Player1 to Player4, with sound and help turned on.
     */
    private void loadPref() {
        Preferences scores = Gdx.app.getPreferences("MBCScore");
        if (scores != null) {
            gsd.setPlayerName(0, scores.getString("P1", "Player1"));
            gsd.setPlayerName(1, scores.getString("P2", "Player2"));
            gsd.setPlayerName(2, scores.getString("P3", "Player3"));
            gsd.setPlayerName(3, scores.getString("P4", "Player4"));
            gsd.setPlaySounds(scores.getBoolean("PS", true));
            gsd.setShowHelp(scores.getBoolean("SH", true));
        }
    }

    /**
     * Bullet contact callbacks for the whole game; match0 or match1 means that body's filter
     * matched the other body's flag.
     */
    public class MyContactProcessedListener extends ContactListener {
        private static final int FRONT_CUSHION = 0;
        private static final int FRONT_RIGHT_CUSHION = 1;
        private static final int FRONT_LEFT_CUSHION = 2;
        private static final int BACK_CUSHION = 3;
        private static final int BACK_RIGHT_CUSHION = 4;
        private static final int BACK_LEFT_CUSHION = 5;
        private static final float fric = 0.9f;
        public Array<BulletEntity> entities;
        int c = 0;


        /**
         * The user values are used as indices into entities. The net, frame, room and ground cases
         * are told apart by the contact callback filter of each body.
         */
        @Override
        public void onContactProcessed(final int userValue0, final boolean match0, final int userValue1, final boolean match1) {
            BulletEntity ent0 = entities.get(userValue0);
            BulletEntity ent1 = entities.get(userValue1);

            if (match0) { // userValue0

                // Only the first matching branch runs, so a net filter on ent0 wins over every
                // later test. Drop reports and stopping of bodies only touch the other body when
                // it is dynamic.
                int callBack0 = ent0.body.getContactCallbackFilter();
                int callBack1 = ent1.body.getContactCallbackFilter();
                if (callBack0 == Board.NET_CALLBACK_FILTER) {
                    if (!ent1.body.isStaticOrKinematicObject()) {
                        if (shotPlayed)
                            game.ballDropped(ent1.body.getUserIndex2());
                    }

                } else if (callBack1 == Board.FRAME_CALLBACK_FILTER) {
                    if (shotPlayed) g.playSound(GameSound.SOUND_BALL_HIT_FRAME, ((btRigidBody) ent0.body).getLinearVelocity().len());

                } else if (callBack0 == Board.FRAME_CALLBACK_FILTER) {
                    if (shotPlayed)
                        g.playSound(GameSound.SOUND_BALL_HIT_FRAME, ((btRigidBody) ent1.body).getLinearVelocity().len());

                } else if (callBack1 == Board.NET_CALLBACK_FILTER) {
                    if (!ent0.body.isStaticOrKinematicObject()) {
                        if (shotPlayed)
                            game.ballDropped(ent0.body.getUserIndex2());
                    }

                } else if (callBack0 == Board.ROOM_CALLBACK_FILTER || callBack0 == CALLBACK_GROUND) {
                    if (!ent1.body.isStaticOrKinematicObject()) {

                        ((btRigidBody) ent1.body).setLinearVelocity(Vector3.Zero);
                        ((btRigidBody) ent1.body).setAngularVelocity(Vector3.Zero);
                    }
                } else if (callBack1 == Board.ROOM_CALLBACK_FILTER || callBack1 == CALLBACK_GROUND) {
                    if (!ent0.body.isStaticOrKinematicObject()) {
                        ((btRigidBody) ent0.body).setLinearVelocity(Vector3.Zero);
                        ((btRigidBody) ent0.body).setAngularVelocity(Vector3.Zero);
                    }
                }
            }
            // This branch tests the net filters of both bodies before any frame filter, and tests
            // only body 1's frame filter, so for the same pair it can pick a different case than
            // the match0 branch.
            if (match1) { // userValue1

                int callBack0 = ent0.body.getContactCallbackFilter();
                int callBack1 = ent1.body.getContactCallbackFilter();
                if (callBack0 == Board.NET_CALLBACK_FILTER) {
                    if (!ent1.body.isStaticOrKinematicObject()) {
                        if (shotPlayed)
                            game.ballDropped(ent1.body.getUserIndex2());


                    }

                } else if (callBack1 == Board.NET_CALLBACK_FILTER) {
                    if (!ent0.body.isStaticOrKinematicObject()) {
                        if (shotPlayed)
                            game.ballDropped(ent0.body.getUserIndex2());

                    }

                } else if (callBack1 == Board.FRAME_CALLBACK_FILTER) {
                    if (shotPlayed) g.playSound(GameSound.SOUND_BALL_HIT_FRAME, ((btRigidBody) ent0.body).getLinearVelocity().len());

                } else if (callBack0 == Board.ROOM_CALLBACK_FILTER || callBack0 == CALLBACK_GROUND) {
                    if (!ent1.body.isStaticOrKinematicObject()) {
                        ((btRigidBody) ent1.body).setLinearVelocity(Vector3.Zero);
                        ((btRigidBody) ent1.body).setAngularVelocity(Vector3.Zero);
                    }
                } else if (callBack1 == Board.ROOM_CALLBACK_FILTER || callBack1 == CALLBACK_GROUND) {
                    if (!ent0.body.isStaticOrKinematicObject()) {
                        ((btRigidBody) ent0.body).setLinearVelocity(Vector3.Zero);
                        ((btRigidBody) ent0.body).setAngularVelocity(Vector3.Zero);
                    }
                }
            }
        }

        /**
         * Plays a ball-to-ball sound during a shot when neither body is static and the first body
         * has no sound yet this frame. For a dynamic body 0 touching a body whose user index 2 is
         * 65, the manifold is cut to one contact point; on the match1 side an upward speed is also
         * cut to a tenth, so 3 becomes 0.3.
         */
        @Override
        public void onContactStarted(btPersistentManifold contactWrapper, boolean match0, boolean match1) {
            btCollisionObject body0 = contactWrapper.getBody0();
            btCollisionObject body1 = contactWrapper.getBody1();
            btRigidBody rigidBody;
            int usrIndex0 = body0.getUserIndex2();
            int usrIndex1 = body1.getUserIndex2();

            if (!(body0.isStaticObject() || body1.isStaticObject()) && shotPlayed && !b2bCollision.contains(usrIndex0, true)) {
                game.playSoundBallCollision(usrIndex0, usrIndex1);
                b2bCollision.add(usrIndex0);
            }
            if (match0) {

                if (!body0.isStaticObject() && usrIndex1 == 65) {
                    rigidBody = (btRigidBody) body0;
                    rigidBody.setLinearVelocity(rigidBody.getLinearVelocity());
                    contactWrapper.setNumContacts(1);
                }

            }
            if (match1) {

                if (!body0.isStaticObject() && usrIndex1 == 65) {
                    rigidBody = (btRigidBody) body0;
                    Vector3 vel = rigidBody.getLinearVelocity();
                    // damp upward bounce
                    if (vel.y > 0) {
                        vel.y /= 10f;
                        rigidBody.setLinearVelocity(vel);
                    }
                    contactWrapper.setNumContacts(1);
                }
            }
        }

        /**
         * When such a contact ends on the match0 side, an upward speed is cut to a tenth in the
         * same way, so body 0 does not spring away from the surface it leaves.
         */
        @Override
        public void onContactEnded(btPersistentManifold contactWrapper, boolean match0, boolean match1) {
            btCollisionObject body0 = contactWrapper.getBody0();
            btCollisionObject body1 = contactWrapper.getBody1();
            btRigidBody rigidBody;
            int usrIndex1 = body1.getUserIndex2();

            if (match0) {
                if (!body0.isStaticObject() && usrIndex1 == 65) {
                    rigidBody = (btRigidBody) body0;
                    Vector3 vel = rigidBody.getLinearVelocity();

                    if (vel.y > 0) {
                        vel.y /= 10f;
                        rigidBody.setLinearVelocity(vel);
                    }
                    contactWrapper.setNumContacts(1);

                }

            }
        }
    }

    /**
     * Notifies the registered ad observer, if there is one.
     */
    private void showAdNow() {
        notifyObservers();

    }
}
