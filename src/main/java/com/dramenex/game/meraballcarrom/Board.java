/*
 * Loads the static scene from OBJ files: room, board, frame and net. Each mesh becomes a GImpact
 * triangle collision shape, registered in the BulletWorld with mass 0, and one body of each is
 * added at heights relative to boardTopPos. Every body gets the PRIMARY_OBJECT contact flag and
 * its own callback filter, and board, frame and net get user indexes 65 to 67, outside the 1 to 20
 * the balls use. Models and vertex arrays are kept so dispose can release them.
 */
package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.loader.ObjLoader;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btGImpactMeshShape;
import com.badlogic.gdx.physics.bullet.collision.btTriangleIndexVertexArray;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class Board {
    /**
     * Each filter contains the 2048 PRIMARY_OBJECT bit that balls and pieces set as their flag;
     * only the low bits differ per piece.
     */
    public static final int NET_CALLBACK_FILTER = 2116;
    public static final int BOARD_CALLBACK_FILTER =2115;
    public static final int ROOM_CALLBACK_FILTER =2114;
    public static final int FRAME_CALLBACK_FILTER =2113;
    public static final int PRIMARY_OBJECT =2048;
    public AssetManager assets;

    /**
     * Static and read by Balls when it sets ball height, so any change must come before Balls is
     * built.
     */
    public static float boardTopPos = 6.0f;

    boolean loading;
    public Array<Disposable> disposables = new Array<Disposable>();
    BulletWorld world;
    public ObjLoader objLoader;
    public Array<ModelInstance> instances;
    btTriangleIndexVertexArray boardVertexArray, roomVertexArray;
    btTriangleIndexVertexArray frameVertexArray;
    btTriangleIndexVertexArray netVertexArray;
    btTriangleIndexVertexArray boardVertexArray2;

    public Board(BulletWorld world, ModelBuilder mb) {
        objLoader = new ObjLoader();
        instances = new Array<ModelInstance>();
        loading=false;
        this.world = world;

        Model boardModel = objLoader.loadModel (Gdx.files.internal("data/cbN.obj"));
        disposables.add(boardModel);
        // The collision shape is built from the model's mesh parts, so the model must stay alive
        // until dispose.
        boardVertexArray = new btTriangleIndexVertexArray(boardModel.meshParts);
         btGImpactMeshShape primaryShape = new btGImpactMeshShape(boardVertexArray);
         primaryShape.setMargin(0.2F);
         primaryShape.setLocalScaling(new Vector3(1,1,1 ));
         // GImpact shapes need updateBound to recompute their bounding box after margin or scaling
         // changes, before the body uses them.
         primaryShape.updateBound();
        // Mass 0 makes Bullet treat the body as static.
        world.addConstructor("board", new BulletConstructor(boardModel, 0, primaryShape));


        Model roomModel = objLoader.loadModel (Gdx.files.internal("data/cbr.obj"));
        disposables.add(roomModel);
        roomVertexArray = new btTriangleIndexVertexArray(roomModel.meshParts);
        btGImpactMeshShape roomShape = new btGImpactMeshShape(roomVertexArray);
        roomShape.setMargin(0.01f);
        roomShape.setLocalScaling(new Vector3(1,1,1 ));
        roomShape.updateBound();
        world.addConstructor("room", new BulletConstructor(roomModel, 0, roomShape));


        Model frameModel = objLoader.loadModel (Gdx.files.internal("data/cf.obj"));
        frameVertexArray = new btTriangleIndexVertexArray(frameModel.meshParts);
        btGImpactMeshShape frameShape = new btGImpactMeshShape(frameVertexArray);
        frameShape.setMargin(0.1F);
        frameShape.setLocalScaling(new Vector3(1,1,1 ));
        frameShape.updateBound();
        world.addConstructor("frame", new BulletConstructor(frameModel, 0, frameShape));
        disposables.add(frameModel);

        Model netModel = objLoader.loadModel (Gdx.files.internal("data/cbn.obj"));
        netVertexArray = new btTriangleIndexVertexArray(netModel.meshParts);
        btGImpactMeshShape netShape = new btGImpactMeshShape(netVertexArray);
        // The net has zero margin, against 0.2 for the board, 0.01 for the room and 0.1 for the
        // frame.
        netShape.setMargin(0F);
        netShape.setLocalScaling(new Vector3(1,1,1 ));
        netShape.updateBound();
        world.addConstructor("net", new BulletConstructor(netModel, 0, netShape));
        disposables.add(netModel);

        // Room at the origin with shadow off, so the null-environment render pass skips it; it
        // gets no user index.
        BulletEntity bBoard = world.add("room",0,0, 0);
        bBoard.body.setRestitution(0.1F);
        bBoard.body.setContactCallbackFlag(PRIMARY_OBJECT);
        bBoard.body.setContactCallbackFilter(ROOM_CALLBACK_FILTER);
        bBoard.shadow=false;


        // Board at y 6; the frame goes 0.25 above it and the net 1.5 below.
        bBoard = world.add("board",0,boardTopPos, 0);
        bBoard.body.setRestitution(0.7F);
        bBoard.body.setContactCallbackFlag(PRIMARY_OBJECT);
        bBoard.body.setContactCallbackFilter(BOARD_CALLBACK_FILTER);
        bBoard.body.setUserIndex2(65);

        bBoard = world.add("frame",0,boardTopPos+0.25F, 0);
        bBoard.body.setRestitution(0.8F);
        bBoard.body.setContactCallbackFlag(PRIMARY_OBJECT);
        bBoard.body.setContactCallbackFilter(FRAME_CALLBACK_FILTER);
        bBoard.body.setUserIndex2(66);

        bBoard = world.add("net",0,boardTopPos-1.5F, 0);
        bBoard.shadow=false;
        bBoard.body.setRestitution(0.3F);
        bBoard.body.setFriction(0.9F);
        bBoard.body.setContactCallbackFlag(PRIMARY_OBJECT);
        bBoard.body.setContactCallbackFilter(NET_CALLBACK_FILTER);
        bBoard.body.setUserIndex2(67);
    }
    public float getBoardTop() {
        return boardTopPos;
    }

    /**
     * Releases the four loaded models and the four vertex arrays built in the constructor.
     */
    public void dispose() {
        for (Disposable model : disposables)
            model.dispose();
        disposables.clear();
        frameVertexArray.dispose();
        boardVertexArray.dispose();
        netVertexArray.dispose();
        roomVertexArray.dispose();
    }

    /**
     * Needs assets set and holding data/cbN.g3db; adds an instance to instances, registers a
     * second board shape as boardx and places one at y 3.
     */
    private void doneLoading() {
        Model model = assets.get("data/cbN.g3db", Model.class);
        ModelInstance tempModel = new ModelInstance(model);
        instances.add(tempModel);
        loading = false;

        boardVertexArray2 = new btTriangleIndexVertexArray(model.meshParts);
        btGImpactMeshShape primaryShape = new btGImpactMeshShape(boardVertexArray2);
        primaryShape.setMargin(0.2F);
        primaryShape.setLocalScaling(new Vector3(1,1,1 ));
        primaryShape.updateBound();
        world.addConstructor("boardx", new BulletConstructor(model, 0, primaryShape));

        world.add("boardx",0,3, 0);
    }

}
