/*
 * Looks sensors up at call time: load only obtains the SensorManager, and each getter asks it for
 * the default sensor of one type and formats that sensor. Nothing is cached, so repeated calls
 * query the system again. The deprecated orientation type is queried like the rest, with its
 * warning suppressed.
 */
package app.support;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * The device's sensors, each as the name and vendor of its default sensor ("" when the device has none),
 * and the CPU features the CPU profile reports.
 */
public class FeatureInfo {
    private SensorManager sensors;
    private String primaryFeature;
    private String secondaryFeature;

    public void load(Context context) {
        sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Example: a sensor named A1 from vendor V gives "A1 (V)". Every getter goes through here, so
     * the format is set in one place.
     */
    private String sensor(int type) {
        // sensors is null before load or when the system has no sensor service; both cases, like a
        // missing sensor type, give an empty string rather than null.
        Sensor sensor = sensors != null ? sensors.getDefaultSensor(type) : null;
        return sensor != null ? sensor.getName() + " (" + sensor.getVendor() + ")" : "";
    }

    public String getAccelerometer() {
        return sensor(Sensor.TYPE_ACCELEROMETER);
    }

    public String getAmbientTemperature() {
        return sensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
    }

    public String getGameRotationVector() {
        return sensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
    }

    public String getGeomagnetic() {
        return sensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
    }

    public String getGravity() {
        return sensor(Sensor.TYPE_GRAVITY);
    }

    public String getGyroscope() {
        return sensor(Sensor.TYPE_GYROSCOPE);
    }

    public String getGyroscopeUncalibrated() {
        return sensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
    }

    public String getHeartRate() {
        return sensor(Sensor.TYPE_HEART_RATE);
    }

    public String getLight() {
        return sensor(Sensor.TYPE_LIGHT);
    }

    public String getLinearAcceleration() {
        return sensor(Sensor.TYPE_LINEAR_ACCELERATION);
    }

    public String getMagneticField() {
        return sensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public String getMagneticFieldUncalibrated() {
        return sensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
    }

    @SuppressWarnings("deprecation")
    public String getOrientation() {
        return sensor(Sensor.TYPE_ORIENTATION);
    }

    public String getPressure() {
        return sensor(Sensor.TYPE_PRESSURE);
    }

    public String getProximity() {
        return sensor(Sensor.TYPE_PROXIMITY);
    }

    public String getRelativeHumidity() {
        return sensor(Sensor.TYPE_RELATIVE_HUMIDITY);
    }

    public String getRotationVector() {
        return sensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public String getSignificantMotion() {
        return sensor(Sensor.TYPE_SIGNIFICANT_MOTION);
    }

    public String getStepCounter() {
        return sensor(Sensor.TYPE_STEP_COUNTER);
    }

    public String getStepDetector() {
        return sensor(Sensor.TYPE_STEP_DETECTOR);
    }

    public void setPrimaryFeature(String primaryFeature) {
        this.primaryFeature = primaryFeature;
    }

    public void setSecondaryFeature(String secondaryFeature) {
        this.secondaryFeature = secondaryFeature;
    }
}
