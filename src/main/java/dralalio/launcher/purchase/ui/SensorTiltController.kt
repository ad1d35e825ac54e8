/*
 * Tilts a view in 3D from two sources: touch drags on a container and game-rotation-vector sensor
 * readings. Drag offsets in tiltX/tiltY and sensor offsets in sensorTiltX/sensorTiltY are summed
 * in applyRotation into the view's rotationX/rotationY. Releasing a touch, or holding the device
 * still, zeroes all four offsets and hands the view to two springs that bounce it back to 0
 * degrees. While the springs run, flinging blocks sensor input, and onAnimationEnd clears it once
 * both springs stop. start and stop register and unregister the sensor listener, guarded by
 * registered.
 */
package dralalio.launcher.purchase.ui

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

import app.widget.DensityHelper

class SensorTiltController(context: Context, private val targetView: View, private val touchArea: ViewGroup) : DynamicAnimation.OnAnimationEndListener, SensorEventListener {

    private var tiltX = 0f
    private var sensorTiltX = 0f
    private var sensorTiltY = 0f
    private var tiltY = 0f

    private var sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var rotationSensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)
    private var registered = false
    private val rotationMatrix = FloatArray(9)
    private val angleChange = FloatArray(3)
    private val previousRotationMatrix = FloatArray(9)
    private var lastTimestamp = 0L
    /**
     * -1 means no hold deadline is armed; otherwise it holds a sensor timestamp in nanoseconds.
     */
    private var nextUpdateTime = -1L

    private var snapBackEnabled = true

    private var velocityTracker: VelocityTracker? = null
    private var xSpring: SpringAnimation
    private var ySpring: SpringAnimation
    private var maxFlingVelocity: Float = 0f

    private var flinging = false

    init {
        velocityTracker = VelocityTracker.obtain()
        // Both springs share this force, so each one settles at 0 degrees with the same bounce.
        val springForce = SpringForce(0f).apply {
            setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY)
            setStiffness(SpringForce.STIFFNESS_LOW)
        }
        xSpring = SpringAnimation(targetView, SpringAnimation.ROTATION_X).apply {
            setSpring(springForce)
            addEndListener(this@SensorTiltController)
            setMinValue(-25f)
            setMaxValue(25f)
        }
        ySpring = SpringAnimation(targetView, SpringAnimation.ROTATION_Y).apply {
            setSpring(springForce)
            addEndListener(this@SensorTiltController)
            setMinValue(-25f)
            setMaxValue(25f)
        }
        var startX = 0f
        var startY = 0f
        var startTiltX = 0f
        var startTiltY = 0f
        val density = DensityHelper.getDensity(context)
        maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity.toFloat()

        touchArea.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // Every event is fed to the tracker before the action switch, so the velocity
                // computed on UP includes the final point.
                velocityTracker!!.addMovement(event)
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startX = event.x
                        startY = event.y
                        startTiltX = tiltX
                        startTiltY = tiltY
                        xSpring.cancel()
                        ySpring.cancel()
                        // Stops a still device from starting the snap-back while a finger is down.
                        snapBackEnabled = false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Horizontal drag tilts around the Y axis, vertical drag around the X axis
                        val dx = (event.x - startX) * -0.0025f
                        // For example, a 100 px drag to the right at density 2 gives dx = -0.25,
                        // so tiltY becomes startTiltY - 0.125 rad.
                        val dy = (event.y - startY) * 0.0025f
                        tiltX = startTiltX + dy / density
                        tiltY = startTiltY + dx / density
                        applyRotation()
                    }
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        velocityTracker!!.computeCurrentVelocity(1000, maxFlingVelocity)
                        // Velocities are in px/s, capped at maxFlingVelocity, and scaled like a
                        // drag but five times stronger. The horizontal velocity goes to the Y-axis
                        // spring, matching the drag mapping.
                        startFling(velocityTracker!!.xVelocity * -0.0025f * 5f, velocityTracker!!.yVelocity * 0.0025f * 5f)
                        snapBackEnabled = true
                    }
                }
                return true
            }
        })
    }

    private fun applyRotation() {
        // Tilt is clamped to +-PI/4 and mapped to at most 18 degrees of rotation
        targetView.rotationX = Math.sin((sensorTiltX + tiltX).coerceIn(-0.7853982f, 0.7853982f) * 2.0).times(0.1).times(180.0).toFloat()
        targetView.rotationY = Math.sin((sensorTiltY + tiltY).coerceIn(-0.7853982f, 0.7853982f) * 2.0).times(0.1).times(180.0).toFloat()
    }

    private fun startFling(velocityX: Float, velocityY: Float) {
        // Zeroing every offset makes later input build up again from a neutral pose. Each spring
        // starts from the view's current rotation.
        tiltX = 0f
        tiltY = 0f
        sensorTiltX = 0f
        sensorTiltY = 0f
        previousRotationMatrix.fill(0f)
        xSpring.setStartVelocity(velocityY)
        ySpring.setStartVelocity(velocityX)
        xSpring.start()
        ySpring.start()
        // Clears the hold deadline so a still device does not start another fling at once.
        nextUpdateTime = -1
        flinging = true
    }

    override fun onAnimationEnd(animation: DynamicAnimation<*>, canceled: Boolean, value: Float, velocity: Float) {
        // Each spring reports its end on its own, so sensor input resumes only when neither is
        // running.
        if (!ySpring.isRunning && !xSpring.isRunning) {
            flinging = false
        }
    }

    fun stop() {
        if (!registered) {
            return
        }
        registered = false
        sensorManager.unregisterListener(this)
        // Both init and start obtain a tracker; this releases the current one.
        velocityTracker!!.recycle()
    }

    override fun onAccuracyChanged(sensor: Sensor, value: Int) {
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (flinging || event == null || event.sensor.type != Sensor.TYPE_GAME_ROTATION_VECTOR) {
            return
        }
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
        // angleChange holds the rotation since the previous event, about the z, x and y axes at
        // indices 0, 1 and 2.
        SensorManager.getAngleChange(angleChange, rotationMatrix, previousRotationMatrix)
        rotationMatrix.copyInto(previousRotationMatrix)
        // Gives radians per nanosecond. On the first event the result is discarded by the branch
        // below.
        val speed = Math.hypot(angleChange[1].toDouble(), angleChange[2].toDouble()) / Math.abs(event.timestamp - lastTimestamp)
        // The baseline timestamp is set only once the z or x change is nonzero.
        if (lastTimestamp == 0L) {
            if (angleChange[0] != 0f || angleChange[1] != 0f) {
                lastTimestamp = event.timestamp
            }
            return
        }
        lastTimestamp = event.timestamp
        // 2E-10 rad/ns equals 0.2 rad/s.
        if (speed < 2E-10) {
            // Device is held still: after the hold delay has passed, spring back to neutral
            if (nextUpdateTime != -1L && nextUpdateTime < lastTimestamp && snapBackEnabled) {
                startFling(0f, 0f)
            }
            return
        }
        // Arms a 100 ms hold deadline that each new movement pushes back.
        nextUpdateTime = lastTimestamp + 100000000
        // The x-axis change drives rotationX and the y-axis change drives rotationY, both with the
        // sign inverted.
        sensorTiltX -= angleChange[1]
        sensorTiltY -= angleChange[2]
        applyRotation()
    }

    fun start() {
        if (registered) {
            return
        }
        registered = true
        val sensor = rotationSensor
        if (sensor != null) {
            // The sampling period is 50000 µs, about 20 Hz. Without the sensor, only touch drives
            // the tilt.
            sensorManager.registerListener(this, sensor, 50000)
        }
        velocityTracker = VelocityTracker.obtain()
    }

    companion object
}
