package app.recover.workers;

import com.landario.recoverbin.subs.services.ServiceRecover;

public class RecoverTaskThread extends Thread {
    public final ServiceRecover service;


    public RecoverTaskThread(ServiceRecover serviceRecover) {
        this.service = serviceRecover;
    }

    @Override
    public void run() {
        // expiryRunning is true only while removeExpiredFiles runs. Its exceptions are swallowed,
        // so the flag is always cleared afterwards.
        service.expiryRunning = true;
        try {
            ServiceRecover.removeExpiredFiles(service);
        } catch (Exception ignored) {}
        service.expiryRunning = false;

        try{
            interrupt();
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

}
