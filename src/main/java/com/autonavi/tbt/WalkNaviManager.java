/*
 * Runs walking navigation. It builds a signed walking-route request and hands it to
 * RequestDispatcher; when the reply comes back through onRouteResponse, it parses the first path
 * into a route made of steps and one flat point list, then gives that route to LocationMatcher and
 * GuideHelper. Guidance runs either from real locations fed to setGpsInfo, which LocationMatcher
 * snaps to the route, or from EmulatorThread, which walks the point list once a second. Both paths
 * fill a navigation-info object through updateNaviFrame and push it to FrameForTBT, along with
 * spoken prompts from GuideHelper. The current step, point and speed are shared fields: whichever
 * path is active writes them, and playNaviManual reads them. updateBaseUrl must run before any
 * route request, and destroy ends the singleton so that the next getInstance builds a new one.
 */
package com.autonavi.tbt;

import android.content.Context;
import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.navi.model.NaviLatLng;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller's thread and EmulatorThread both write the route and progress fields; only the pause
 * handshake is synchronized, on pauseLock.
 */
public class WalkNaviManager implements com.amap.api.navi.j {
   /**
    * Set by getInstance on its first call and cleared by destroy through clearInstance.
    */
   private static WalkNaviManager sInstance = null;
   private Context context;
   private com.amap.api.navi.i listener;
   private FrameForTBT frame;
   private RequestDispatcher requestDispatcher;
   /**
    * Request URL; it stays null until updateBaseUrl is called, and requestRoute passes whatever it
    * holds to NetRequest.
    */
   private String baseUrl;
   private GuideHelper guideHelper;
   private LocationMatcher locationMatcher;
   /**
    * Last position given to setCurrentPosition; requestRouteFromCurrent, and therefore reroute,
    * send nothing while it is null.
    */
   private NaviLatLng currentPosition;
   /**
    * Destination of the last request, kept so that reroute can ask again from the current
    * position.
    */
   private NaviLatLng destination;
   private Thread emulatorThread;
   /**
    * Route built by parseRouteResponse; each response handled by onRouteResponse replaces it, with
    * null when parsing fails.
    */
   private com.amap.api.navi.model.i route = null;
   /**
    * Monitor for the pause handshake: EmulatorThread waits on it while isPaused is set, and
    * resumeNavi notifies it.
    */
   private Object pauseLock = new Object();
   /**
    * Progress shared by setGpsInfo, EmulatorThread and notifyNaviStart, and read by playNaviManual
    * to rebuild the current prompt.
    */
   private int currentStepIndex = 0;
   private int currentPointIndex = 0;
   private NaviLatLng currentPoint = null;
   /**
    * Emulated advance per one-second tick, in the distance units of RouteUtil.getDistance;
    * setEmulatorSpeed and every matched location overwrite it.
    */
   private int emulatorSpeed = 5;
   private boolean isEmulating = false;
   private boolean isPaused = false;
   /**
    * Error code from the last hasApiError call, 1 when there is none; it is static, so all
    * instances share it, and setNetRequestState reads it later.
    */
   private static int lastErrorCode = 1;

   /**
    * Private so that construction goes through getInstance; the helpers are obtained from their
    * own getInstance methods, the dispatcher with the argument 2.
    */
   private WalkNaviManager(final Context context, final com.amap.api.navi.i listener, final FrameForTBT frame) {
      super();
      this.context = context;
      this.listener = listener;
      this.frame = frame;
      this.guideHelper = GuideHelper.getInstance();
      this.locationMatcher = LocationMatcher.getInstance(this.frame);
      this.requestDispatcher = RequestDispatcher.getInstance(2);
   }

   /**
    * The arguments are used only when no instance exists; later calls return the existing one and
    * ignore them, even if they differ.
    */
   public static synchronized WalkNaviManager getInstance(final Context context, final com.amap.api.navi.i listener, final FrameForTBT frame) {
      if (WalkNaviManager.sInstance == null) {
         WalkNaviManager.sInstance = new WalkNaviManager(context, listener, frame);
      }
      return WalkNaviManager.sInstance;
   }

   /**
    * Stops emulation, releases the helpers, then drops the singleton; this object must not be used
    * afterwards, since its context, listener, frame and dispatcher become null.
    */
   public void destroy() {
      if (this.emulatorThread != null) {
         // The interrupt makes EmulatorThread leave its sleep or wait and run its end-of-emulation
         // cleanup.
         this.emulatorThread.interrupt();
      }
      if (this.guideHelper != null) {
         this.guideHelper.destroy();
      }
      this.isEmulating = false;
      if (this.locationMatcher != null) {
         this.locationMatcher.destroy();
      }
      // Clearing the static reference lets the next getInstance build a fresh manager with new
      // arguments.
      this.clearInstance();
      this.context = null;
      this.listener = null;
      this.frame = null;
      this.requestDispatcher = null;
   }

   private synchronized void clearInstance() {
      WalkNaviManager.sInstance = null;
   }

   public void updateBaseUrl() {
      this.baseUrl = this.getRouteUrl();
   }

