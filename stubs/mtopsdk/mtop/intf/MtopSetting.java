// Stand-in for the MTOP gateway SDK (mtopsdk, not served): which app key slot (of the signing
// store) the online and test gateways use.
package mtopsdk.mtop.intf;

public class MtopSetting {
    static int onlineAppKeyIndex = 0;
    static int dailyAppKeyIndex = 0;

    public static void setAppKeyIndex(int onlineIndex, int dailyIndex) {
        onlineAppKeyIndex = onlineIndex;
        dailyAppKeyIndex = dailyIndex;
    }
}
