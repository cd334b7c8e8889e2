package com.landeza.wholefoodsmarket.stores.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * This class monitors the device for a rotation gesture.  Doesn't really do any kind of fancy callbacks or
 * complex triggering conditions.  This just launch the activity WFMCouponViewerActivity when the device is
 * rotated to landscape mode.
 *
 */
public class WFMCouponRotator implements SensorEventListener {

	/**
	 * Log tag for the enable and disable calls and for sensor setup failures.
	 */
	private static final String TAG = WFMCouponRotator.class.getSimpleName();

	//this constant converts the radians reported by SensorManager into (negated) degrees.
	private static final float FROM_RADS_TO_DEGS = -57.295776f;

	//this constant is used to filter out the garbage we get from the hardware; we specify, when
	//setting up the rotation sensor, the minimum amount of time between sensor events that we care about.  Since we're
	//looking for quick rotations, we don't really care about 1/2 second delays!
	private static final int SENSOR_DELAY = 500000;

	//these constants are used to define the various orientations that
	//the device can report back to us
	public static final int SENSOR_ORIENTATION_ERROR = -1;
	public static final int SENSOR_ORIENTATION_UNKNOWN = 0;
	public static final int SENSOR_ORIENTATION_UP = 1;
	public static final int SENSOR_ORIENTATION_RIGHT = 2;
	public static final int SENSOR_ORIENTATION_DOWN = 3;
	public static final int SENSOR_ORIENTATION_LEFT = 4;

	//delay after returning from the coupon viewer, in milliseconds
	private static final long RETURN_FROM_ACTIVITY_DELAY = 1250L;

	/**
	 * We record how long the rotation event has existed in milliseconds; we don't fire the barcode activity unless
	 * the device as maintained the new position ("left" or "right") for this amount of time.
	 */
	private static final long ORIENTATION_DELAY = 400L;

	private SensorManager mSensorMgr;
	private Sensor mRotationSensor;

	/**
	 * Long.MAX_VALUE means no landscape pose is being timed. It is always reset together with
	 * mLastOrientation to UNKNOWN.
	 */
	int mLastOrientation = SENSOR_ORIENTATION_UNKNOWN;
	long mOrientationChangeStart = Long.MAX_VALUE;

	Context mContext;

	//these fields help us determine whether we should be re-launching the barcode viewer
	private long returnedFromCouponViewerTime = 0L;

	/**
	 * Default constructor, this class only has one.
	 * @param context - The application context.
	 */
	public WFMCouponRotator(Context context) {
		this.mContext = context;
	}


	//************************************************************************************
	//   General Helper Methods
	//************************************************************************************

		/*
		 This method effectively acts on the sensor event.  That is to say, the device returned a reading indicating
		 that it had been rotated into either landscape mode.  We will launch a new activity that will present the
		 coupon to the user.
		*/
	private void actOnSensorEvent(float[] sensorValues) {
		// Disable before launching. This unregisters the listener and clears the timing state, so
		// events still queued can't start a second viewer.
		int orientation = getSensorOrientation(sensorValues);

		disableRotationSensor();
		launchCouponViewer();
	}

	/**
	 * This method takes the values reported by the device sensor and uses SensorManager to convert it
	 * into a more meaningful set of values.  The three constants frequently found in the
	 * return array are:
	 *   SensorManager.DATA_X=0;
	 *   SensorManager.DATA_Y=1;
	 *   SensorManager.DATA_Z=2;
	 * These values are what we are really interested in.
	 *
	 * @param sensorValues -- the raw array of values that gets reported by the sensor.  Should be four
	 *                        floats: [x, y, z, scalar component]
	 */
	private float[] convertRawSensorDataToOrientationMatrix(float[] sensorValues) {
		float[] rotationMatrix = new float[9];
		SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorValues);