   /**
    * Queues an asynchronous request, and the reply arrives later through onRouteResponse. The 20
    * passed to NetRequest is the request type that onRouteResponse and setNetRequestState check
    * for. The method returns 1 whether or not the dispatcher accepted the request.
    */
   public int requestRoute(final NaviLatLng origin, final NaviLatLng destination) {
      this.destination = destination;
      final byte[] body = this.buildRequestBody(origin, destination);
      final NetRequest netRequest = new NetRequest(this.listener, this.context, this.baseUrl, 0, null, 20, 0, body, body.length);
      try {
         this.requestDispatcher.addRequest(netRequest);
         return 1;
      }
      catch (NetException ex) {
         ex.printStackTrace();
         return 1;
      }
   }

   /**
    * Works like requestRoute but starts from currentPosition; it returns 0 without sending when no
    * position has been set, and also when the dispatcher throws.
    */
   public int requestRouteFromCurrent(final NaviLatLng destination) {
      int result = 0;
      if (this.currentPosition != null) {
         this.destination = destination;
         final byte[] body = this.buildRequestBody(this.currentPosition, destination);
         final NetRequest netRequest = new NetRequest(this.listener, this.context, this.baseUrl, 0, null, 20, 0, body, body.length);
         try {
            this.requestDispatcher.addRequest(netRequest);
            result = 1;
         }
         catch (NetException ex) {
            ex.printStackTrace();
         }
      }
      return result;
   }

   public com.amap.api.navi.model.i getRoute() {
      return this.route;
   }

   private String getRouteUrl() {
      return "https://restapi.amap.com/v3/direction/walking?";
   }

   /**
    * Builds the POST body. The key, origin, destination, path flag and output format are joined
    * and encoded as one string; a timestamp and a signature over that encoded string and timestamp
    * are then appended unencoded. The signature must be computed from exactly the encoded text
    * that is sent, so the order of these steps matters.
    */
   byte[] buildRequestBody(final NaviLatLng origin, final NaviLatLng destination) {
      final StringBuffer sb = new StringBuffer();
      sb.append("key=").append(KeyProvider.getKey(this.context));
      sb.append("&origin=").append(RouteUtil.toLocationString(origin));
      sb.append("&destination=").append(RouteUtil.toLocationString(destination));
      sb.append("&multipath=").append("0");
      sb.append("&output=json");
      final String encoded = StringEncoder.encode(sb.toString());
      final String timestamp = RequestSigner.getTimestamp();
      final StringBuffer body = new StringBuffer(encoded).append("&ts=" + timestamp).append("&scode=" + RequestSigner.sign(this.context, timestamp, encoded));
      byte[] bytes = null;
      try {
         // UTF-8 is a charset every Java runtime must support, so the catch branch below is not
         // reached in practice.
         bytes = body.toString().getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException ex) {
         ex.printStackTrace();
      }
      return bytes;
   }

