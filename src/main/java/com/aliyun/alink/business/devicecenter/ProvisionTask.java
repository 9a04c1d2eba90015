/*
 * Encodes the credentials once, starts the sender, then keeps switching the packet pacing while
 * running is set.
 */
package com.aliyun.alink.business.devicecenter;

class ProvisionTask
        implements Runnable {
    final BroadcastProvision provision;
    final String ssid;
    final String password;

    ProvisionTask(final BroadcastProvision provision, final String ssid, final String password) {
        this.provision = provision;
        this.ssid = ssid;
        this.password = password;
    }

    @Override
    public void run() {
        try {
            provision.encodeFrame(this.ssid, this.password);

            provision.selectMode(1);
            provision.startSending();

            // Switches between fast and slow pacing every interval (10 s each) until stopProvision
            // clears running or an interrupt ends the sleep.
            while (provision.running) {
                provision.selectMode(1);
                Thread.sleep(provision.interval);

                provision.selectMode(2);
                Thread.sleep(provision.interval);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
