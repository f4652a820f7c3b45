/*
 * Records every call the app makes on a map, and on the objects the map returns, as a name in
 * calls with its arguments at the same index in args. install plants proxies in the map factories
 * and the map view creator, so MapViews created later receive a recording map through getMapAsync,
 * posted to the main looper. map() gives such a map directly. All proxies share one host, so a
 * test reads one ordered log through argsOf.
 */
package com.obromex;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zzbz;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Recording stand-in for the map renderer (Google Play services is not here): a GoogleMap whose
 * calls, and the calls on the markers, lines and shapes it hands out, are kept in order.
 */
public final class MapHost implements InvocationHandler {
    public final List<String> calls = new ArrayList<>();
    /**
     * Parallel to calls: entry i holds the arguments of call i, or an empty array when there are
     * none.
     */
    public final List<Object[]> args = new ArrayList<>();

    /**
     * A new recorder, which the marker and camera factories draw through, and which every MapView
     * created from now on hands to its getMapAsync callback (as Play services' maps creator would).
     */
    public static MapHost install() throws ReflectiveOperationException {
        MapHost host = new MapHost();
        zze bitmaps = host.proxy(zze.class);
        ICameraUpdateFactoryDelegate camera = host.proxy(ICameraUpdateFactoryDelegate.class);
        BitmapDescriptorFactory.zza(bitmaps);
        CameraUpdateFactory.zza(camera);
        InvocationHandler view = (p, m, a) -> {
            // Delivered later on the main thread, as Play services does.
            if (m.getName().equals("getMapAsync")) new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    ((zzap) a[0]).zza(host.proxy(IGoogleMapDelegate.class));
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            });
            // getView returns a wrapped FrameLayout; every other view call returns null.
            return m.getName().equals("getView") ? ObjectWrapper.wrap(new FrameLayout(RuntimeEnvironment.getApplication())) : null;
        };
        // Dispatches on method name and return type; the same camera and bitmap proxies are
        // returned each time.
        InvocationHandler creator = (p, m, a) -> m.getName().equals("zze") ? camera : m.getName().equals("zzf") ? bitmaps
                : m.getReturnType() == IMapViewDelegate.class ? proxy(IMapViewDelegate.class, view) : null;
        Field field = zzbz.class.getDeclaredField("zzcl");
        // setAccessible lets reflection write the static field whatever its declared access.
        field.setAccessible(true);
        field.set(null, proxy(com.google.android.gms.maps.internal.zze.class, creator));
        return host;
    }

    public GoogleMap map() {
        return new GoogleMap(proxy(IGoogleMapDelegate.class));
    }

    /** The arguments of each recorded call with that name. */
    public List<Object[]> argsOf(String name) {
        List<Object[]> found = new ArrayList<>();
        for (int i = 0; i < calls.size(); i++) if (calls.get(i).equals(name)) found.add(args.get(i));
        return found;
    }

    private <T> T proxy(Class<T> type) {
        return proxy(type, this);
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] arguments) {
        if (method.getDeclaringClass() == Object.class) {
            // Object methods are not recorded. equals is identity, so proxies work as map keys,
            // and toString gives fixed text.
            return method.getName().equals("equals") ? proxy == arguments[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "map object";
        }
        calls.add(method.getName());
        args.add(arguments == null ? new Object[0] : arguments);
        Class<?> type = method.getReturnType();
        // A returned interface, such as a marker, is a new proxy recording into this same host.
        if (type.isInterface()) return proxy(type);
        // Primitive returns need a value, because null returned for a primitive type makes the
        // proxy call throw NullPointerException.
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        // The count is taken after the add, so the third recorded call that returns a String gives
        // "m3", which keeps ids distinct.
        if (type == String.class) return "m" + calls.size();
        if (type == CameraPosition.class) return new CameraPosition(new LatLng(0, 0), 10, 0, 0);
        return null;
    }
}