   /**
    * Turns a response body into a route and installs it in LocationMatcher and GuideHelper. A
    * missing or empty body, or a reply without a route object, sets request state 5 and returns
    * null. A route object without paths also sets 5, but it returns the fresh, empty route. An API
    * error reply sets state 4, yet parsing still continues.
    */
   public com.amap.api.navi.model.i parseRouteResponse(final int type, final byte[] body, final int length) {
      if (this.locationMatcher != null) {
         // Any reply, good or bad, ends the rerouting state in the matcher.
         this.locationMatcher.setRerouting(false);
      }
      if (body == null || length < 2) {
         if (this.frame != null) {
            this.frame.setRouteRequestState(5);
         }
         return null;
      }
      // 0x1f 0x8b marks a gzip stream
      byte[] data = body;
      // Only the first two bytes are inspected, which is why bodies shorter than two bytes were
      // rejected above.
      if (body[0] == 31 && body[1] == -117) {
         data = RouteUtil.gunzip(body);
      }
      String text;
      try {
         text = new String(data, "UTF-8");
      }
      catch (UnsupportedEncodingException ex) {
         ex.printStackTrace();
         text = null;
      }
      if (text == null || text.equals("")) {
         if (this.frame != null) {
            this.frame.setRouteRequestState(5);
         }
         return null;
      }
      // hasApiError also records lastErrorCode, which setNetRequestState reports later.
      if (WalkNaviManager.hasApiError(text) && this.frame != null) {
         this.frame.setRouteRequestState(4);
      }
      // Stays 1 unless the whole parse below finishes, so a JSONException anywhere returns null,
      // even though this.route may already hold a partly built route.
      int parseFailed = 1;
      try {
         final JSONObject response = new JSONObject(text);
         if (!response.has("route")) {
            if (this.frame != null) {
               this.frame.setRouteRequestState(5);
            }
            return null;
         }
         // The field is replaced before parsing starts, so a later failure leaves this partly
         // filled object in it.
         this.route = new com.amap.api.navi.model.i();
         final JSONObject routeObject = response.getJSONObject("route");
         if (!routeObject.has("paths")) {
            if (this.frame != null) {
               this.frame.setRouteRequestState(5);
            }
            return this.route;
         }
         final JSONArray paths = routeObject.getJSONArray("paths");
         // Running index into the combined point list, advanced by the size of each step's
         // polyline.
         int pointIndex = 0;
         // only the first path is used
         if (0 < paths.length()) {
            final JSONObject path = paths.getJSONObject(0);
            // Distance goes through parseInt, while duration is parsed as a double and cast, so
            // the cast drops any fraction.
            this.route.a(RouteUtil.parseInt(RouteUtil.getString(path, "distance")));
            this.route.c((int)RouteUtil.parseDouble(this.optStringField(path, "duration")));
            final List<NaviLatLng> points = new ArrayList<NaviLatLng>();
            if (path.has("steps")) {
               final JSONArray steps = path.getJSONArray("steps");
               final ArrayList<com.amap.api.navi.model.d> naviSteps = new ArrayList<com.amap.api.navi.model.d>();
               if (steps == null) {
                  return null;
               }
               // Each step gets its own polyline and the index range it covers inside the combined
               // point list being built in points.
               for (int k = 0; k < steps.length(); ++k) {
                  final com.amap.api.navi.model.d navistep = new com.amap.api.navi.model.d();
                  final JSONObject stepJson = steps.getJSONObject(k);
                  navistep.b(this.optStringField(stepJson, "instruction"));
                  navistep.e(this.optStringField(stepJson, "orientation"));
                  String road = this.optStringField(stepJson, "road");
                  // A missing road, or one given as "[]", arrives here as an empty string and is
                  // replaced by a fixed name.
                  if ("".equals(road)) {
                     road = "\u65e0\u540d\u8def";
                  }
                  navistep.a(road);
                  navistep.c(RouteUtil.parseInt(this.optStringField(stepJson, "distance")));
                  navistep.d(RouteUtil.parseInt(this.optStringField(stepJson, "duration")));
                  final List<NaviLatLng> stepPoints = RouteUtil.parsePolyline(stepJson, "polyline");
                  // grow the bounding box: c() holds the maximum corner, d() the minimum
                  for (int l = 0; l < stepPoints.size(); ++l) {
                     if (this.route.c().getLatitude() < stepPoints.get(l).getLatitude()) {
                        this.route.c().setLatitude(stepPoints.get(l).getLatitude());
                     }
                     if (this.route.c().getLongitude() < stepPoints.get(l).getLongitude()) {
                        this.route.c().setLongitude(stepPoints.get(l).getLongitude());
                     }
                     if (this.route.d().getLatitude() > stepPoints.get(l).getLatitude()) {
                        this.route.d().setLatitude(stepPoints.get(l).getLatitude());
                     }
                     if (this.route.d().getLongitude() > stepPoints.get(l).getLongitude()) {
                        this.route.d().setLongitude(stepPoints.get(l).getLongitude());
                     }
                  }
                  // Steps cover consecutive ranges of the combined list. With a first polyline of
                  // 4 points and a second of 3, the first step gets start 0 and end 3, and the
                  // second gets start 4 and end 6. findStepIndex relies on these ranges.
                  navistep.a(pointIndex);
                  if (stepPoints != null) {
                     pointIndex += stepPoints.size();
                  }
                  navistep.b(pointIndex - 1);
                  navistep.a(stepPoints);
                  // h() returns the step's points, so points becomes all the polylines joined in
                  // step order; its first point becomes the route start below.
                  points.addAll(navistep.h());
                  navistep.c(this.optStringField(stepJson, "action"));
                  navistep.d(this.optStringField(stepJson, "assistant_action"));
                  naviSteps.add(navistep);
               }
               if (points != null && points.size() > 0) {
                  final NaviLatLng start = points.get(0);
                  this.route.a(start);
               }
               this.route.c(points);
               this.route.b(naviSteps);
               // The step count stored here is the loop bound that other methods use with e(), so
               // it must match the size of naviSteps.
               this.route.d(steps.length());
            }
         }
         // Center and bounds come from the box grown above; when no step added a point, they are
         // built from whatever c() and d() held at the start.
         final NaviLatLng center = RouteUtil.getCenter(this.route.d().getLatitude(), this.route.d().getLongitude(), this.route.c().getLatitude(), this.route.c().getLongitude());
         final LatLng latLng = new LatLng(this.route.d().getLatitude(), this.route.d().getLongitude());
         final LatLng latLng2 = new LatLng(this.route.c().getLatitude(), this.route.c().getLongitude());
         final LatLngBounds latLngBounds = new LatLngBounds(latLng, latLng2);
         this.route.c(center);
         this.route.a(latLngBounds);
         if (this.locationMatcher != null) {
            // The matcher and guide helper need the new route before guidance starts, because
            // setGpsInfo and the emulator query them with step and point indices into it.
            this.locationMatcher.setRoute(this.route);
         }
         if (this.guideHelper != null) {
            this.guideHelper.setRoute(this.route);
         }
         parseFailed = 0;
      }
      catch (JSONException ex) {
         // a malformed response yields no route
      }
      return parseFailed == 0 ? this.route : null;
   }

   /**
    * Returns "" for a null object or an absent key; otherwise it returns the field's optString
    * text.
    */
   private String optStringField(final JSONObject json, final String key) throws JSONException {
      String value;
      if (json == null) {
         value = "";
      }
      else {
         value = "";
         // "[]" is treated as an empty value
         if (json.has(key) && !json.getString(key).equals("[]")) {
            value = json.optString(key);
         }
      }
      return value;
   }

