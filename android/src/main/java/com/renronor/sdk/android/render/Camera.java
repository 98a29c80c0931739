/*
 * Keeps camera settings in public fields and turns them into view, projection and view-projection
 * matrices in update(). update() first sanitizes its inputs: it sets non-finite angles to zero,
 * wraps yaw, clamps pitch, eye X/Z and distance. It then builds a perspective or orthographic
 * projection according to mode. A direction vector derived from yaw, pitch and distance places
 * either the eye relative to the target or the target relative to the eye. Callers set the fields
 * and must call update() before reading any matrix or derived field.
 */
package com.renronor.sdk.android.render;

public class Camera {
    public static final class CameraMode {
        private CameraMode() {}

        public static final int PERSPECTIVE_EYE = 1; // 透视，眼睛
        public static final int PERSPECTIVE_TARGET = 2; // 透视，目标
        public static final int PERSPECTIVE_FREE = 3; // 透视，自由
        public static final int ORTHOGRAPHIC = 4; // 正交视图
        public static final int ORTHOGRAPHIC_FREE = 5; // 正交自由视图

        private static final int[] VALUES = {
                PERSPECTIVE_EYE,
                PERSPECTIVE_TARGET,
                PERSPECTIVE_FREE,
                ORTHOGRAPHIC,
                ORTHOGRAPHIC_FREE,
        };
    }
    /**
     * Selects the projection: perspective for the three PERSPECTIVE modes and orthographic for
     * ORTHOGRAPHIC. It also selects which of eye or target update() recomputes. ORTHOGRAPHIC_FREE
     * matches no projection or view case, so both matrices keep their previous contents.
     */
    public int mode = CameraMode.PERSPECTIVE_TARGET; // 相机模式
    /**
     * Camera viewing direction scaled by the distance, computed from yaw and pitch in {@link #update()}.
     */
    public float direction[] = new float[3];
    /**
     * Desired distance of the camera from the current target.
     */
    public float distance;
    /**
     * Pitch limits in radians; update() clamps pitch into the range from -maxPitchDown to
     * maxPitchUp.
     */
    private float maxPitchDown = 1.5607964f;
    private float maxPitchUp = 1.5607964f;
    /**
     * A negative bound means unset. clampDistance replaces a negative minimum with near and a
     * negative maximum with half of far, provided those are positive.
     */
    public float maxDistance = -1.0f;
    public float minDistance = -1.0f;
    public float yaw; // 偏航角
    public float pitch; // 俯仰角
    /**
     * Cached by update() from the normalized angles and then used to build direction.
     */
    public float sinYaw;
    public float cosYaw;
    public float sinPitch;
    public float cosPitch;

    public float targetX;
    public float targetY;
    public float targetZ;

    public float eyeX;
    public float eyeY;
    public float eyeZ;

    public float upX;
    public float upY;
    public float upZ;

    public float fov; // 垂直视角
    public float aspect; // 水平垂直比
    public float near; // 近点
    public float far; // 远点

    /**
     * Bounds applied to eyeX and eyeZ at the start of update(); eyeY has no bound.
     */
    public float minEyeX = -1.0e9f; // 最小视点X
    public float maxEyeX = 1.0e9f; // 最大视点X
    public float minEyeZ = -1.0e9f; // 最小视点Z
    public float maxEyeZ = 1.0e9f; // 最大视点Z


    /**
     * clampDistance runs against the previous distance and the new value is stored as given, so
     * the new value is only brought into range by the next update().
     */
    public final void setDistance(float distance) {
        this.clampDistance(); // 先算最小值
        this.distance = distance;
    }
    /**
     * Out-of-range distances land one unit inside the limit, not on it. Example: near 0.1 and far
     * 1000 give min 0.1 and max 500. A distance of 0.05 then becomes 1.1, and 600 becomes 499.
     * With near not positive, minDistance can stay negative, and then only distances below that
     * negative value are raised.
     */
    private void clampDistance() { // 最小离创建距离
        if (this.minDistance < 0.0f && this.near > 0.0f) {
            // 设置为近点，至少是近点的距离
            this.minDistance = this.near;
        }
        if (this.maxDistance < 0.0f && this.far > 0.0f) {
            // 最多是远点的一半
            this.maxDistance = this.far * 0.5f;
        }
        if (this.distance < this.minDistance) {
            this.distance = this.minDistance + 1.0f;
        }
        if (this.maxDistance >= 0.0f && this.distance > this.maxDistance) {
            this.distance = this.maxDistance - 1.0f;
        }
    }


