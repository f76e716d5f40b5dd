package com.mirazo.passenger;

/** Answer to PassengerAddActivity's save: the edit screen's answer (EditPassengerCallback). */
class AddPassengerCallback extends EditPassengerCallback {

	AddPassengerCallback(PassengerAddActivity activity) {
		// Passes the activity's own progressBar to EditPassengerCallback.
		super(activity, activity.progressBar);
	}
}
