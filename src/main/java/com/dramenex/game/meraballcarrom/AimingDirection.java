/*
 * Draws a shot guide in world space: a fixed-length aiming line from the striker, a cross hair
 * through the striker position, a target circle with a guide segment, and a shadow outline.
 * Callers set positions and flags through the setters. render, renderCircle and drawShadowBall
 * then read that state and emit lines through one ImmediateModeRenderer20 using the camera's
 * combined matrix, so setCamera has to be called before any of them. Geometry lies in the XZ plane
 * at height boardTop, with the shadow outline 0.01 above it. Angles come from atan2(dx, dz), so
 * angle 0 points along +Z.
 */
package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/*
  Draws the aiming line, the striker cross hair and the target circle.
 */
public class AimingDirection {
    /**
     * Length in world units of the drawn aiming line; setLineEnd rescales any requested end point
     * to this distance from lineStart.
     */
    static final float LINE_RADIUS = 40.15f;
    PerspectiveCamera camera;
    boolean drawLine = false, drawCircle = false, breaker = false;
    /**
     * Height every line is drawn at; setBoardTop sets it to its argument plus 0.5, setLineStart
     * overwrites it with the start's own y, so whichever was called last wins.
     */
    float boardTop = 6    , angle = 0;
    float ballRadius = 0.8125f;
    boolean breakerPlaying = true;
    boolean crossHair = false;
    /**
     * Striker X and Z; the Vector2's y field holds world Z, as setStrickerPos copies pos.z into
     * it.
     */
    Vector2 strickerPosition = new Vector2();
    boolean showCrossHair = false, errorPos = false;
    /**
     * lineEnd keeps the raw requested point, while render draws to endPoint, the point rescaled to
     * LINE_RADIUS.
     */
    Vector3 lineStart = new Vector3(0, 0 ,0), lineForceEnd = new Vector3(0,0,0),
            lineEnd = new Vector3(0 ,0, 0);
    ImmediateModeRenderer20 lineRenderer = new ImmediateModeRenderer20(false, true, 0);
    ShapeRenderer sr = new ShapeRenderer();
    SpriteBatch spriteBatch = new SpriteBatch();
    /**
     * cp is the target circle centre and sp the striker end of the guide segment, both flattened
     * to boardTop; endPoint is handed out by reference from setLineEnd and getEndPoint, so callers
     * see its later changes.
     */
    Vector3 cp = new Vector3(-1, -1, -1), sp = new Vector3(), endPoint = new Vector3();

    public float getAngle() {
        return angle;
    }
    public void addAngle(float angle) {
        // Adds a delta given in degrees; e.g. angle 0 plus 90 gives pi/2, so x = 40.15 and the z
        // offset is 0, an end point straight along +X from lineStart.
        angle = MathUtils.degreesToRadians*angle + this.angle;
        float x = MathUtils.sin(angle)*LINE_RADIUS, y = MathUtils.cos(angle)*LINE_RADIUS;
        // setLineEnd recomputes this.angle from the new point, so the assignment after it stores
        // the same heading.
        setLineEnd(new Vector3(lineStart.x + x, 0, lineStart.z + y));
        this.angle = angle;
    }

    public void setDrawCircle(boolean drawCircle) {
        this.drawCircle = drawCircle;
    }

    public void setStrickerPos(Vector3 pos) {
        strickerPosition.x = pos.x;
        strickerPosition.y = pos.z;
    }

    public void setBoardTop(float boardTop) {
        this.boardTop = boardTop+0.5f;
    }

    public Vector3 getEndPoint() {
        return endPoint;
    }

    public void setLineStart(Vector3 lineStart) {
        this.lineStart.set(lineStart.x, lineStart.y, lineStart.z);
        boardTop = lineStart.y;
    }

    public void setErrorPos(boolean error) {
        this.errorPos = error;
    }

    public void setCirclePos(Vector3 cp, Vector3 sp) {
        this.cp.set(cp.x, boardTop, cp.z);
        this.sp.set(sp.x, boardTop, sp.z);
        drawCircle = true;
    }

    public Vector3 getLineStart() {
        return lineStart;
    }

    public Vector3 getLineEnd() {
        return lineEnd;
    }

