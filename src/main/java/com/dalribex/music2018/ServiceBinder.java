package com.dalribex.music2018;

import android.app.Service;
import android.os.Binder;

/**
 * A local binder that hands the bound service to clients in the same process.
 */
final class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    final Service getService() {
        return this.service;
    }
}