   /**
    * Tells whether a reply counts as an API error and records the matching code in lastErrorCode,
    * after first resetting it to 1. Only a status of "0" is considered: INVALID_USER_KEY gives 13,
    * SERVICE_NOT_EXIST 14, SERVICE_RESPONSE_ERROR 15, INSUFFICIENT_PRIVILEGES 16, OVER_QUOTA 17,
    * INVALID_PARAMS 18 and UNKNOWN_ERROR 19, and each of these returns true. Any other info with
    * status "0" returns false and leaves the code at 1. Text that is not a JSON object returns
    * true.
    */
   public static boolean hasApiError(final String reply) {
      boolean isError = false;
      try {
         WalkNaviManager.lastErrorCode = 1;
         final JSONObject json = new JSONObject(reply);
         if (json.has("status") && json.has("info")) {
            final String status = json.getString("status");
            final String info = json.getString("info");
            if (!status.equals("1") && status.equals("0")) {
               if (!info.equals("INVALID_USER_KEY") && !info.equals("INSUFFICIENT_PRIVILEGES")) {
                  if (!info.equals("SERVICE_NOT_EXIST") && !info.equals("SERVICE_RESPONSE_ERROR") && !info.equals("OVER_QUOTA") && !info.equals("UNKNOWN_ERROR")) {
                     if (info.equals("INVALID_PARAMS")) {
                        if (info.equals("INVALID_PARAMS")) {
                           WalkNaviManager.lastErrorCode = 18;
                        }
                        isError = true;
                     }
                  }
                  else {
                     if (info.equals("SERVICE_NOT_EXIST")) {
                        WalkNaviManager.lastErrorCode = 14;
                     }
                     if (info.equals("SERVICE_RESPONSE_ERROR")) {
                        WalkNaviManager.lastErrorCode = 15;
                     }
                     if (info.equals("OVER_QUOTA")) {
                        WalkNaviManager.lastErrorCode = 17;
                     }
                     if (info.equals("UNKNOWN_ERROR")) {
                        WalkNaviManager.lastErrorCode = 19;
                     }
                     isError = true;
                  }
               }
               else {
                  if (info.equals("INVALID_USER_KEY")) {
                     WalkNaviManager.lastErrorCode = 13;
                  }
                  if (info.equals("INSUFFICIENT_PRIVILEGES")) {
                     WalkNaviManager.lastErrorCode = 16;
                  }
                  isError = true;
               }
            }
         }
      }
      catch (JSONException ex) {
         ex.printStackTrace();
         isError = true;
      }
      return isError;
   }

   /**
    * Starts EmulatorThread over the current route; returns 0 if emulation is already running or
    * there is no route.
    */
   @Override
   public int startEmulatorNavi() {
      if (!this.isEmulating && this.route != null) {
         (this.emulatorThread = new EmulatorThread()).start();
         return 1;
      }
      return 0;
   }

   /**
    * Switches the matcher to live matching from a clean state, then announces the start at the
    * route's first point; the locations themselves arrive through setGpsInfo.
    */
   @Override
   public int startGPSNavi() {
      this.locationMatcher.setNaviEnabled(true);
      this.locationMatcher.reset();
      this.notifyNaviStart();
      return 1;
   }

   /**
    * Builds a synthetic match at step 0 and point 0 on the route start, and sends one
    * navigation-info update. It then speaks a fixed opening phrase, followed by the route's g()
    * and h() values as spoken distance and time and the first guide prompt. Nothing is spoken when
    * GuideHelper returns no prompt, but the info update is still sent.
    */
   private void notifyNaviStart() {
      if (this.route == null) {
         this.route = this.getRoute();
      }
      if (this.route != null) {
         final String distanceText = RouteUtil.toSpokenText(this.route.g());
         final String timeText = RouteUtil.toSpokenText(RouteUtil.formatDuration(this.route.h()));
         final com.amap.api.navi.model.a matchResult = new com.amap.api.navi.model.a();
         matchResult.d(0);
         matchResult.a(this.route.a());
         // currentPoint is set so that playNaviManual has a position before the first live
         // location arrives.
         this.currentPoint = this.route.a();
         matchResult.b(0);
         matchResult.a(false);
         matchResult.c(1);
         matchResult.a(0);
         if (matchResult != null && !matchResult.b()) {
            final com.amap.api.navi.model.c sound = this.guideHelper.getGuideSound(matchResult.a(), matchResult.c(), matchResult.f(), this.route, matchResult.d());
            final List<NaviLatLng> points = this.route.f();
            final List<com.amap.api.navi.model.d> steps = this.route.e();
            if (steps != null) {
               final int stepCount = this.route.i();
               final com.amap.api.navi.model.f naviinfo = new com.amap.api.navi.model.f();
               if (matchResult.f() != null) {
                  naviinfo.a(matchResult.f().getLatitude());
                  naviinfo.b(matchResult.f().getLongitude());
                  naviinfo.l(0);
                  naviinfo.m(matchResult.c());
                  naviinfo.k(matchResult.a());
                  naviinfo.a(1);
                  this.updateNaviFrame(naviinfo, matchResult.a(), stepCount, steps, matchResult.f(), points);
                  naviinfo.j(matchResult.e());
                  naviinfo.b(-1);
                  this.frame.updateNaviInfo(naviinfo);
                  if (sound != null && sound.b != null) {
                     this.frame.playNaviSound(2, "\u5bfc\u822a\u5f00\u59cb,\u5168\u7a0b" + distanceText + ",\u8017\u65f6" + timeText + "," + sound.b);
                  }
               }
            }
         }
      }
   }

   /**
    * Only raises the flag; EmulatorThread checks it at the top of its next tick, so one more
    * update may still be sent.
    */
   @Override
   public void pauseNavi() {
      this.isPaused = true;
   }

