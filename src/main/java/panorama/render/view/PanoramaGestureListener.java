/*
 * Turns touch gestures into changes of the static view state in PanoramaRenderer. onDown stops any
 * fling, records the current yaw, pitch, depth offset and face angles, and picks the touched
 * screen quadrant. onScroll then sets new values from those recorded starts plus the total drag,
 * so it relies on onDown running first for each gesture. onFling hands fast velocities to the
 * renderer, whose loop turns them into gliding motion.
 */
package panorama.render.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class PanoramaGestureListener implements GestureDetector.OnGestureListener {
    public PanoramaRenderer renderer;

    public boolean onDown(MotionEvent motionEvent) {
        renderer.setVelocityX(0);
        renderer.setVelocityY(0);
        // These start values let onScroll work from the total drag since touch-down, because e1 in
        // onScroll is this down event.
        startDepth = PanoramaRenderer.depthOffset;
        startYaw = PanoramaRenderer.yaw;
        startPitch = PanoramaRenderer.pitch;
        for (int i = 0; i < 4; i++) {
            startFaces[i] = PanoramaRenderer.faceAngles[i];
        }
        // pick the screen quadrant that was touched
        if (motionEvent.getX() <= PanoramaRenderer.screenWidth / 2 && motionEvent.getY() <= PanoramaRenderer.screenHeight / 2)
            touchQuadrant = 2;
        else if (motionEvent.getX() <= PanoramaRenderer.screenWidth && motionEvent.getX() > PanoramaRenderer.screenWidth / 2 && motionEvent.getY() <= PanoramaRenderer.screenHeight / 2)
            touchQuadrant = 3;
        else if (motionEvent.getX() <= PanoramaRenderer.screenWidth / 2 && motionEvent.getY() <= PanoramaRenderer.screenHeight && motionEvent.getY() > PanoramaRenderer.screenHeight / 2)
            touchQuadrant = 0;
        else if (motionEvent.getX() <= PanoramaRenderer.screenWidth && motionEvent.getX() > PanoramaRenderer.screenWidth / 2 && motionEvent.getY() <= PanoramaRenderer.screenHeight && motionEvent.getY() > PanoramaRenderer.screenHeight / 2)
            touchQuadrant = 1;
        // Quadrants map as bottom-left 0, bottom-right 1, top-left 2, top-right 3. A touch outside
        // the screen bounds keeps the previous quadrant.
        PanoramaRenderer.faceIndex = touchQuadrant;
        return true;
    }

    public void onShowPress(MotionEvent motionEvent) {

    }

    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        if (0 == PanoramaRenderer.displayMode || 6 == PanoramaRenderer.displayMode) {
            dx = e1.getX() - e2.getX();
            dy = e2.getY() - e1.getY();
            // A drag of under 2 pixels on both axes changes nothing.
            if (Math.abs(dx) < 2 && Math.abs(dy) < 2) return false;
            if (0 == PanoramaRenderer.viewMode || 1 == PanoramaRenderer.viewMode || 3 == PanoramaRenderer.viewMode) {
                // Five pixels of drag turn the view by one degree; for example, dragging 100 px
                // left gives dx = 100 and pitch = startPitch - 20.
                PanoramaRenderer.yaw = startYaw - dy / 5;
                PanoramaRenderer.pitch = startPitch - dx / 5;
            } else if (2 == PanoramaRenderer.viewMode) PanoramaRenderer.faceAngles[touchQuadrant] = startFaces[touchQuadrant] - dx / 10;
        } else {
            // In the other display modes only horizontal drag counts: 500 px moves depthOffset by
            // 1.0.
            dx = (e2.getX() - e1.getX()) / 500.0f;
            PanoramaRenderer.depthOffset = startDepth - dx;
        }
        return false;
    }

    public void onLongPress(MotionEvent motionEvent) {

    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        // Only flings above 2000 px/s start inertia; the renderer's loop then decays the stored
        // velocity.
        if (Math.abs(vx) > 2000)
            renderer.setVelocityX(vx);
        if (Math.abs(vy) > 2000)
            renderer.setVelocityY(vy);
        return false;
    }

    /**
     * These stay at -1 until the first onDown overwrites them.
     */
    public float startDepth = -1;
    public float startYaw = -1;
    public float startPitch = -1;
    public float startFaces[] = new float[4];
    public int touchQuadrant = 0;

    public PanoramaGestureListener(PanoramaRenderer render) {
        this.renderer = render;
    }
}
