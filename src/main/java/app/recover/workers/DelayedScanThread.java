package app.recover.workers;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.services.ServiceRecover;

public class DelayedScanThread extends Thread {
    public final ServiceRecover service;


    public DelayedScanThread(ServiceRecover serviceRecover) {
        this.service = serviceRecover;
    }

    @Override
    public void run() {
        // internalScanDone is true only while loadSavedFiles runs. Exceptions are swallowed, so it
        // is always reset.
        service.internalScanDone = true;
        try {
            service.loadSavedFiles();
        } catch (Exception ignored) {}
        service.internalScanDone = false;
        App.binLoaded = true;
        // pendingCheck runs on the service handler 4000 ms later, even when loading failed.
        service.handler.postDelayed(service.pendingCheck, 4000);

        try{
            interrupt();
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

}