   /**
    * Clears the flag and wakes the emulator while holding the lock it waits on.
    */
   @Override
   public void resumeNavi() {
      synchronized (this.pauseLock) {
         this.isPaused = false;
         this.pauseLock.notify();
      }
   }

   /**
    * Turns off live matching and stops the emulator; the thread then runs its reset and its end
    * notification.
    */
   @Override
   public void stopNavi() {
      this.locationMatcher.setNaviEnabled(false);
      if (this.emulatorThread != null && this.isEmulating) {
         this.emulatorThread.interrupt();
      }
      this.isEmulating = false;
   }

   /**
    * Repeats the prompt for the latest step, point, position and speed stored by whichever
    * guidance path ran last; returns 1 only when a prompt was played.
    */
   @Override
   public int playNaviManual() {
      if (this.guideHelper != null) {
         final com.amap.api.navi.model.c sound = this.guideHelper.getManualSound(this.currentStepIndex, this.currentPointIndex, this.currentPoint, this.route, this.emulatorSpeed);
         if (sound != null && this.frame != null) {
            this.frame.playNaviSound(1, sound.b);
            return 1;
         }
      }
      return 0;
   }

   @Override
   public void setGPSInfo(final int type, final double latitude, final double longitude, final double bearing, final double speed, final int accuracy, final int n7, final int n8, final int n9, final int n10, final int n11) {
   }

   /**
    * Handles one live location: the matcher snaps it to the route, and the result drives the
    * shared progress fields, the info update and the spoken prompt. When the match reports
    * off-route (b() true), the frame is told through offRoute. The car location is reported for
    * every location once a route exists, except when steps or the matched point are missing, where
    * the method returns before reporting.
    */
   @Override
   public void setGpsInfo(final int matchStatus, final Location location) {
      if (this.route == null) {
         this.route = this.getRoute();
      }
      if (this.route != null && location != null) {
         final CarLocation carLocation = new CarLocation();
         // Bearing and speed are truncated to whole numbers; Android reports speed in metres per
         // second.
         carLocation.m_CarDir = (int)location.getBearing();
         carLocation.m_Latitude = location.getLatitude();
         carLocation.m_Longitude = location.getLongitude();
         carLocation.m_Speed = (int)location.getSpeed();
         carLocation.m_MatchStatus = 0;
         // When match returns null, only the car location with status 0 is reported.
         final com.amap.api.navi.model.a matchResult = this.locationMatcher.match(location, matchStatus);
         if (matchResult != null) {
            // These fields are updated even for an off-route match, and emulatorSpeed takes the
            // match's d() value.
            this.currentStepIndex = matchResult.a();
            this.currentPointIndex = matchResult.c();
            this.currentPoint = matchResult.f();
            this.emulatorSpeed = matchResult.d();
            if (!matchResult.b()) {
               final com.amap.api.navi.model.c sound = this.guideHelper.getGuideSound(matchResult.a(), matchResult.c(), matchResult.f(), this.route, matchResult.d());
               final List<NaviLatLng> points = this.route.f();
               final List<com.amap.api.navi.model.d> steps = this.route.e();
               if (steps == null) {
                  return;
               }
               final int stepCount = this.route.i();
               final com.amap.api.navi.model.f naviinfo = new com.amap.api.navi.model.f();
               if (matchResult.f() == null) {
                  return;
               }
               naviinfo.a(matchResult.f().getLatitude());
               naviinfo.b(matchResult.f().getLongitude());
               naviinfo.l(0);
               naviinfo.m(matchResult.c());
               naviinfo.k(matchResult.a());
               naviinfo.a(1);
               this.updateNaviFrame(naviinfo, matchResult.a(), stepCount, steps, matchResult.f(), points);
               naviinfo.j(matchResult.e());
               naviinfo.b(-1);
               this.frame.updateNaviInfo(naviinfo);
               if (sound != null && sound.b != null) {
                  this.frame.playNaviSound(2, sound.b);
               }
               // Status 1 marks a location that matched the route; the default 0 stays for
               // off-route locations and for those without a match result.
               carLocation.m_MatchStatus = 1;
            }
            else {
               carLocation.m_MatchStatus = 0;
               this.frame.offRoute();
            }
         }
         this.frame.carLocationChange(carLocation);
      }
   }

   /**
    * The argument order is longitude before latitude; the same object is updated in place on later
    * calls.
    */
   public void setCurrentPosition(final int n, final double longitude, final double latitude) {
      if (this.currentPosition == null) {
         this.currentPosition = new NaviLatLng();
      }
      this.currentPosition.setLatitude(latitude);
      this.currentPosition.setLongitude(longitude);
   }

   /**
    * Only replies of request type 20, the type requestRoute uses, are parsed; a failed parse sets
    * route to null, and no success state is reported.
    */
   public void onRouteResponse(final int type, final int id, final byte[] data, final int length) {
      if (type == 20) {
         this.route = this.parseRouteResponse(type, data, length);
         if (this.route != null && this.frame != null) {
            this.frame.setRouteRequestState(1);
         }
      }
   }

   /**
    * Resets the matcher, then asks for a new route from currentPosition to the stored destination;
    * returns 0 if no destination or no position has been set.
    */
   @Override
   public int reroute(final int n, final int n2) {
      if (this.destination != null) {
         this.locationMatcher.reset();
         return this.requestRouteFromCurrent(this.destination);
      }
      return 0;
   }

