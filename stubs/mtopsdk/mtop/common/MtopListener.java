// Stand-in for the MTOP gateway SDK (mtopsdk, not served): base type of the call listeners.
package mtopsdk.mtop.common;

public interface MtopListener {
}