    public Matrix4 viewMatrix = new Matrix4();
    public Matrix4 projectionMatrix = new Matrix4();
    public Matrix4 viewProjectionMatrix = new Matrix4();
    public void update() {
        if (Float.isInfinite(this.yaw) || Float.isNaN(this.yaw)) {
            this.yaw = 0.0f;
        }
        if (Float.isInfinite(this.pitch) || Float.isNaN(this.pitch)) {
            this.pitch = 0.0f;
        }
        // Example: a yaw of 7.0 becomes 7.0 - 6.283 = 0.717. A negative yaw is raised by whole
        // turns in the next loop, so yaw ends in [0, 2π].
        while (this.yaw > Math.PI * 2.0) {
            this.yaw = (float) (this.yaw - Math.PI * 2.0);
        }
        while (this.yaw < 0.0f) {
            this.yaw = (float) (this.yaw + Math.PI * 2.0);
        }
        if (this.pitch >= this.maxPitchUp) {
            this.pitch = this.maxPitchUp;
        }
        if (this.pitch <= -this.maxPitchDown) {
            this.pitch = -this.maxPitchDown;
        }
        if (this.eyeX < this.minEyeX) {
            this.eyeX = this.minEyeX;
        }
        if (this.eyeX > this.maxEyeX) {
            this.eyeX = this.maxEyeX;
        }
        if (this.eyeZ < this.minEyeZ) {
            this.eyeZ = this.minEyeZ;
        }
        if (this.eyeZ > this.maxEyeZ) {
            this.eyeZ = this.maxEyeZ;
        }
        // 预防意外
        this.clampDistance();
        // 计算投影矩阵
        switch (this.mode) {
            case CameraMode.PERSPECTIVE_EYE:
            case CameraMode.PERSPECTIVE_TARGET:
            case CameraMode.PERSPECTIVE_FREE: {
                // Reset to identity first, so when depth, sin of half the fov or aspect is zero
                // the projection stays identity instead of dividing by zero.
                projectionMatrix.setIdentity();
                // fov is the vertical angle in degrees; only half of it enters the cotangent.
                final float halfFov = (float) Math.toRadians(this.fov / 2.0f);
                final float depth = this.far - this.near;
                final float sinHalfFov = (float) Math.sin(halfFov);
                if (depth != 0.0f && sinHalfFov != 0.0f && this.aspect != 0.0f) {
                    final float cotHalfFov = (float) Math.cos(halfFov) / sinHalfFov;
                    // Fills the standard OpenGL perspective matrix in column-major order, where
                    // index 11 is row 3 of column 2. Example: fov 90 gives a half angle of 45° and
                    // cot 1, so with aspect 2, values[0] is 0.5 and values[5] is 1.
                    projectionMatrix.values[0] = cotHalfFov / this.aspect;
                    projectionMatrix.values[5] = cotHalfFov;
                    projectionMatrix.values[10] = -(this.far + this.near) / depth;
                    projectionMatrix.values[11] = -1.0f;
                    projectionMatrix.values[14] = -2.0f * this.near * this.far / depth;
                    projectionMatrix.values[15] = 0.0f;
                }
                break;
            }
            case CameraMode.ORTHOGRAPHIC: {
                // The orthographic box is distance high and distance*aspect wide, centred on the
                // axis. Example: distance 10 and aspect 1.5 give left -7.5, right 7.5, top 5 and
                // bottom -5. Because the box is symmetric, the offsets at indices 12 and 13 come
                // out zero.
                final float left = -this.distance * this.aspect * 0.5f;
                final float right = this.distance * this.aspect * 0.5f;
                final float top = this.distance * 0.5f;
                final float bottom = -this.distance * 0.5f;
                projectionMatrix.setIdentity();
                final float invWidth = 1.0f / (right - left);
                final float invHeight = 1.0f / (top - bottom);
                final float invDepth = 1.0f / (this.far - this.near);
                projectionMatrix.values[0] = invWidth * 2.0f;
                projectionMatrix.values[5] = invHeight * 2.0f;
                projectionMatrix.values[10] = -2.0f * invDepth;
                projectionMatrix.values[12] = -(left + right) * invWidth;
                projectionMatrix.values[13] = -(top + bottom) * invHeight;
                projectionMatrix.values[14] = -(this.near + this.far) * invDepth;
                break;
            }
            default: break;
        }

        this.sinYaw = (float) Math.sin(this.yaw);
        this.cosYaw = (float) Math.cos(this.yaw);
        this.sinPitch = (float) Math.sin(this.pitch);
        this.cosPitch = (float) Math.cos(this.pitch);

        // The vector has length distance and points from the target to the eye. Example: yaw 0,
        // pitch 0 and distance 10 give (-10, 0, 0).
        this.direction[0] = -this.cosYaw * this.cosPitch * this.distance;
        this.direction[1] = -this.sinPitch * this.distance;
        this.direction[2] = -this.sinYaw * this.cosPitch * this.distance;

        // PERSPECTIVE_EYE keeps the target and moves the eye onto target + direction.
        // PERSPECTIVE_TARGET and ORTHOGRAPHIC keep the eye and move the target to eye - direction.
        // The FREE modes leave both points as set.
        switch (this.mode) {
            case CameraMode.PERSPECTIVE_EYE:
                this.eyeX = this.targetX + this.direction[0];
                this.eyeY = this.targetY + this.direction[1];
                this.eyeZ = this.targetZ + this.direction[2];
                break;
            case CameraMode.PERSPECTIVE_TARGET:
            case CameraMode.ORTHOGRAPHIC:
                this.targetX = this.eyeX - this.direction[0];
                this.targetY = this.eyeY - this.direction[1];
                this.targetZ = this.eyeZ - this.direction[2];
                break;
            default: break;
        }

        this.upX = 0.0f;
        this.upY = 1.0f;
        this.upZ = 0.0f;

        // 计算视图矩阵
        switch (this.mode) {
            case CameraMode.PERSPECTIVE_EYE:
            case CameraMode.PERSPECTIVE_TARGET:
            case CameraMode.PERSPECTIVE_FREE:
            case CameraMode.ORTHOGRAPHIC:
                // Up is always world Y. ORTHOGRAPHIC_FREE is not listed, so the view matrix keeps
                // its previous value while the product below is still recomputed.
                viewMatrix.lookAt(
                        this.targetX, this.targetY, this.targetZ,
                        this.eyeX, this.eyeY, this.eyeZ,
                        0.0f, this.upY, 0.0f  // 向量
                );
                break;
        }

        // 计算视图投影矩阵
        viewProjectionMatrix.multiply(projectionMatrix, viewMatrix);
    }
}
