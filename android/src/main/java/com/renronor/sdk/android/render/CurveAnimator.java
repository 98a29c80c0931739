/*
 * Moves the camera eye and pitch over time by queuing ProfileStep animations on a MapController's
 * animator. Both public methods read the current camera values when called. Each advance call then
 * writes a blend between those values and the target for the progress it is given. animateRoute
 * blends through the shared static interpolator, and animatePitch uses the same cubic easing
 * inline.
 */
package com.renronor.sdk.android.render;

import com.renronor.model.map.Point2D;

/**
 * Schedules camera animations on a MapController's animator using the shared static interpolator.
 */
public final class CurveAnimator {
    private static CurveInterpolator interpolator;

    static {
        // Linear interpolation
        interpolator = new CurveInterpolator() {
            @Override
            public final void apply(Camera camera, float progress, float startX, float startY, float startZ, float endX, float endY, float endZ) {
                float alpha = 1.0f - progress;
                camera.eyeX = (startX * alpha + endX * progress);
                camera.eyeY = (startY * alpha + endY * progress);
                camera.eyeZ = (startZ * alpha + endZ * progress);
            }
        };

        // Cubic ease-in-out interpolation
        interpolator = new CurveInterpolator() {
            @Override
            public final void apply(Camera camera, float progress, float startX, float startY, float startZ, float endX, float endY, float endZ) {
                // Eased progress is p³ + 3p²(1−p), which equals 3p² − 2p³, so it starts and ends
                // flat and moves fastest in the middle. At p = 0.25 it gives 0.015625 + 0.140625 =
                // 0.15625, and at p = 0.5 it gives exactly 0.5.
                float eased = progress * progress * progress + 3.0f * progress * progress * (1.0f - progress);
                float beta = 1.0f - eased;
                camera.eyeX = (startX * beta + endX * eased);
                camera.eyeY = (startY * beta + endY * eased);
                camera.eyeZ = (startZ * beta + endZ * eased);
            }
        };
    }

    /**
     * Only orthographic and target-perspective cameras are animated; in any other mode nothing is
     * queued and endCallback never runs. The start position is read here, at call time, not when
     * the step first advances.
     */
    public static void animateRoute(final MapController mapView, final Camera camera, final Point2D point2d, final float duration, final Runnable endCallback) {
        if (camera.mode == Camera.CameraMode.ORTHOGRAPHIC || camera.mode == Camera.CameraMode.PERSPECTIVE_TARGET) {
            final float startCamX = camera.eyeX;
            final float startCamY = camera.eyeY;
            final float startCamZ = camera.eyeZ;

            // The 2D point's Y becomes world Z, and the eye height comes from
            // ShapeMesh.levelOffset for that point, not from the point itself.
            final float endCamX = point2d.getX();
            final float endCamYOffset = ShapeMesh.levelOffset(mapView.scene, point2d);
            final float endCamZ = point2d.getY();

            mapView.animator.addStep(new ProfileStep(duration) {
                @Override
                public final boolean advance(float animationProgress) {
                    interpolator.apply(camera, animationProgress, startCamX, startCamY, startCamZ, endCamX, endCamYOffset, endCamZ);
                    return true;
                }

                @Override
                public final void onEnd() {
                    if (endCallback != null)
                        endCallback.run();
                }
            });
        }
    }

    public static void animatePitch(final MapController mapView, final Camera camera, final float targetPitch, float duration) {
        final float camPitchFinal = camera.pitch;
        mapView.animator.addStep(new ProfileStep(duration) {
            @Override
            public final boolean advance(float animationProgress) {
                // camPitchFinal is the pitch at call time, the start of the blend. The start
                // weight (1−p)³ + 3p(1−p)² and the target weight p³ + 3p²(1−p) always sum to 1. At
                // p = 0.5 both are 0.5, so a pitch of 10 heading to 30 reads 20.
                camera.pitch = camPitchFinal * ((1.0f - animationProgress) * (1.0f - animationProgress) * (1.0f - animationProgress) + 3.0f * animationProgress * (1.0f - animationProgress) * (1.0f - animationProgress)) + targetPitch * (animationProgress * animationProgress * animationProgress + 3.0f * animationProgress * animationProgress * (1.0f - animationProgress));
                return true;
            }
        });
    }

    // Nested types
    public interface CurveInterpolator {
        void apply(Camera camera, float progress, float startX, float startY, float startZ, float endX, float endY, float endZ);
    }
}