		//remap the matrix's axes
		float[] remappedR = new float[9];
		SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z,
				remappedR);

		//this is the calc box
		float[] orientation = new float[3];
		SensorManager.getOrientation(remappedR, orientation);

		return orientation;
	}

	/*
	 Given a set of raw values from a device sensor, this method will perform a few simple calculations
	 and report up to the caller what position the device is in.
	 */
	private int getSensorOrientation(float[] sensorValues) {
		float[] rotationMatrix = new float[9];

		SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorValues);

		//remap the matrix's axes
		float[] remappedMatrix = new float[9];
		SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);

		//this is the calc box
		float[] orientation = new float[3];
		SensorManager.getOrientation(remappedMatrix, orientation);

		//yRadiansOfRotation is the rotation around the y axis, in radians.
		float yRadiansOfRotation = orientation[1];

		//xRadiansOfRotation is the rotation around the x axis, in radians.
		float xRadiansOfRotation = orientation[2];

		float currentTiltInDegreesRightLeft = yRadiansOfRotation * FROM_RADS_TO_DEGS;
		float currentTiltInDegreesUpDown = xRadiansOfRotation * FROM_RADS_TO_DEGS;

		if ((currentTiltInDegreesRightLeft < -45f) &&
				(currentTiltInDegreesRightLeft >= -135f)) {
			return SENSOR_ORIENTATION_UP;
		} else if ((currentTiltInDegreesUpDown < -45f)) {
			return SENSOR_ORIENTATION_LEFT;
		} else if ((currentTiltInDegreesUpDown > 45f))  {
			return SENSOR_ORIENTATION_RIGHT;
		}

		return SENSOR_ORIENTATION_DOWN;
	}

	/*
	 In this method we calculate to see if a device's reported orientation has changed
	 */
	private boolean isOrientationChanged(float[] sensorValues) {
		boolean hasChanged = false;
		long now = System.currentTimeMillis();

		//if it hasn't been 2 secs since we left the coupon viewer activity, do nothing
		if (returnedFromCouponViewerTime + 2000L <= now) {
			int orientation = getSensorOrientation(sensorValues);

			if ((orientation == SENSOR_ORIENTATION_LEFT) || (orientation == SENSOR_ORIENTATION_RIGHT)) {
				long currentOrientationTime = System.currentTimeMillis();
				if (mLastOrientation == orientation) {
					// Only reached when the last event was the same landscape pose, so
					// mOrientationChangeStart holds a real timestamp here.
					if (currentOrientationTime >= mOrientationChangeStart + ORIENTATION_DELAY) {
						hasChanged = true;
					}
				} else {
					//at this point the device is in either landscape mode and we have entered it.
					mLastOrientation  = orientation;
					mOrientationChangeStart = System.currentTimeMillis();
				}
			} else {
				//reset it back to default state
				mOrientationChangeStart = Long.MAX_VALUE;
				mLastOrientation = SENSOR_ORIENTATION_UNKNOWN;
			}

		}

		return hasChanged;
	}

	/*
	Launch the coupon viewer (landscape mode)
	 */
	private void launchCouponViewer() {
		Intent i = new Intent(mContext.getApplicationContext(), WFMCouponViewerActivity.class);
		if (!(mContext instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		returnedFromCouponViewerTime = System.currentTimeMillis();
		mContext.startActivity(i);
	}

	/**
	 * Returns null for any value other than the six SENSOR_ORIENTATION constants.
	 */
	private String orientationToString(int orientation) {
		String orientationStr = null;
		switch(orientation) {
			case SENSOR_ORIENTATION_DOWN:
				orientationStr = "down";
				break;
			case SENSOR_ORIENTATION_LEFT:
				orientationStr = "left";
				break;
			case SENSOR_ORIENTATION_RIGHT:
				orientationStr = "right";
				break;
			case SENSOR_ORIENTATION_UP:
				orientationStr = "up";
				break;
			case SENSOR_ORIENTATION_UNKNOWN:
				orientationStr = "unknown";
				break;
			case SENSOR_ORIENTATION_ERROR:
				orientationStr = "error";
				break;
		}

		return orientationStr;
	}


	//************************************************************************************
	//                         Sensor methods
	//************************************************************************************

	/**
	 * Disable the rotation sensor listener for the device (phone, tablet, etc.).
	 */
	public void disableRotationSensor() {

		Log.d(TAG, "disableRotationSensor()");

		// Clearing mSensorMgr is what lets enableRotationSensor register again later. Calling this
		// twice is harmless.
		if (mSensorMgr != null) {
			mSensorMgr.unregisterListener(this);
			mSensorMgr = null;
		}

		//we reset the state to "unknown"
		mLastOrientation  = SENSOR_ORIENTATION_UNKNOWN;
		mOrientationChangeStart = Long.MAX_VALUE;
	}

	/**
	 * Enable the rotation sensor listener for the device (phone, tablet, etc.).
	 */
	public void enableRotationSensor() {

		Log.d(TAG, "enableRotationSensor()");

		// Does nothing if already enabled, so repeated calls never register the listener twice. On
		// a failed lookup mSensorMgr may stay set, and later calls then skip registration too.
		if (mSensorMgr == null) {
			if (returnedFromCouponViewerTime != 0L) {
				returnedFromCouponViewerTime = System.currentTimeMillis();
			}
			mSensorMgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
			if (mSensorMgr == null) {
				Log.e(TAG, "Unable to initialize mSensorMgr.  Perhaps this device doesn't have sensors? Aborting!");
				return;
			}

			//ROTATION VECTOR it is!!!!
			mRotationSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

			if (mRotationSensor == null) {
				Log.e(TAG, "Unable to initialize rotation sensor!  Probably this device doesn't have one. " +
				"Aborting!");
				return;
			}

			mSensorMgr.registerListener(this, mRotationSensor, SENSOR_DELAY);
		}
	}


	//************************************************************************************
	//                      Implementation of SensorEventListener Interface
	//************************************************************************************

	/*
		Called when the accuracy of a sensor has changed.  Nothing to do here.
       */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/*
		Called when sensor values have changed.   This is where the event values are managed.
		Only events from the rotation vector sensor are considered.
		* */
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {

		// Events from any other sensor are ignored. Before a successful enable, mRotationSensor is
		// null and never matches an event's sensor.
		if (sensorEvent.sensor == mRotationSensor) {

			//if we have more than 4 float values, we take the first four and assume these are our four
			//rotation vector components
			if (sensorEvent.values.length > 4) {

				// Only the first four components (x, y, z, scalar) are passed on to the
				// rotation-matrix conversion.
				float[] correctSizeValues = new float[4];

				//we have too many values, we take the first four
				System.arraycopy(sensorEvent.values, 0, correctSizeValues, 0, correctSizeValues.length);

				boolean orientationChanged = isOrientationChanged(correctSizeValues);

				if (orientationChanged) {
					actOnSensorEvent(correctSizeValues);
				}
			} else {

				boolean orientationChanged = isOrientationChanged(sensorEvent.values);

				if (orientationChanged) {
					actOnSensorEvent(sensorEvent.values);
				}
			}
		}
	}

}