   /**
    * Builds one guide item per step, holding its road, distances, turn code and the point at the
    * step's end index. The array length follows route.i(), and a null step leaves a null slot.
    * Returns null when there is no route or no step list.
    */
   @Override
   public NaviGuideItem[] getNaviGuideList() {
      if (this.route != null) {
         final int stepCount = this.route.i();
         final List<NaviLatLng> points = this.route.f();
         final com.amap.api.navi.model.e[] items = new com.amap.api.navi.model.e[stepCount];
         final List<com.amap.api.navi.model.d> steps = this.route.e();
         if (steps != null) {
            for (int j = 0; j < stepCount; ++j) {
               final com.amap.api.navi.model.d step = steps.get(j);
               if (step != null) {
                  final com.amap.api.navi.model.e guideItem = new com.amap.api.navi.model.e();
                  guideItem.a(step.a());
                  guideItem.a(step.f());
                  guideItem.b(this.getTurnType(step.b(), step.c()));
                  guideItem.c(step.g());
                  // The size check skips the point when the step's end index falls outside the
                  // combined list.
                  if (points != null && points.size() > step.e()) {
                     guideItem.a(points.get(step.e()));
                  }
                  items[j] = guideItem;
               }
            }
            return items;
         }
      }
      return null;
   }

   /**
    * With integer division, 30 km/h gives 30000 / 3600 = 8, and 50 km/h gives 13, which is capped
    * to 10. Anything under 4 km/h gives 0.
    */
   @Override
   public void setEmulatorSpeed(final int kmh) {
      // km/h to m/s, capped at 10
      final int metresPerSecond = kmh * 1000 / 3600;
      if (metresPerSecond > 10) {
         this.emulatorSpeed = 10;
         return;
      }
      this.emulatorSpeed = metresPerSecond;
   }

   /**
    * Writes straight into GuideHelper's guideStep field.
    */
   public void setGuideStep(final int step) {
      if (this.guideHelper != null) {
         this.guideHelper.guideStep = step;
      }
   }

   /**
    * Returns progress to the start. When the route has more than two points, it sends one update
    * that places the position on the first point, facing the second. EmulatorThread calls it after
    * emulation ends.
    */
   private void resetNaviState() {
      this.currentStepIndex = 0;
      this.currentPointIndex = 0;
      this.currentPoint = null;
      if (this.route != null) {
         final List<NaviLatLng> points = this.route.f();
         final List<com.amap.api.navi.model.d> steps = this.route.e();
         if (steps != null) {
            final int stepCount = this.route.i();
            if (points != null && points.size() > 2) {
               final NaviLatLng first = points.get(0);
               final NaviLatLng second = points.get(1);
               final com.amap.api.navi.model.f naviinfo = new com.amap.api.navi.model.f();
               naviinfo.m_Latitude = first.getLatitude();
               naviinfo.m_Longitude = first.getLongitude();
               naviinfo.l(0);
               naviinfo.m(0);
               naviinfo.k(0);
               naviinfo.a(2);
               this.updateNaviFrame(naviinfo, 0, stepCount, steps, first, points);
               this.updateCarDirection(naviinfo, first, second);
               naviinfo.b(-1);
               final FrameForTBT frame = this.frame;
               if (frame != null) {
                  frame.updateNaviInfo(naviinfo);
               }
            }
         }
      }
   }

   /**
    * Sets the heading from the bearing between the two points, truncated to an int.
    */
   private void updateCarDirection(final com.amap.api.navi.model.f naviinfo, final NaviLatLng from, final NaviLatLng to) {
      naviinfo.j((int)RouteUtil.getBearing(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude()));
   }

   /**
    * Fills the fields that depend on the step at stepIndex: the distance from position to the
    * point at the step's end index, a value scaled by the step's g()/f() ratio, the road name, the
    * turn code, and the next step's road, or a fixed destination label on the last step. It then
    * adds in the later steps. Nothing is set when stepIndex is not below stepCount.
    */
   private void updateNaviFrame(final com.amap.api.navi.model.f naviinfo, final int stepIndex, final int stepCount, final List<com.amap.api.navi.model.d> steps, final NaviLatLng position, final List<NaviLatLng> points) {
      if (stepIndex < stepCount) {
         if (steps != null) {
            final com.amap.api.navi.model.d step = steps.get(stepIndex);
            if (step != null) {
               naviinfo.h(RouteUtil.getDistance(position, points.get(step.e())));
               // The check avoids dividing by zero for a step whose f() is 0.
               if (step.f() != 0) {
                  naviinfo.i(naviinfo.f() * step.g() / step.f());
               }
               naviinfo.a(step.a());
               naviinfo.e(this.getTurnType(step.b(), step.c()));
               if (stepIndex < steps.size() - 1) {
                  final com.amap.api.navi.model.d next = steps.get(stepIndex + 1);
                  if (next != null) {
                     naviinfo.b(next.a());
                  }
               }
               else {
                  naviinfo.b("\u76ee\u7684\u5730");
               }
            }
         }
         naviinfo.f(naviinfo.f());
         naviinfo.g(naviinfo.g());
         // add up the remaining steps
         for (int i = stepIndex + 1; i < stepCount; ++i) {
            final List<com.amap.api.navi.model.d> routeSteps = this.route.e();
            if (routeSteps != null) {
               final com.amap.api.navi.model.d laterStep = routeSteps.get(i);
               if (laterStep != null) {
                  // Each later step's f() and g() are added to the values read back through d()
                  // and e(), then written through f() and g().
                  naviinfo.f(laterStep.f() + naviinfo.d());
                  naviinfo.g(laterStep.g() + naviinfo.e());
               }
            }
         }
      }
   }

