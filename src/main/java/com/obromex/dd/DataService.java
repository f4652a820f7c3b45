package com.obromex.dd;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obromex.dd.networking.model.Vehicle;

/** Bound service holding the vehicle the screens show, shared by every screen of the app. */
public class DataService extends Service {

    private final DataBinder binder = new DataBinder();
    private Vehicle vehicle;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class DataBinder extends Binder {

        public void setVehicle(Vehicle vehicle) {
            DataService.this.vehicle = vehicle;
        }

        public Vehicle getVehicle() {
            return vehicle;
        }

        /** Selects the stored vehicle with this id; an unknown id keeps the current one. */
        public void selectVehicle(long id) {
            Vehicle stored = UBIApplication.getDataManager().findVehicle(id);
            if (stored != null) vehicle = stored;
        }

        public void setVehicleId(long id) {
            selectVehicle(id);
        }
    }
}
