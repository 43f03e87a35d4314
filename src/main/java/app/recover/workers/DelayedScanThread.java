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
        // binLoading is true only while loadSavedFiles runs. Exceptions are swallowed, so it
        // is always reset.
        service.binLoading = true;
        try {
            service.loadSavedFiles();
        } catch (Exception ignored) {}
        service.binLoading = false;
        App.binLoaded = true;
        // binRescanCheck runs on the service handler 4000 ms later, even when loading failed.
        service.handler.postDelayed(service.binRescanCheck, 4000);

        try{
            interrupt();
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

}