   /**
    * Searches forward from stepIndex for the first step whose point range, d() to e(), contains
    * pointIndex. For example, with ranges 0-3 and 4-6, pointIndex 5 searched from step 0 returns
    * 1. When no step matches it returns 0; with no route it returns -1, which ends EmulatorThread.
    */
   private int findStepIndex(final int pointIndex, final com.amap.api.navi.model.i route, int stepIndex) {
      if (route == null) {
         stepIndex = -1;
      }
      else {
         for (; stepIndex < route.i(); ++stepIndex) {
            if (route.e() != null) {
               final com.amap.api.navi.model.d step = route.e().get(stepIndex);
               if (step != null && pointIndex >= step.d() && pointIndex <= step.e()) {
                  return stepIndex;
               }
            }
         }
         stepIndex = 0;
      }
      return stepIndex;
   }

   /**
    * Maps a step's action and assistant action to a turn code. An arrival assistant action
    * wins with 15. Exact matches on six action texts give 2 to 7. A fixed forward action, or any
    * action containing one fixed substring, keeps the default 9. Seven further substrings give 17
    * to 23, and anything else gives 0.
    */
   private int getTurnType(final String action, final String assistantAction) {
      int turnType = 9;
      if (assistantAction != null && "\u5230\u8fbe\u76ee\u7684\u5730".equals(assistantAction)) {
         turnType = 15;
      }
      else if ("\u53f3\u8f6c".equals(action)) {
         turnType = 3;
      }
      else if ("\u5de6\u8f6c".equals(action)) {
         turnType = 2;
      }
      else if ("\u5411\u53f3\u540e\u65b9\u884c\u8d70".equals(action)) {
         turnType = 7;
      }
      else if ("\u5411\u5de6\u540e\u65b9\u884c\u8d70".equals(action)) {
         turnType = 6;
      }
      else if ("\u5411\u53f3\u524d\u65b9\u884c\u8d70".equals(action)) {
         turnType = 5;
      }
      else if ("\u5411\u5de6\u524d\u65b9\u884c\u8d70".equals(action)) {
         turnType = 4;
      }
      else if (!"\u5f80\u524d\u8d70".equals(action) && (action == null || !action.contains("\u76f4\u884c"))) {
         if (action != null && action.contains("\u9760\u5de6")) {
            turnType = 17;
         }
         else if (action != null && action.contains("\u9760\u53f3")) {
            turnType = 18;
         }
         else if (action != null && action.contains("\u901a\u8fc7\u4eba\u884c\u6a2a\u9053")) {
            turnType = 19;
         }
         else if (action != null && action.contains("\u901a\u8fc7\u8fc7\u8857\u5929\u6865")) {
            turnType = 20;
         }
         else if (action != null && action.contains("\u901a\u8fc7\u5730\u4e0b\u901a\u9053")) {
            turnType = 21;
         }
         else if (action != null && action.contains("\u901a\u8fc7\u5e7f\u573a")) {
            turnType = 22;
         }
         else if (action != null && action.contains("\u5230\u9053\u8def\u659c\u5bf9\u9762")) {
            turnType = 23;
         }
         else {
            turnType = 0;
         }
      }
      return turnType;
   }

   /**
    * Reports failures of route requests (type 20): state 2 sets state 3; otherwise the code left
    * by the last hasApiError call is forwarded when it is not 1.
    */
   @Override
   public void setNetRequestState(final int type, final int id, final int state) {
      if (type == 20) {
         if (state == 2) {
            if (this.frame != null) {
               this.frame.setRouteRequestState(3);
            }
         }
         else if (WalkNaviManager.lastErrorCode != 1 && this.frame != null) {
            this.frame.setRouteRequestState(WalkNaviManager.lastErrorCode);
         }
      }
   }

