package com.obromex;

import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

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
    public final List<Object[]> args = new ArrayList<>();

    /** A map over a new recorder; the factories the screens use draw through it too. */
    public static MapHost install() {
        MapHost host = new MapHost();
        BitmapDescriptorFactory.zza(host.proxy(zze.class));
        CameraUpdateFactory.zza(host.proxy(ICameraUpdateFactoryDelegate.class));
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
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] arguments) {
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == arguments[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "map object";
        }
        calls.add(method.getName());
        args.add(arguments == null ? new Object[0] : arguments);
        Class<?> type = method.getReturnType();
        if (type.isInterface()) return proxy(type);
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == String.class) return "m" + calls.size();
        if (type == CameraPosition.class) return new CameraPosition(new LatLng(0, 0), 10, 0, 0);
        return null;
    }
}
