/*
 * Lazily builds one shared snapshot of device ids and SIM readiness for up to two SIM slots. The
 * first getInstance call reads the standard single-SIM values from TelephonyManager. It then tries
 * per-slot methods by reflection, first the names ending in "Gemini" and then the plain names that
 * take a slot index; results from a successful call replace the standard values. Later calls
 * return the cached snapshot, ignore their Context and never refresh. Both reflective helpers turn
 * any failure into GeminiMethodNotFoundException, and that exception drives the fallback chain.
 */
package dev.msa.pin.Utilities;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class TelephonyInfo {

	private static TelephonyInfo instance;
	/**
	 * Stays null unless a reflective call for slot 1 succeeds and returns non-null.
	 */
	private String secondDeviceId;
	private String deviceId;
	/**
	 * Stays false unless a reflective call reports SIM_STATE_READY for slot 1.
	 */
	private boolean secondSimReady;
	private boolean simReady;

	private TelephonyInfo() {}

	public static TelephonyInfo getInstance(Context context){
		if(instance == null){
			instance = new TelephonyInfo();

			TelephonyManager telephonyManager = ((TelephonyManager)context
					.getSystemService(Context.TELEPHONY_SERVICE));

			// Standard single-SIM values go in first, so they remain when neither reflective
			// method name exists. A platform that keeps the device id from ordinary apps throws
			// here; the id stays null and the SIM states are still read.
			try {
				instance.deviceId = telephonyManager.getDeviceId();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			instance.secondDeviceId = null;
			try {
				// If slot 0 succeeds but slot 1 throws, the plain-name fallback runs. If the
				// fallback then fails at index 0, deviceId keeps the value from the "Gemini" call.
				instance.deviceId = invokeStringMethod(context, "getDeviceIdGemini", 0);
				instance.secondDeviceId = invokeStringMethod(context, "getDeviceIdGemini", 1);
			} catch (GeminiMethodNotFoundException e) {

				//Call here for next manufacturer's predicted method name if you wish
				e.printStackTrace();

				try {
					// This looks up getDeviceId with one int parameter, which is a different
					// method from the no-argument call above.
					instance.deviceId = invokeStringMethod(context, "getDeviceId", 0);
					instance.secondDeviceId = invokeStringMethod(context, "getDeviceId", 1);
				} catch (GeminiMethodNotFoundException e1) {
					//Call here for next manufacturer's predicted method name if you wish
					e1.printStackTrace();
				}
			}

			// Single-SIM readiness from the standard call, kept if neither reflective name works.
			instance.simReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
			instance.secondSimReady=false;

			try {
				// Follows the same fallback order as the device ids above.
				instance.simReady = invokeSimStateCheck(context, "getSimStateGemini", 0);
				instance.secondSimReady = invokeSimStateCheck(context, "getSimStateGemini", 1);
			} catch (GeminiMethodNotFoundException e) {

				//Call here for next manufacturer's predicted method name if you wish
				e.printStackTrace();

				try {
					instance.simReady = invokeSimStateCheck(context, "getSimState", 0);
					instance.secondSimReady = invokeSimStateCheck(context, "getSimState", 1);
				} catch (GeminiMethodNotFoundException e1) {
					//Call here for next manufacturer's predicted method name if you wish
					e1.printStackTrace();
				}
			}



		}

		return instance;
	}

	/**
	 * Finds a public method that takes one int on the TelephonyManager's runtime class and calls
	 * it with slotID. A null result gives null; otherwise the result's toString is returned. Every
	 * exception is rethrown as GeminiMethodNotFoundException, including a missing method, an
	 * access failure, or an exception inside the invoked method, which reflection wraps. A
	 * permission failure therefore also moves on to the next name.
	 */
	private static String invokeStringMethod(Context context, String methodName, int slotID) throws GeminiMethodNotFoundException {

		TelephonyManager telephonyManager = ((TelephonyManager)context
				.getSystemService(Context.TELEPHONY_SERVICE));

		Class<?> telephonyClass;
		String deviceId = null;
		try {
			telephonyClass = Class.forName(telephonyManager.getClass().getName());

			Class<?>[] parameter = new Class[1];
			parameter[0] = int.class;

			Method method = telephonyClass.getMethod(methodName, parameter);

			Object[] obParameter = new Object[1];
			obParameter[0] = slotID;

			Object ob_phone = method.invoke(telephonyManager, obParameter);

			if(ob_phone != null){
				deviceId = ob_phone.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new GeminiMethodNotFoundException(methodName);
		}

		return deviceId;
	}

	/**
	 * Uses the same lookup as invokeStringMethod. The result is parsed as an int and compared with
	 * SIM_STATE_READY: that value gives true and any other number gives false. A non-numeric
	 * result throws NumberFormatException, which is rethrown as GeminiMethodNotFoundException.
	 */
	private static boolean invokeSimStateCheck(Context context, String methodName, int slotID) throws GeminiMethodNotFoundException {

		TelephonyManager telephonyManager = ((TelephonyManager)context
				.getSystemService(Context.TELEPHONY_SERVICE));

		Class<?> telephonyClass;
		boolean simState = false;
		try {
			telephonyClass = Class.forName(telephonyManager.getClass().getName());

			Class<?>[] parameter = new Class[1];
			parameter[0] = int.class;

			Method method = telephonyClass.getMethod(methodName, parameter);

			Object[] obParameter = new Object[1];
			obParameter[0] = slotID;

			Object ob_phone = method.invoke(telephonyManager, obParameter);

			if(ob_phone != null){
				simState = Integer.parseInt(ob_phone.toString()) == TelephonyManager.SIM_STATE_READY;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new GeminiMethodNotFoundException(methodName);
		}

		return simState;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getSecondDeviceId() {
		return secondDeviceId;
	}

	/**
	 * True only after a reflective call returned a non-null id for slot 1.
	 */
	public boolean hasSecondDeviceId() {
		return secondDeviceId != null;
	}

	/**
	 * Checked exception that carries the failed method name as its message and triggers the next
	 * fallback in getInstance.
	 */
	private static class GeminiMethodNotFoundException extends Exception {

		private static final long serialVersionUID = -996812356902545308L;

		public GeminiMethodNotFoundException(String info) {
			super(info);
		}
	}

	public boolean isSimReady() {
		return simReady;
	}

	public boolean isSecondSimReady() {
		return secondSimReady;
	}
}