   /**
    * Plays the route point by point, once a second, until it reaches the last point, emulation is
    * turned off, or the thread is interrupted. It then resets progress and tells the frame that
    * emulation ended.
    */
   class EmulatorThread extends Thread {
      @Override
      public void run() {
         if (WalkNaviManager.this.route != null) {
            final int stepCount = WalkNaviManager.this.route.i();
            WalkNaviManager.this.isEmulating = true;
            final List<NaviLatLng> points = WalkNaviManager.this.route.f();
            final List<com.amap.api.navi.model.d> steps = WalkNaviManager.this.route.e();
            final int size = points.size();
            NaviLatLng lastPoint = null;
            WalkNaviManager.this.currentStepIndex = 0;
            final StringBuffer sb = new StringBuffer();
            int soundCount = 0;
            int pointIndex = 0;
            // pointIndex is the index of the point the emulated position is leaving; the loop ends
            // when it reaches the last point.
            while (pointIndex < size - 1 && WalkNaviManager.this.isEmulating && !this.isInterrupted()) {
               synchronized (WalkNaviManager.this.pauseLock) {
                  // This is a single wait, not a loop: after a notify the tick runs even if the
                  // flag was set again. An interrupt while waiting breaks out to the cleanup.
                  if (WalkNaviManager.this.isPaused) {
                     try {
                        WalkNaviManager.this.pauseLock.wait();
                     }
                     catch (InterruptedException ex) {
                        ex.printStackTrace();
                        break;
                     }
                  }
               }
               // A -1 result comes only from a null route; it returns at once, skipping the reset
               // and the end notification below.
               WalkNaviManager.this.currentStepIndex = WalkNaviManager.this.findStepIndex(pointIndex, WalkNaviManager.this.route, WalkNaviManager.this.currentStepIndex);
               if (WalkNaviManager.this.currentStepIndex == -1) {
                  return;
               }
               NaviLatLng segmentStart = points.get(pointIndex);
               final NaviLatLng nextPoint = points.get(pointIndex + 1);
               if (lastPoint == null) {
                  lastPoint = points.get(pointIndex);
               }
               NaviLatLng lookAhead;
               // The threshold is 1.5 times the speed in integer arithmetic: at speed 5 it is 5 +
               // 2 = 7. Farther away than that, the position moves 5 toward the next point; closer
               // than that, it snaps onto the point, so one tick can cover up to the threshold.
               if (RouteUtil.getDistance(lastPoint, nextPoint) > WalkNaviManager.this.emulatorSpeed + WalkNaviManager.this.emulatorSpeed / 2) {
                  // still far from the next point: move one step towards it and stay on this segment
                  WalkNaviManager.this.currentPoint = RouteUtil.moveTowards(lastPoint, nextPoint, Math.max(1, WalkNaviManager.this.emulatorSpeed));
                  lookAhead = nextPoint;
               }
               else {
                  WalkNaviManager.this.currentPoint = nextPoint;
                  // For the heading, it looks three points ahead when there are enough, so the
                  // bearing follows a longer stretch; near the end it uses the next point.
                  if (pointIndex < size - 3) {
                     lookAhead = points.get(pointIndex + 3);
                     segmentStart = nextPoint;
                  }
                  else {
                     lookAhead = nextPoint;
                     segmentStart = nextPoint;
                  }
               }
               final com.amap.api.navi.model.f naviinfo = new com.amap.api.navi.model.f();
               naviinfo.m_Latitude = WalkNaviManager.this.currentPoint.getLatitude();
               naviinfo.m_Longitude = WalkNaviManager.this.currentPoint.getLongitude();
               naviinfo.l(0);
               // This is the index of the segment start, the same value playNaviManual later uses.
               naviinfo.m(pointIndex);
               WalkNaviManager.this.currentPointIndex = pointIndex;
               naviinfo.k(WalkNaviManager.this.currentStepIndex);
               naviinfo.a(2);
               WalkNaviManager.this.updateNaviFrame(naviinfo, WalkNaviManager.this.currentStepIndex, stepCount, steps, WalkNaviManager.this.currentPoint, points);
               WalkNaviManager.this.updateCarDirection(naviinfo, segmentStart, lookAhead);
               // The next tick measures from where this one ended, not from the raw route point.
               lastPoint = WalkNaviManager.this.currentPoint;
               naviinfo.b(-1);
               final FrameForTBT frame = WalkNaviManager.this.frame;
               if (frame == null) {
                  break;
               }
               if (WalkNaviManager.this.guideHelper != null) {
                  if (WalkNaviManager.this.route == null) {
                     WalkNaviManager.this.route = WalkNaviManager.this.getRoute();
                  }
                  final com.amap.api.navi.model.c sound = WalkNaviManager.this.guideHelper.getGuideSound(WalkNaviManager.this.currentStepIndex, WalkNaviManager.this.currentPointIndex, WalkNaviManager.this.currentPoint, WalkNaviManager.this.route, WalkNaviManager.this.emulatorSpeed);
                  if (sound != null && sound.b != null) {
                     sb.delete(0, sb.length());
                     // Only the first spoken prompt of a run gets the fixed opening phrase.
                     if (soundCount == 0) {
                        sb.append("\u6a21\u62df\u5bfc\u822a\u5f00\u59cb,");
                     }
                     sb.append(sound.b);
                     frame.playNaviSound(2, sb.toString());
                     soundCount++;
                  }
               }
               frame.updateNaviInfo(naviinfo);
               try {
                  // One tick per second, so emulatorSpeed is the advance per second; an interrupt
                  // here ends the loop at the break below.
                  Thread.sleep(1000L);
                  if (lastPoint == nextPoint) {
                     ++pointIndex;
                  }
                  continue;
               }
               catch (InterruptedException ex) {
                  ex.printStackTrace();
               }
               break;
            }
            // Runs on normal completion and after an interrupt, but not after the -1 return above.
            WalkNaviManager.this.resetNaviState();
            final FrameForTBT frame = WalkNaviManager.this.frame;
            if (frame != null) {
               frame.endEmulatorNavi();
               frame.playNaviSound(1, "\u6a21\u62df\u5bfc\u822a\u7ed3\u675f");
            }
            // Cleared last, so startEmulatorNavi refuses to start a new thread until this cleanup
            // has finished.
            WalkNaviManager.this.isEmulating = false;
            super.run();
         }
      }
   }
}