    public Vector3 setLineEnd(Vector3 lineEnd) {
        this.lineEnd.set(lineEnd.x, boardTop, lineEnd.z);
        // atan2(dx, dz) gives the heading, and the end is then placed LINE_RADIUS along it; a
        // point 5 units away and one 100 units away in the same direction yield the same
        // 40.15-long line.
        this.angle = MathUtils.atan2(this.lineEnd.x -this.lineStart.x, this.lineEnd.z - this.lineStart.z);
        float x = MathUtils.sin(angle)*LINE_RADIUS, y = MathUtils.cos(angle)*LINE_RADIUS;
        float endX = x + this.lineStart.x, endY = y + this.lineStart.z;
        angle = MathUtils.atan2(endX - lineStart.x, endY - lineStart.z);
        endPoint.set(endX, boardTop, endY);
        return endPoint;
    }

    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
        // Hiding the line also hides the target circle, and showing it hides the cross hair, so
        // the line and cross hair are not shown together.
        if (!drawLine)
            this.drawCircle = drawLine;
        else
            this.showCrossHair = false;
    }

    public void setShowCrossHair(boolean showCrossHair) {
        this.showCrossHair = showCrossHair;
    }

    public void setCamera(PerspectiveCamera camera) {
        this.camera = camera;
    }

    public void setBreakerPlaying(boolean breakerPlaying) {
        this.breakerPlaying = breakerPlaying;
    }

    public void render () {
        if (drawLine) {
            Gdx.gl.glLineWidth(4);
            lineRenderer.begin(camera.combined, GL20.GL_LINES);
            // White while breakerPlaying, black otherwise; the colour is given per vertex, so it
            // is set again before the second vertex.
            if (breakerPlaying)
                lineRenderer.color(1,1,1,1);
            else
                lineRenderer.color(0,0,0,1);
            lineRenderer.vertex(lineStart.x, boardTop, lineStart.z);
            if (breakerPlaying)
                lineRenderer.color(1,1,1,1);
            else
                lineRenderer.color(0,0,0,1);
            lineRenderer.vertex(endPoint.x, boardTop, endPoint.z);
            lineRenderer.end();
        }
        if (showCrossHair) {
            drawCrossHair();
        }
    }

    public void breakerPlaying(boolean breakerPlaying) {
        this.breakerPlaying = breakerPlaying;
    }

    public void drawShadowBall(Vector2 position) {
        strickerPosition.set(position);
        lineRenderer.begin(camera.combined, GL20.GL_LINE_LOOP);
        Gdx.gl.glLineWidth(3);
        // Stepping by pi/4 up to 4 pi emits 16 vertices, which trace the same 8-point outline
        // twice.
        for (float f = 0 ; f < MathUtils.PI2*2 ; f += MathUtils.PI/4) {
            float x = MathUtils.sin(f), y = MathUtils.cos(f);
            x *= ballRadius;
            y *= ballRadius;
            lineRenderer.color(0.9f, 0.5f, 1, 1);
            lineRenderer.vertex(x + position.x, boardTop + 0.01f, y + position.y);
        }
        lineRenderer.end();
    }

    private void drawCrossHair() {
        // Two lines across the full -17 to 17 span, one along X at the striker's Z and one along Z
        // at its X; red while errorPos is set, green otherwise.
        Color col = Color.GREEN;
        if (errorPos) {
            col = Color.RED;
        }

        lineRenderer.begin(camera.combined, GL20.GL_LINES);
        lineRenderer.color(col);
        lineRenderer.vertex(-17, boardTop, strickerPosition.y);
        lineRenderer.color(col);
        lineRenderer.vertex(17, boardTop, strickerPosition.y);

        lineRenderer.color(col);
        lineRenderer.vertex(strickerPosition.x, boardTop, 17);
        lineRenderer.color(col);
        lineRenderer.vertex(strickerPosition.x, boardTop, -17);
        lineRenderer.end();
    }

    public void renderCircle () {
        if(!drawCircle) return;
        float absX = Math.abs(cp.x);
        Gdx.gl.glLineWidth(4);
        // Nothing is drawn when the circle centre's X is 90 or more from zero.
        if(!(absX < 90)) return;
        // Scaling both differences by 1000 leaves atan2 unchanged, so the heading points from cp
        // toward sp; e.g. sp 3 units along +Z of cp gives angle 0.
        float x = sp.x*1000 - cp.x*1000, y = sp.z*1000 - cp.z*1000;
        float angle = MathUtils.atan2(x,y);
        float xp = MathUtils.sin(angle), yp = MathUtils.cos(angle);
        // Point 5.3 units from the circle centre toward the striker; its y is ignored because only
        // x and z are used below.
        Vector3 endPoint = cp.cpy().add(xp*5.3f, boardTop, yp*5.3f);

        lineRenderer.begin(camera.combined, GL20.GL_LINES);
        lineRenderer.color(1, 1, 1, 1);
        lineRenderer.vertex(sp.x, boardTop, sp.z);
        lineRenderer.color(1, 1, 1, 1);
        lineRenderer.vertex(endPoint.x, boardTop, endPoint.z);
        lineRenderer.end();

        // Red outline of ballRadius around the target centre, built the same way as the shadow
        // outline.
        lineRenderer.begin(camera.combined, GL20.GL_LINE_LOOP);
        //draw a circle
        for(float f = 0 ; f < MathUtils.PI2*2 ; f += MathUtils.PI/4) {
            float pointsX = MathUtils.sin(f), pointsY = MathUtils.cos(f);
            pointsX *= ballRadius;
            pointsY *= ballRadius;
            lineRenderer.color(1, 0, 0, 1);
            lineRenderer.vertex(cp.x + pointsX, boardTop, cp.z + pointsY);
        }
        lineRenderer.end();
    }

    /**
     * Releases the GPU resources of all three renderers; nothing may be drawn with this object
     * afterwards.
     */
    public void dispose() {
        lineRenderer.dispose();
        sr.dispose();
        spriteBatch.dispose();
    }
}
