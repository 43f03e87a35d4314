// Stand-in for the call in Firebase Remote Config's setConfigSettingsAsync: the stand-in fetches nothing, so the
// settings change nothing.
package c.d.d.u;

import java.util.concurrent.Callable;

public class e_2 implements Callable<Void> {
    public e_2(g_2 remoteConfig, l settings) {
    }

    @Override
    public Void call() {
        return null;
    }
}
