package app.recover.workers;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.services.ServiceRecover;

public class DelayedRecoverThread extends Thread {
    public final ServiceRecover service;


    public DelayedRecoverThread(ServiceRecover serviceRecover) {
        this.service = serviceRecover;
    }

    @Override
    public void run() {
        // archiveLoading is true only while loadRecoverableFiles runs. Exceptions are swallowed, so
        // it is always reset.
        service.archiveLoading = true;
        try {
            service.loadRecoverableFiles();
        } catch (Exception ignored) {}
        service.archiveLoading = false;
        App.archiveLoaded = true;
        // archiveRescanCheck runs on the service handler 4000 ms later, even when loading failed.
        service.handler.postDelayed(service.archiveRescanCheck, 4000);

        try{
            interrupt();
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

}
