/*
 * Creates and places the twenty ball bodies of a carrom game in the shared BulletWorld. Four
 * textured sphere models are built, then balls are registered in a fixed order: index 0 is the
 * striker, 1 is the ball named qb, 2 to 10 share one model and 11 to 19 share another. arrange
 * moves them into the opening pattern, with ball 1 at the centre ringed by six balls and then
 * twelve, and roll turns that pattern a quarter step before arranging. setStrickerVelocity shoots
 * the striker with an impulse whose offset from centre adds spin, and dispose frees the textures.
 */
package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btSphereShape;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class Balls {
    BulletWorld world;
    MeraBallCarrom parent;
    float ballYpos;
    Matrix4 transform = new Matrix4();

    /**
     * Sphere diameter shared by every ball; ballRadius below is half of it, 0.9375.
     */
    float ballSize = 1.875f;
    /**
     * Evaluates to 0.875 and is the mass of every ball body.
     */
    float ballMass = 1.75f*0.5F;
    float ballFriction = 0.25f;
    float ballRestitution = 0.8f;
    float ballRadius = ballSize / 2;
    float ballSpinFriction = 0.2f;
    float ballSleepLinear = 1.25f;
    float ballSleepAng = 1.3f;
    boolean isDropped=false;
    Vector3 tempV1 = new Vector3();
    Vector3 tempV2 = new Vector3();
    Vector3 inpLinVelocity = new Vector3(0.1f, 0, 0.1f);

    public Array<Disposable> disposables = new Array<Disposable>();
    private final Array<BulletEntity> balls = new Array<BulletEntity>();
    private final Array<BulletEntity> ballsDropped = new Array<BulletEntity>();
    BulletEntity stricker;
    /**
     * Quarter-turn index from 0 to 3 that arrange uses to rotate the rings by arrangeStarts times
     * pi/2; starting at 3 means the first roll wraps it to 0.
     */
    float arrangeStarts=3;
    /**
     * Counts balls created so far; createBall turns it into each body's user index and contact
     * filter, so the 20 balls get user indexes 1 to 20.
     */
    int ballIndex = 0;
    final Texture texturebb;
    final Texture texturebg;
    final Texture texturebq;
    final Texture texturebs;



    /**
     * Vertex layout for the spheres; texture coordinates are included so the diffuse textures can
     * be mapped.
     */
    final long attributes = VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal |
            VertexAttributes.Usage.TextureCoordinates;
    /**
     * Field initializers run before the constructor assigns ballYpos, so each y here is 0.01; the
     * points sit 13 units out along each board axis.
     */
    Vector3[] strickerPos = {
            new Vector3(0,        ballYpos+0.01f, -13),
            new Vector3(-13,  ballYpos+0.01f, 0),
            new Vector3(0,        ballYpos+0.01f, 13),
            new Vector3(13, ballYpos+0.01f, 0)
    };
    /**
     * Rectangles are x, y, width, height; reading y as z, each contains the strickerPos point at
     * the same index, e.g. (0, -13) lies in x -9.6 to 9.6, y -13.8 to -12.4.
     */
    Rectangle[] playerStrickingBed = {
            new Rectangle(-9.6f, -13.8f, 19.2f, 1.4000006f),
            new Rectangle(-13.8f, -9.6f, 1.6000004f, 19.2f),
            new Rectangle(-9.6f, 12.4f, 19.2f, 1.5f),
            new Rectangle(12.4f, -9.6f, 1.4000006f, 19.2f),
    };


    public Balls(MeraBallCarrom parent, BulletWorld world, ModelBuilder mb) {
        this.world = world;
        this.parent = parent;
        texturebb = new Texture(Gdx.files.internal("data/bb.png"));
        texturebg = new Texture(Gdx.files.internal("data/bg.png"));
        texturebq = new Texture(Gdx.files.internal("data/bq.png"));
        texturebs = new Texture(Gdx.files.internal("data/bs.png"));
        Material materialbb = new Material(TextureAttribute.createDiffuse(texturebb),
                ColorAttribute.createSpecular(1, 1, 1, 1),
                FloatAttribute.createShininess(128f));
        Material materialbg = new Material(TextureAttribute.createDiffuse(texturebg),
                ColorAttribute.createSpecular(1, 1, 1, 1),
                FloatAttribute.createShininess(128f));
        Material materialbq = new Material(TextureAttribute.createDiffuse(texturebq),
                ColorAttribute.createSpecular(1, 1, 1, 1),
                FloatAttribute.createShininess(128f));
        Material materialbs = new Material(TextureAttribute.createDiffuse(texturebs),
                ColorAttribute.createSpecular(1, 1, 1, 1),
                FloatAttribute.createShininess(128f));
        disposables.add(texturebb);
        disposables.add(texturebg);
        disposables.add(texturebq);
        disposables.add(texturebs);

        // Each sphere is 1.875 across with 36 divisions each way; balls of one set share a Model,
        // but createBall gives each its own shape and constructor.
        Model modelbb = mb.createSphere(ballSize, ballSize, ballSize, 36, 36,
                materialbb, attributes);

        Model modelbg = mb.createSphere(ballSize, ballSize, ballSize, 36, 36,
                materialbg, attributes);


        Model modelbq = mb.createSphere(ballSize, ballSize, ballSize, 36, 36,
                materialbq, attributes);

        Model modelbs = mb.createSphere(ballSize, ballSize, ballSize, 36, 36,
                materialbs, attributes);



        // Resting height is board top plus radius plus an eighth of the size: with boardTopPos 6
        // that is 6 + 0.9375 + 0.234375 = 7.171875; it must be set before createBall uses it.
        ballYpos =Board.boardTopPos + ballRadius ;
        ballYpos +=ballSize/8F;

        createBall("hb",modelbs);
        createBall("qb",modelbq);
        // The striker must be created first so it is index 0, which arrange and the user indexes
        // rely on.
        stricker = balls.get(0);

        for (int i = 0; i < 9; i++) {
            createBall("bg"+i, modelbg);
        }
        for (int i = 0; i < 9; i++) {
            createBall("bb"+i, modelbb);
        }



    }

    public float getBallRadius() {
        return ballRadius;
    }

    public Array<BulletEntity> getBalls() {
        return balls;
    }
    public float getYPos() {
        return ballYpos;
    }



    /**
     * Registers a constructor under the name and adds one body at (0, ballYpos, 0), so all balls
     * start stacked at one point until arrange moves them; a repeated name would replace the
     * earlier constructor in the world's map.
     */
    private void createBall(String name, Model model) {
        BulletConstructor ballConstructor;
        btSphereShape shape = new btSphereShape(ballRadius );
        shape.setSafeMargin(0.1F);
        ballConstructor = new BulletConstructor(model, ballMass, shape);
        world.addConstructor(name, ballConstructor);
        BulletEntity ball = world.add(name,0,ballYpos, 0);
        ball.body.setRestitution(ballRestitution);
        ball.body.setFriction(ballFriction);
        ball.body.setRollingFriction(0.025f);
        ball.body.setSpinningFriction(0.105f);
        // Ball n (0-based) gets user index n+1 and filter 2048 plus n+1, e.g. the striker gets 1
        // and 2049; the 2048 bit matches the PRIMARY_OBJECT flag set on every ball and board
        // piece.
        ball.body.setUserIndex2(ballIndex+1);
        ball.body.setContactCallbackFlag(Board.PRIMARY_OBJECT);
        ball.body.setContactCallbackFilter(Board.PRIMARY_OBJECT | (ballIndex+1));
        ballIndex++;
        balls.add(ball);

    }
    /**
     * Steps the quarter turn 3, 0, 1, 2, 3 and rearranges at once.
     */
    public void roll()
    {
        arrangeStarts=(arrangeStarts+1)%4;
        arrange();
    }
    /**
     * Places bodies by overwriting their world transforms, not by forces, and reads balls by fixed
     * index, so it needs all 20 from the constructor; y stays ballYpos for every ball.
     */
    public void arrange() {
        BulletEntity ball;

            ball = balls.get(0);
            Vector3 position = new Vector3(13 , ballYpos, 0);
            ball.body.getWorldTransform(transform);
            transform.setToTranslation(position);
            ball.body.setWorldTransform(transform);

            ball = balls.get(1);
            position.x = 0;
            position.z = 0;
            ball.body.getWorldTransform(transform);
            transform.setToTranslation(position);
            ball.body.setWorldTransform(transform);
            // Inner ring radius 1.38125; r1 is 1.38425 and is added later, making the outer ring
            // radius 2.7655.
            float r = ballSize * 0.71f +0.05f; //queen
            float r1 = ballSize * 0.71f + 0.053f; //2nd position
            // Starting angle in radians, turned a further pi/2 for each arrangeStarts step.
            float angle1 = arrangeStarts*3.1415927F/2 + 63.1F;
            float angle2;
            ball.body.activate();
            int i = 0;

            // Each pass puts one ball from 2 to 10 at angle1 and one from 11 to 19 at angle1 plus
            // pi/3, then moves on another pi/3, so three passes fill six 60-degree slots
            // alternating between the two sets.
            while(i < 3)
            {
                int ballindex = 2+i;
                float x = (float)Math.sin(angle1);
                float y = (float)Math.cos(angle1);

                position.x = x * r;
                position.z = y * r;
                ball = balls.get(ballindex);
                ball.body.getWorldTransform(transform);
                transform.setToTranslation(position);
                ball.body.setWorldTransform(transform);

                angle2 = (float)(angle1+1.04719755);
                x = (float)Math.sin(angle2);
                y = (float)Math.cos(angle2);

                position.x = x * r;
                position.z = y * r;
                ballindex = 2+9+i;
                ball = balls.get(ballindex);
                ball.body.getWorldTransform(transform);
                transform.setToTranslation(position);
                ball.body.setWorldTransform(transform);
                ball.body.activate();
                i++;

                angle1 = (float)(angle2+1.04719755);


            }

            // The outer ring starts from the same base angle as the inner one.
            r+=r1;
            angle1 = 0+63.1F + arrangeStarts*3.1415927F/2;


            // i carries on from 3, so balls 5 to 10 and 14 to 19 fill the outer ring; steps of
            // pi/6 give twelve 30-degree slots over six passes, again alternating sets.
            while(i<9)
            {
                int ballindex = 2+i;

                float x = (float)Math.sin(angle1);
                float y = (float)Math.cos(angle1);

                position.x = x * r;
                position.z = y * r;
                ball = balls.get(ballindex);
                ball.body.getWorldTransform(transform);
                transform.setToTranslation(position);
                ball.body.setWorldTransform(transform);


                angle2 = (float)(angle1 + 0.523598775);
                // The second ball of each pair sits 0.04 nearer the centre and a tiny angle back
                // from its slot.
                float r2 = r - 0.04F;
                float x2 = (float)Math.sin(angle2 - 0.0008726646F);
                float y2 = (float)Math.cos(angle2 - 0.0008726646F);

                position.x = x2 * r2;
                position.z = y2 * r2;
                ballindex = 2+9+i;
                ball = balls.get(ballindex);
                ball.body.getWorldTransform(transform);
                transform.setToTranslation(position);
                ball.body.setWorldTransform(transform);
                angle1 = (float)(angle2 + 0.523598775);
                ball.body.activate();
                i++;

            }




    }
    public boolean isBallDropped()
    {
        return isDropped;
    }
    public void setBallDropped(boolean drop)
    {
        isDropped=drop;
    }

    /**
     * True when any listed position lies within ballSize plus 0.02, that is 1.895, of pos; an
     * empty list gives false.
     */
    private boolean isOverlapping(Vector3 pos, Array<Vector3> balls)
    {
        boolean isOverLapping =false;
        for(Vector3 tPos : balls)
        {
            if(pos.dst(tPos )<= ballSize+0.02f)
            {
                isOverLapping = true;
                break;
            }
        }
        return isOverLapping;
    }


    /**
     * Applies a one-off impulse of 1.25 times the direction in the x/z plane; applyImpulse's
     * second argument is the offset from the centre of mass, so an off-centre hit adds spin, e.g.
     * spinM (7.5, 0) gives an x offset of one radius, 0.9375, while spinM.y is negated.
     */
    public void setStrickerVelocity(float directionX, float directionY, Vector2 spinM) {
        float speed = 1.25f;
        Vector3 impulse = new Vector3(directionX * speed, 0, directionY * speed);
        // Wakes the body so the simulation moves it after the impulse.
        stricker.body.activate();
        tempV1.x=spinM.x/ 7.5F *ballRadius;
        tempV1.y=spinM.y/ -7.5F *ballRadius;
        tempV1.z=0;

        ((btRigidBody) stricker.body).applyImpulse(impulse,tempV1);
    }


    /**
     * Frees only what is in disposables, which the constructor fills with the four textures.
     */
    public void dispose() {
        for (Disposable model : disposables)
            model.dispose();
        disposables.clear();
    }

}
