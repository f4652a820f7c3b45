package com.obromex.dd.networking;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;

/** Runs the app's requests; nothing is cached by RoboSpice itself. */
public class NetworkingService extends SpiceService {

    @Override
    public CacheManager createCacheManager(Application application) {
        return new CacheManager();
    }
}
