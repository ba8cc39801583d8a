package com.android.thinkive.framework.speed;

import com.android.thinkive.framework.config.AddressConfigBean;

/** A way to test a server's addresses and choose the one to use. */
public interface IRoute {

    IRoute addOptions(SpeedOptions speedOptions);

    void route(AddressConfigBean addressConfigBean, SpeedResponseListener listener);
}
