/*
 * Runs the bridge application's startup first, then registers the ad class by its fully qualified
 * name and passes this application to AdUnifyManager.
 */
package com.talvirio.buer.zwtf;

import com.galsavan.android.fusion.platform.BridgeApplication;
import com.dalretra.adunify.AdUnifyManager;

public class TanlanApplication extends BridgeApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AdUnifyManager.setAdClassName("com.galsavan.android.fusion.platform.TanlanAd");
        AdUnifyManager.getInstance().onApplicationCreate(this);
    }
}
