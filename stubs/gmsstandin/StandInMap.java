/*
 * Stand-in for the map that the Google Play services host program draws (it is not rebuilt here).
 * The maps library asks the host for its delegates (creator, map view, map fragment, map, camera
 * updates, projection, UI settings, markers, polylines, circles); each is answered here by a
 * java.lang.reflect.Proxy. The map keeps what the app gives it and answers from that: markers and
 * shapes keep their options, camera updates move the camera and call the app's listeners, the
 * projection is computed from the camera and the view's size (Web Mercator), my location is the
 * device's. Nothing is drawn. Tests read a map back with of(...) and make the map's own clicks.
 */
package gmsstandin;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInMap implements InvocationHandler {

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    /** The host's creator: map views and fragments, camera updates and bitmap descriptors. */
    static zze creator() {
        return proxy(zze.class, (p, m, a) -> {
            switch (m.getName()) {
                case "zza": return m.getParameterTypes()[1] == GoogleMapOptions.class
                        ? new StandInMap((Context) ObjectWrapper.unwrap((IObjectWrapper) a[0]), (GoogleMapOptions) a[1]).host(com.google.android.gms.maps.internal.IMapViewDelegate.class)
                        : null;
                case "zzc": return new StandInMap((Context) ObjectWrapper.unwrap((IObjectWrapper) a[0]), null).host(com.google.android.gms.maps.internal.IMapFragmentDelegate.class);
                // camera updates and bitmap descriptors are kept as what the app asked for
                case "zze": return proxy(com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate.class,
                        (p2, m2, a2) -> ObjectWrapper.wrap(new Object[]{m2.getName(), a2 == null ? new Object[0] : a2}));
                case "zzf": return proxy(com.google.android.gms.internal.maps.zze.class,
                        (p2, m2, a2) -> ObjectWrapper.wrap(a2 == null ? "defaultMarker" : a2[0]));
                default: return null;
            }
        });
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new Delegate(handler));
    }

    /** Answers Object's methods and asBinder itself, gives the rest to the handler (never a null primitive). */
    static final class Delegate implements InvocationHandler {
        final InvocationHandler handler;

        Delegate(InvocationHandler handler) {
            this.handler = handler;
        }

        @Override
        public Object invoke(Object p, Method m, Object[] a) throws Throwable {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : handler.toString();
            }
            return m.getName().equals("asBinder") ? null : orDefault(handler.invoke(p, m, a), m.getReturnType());
        }
    }

    static Object handler(Object proxy) {
        return ((Delegate) Proxy.getInvocationHandler(proxy)).handler;
    }

    static Object orDefault(Object value, Class<?> type) {
        if (value != null || !type.isPrimitive() || type == void.class) return value;
        if (type == boolean.class) return false;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return 0;
    }

    /** The map behind a GoogleMap the app was given. */
    public static StandInMap of(GoogleMap map) {
        try {
            for (Field f : GoogleMap.class.getDeclaredFields()) {
                if (f.getType() == IGoogleMapDelegate.class) {
                    f.setAccessible(true);
                    return (StandInMap) handler(f.get(map));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** The map shown inside a view (a MapView, a map fragment's view or any of their parents). */
    public static StandInMap of(View view) {
        if (view.getTag(R.ID) instanceof StandInMap) return (StandInMap) view.getTag(R.ID);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                StandInMap found = of(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static final class R {
        static final int ID = 0x7e0a0001;
    }

    final Context context;
    final FrameLayout view;
    final IGoogleMapDelegate delegate = proxy(IGoogleMapDelegate.class, this);
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    final Map<String, Object> settings = new HashMap<>();
    final Map<String, Object> listeners = new HashMap<>();
    final List<Shape> shapes = new ArrayList<>();
    int shapeCount;

    StandInMap(Context context, GoogleMapOptions options) {
        this.context = context;
        view = new FrameLayout(context);
        view.setTag(R.ID, this);
        if (options != null && options.getCamera() != null) camera = options.getCamera();
        settings.put("MapType", options != null && options.getMapType() > 0 ? options.getMapType() : GoogleMap.MAP_TYPE_NORMAL);
    }

    /** A map view or map fragment delegate: lifecycle calls are taken, the view and the map are given. */
    <T> T host(Class<T> type) {
        return proxy(type, (p, m, a) -> {
            switch (m.getName()) {
                case "getMap": return delegate;
                case "getView": return ObjectWrapper.wrap(view);
                case "onCreateView":
                    if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                    return ObjectWrapper.wrap(view);
                case "onInflate":
                    if (a[1] != null && ((GoogleMapOptions) a[1]).getCamera() != null) camera = ((GoogleMapOptions) a[1]).getCamera();
                    return null;
                case "isReady": return true;
                case "getMapAsync": delegate.getMapAsync((zzap) a[0]); return null;
                default: return null;
            }
        });
    }

    // ---- what a test reads back and the clicks it makes the way the map makes them ----

    public CameraPosition camera() {
        return camera;
    }

    public Object setting(String name) {
        return settings.get(name);
    }

    public List<Marker> markers() {
        return shapes(com.google.android.gms.internal.maps.zzt.class, p -> new Marker((com.google.android.gms.internal.maps.zzt) p));
    }

    public List<Polyline> polylines() {
        return shapes(com.google.android.gms.internal.maps.zzz.class, p -> new Polyline((com.google.android.gms.internal.maps.zzz) p));
    }

    /** The shapes of one delegate type, wrapped as the library's objects. */
    <T> List<T> shapes(Class<?> type, java.util.function.Function<Object, T> wrap) {
        List<T> result = new ArrayList<>();
        for (Shape s : shapes) if (s.type == type) result.add(wrap.apply(s.proxy));
        return result;
    }

    /** The icon a marker was given: a resource id, a Bitmap, an asset/file name, a hue or "defaultMarker". */
    public static Object icon(Marker marker) {
        return shapeOf(marker).props.get("Icon");
    }

    static Shape shapeOf(Marker marker) {
        try {
            for (Field f : Marker.class.getDeclaredFields()) {
                if (f.getType() == com.google.android.gms.internal.maps.zzt.class) {
                    f.setAccessible(true);
                    return (Shape) handler(f.get(marker));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** A tap on a marker: the app's listener, or else the map's own answer (info window, camera to it). */
    public void clickMarker(Marker marker) throws Exception {
        Object l = listeners.get("setOnMarkerClickListener");
        Shape shape = shapeOf(marker);
        if (l == null || !((com.google.android.gms.maps.internal.zzar) l).zza((com.google.android.gms.internal.maps.zzt) shape.proxy)) {
            shape.showInfoWindow();
            move(new Object[]{"newLatLng", new Object[]{marker.getPosition()}}, 3, null);
        }
    }

    public void clickInfoWindow(Marker marker) throws Exception {
        Object l = listeners.get("setOnInfoWindowClickListener");
        if (l != null) ((com.google.android.gms.maps.internal.zzab) l).zze((com.google.android.gms.internal.maps.zzt) shapeOf(marker).proxy);
    }

    public void click(LatLng point) throws Exception {
        Object l = listeners.get("setOnMapClickListener");
        if (l != null) ((com.google.android.gms.maps.internal.zzaj) l).onMapClick(point);
    }

    public void longPress(LatLng point) throws Exception {
        Object l = listeners.get("setOnMapLongClickListener");
        if (l != null) ((com.google.android.gms.maps.internal.zzan) l).onMapLongClick(point);
    }

    /** A user's pan/zoom to the given centre and zoom (move-started with REASON_GESTURE). */
    public void pan(LatLng target, float zoom) throws Exception {
        move(new Object[]{"newLatLngZoom", new Object[]{target, zoom}}, 1, null);
    }

    public void clickMyLocationButton() throws Exception {
        Object l = listeners.get("setOnMyLocationButtonClickListener");
        Location here = deviceLocation();
        if ((l == null || !((com.google.android.gms.maps.internal.zzav) l).onMyLocationButtonClick()) && here != null) {
            move(new Object[]{"newLatLng", new Object[]{new LatLng(here.getLatitude(), here.getLongitude())}}, 3, null);
        }
    }

    // ---- the map delegate ----

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
        String name = m.getName();
        switch (name) {
            case "getCameraPosition": return camera;
            // Fixed at 21 and 2 here, whereas the map's limits depend on the map type and the area
            // shown.
            case "getMaxZoomLevel": return MAX_ZOOM;
            case "getMinZoomLevel": return MIN_ZOOM;
            case "moveCamera":
            // animateCamera jumps to the end position at once and only then, on the main thread,
            // calls the camera listeners once each, whereas the map moves through intermediate
            // positions and calls its move listener repeatedly.
            case "animateCamera":
                move(ObjectWrapper.unwrap((IObjectWrapper) a[0]), 3, null);
                return null;
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                move(ObjectWrapper.unwrap((IObjectWrapper) a[0]), 3, (com.google.android.gms.maps.internal.zzc) a[a.length - 1]);
                return null;
            case "addMarker": return add(com.google.android.gms.internal.maps.zzt.class, a[0]);
            case "addPolyline": return add(com.google.android.gms.internal.maps.zzz.class, a[0]);
            case "addCircle": return add(com.google.android.gms.internal.maps.zzh.class, a[0]);
            case "addPolygon": return add(com.google.android.gms.internal.maps.zzw.class, a[0]);
            case "clear":
                shapes.clear();
                return null;
            case "getMyLocation": return Boolean.TRUE.equals(settings.get("MyLocationEnabled")) ? deviceLocation() : null;
            case "setMyLocationEnabled":
                settings.put("MyLocationEnabled", a[0]);
                reportMyLocation();
                return null;
            case "setOnMyLocationChangeListener":
                listeners.put(name, a[0]);
                reportMyLocation();
                return null;
            case "getUiSettings":
                return proxy(com.google.android.gms.maps.internal.IUiSettingsDelegate.class, (p, um, ua) -> {
                    String key = "ui" + um.getName().replaceFirst("^(set|is)", "");
                    if (um.getName().startsWith("set")) settings.put(key, ua[0]);
                    return settings.containsKey(key) ? settings.get(key) : !um.getName().equals("isZoomControlsEnabled");
                });
            case "getProjection": return projection(camera);
            case "setOnMapLoadedCallback":
                // Called once after the caller's code with nothing loaded, whereas the map calls
                // it when its tiles have finished rendering.
                if (a[0] != null) post(() -> ((com.google.android.gms.maps.internal.zzal) a[0]).onMapLoaded());
                return null;
            case "getMapAsync":
                post(() -> ((zzap) a[0]).zza(delegate));
                return null;
            case "useViewLifecycleWhenInFragment": return false;
            // Always reports success, while the map returns false when the style cannot be parsed.
            case "setMapStyle": return true;
            default:
                if (name.startsWith("setOn") || name.equals("setInfoWindowAdapter")) {
                    listeners.put(name, a[0]);
                } else if (name.startsWith("set") && a.length == 1) {
                    settings.put(name.substring(3), a[0]);
                } else if (name.startsWith("is") || name.startsWith("get")) {
                    return settings.get(name.replaceFirst("^(is|get)", ""));
                } else if (name.equals("setPadding")) {
                    settings.put("Padding", a);
                }
                return null;
        }
    }

    interface Call {
        void run() throws Exception;
    }

    /** Runs on the main thread after the caller's code, as the map's callbacks come. */
    static void post(Call call) {
        MAIN.post(() -> {
            try {
                call.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    Object add(Class<?> type, Object options) {
        Shape shape = new Shape(type, (type == com.google.android.gms.internal.maps.zzt.class ? "m" : "s") + shapeCount++);
        for (Method g : options.getClass().getMethods()) {
            String n = g.getName();
            if (g.getParameterCount() == 0 && g.getDeclaringClass() != Object.class && (n.startsWith("get") || n.startsWith("is")) && !n.equals("getClass")) {
                try {
                    Object v = g.invoke(options);
                    if (v instanceof BitmapDescriptor) v = ObjectWrapper.unwrap(((BitmapDescriptor) v).zzb());
                    shape.props.put(n.replaceFirst("^(is|get)", ""), v);
                } catch (ReflectiveOperationException ignored) {
                    // not a property
                }
            }
        }
        shapes.add(shape);
        return shape.proxy;
    }

    /** A marker, polyline, circle or polygon: it keeps its options and what the app sets later. */
    class Shape implements InvocationHandler {
        final Class<?> type;
        final Object proxy;
        final Map<String, Object> props = new HashMap<>();

        Shape(Class<?> type, String id) {
            this.type = type;
            props.put("Id", id);
            proxy = StandInMap.proxy(type, this);
        }

        void showInfoWindow() throws Exception {
            props.put("InfoWindowShown", true);
            Object adapter = listeners.get("setInfoWindowAdapter");
            if (adapter != null && ((com.google.android.gms.maps.internal.zzh) adapter).zzh((com.google.android.gms.internal.maps.zzt) proxy) == null) {
                ((com.google.android.gms.maps.internal.zzh) adapter).zzi((com.google.android.gms.internal.maps.zzt) proxy);
            }
        }

        @Override
        public Object invoke(Object p, Method m, Object[] a) throws Throwable {
            String name = m.getName();
            switch (name) {
                case "remove": shapes.remove(this); return null;
                case "zzj":
                case "zzb":
                    return a == null ? System.identityHashCode(p) : (Object) (a[0] == p);
                case "zzg": props.put("Icon", ObjectWrapper.unwrap((IObjectWrapper) a[0])); return null;
                case "zze": props.put("Tag", a[0]); return null;
                case "zzk": return props.get("Tag");
                case "showInfoWindow": showInfoWindow(); return null;
                case "hideInfoWindow": props.put("InfoWindowShown", false); return null;
                case "setAnchor":
                case "setInfoWindowAnchor":
                    props.put(name.substring(3) + "U", a[0]);
                    props.put(name.substring(3) + "V", a[1]);
                    return null;
                default:
                    if (name.startsWith("set")) {
                        props.put(name.substring(3), a[0] instanceof List ? new ArrayList<>((List<?>) a[0]) : a[0]);
                        return null;
                    }
                    return props.get(name.replaceFirst("^(is|get)", ""));
            }
        }
    }

    // ---- camera and projection ----

    /**
     * Moves the camera at once, then calls the app's move-started (with the reason), move, change
     * and idle listeners and the animation's callback, after the caller's code, as the map does.
     */
    void move(Object update, int reason, com.google.android.gms.maps.internal.zzc callback) throws Exception {
        Object[] u = (Object[]) update;
        Object[] a = (Object[]) u[1];
        LatLng target = camera.target;
        float zoom = camera.zoom;
        int[] size = size();
        switch ((String) u[0]) {
            case "newCameraPosition": camera = (CameraPosition) a[0]; break;
            case "newLatLng": target = (LatLng) a[0]; break;
            case "newLatLngZoom": target = (LatLng) a[0]; zoom = (Float) a[1]; break;
            case "zoomTo": zoom = (Float) a[0]; break;
            case "zoomBy":
            // The focus point of zoomByWithFocus is ignored, so the centre stays put, whereas the
            // map keeps the focus point fixed on screen.
            case "zoomByWithFocus": zoom += (Float) a[0]; break;
            case "zoomIn": zoom++; break;
            case "zoomOut": zoom--; break;
            case "scrollBy":
                target = projection(camera).fromScreenLocation(ObjectWrapper.wrap(new Point(
                        Math.round(size[0] / 2f + (Float) a[0]), Math.round(size[1] / 2f + (Float) a[1]))));
                break;
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize":
                LatLngBounds b = (LatLngBounds) a[0];
                // Before layout the display size is used for the view's, whereas the map rejects
                // newLatLngBounds without an explicit size until it has been laid out.
                int w = a.length == 4 ? (Integer) a[1] : size[0], h = a.length == 4 ? (Integer) a[2] : size[1];
                int pad = (Integer) a[a.length - 1];
                double east = b.northeast.longitude < b.southwest.longitude ? b.northeast.longitude + 360 : b.northeast.longitude;
                double dx = Math.max((east - b.southwest.longitude) / 360, 1e-9);
                double dy = Math.max(y(b.southwest.latitude) - y(b.northeast.latitude), 1e-9);
                double tile = 256 * density();
                zoom = (float) (Math.log(Math.min((w - 2 * pad) / (dx * tile), (h - 2 * pad) / (dy * tile))) / Math.log(2));
                target = b.getCenter();
                break;
            default: break;
        }
        if (!"newCameraPosition".equals(u[0])) {
            camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), camera.tilt, camera.bearing);
        }
        final CameraPosition moved = camera;
        post(() -> {
            Object l = listeners.get("setOnCameraMoveStartedListener");
            if (l != null) ((com.google.android.gms.maps.internal.zzt) l).onCameraMoveStarted(reason);
            if ((l = listeners.get("setOnCameraMoveListener")) != null) ((com.google.android.gms.maps.internal.zzr) l).onCameraMove();
            if ((l = listeners.get("setOnCameraChangeListener")) != null) ((com.google.android.gms.maps.internal.zzl) l).onCameraChange(moved);
            if ((l = listeners.get("setOnCameraIdleListener")) != null) ((com.google.android.gms.maps.internal.zzn) l).onCameraIdle();
            // Moves are instant, so the callback only ever finishes and is never cancelled, unlike
            // an animation the map interrupts.
            if (callback != null) callback.onFinish();
        });
    }

    int[] size() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return view.getWidth() > 0 ? new int[]{view.getWidth(), view.getHeight()} : new int[]{dm.widthPixels, dm.heightPixels};
    }

    float density() {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Mercator y of a latitude, 0 at the top of the world and 1 at the bottom. */
    static double y(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    com.google.android.gms.maps.internal.IProjectionDelegate projection(CameraPosition at) {
        // This projection ignores tilt, bearing and the padding set with setPadding, which the
        // map's own projection takes into account.
        final double world = 256 * density() * Math.pow(2, at.zoom);
        final double cx = (at.target.longitude + 180) / 360 * world, cy = y(at.target.latitude) * world;
        final int[] size = size();
        return proxy(com.google.android.gms.maps.internal.IProjectionDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "toScreenLocation":
                    LatLng l = (LatLng) a[0];
                    return ObjectWrapper.wrap(new Point((int) Math.round((l.longitude + 180) / 360 * world - cx + size[0] / 2.0),
                            (int) Math.round(y(l.latitude) * world - cy + size[1] / 2.0)));
                case "fromScreenLocation":
                    Point s = ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    return latLng(s.x - size[0] / 2.0 + cx, s.y - size[1] / 2.0 + cy, world);
                case "getVisibleRegion":
                    LatLng nl = latLng(cx - size[0] / 2.0, cy + size[1] / 2.0, world), nr = latLng(cx + size[0] / 2.0, cy + size[1] / 2.0, world);
                    LatLng fl = latLng(cx - size[0] / 2.0, cy - size[1] / 2.0, world), fr = latLng(cx + size[0] / 2.0, cy - size[1] / 2.0, world);
                    return new VisibleRegion(nl, nr, fl, fr, new LatLngBounds(nl, fr));
                default: return null;
            }
        });
    }

    static LatLng latLng(double x, double y, double world) {
        double lng = x / world * 360 - 180;
        lng = ((lng + 180) % 360 + 360) % 360 - 180;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), lng);
    }

    // ---- my location ----

    /** The device's newest last known location from Android's LocationManager. */
    static Location deviceLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException | IllegalArgumentException ignored) {
                // no permission for this provider
            }
        }
        return best;
    }

    Location deviceLocation() {
        return deviceLocation(context);
    }

    void reportMyLocation() {
        Object l = listeners.get("setOnMyLocationChangeListener");
        Location here = Boolean.TRUE.equals(settings.get("MyLocationEnabled")) ? deviceLocation() : null;
        if (l != null && here != null) post(() -> ((com.google.android.gms.maps.internal.zzax) l).zza(ObjectWrapper.wrap(here)));
    }
}
