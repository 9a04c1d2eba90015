// Stand-in for the MTOP gateway SDK (mtopsdk, not served): listener types of a call.
package mtopsdk.mtop.common;

public interface MtopCallback {
    interface MtopFinishListener extends MtopListener {
        void onFinished(MtopFinishEvent event, Object context);
    }
}
