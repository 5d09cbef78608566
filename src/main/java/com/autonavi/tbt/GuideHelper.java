package com.autonavi.tbt;

import com.amap.api.navi.model.NaviLatLng;

/**
 * Spoken prompts for walking guidance. A step is announced when guidance enters it ("沿<road>步行
 * <distance>后<action>") and once more when the walker comes near its end ("前方<distance><action>").
 * The distance is the straight line to the step's end point, as the navigation info shows it; the
 * action is the step's action, else its assistant action (such as arriving).
 */
public class GuideHelper {
	private static GuideHelper sInstance = null;
	/**
	 * Step whose entry prompt was given last, -1 for none; a step is announced only when it differs,
	 * so setting it to -1 makes the current step be announced again.
	 */
	public int guideStep = -1;
	private boolean nearSpoken = false;

	public static synchronized GuideHelper getInstance() {
		if (sInstance == null) {
			sInstance = new GuideHelper();
		}
		return sInstance;
	}

	public void destroy() {
		synchronized (GuideHelper.class) {
			sInstance = null;
		}
	}

	/**
	 * A new route starts its prompts afresh.
	 */
	public void setRoute(final com.amap.api.navi.model.i route) {
		this.guideStep = -1;
		this.nearSpoken = false;
	}

	/**
	 * The prompt due at this point of the walk, or null when nothing new is to be said.
	 */
	public com.amap.api.navi.model.c getGuideSound(final int stepIndex, final int pointIndex, final NaviLatLng position, final com.amap.api.navi.model.i route, final int speed) {
		final com.amap.api.navi.model.d step = getStep(route, stepIndex);
		if (step == null || position == null) {
			return null;
		}
		final int left = RouteUtil.getDistance(position, route.f().get(step.e()));
		final boolean near = left <= nearDistance(speed);
		String text = null;
		if (stepIndex != this.guideStep) {
			this.guideStep = stepIndex;
			this.nearSpoken = near;
			text = entryText(step, left);
		}
		else if (near && !this.nearSpoken) {
			this.nearSpoken = true;
			text = nearText(step, left);
		}
		return toSound(text);
	}

	/**
	 * The prompt for the current step and position, whether or not it was given before; null before
	 * guidance has a position.
	 */
	public com.amap.api.navi.model.c getManualSound(final int stepIndex, final int pointIndex, final NaviLatLng position, final com.amap.api.navi.model.i route, final int speed) {
		final com.amap.api.navi.model.d step = getStep(route, stepIndex);
		if (step == null || position == null) {
			return null;
		}
		final int left = RouteUtil.getDistance(position, route.f().get(step.e()));
		final String near = left <= nearDistance(speed) ? nearText(step, left) : null;
		return toSound(near != null ? near : entryText(step, left));
	}

	private static com.amap.api.navi.model.d getStep(final com.amap.api.navi.model.i route, final int stepIndex) {
		if (route == null || route.e() == null || stepIndex < 0 || stepIndex >= route.e().size()) {
			return null;
		}
		return route.e().get(stepIndex);
	}

	/**
	 * Ten seconds of walking at the given speed in metres per second, plus 10 m.
	 */
	private static int nearDistance(final int speed) {
		return speed * 10 + 10;
	}

	private static String action(final com.amap.api.navi.model.d step) {
		return "".equals(step.b()) ? step.c() : step.b();
	}

	private static String entryText(final com.amap.api.navi.model.d step, final int left) {
		final String action = action(step);
		return "沿" + step.a() + "步行" + RouteUtil.toSpokenText(left) + ("".equals(action) ? "" : "后" + action);
	}

	/**
	 * Null for a step that ends without an action.
	 */
	private static String nearText(final com.amap.api.navi.model.d step, final int left) {
		final String action = action(step);
		return "".equals(action) ? null : "前方" + RouteUtil.toSpokenText(left) + action;
	}

	private static com.amap.api.navi.model.c toSound(final String text) {
		if (text == null) {
			return null;
		}
		final com.amap.api.navi.model.c sound = new com.amap.api.navi.model.c();
		sound.b = text;
		return sound;
	}
}
